/*
 * Hosts the tab bar: each checked radio button makes FragmentFactory supply the fragment that
 * replaces the container's content.
 */
package cn.aldelio.chengyu.activity.main;

import android.os.Bundle;
import android.widget.RadioGroup;

import cn.aldelio.chengyu.R;
import cn.aldelio.chengyu.activity.BaseActivity;
import cn.aldelio.chengyu.fragment.FragmentFactory;

/**
 * The main screen: a tab bar whose checked button swaps its fragment into the container.
 */
public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_main);

		RadioGroup tabs = (RadioGroup) findViewById(R.id.rg_tab);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is the button's view id, and it is passed as the index argument as it
				// stands.
				getFragmentManager().beginTransaction()
						.replace(R.id.fragment_container, FragmentFactory.getInstanceByIndex(checkedId)).commit();
			}
		});
		// Checking the first tab fires the listener, which loads the starting fragment.
		tabs.check(R.id.rb_main);
	}
}
