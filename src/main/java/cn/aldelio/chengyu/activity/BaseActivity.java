/*
 * Base for the app's activities: each one registers itself with AppController when it is created
 * and leaves when it is destroyed, so AppController.exit() can finish every open one. It also
 * gives subclasses helpers for two-button alerts.
 */
package cn.aldelio.chengyu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import cn.aldelio.chengyu.app.AppController;

/**
 * 所有Activity的基类
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added after super.onCreate and removed in onDestroy, so the list holds only live
		// activities.
		AppController.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppController.getInstance().removeActivity(this);
	}

	public void makeAlert(String title, String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		makeAlert(title, message, okListener, cancelListener, "确定", "取消");
	}

	/**
	 * Shows the alert on the UI thread, so it can be called from any thread.
	 */
	public void makeAlert(final String title, final String message, final DialogInterface.OnClickListener okListener,
			final DialogInterface.OnClickListener cancelListener, final String okText, final String cancelText) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Not cancelable, so back or an outside tap won't close it; only the two buttons
				// do.
				new AlertDialog.Builder(BaseActivity.this).setTitle(title).setMessage(message)
						.setPositiveButton(okText, okListener).setNegativeButton(cancelText, cancelListener)
						.setCancelable(false).show();
			}
		});
	}
}
