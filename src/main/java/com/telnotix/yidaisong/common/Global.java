package com.telnotix.yidaisong.common;

import android.util.Log;

/**
 * 全局公用方法
 */
public class Global {
	private static final String TAG = "Global";

	public static void errorLog(Exception e) {
		Log.e(TAG, e.toString(), e);
	}

	// 手机号格式
	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}
}
