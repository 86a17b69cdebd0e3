/*
 * Turns the id of a checked tab button into a fragment and builds a fresh instance on every call.
 * An id other than the three tab ids yields null, so callers must check the result before showing
 * it.
 */
package cn.aldelio.chengyu.fragment;

import android.app.Fragment;

import cn.aldelio.chengyu.R;
import cn.aldelio.chengyu.fragment.main.MainFragment;
import cn.aldelio.chengyu.fragment.main.PersonalFragment;
import cn.aldelio.chengyu.fragment.main.TaskFragment;

public class FragmentFactory {
	/**
	 * 根据FragmentActivity提供的页面ID对应到Fragment
	 */
	public static Fragment getInstanceByIndex(int id) {
		BaseFragment fragment = null;
		
		switch (id) {
		case R.id.rb_main:
			fragment = new MainFragment();
			break;
			
		case R.id.rb_task:
			fragment = new TaskFragment();
			break;
			
		case R.id.rb_personal:
			fragment = new PersonalFragment();
			break;

		default:
			break;
		}
		return fragment;
	}
}
