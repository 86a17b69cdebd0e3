package com.torderia.common.utils.task;

import android.app.Activity;
import android.app.Dialog;

import com.dyhdyh.widget.loading.LoadingConfig;

public class TaskUtil {

	/**
	 * Shows the loading dialog on the activity while the task runs on a worker thread, and
	 * dismisses it when the task ends.
	 */
	public static void loadingTask(final Activity activity, final TaskDelegator delegator) {
		final Dialog dialog = LoadingConfig.getDialogFactory().onCreateDialog(activity);
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					delegator.processTask();
				} finally {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					});
				}
			}
		}).start();
	}
}
