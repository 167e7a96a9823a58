package com.elbevan.sdk;

import android.app.Activity;
import android.os.Looper;

import com.elbevan.sdk.util.CxLog;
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
	public static void showFloatView(final Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showFloatView(activity);
				}
			});
			return;
		}
		if (!UserDateCacheUtil.getFloatViewStatus()) {
			return;
		}
		if (floatView != null && floatActivity != activity) {
			// 游戏换了Activity，移除旧的悬浮窗
			FloatView oldView = floatView;
			floatView = null;
			floatActivity = null;
			try {
				oldView.destory();
			} catch (RuntimeException e) {
				CxLog.e("CxSDK", "移除旧悬浮窗失败", e);
			}
		}
		try {
			if (floatView == null) {
				floatView = new FloatView(activity);
				floatActivity = activity;
			}
			floatView.show();
		} catch (RuntimeException e) {
			// 悬浮窗显示失败不影响登录结果
			CxLog.e("CxSDK", "显示悬浮窗失败", e);
		}
	}
}
