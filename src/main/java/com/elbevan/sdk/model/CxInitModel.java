/*
 * Fetches the remote configuration through a GET request and stores its contents in global SDK
 * state: which login and register types are allowed, the floating menu entries, and the WeChat app
 * id and secret. loadConfig shows a progress dialog during the request. It reports the outcome to
 * the callback as a CxBaseResult, with 1 on success and -1 on failure together with a message.
 * parseWXData only fills CXConfigManager fields from the decrypted JSON.
 */
package com.elbevan.sdk.model;

import android.content.Context;

import com.elbevan.sdk.CXConfigManager;
import com.elbevan.sdk.CXResultCode;
import com.elbevan.sdk.bean.CxMenuItem;
import com.elbevan.sdk.http.AsyncHttpClient;
import com.elbevan.sdk.http.AsyncHttpResponseHandler;
import com.elbevan.sdk.http.RequestParams;
import com.elbevan.sdk.listener.CxCallBack;
import com.elbevan.sdk.result.CxBaseResult;
import com.elbevan.sdk.util.AesEncryptionUtil;
import com.elbevan.sdk.util.Base64;
import com.elbevan.sdk.util.CxLog;
import com.elbevan.sdk.util.HttpParamsUtil;
import com.elbevan.sdk.util.ToastUtil;
import com.elbevan.sdk.util.UserDateCacheUtil;
import com.elbevan.sdk.util.VerifyUtil;
import com.elbevan.sdk.view.ProgressDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 初始化游戏
 */
public class CxInitModel {
	/**
	 * 加载配置文件
	 * @param context
	 * @param callback
	 */
	public static void loadConfig(Context context, final CxCallBack<CxBaseResult> callback) {
		// Unlike the other models, being offline here reports -1 to the callback as well as
		// showing a toast.
		if (!VerifyUtil.isNetworkAvailable(context)) {
			ToastUtil.showToast(context, "网络未连接，请检查网络连接之后重试");
			if (callback != null) {
				callback.onCallback(new CxBaseResult(-1, "网络未连接，请检查网络连接之后重试"));
			}
			return;
		}

		RequestParams params = HttpParamsUtil.creatNewParams("get_config");

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(CXConfigManager.getHost(), params, new AsyncHttpResponseHandler() {

			private ProgressDialog dialog;

			@Override
			public void onStart() {
				dialog = ProgressDialog.createDialog(context);
				dialog.setMessage("加载配置");
				dialog.show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dialog.dismiss();
			}

			@Override
			public void onSuccess(String content) {
				try {
					JSONObject json = new JSONObject(content);

					int code = json.getInt("code");
					if (code == 1) {
						JSONObject data = json.getJSONObject("data");
						// Each flag counts as enabled only when its value is 1; a missing key
						// reads as 0 and so as disabled. If the login or register object itself is
						// absent, the call on null throws and the catch reports failure.
						JSONObject loginConfigtype = data.optJSONObject("login");
						int QQLogin = loginConfigtype.optInt("qq");
						int WXLogin = loginConfigtype.optInt("weixin");
						int WBLogin = loginConfigtype.optInt("weibo");
						int guestLogin = loginConfigtype.optInt("guest");

						UserDateCacheUtil.setCanQQLogin(QQLogin == 1);
						UserDateCacheUtil.setCanWeiXinLogin(WXLogin == 1);
						UserDateCacheUtil.setCanWeiBoLogin(WBLogin == 1);
						UserDateCacheUtil.setCanGuestLogin(guestLogin == 1);
						
						JSONObject registerTypeJson = data.optJSONObject("register");
						int accountType = registerTypeJson.optInt("account");
						int emailType = registerTypeJson.optInt("email");
						int phoneType = registerTypeJson.optInt("phone");
						
						UserDateCacheUtil.setCanAccountRegister(accountType == 1);
						UserDateCacheUtil.setCanEmailRegister(emailType == 1);
						UserDateCacheUtil.setCanphoneRegister(phoneType == 1);
						
						JSONArray floatViewArray = data.optJSONArray("side_button");
						// A non-empty side_button array turns the float view on and replaces
						// FLOAT_MENU with its items in order; an empty or absent array turns it
						// off and leaves FLOAT_MENU as it was.
						if(floatViewArray != null && floatViewArray.length() != 0){
							
							UserDateCacheUtil.setFloatViewStatus(true);
							CXConfigManager.FLOAT_MENU.clear();
							for(int i = 0 ; i < floatViewArray.length() ; i++){
								JSONObject itemObject = floatViewArray.optJSONObject(i);
								CxMenuItem item = new CxMenuItem();
								item.setName(itemObject.optString("name"));
								item.setImage(itemObject.optString("image"));
								item.setType(itemObject.optString("type"));
								item.setAction(itemObject.optString("action"));
								item.setModule(itemObject.optString("module"));
								CXConfigManager.FLOAT_MENU.add(item);
							}
							
						}else{
							UserDateCacheUtil.setFloatViewStatus(false);
						}

						//获取微信appid
						String weixinAuth = data.optString("weixin_auth");
						
						// weixin_auth is AES-decrypted with the key and IV given here, and the
						// result is Base64-decoded and read as UTF-8 JSON. The login, register and
						// menu settings are already stored by this point, so a failure from here
						// on still leaves them updated while the callback gets -1.
						String decodeAes = AesEncryptionUtil.decrypt(weixinAuth, "YOUR_AES_KEY", "YOUR_AES_IV");
						
						String decodeResult = new String(Base64.decode(decodeAes),"utf-8");
						
						CxInitModel.parseWXData(decodeResult);
						
						callback.onCallback(new CxBaseResult(1,"加载配置成功"));
						
					} else {
						onFailure(new Exception(), CXResultCode.getMsgByResultCode(code, json.getString("msg")));
					}
				} catch (Exception e) {

					// Parse and decode errors go through onFailure, so the callback receives -1
					// with the exception message.
					onFailure(e, e.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if (callback != null) {
					callback.onCallback(new CxBaseResult(-1, content));
				}
				CxLog.e("CxSDK", content);
			}
		});
	}
	
	private static void parseWXData(String weiXinAuth){
		try{
			JSONObject retObj = new JSONObject(weiXinAuth);
			
			// Missing keys yield empty strings; if the text is not JSON, the exception is dropped
			// and both fields keep their earlier values.
			CXConfigManager.WX_APPID = retObj.optString("AppID");
			CXConfigManager.WX_SECRET = retObj.optString("AppSecret");
			CxLog.d("CxSDK", "weiXin AppID = " + CXConfigManager.WX_APPID);
			
		} catch(Exception ex) {
			
		}
	}
}
