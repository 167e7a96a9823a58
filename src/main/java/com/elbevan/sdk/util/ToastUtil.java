/*
 * Shows a short Toast, doing nothing when the context is null.
 */
package com.elbevan.sdk.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示
 */
public class ToastUtil {

	/** 短时间显示提示 */
	public static void showToast(Context context, String msg) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
