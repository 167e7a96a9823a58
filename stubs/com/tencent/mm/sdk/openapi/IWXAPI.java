// Stand-in for the WeChat Open SDK's com.tencent.mm.sdk.openapi.IWXAPI (not the real SDK):
// only the members the SDK calls. WXAPIFactory makes the stand-in instance.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	/** 向微信注册应用id，注册后才能发送请求 */
	boolean registerApp(String appId);

	/** 微信是否已安装 */
	boolean isWXAppInstalled();

	/** 向微信发送请求 */
	boolean sendReq(BaseReq req);
}
