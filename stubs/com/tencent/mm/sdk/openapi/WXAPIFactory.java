// Stand-in for the WeChat Open SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (not the real SDK).
// The IWXAPI it makes answers that WeChat is not installed, unless a test calls setInstalledForTest(true),
// and keeps the last request sent to it (getLastReq()) instead of starting WeChat. Like WeChat, it takes
// requests only after registerApp with the app id it was made for.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	private static boolean installed = false;
	private static BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private boolean registered;

			@Override
			public boolean registerApp(String id) {
				registered = id != null && id.equals(appId);
				return registered;
			}

			@Override
			public boolean isWXAppInstalled() {
				return installed;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!registered) {
					return false;
				}
				lastReq = req;
				return installed;
			}
		};
	}

	/** 测试用：设置微信是否已安装（默认未安装） */
	public static void setInstalledForTest(boolean value) {
		installed = value;
	}

	/** 测试用：最后一次发给微信的请求（SendAuth.Req 或 PayReq），没有时为null */
	public static BaseReq getLastReq() {
		return lastReq;
	}
}
