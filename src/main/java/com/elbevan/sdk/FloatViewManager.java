/*
 * Keeps at most one floating view, tied to the activity it was created for; a different activity
 * gets a fresh view after the old one is destroyed.
 */
package com.elbevan.sdk;

import android.app.Activity;

import com.elbevan.sdk.util.UserDateCacheUtil;
import com.elbevan.sdk.view.FloatView;

/**
 * 悬浮窗管理，同一时间只保留一个悬浮窗
 */
public class FloatViewManager {

	private static FloatView floatView;
	private static Activity floatActivity;

	/**
	 * 登录后显示悬浮窗（配置中开启时）
	 * 
	 * @param activity
	 *            游戏的Activity
	 */
	public static void showFloatView(Activity activity) {
		// Does nothing when the cached setting turns the floating view off.
		if (activity == null || !UserDateCacheUtil.getFloatViewStatus()) {
			return;
		}
		if (floatView != null && floatActivity != activity) {
			// 游戏换了Activity，移除旧的悬浮窗
			floatView.destory();
			floatView = null;
		}
		if (floatView == null) {
			floatView = new FloatView(activity);
			floatActivity = activity;
		}
		// Called on a reused view as well as a new one.
		floatView.show();
	}
}
