package com.torderia.common.utils;

import android.app.Activity;
import android.content.Intent;

public class WXTool {
	public static final String WX_PACKAGE = "com.tencent.mm";

	/**
	 * Opens WeChat so the user can scan the saved QR code; a toast when WeChat isn't installed.
	 */
	public static void goToWxScan(Activity activity) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(WX_PACKAGE);
		if (intent == null) {
			ToastUtil.show("未安装微信");
			return;
		}
		activity.startActivity(intent);
	}
}
