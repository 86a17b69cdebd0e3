/*
 * Base class for the app's fragments. makeToast passes its text through a Handler bound to the
 * thread that constructs the fragment, so worker tasks can call it, and the Handler shows the text
 * with ToastUtil. loadData is an empty hook that subclasses override.
 */
package cn.aldelio.chengyu.fragment;

import android.app.Fragment;
import android.os.Handler;
import android.os.Message;

import com.torderia.common.utils.ToastUtil;

/**
 * 所有Fragment的基类
 */
public abstract class BaseFragment extends Fragment {
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_MAKE_TOAST)
				ToastUtil.show((String)msg.obj);
		}
	};
	public final static int MSG_MAKE_TOAST = 1;
	
	public void makeToast(String str) {
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_MAKE_TOAST;
		msg.obj = str;
		mHandler.sendMessage(msg);
	}
	
	public void loadData() {}
}
