package com.torderia.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.aldelio.chengyu.app.AppController;

public class MyUtils {
	private static final String PREFERENCES = "local_param";

	private static SharedPreferences preferences() {
		return AppController.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Null when the key was never set.
	 */
	public static String getLocalParam(String key) {
		return preferences().getString(key, null);
	}

	public static void setLocalParam(String key, String value) {
		preferences().edit().putString(key, value).commit();
	}

	/**
	 * Ads are limited unless the stored "limit" is "1".
	 */
	public static boolean isAdLimit(Context context) {
		return !"1".equals(getLocalParam("limit"));
	}
}
