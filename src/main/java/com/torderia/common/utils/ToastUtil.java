package com.torderia.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.aldelio.chengyu.app.AppController;

public class ToastUtil {
	/**
	 * Can be called from any thread; the toast is shown on the UI thread.
	 */
	public static void show(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AppController.getInstance(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
