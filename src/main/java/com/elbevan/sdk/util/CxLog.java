/*
 * Routes SDK logging to android.util.Log: debug messages appear only while CXConfigManager.isDebug
 * is true, error messages are always written, and the one-argument e uses the fixed CxSDK tag.
 */
package com.elbevan.sdk.util;

import android.util.Log;

import com.elbevan.sdk.CXConfigManager;

/**
 * SDK日志，调试信息只在CXConfigManager.isDebug时输出
 */
public class CxLog {

	private static final String TAG = "CxSDK";

	/** 调试信息 */
	public static void d(String tag, String msg) {
		if (CXConfigManager.isDebug) {
			// String.valueOf turns a null message into the text "null" before it reaches Log.
			Log.d(tag, String.valueOf(msg));
		}
	}

	/** 错误信息 */
	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/** 错误异常 */
	public static void e(String tag, Throwable tr) {
		Log.e(tag, String.valueOf(tr == null ? null : tr.getMessage()), tr);
	}

	/** 错误信息及异常 */
	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}

	/** 错误信息，使用默认TAG */
	public static void e(String msg) {
		e(TAG, msg);
	}
}
