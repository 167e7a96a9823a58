/*
 * Runs a three-step third-party login chain. getAuth trades an authorization code for an access
 * token and openid at WX_API, getUserInfo uses those to fetch the openid and nickname, and check
 * sends both, encrypted, to the SDK host's threelogin action. Each step starts the next only from
 * its own success handler, so the responses set the order. Failures go to the CxCallBack read from
 * CXConfigManager and to the optional finishCallback, and only check stores the user and notifies
 * the shared LoginObservable. Each request shows a loading dialog on CXConfigManager.loginView
 * when it starts and hides it when it finishes.
 */
package com.elbevan.sdk.model;

import android.app.Activity;
import android.util.Log;

import com.elbevan.sdk.CXConfigManager;
import com.elbevan.sdk.CXResultCode;
import com.elbevan.sdk.FloatViewManager;
import com.elbevan.sdk.bean.CxUserInfo;
import com.elbevan.sdk.http.AsyncHttpClient;
import com.elbevan.sdk.http.AsyncHttpResponseHandler;
import com.elbevan.sdk.http.RequestParams;
import com.elbevan.sdk.listener.CxCallBack;
import com.elbevan.sdk.listener.ICallBack;
import com.elbevan.sdk.observable.LoginObservable;
import com.elbevan.sdk.observable.ObservableManager;
import com.elbevan.sdk.result.CxLoginResult;
import com.elbevan.sdk.util.AesEncryptionUtil;
import com.elbevan.sdk.util.Base64;
import com.elbevan.sdk.util.CxLog;
import com.elbevan.sdk.util.HttpParamsUtil;
import com.elbevan.sdk.util.ToastUtil;
import com.elbevan.sdk.util.UserDateCacheUtil;
import com.elbevan.sdk.util.VerifyUtil;

import org.json.JSONObject;

public class CxWxModel {
	
	/**
	 * Fetched from ObservableManager, so it is the same LoginObservable every other caller gets
	 * and check's loginResult calls reach their observers. It is null if the class could not be
	 * instantiated, hence the null checks below.
	 */
	private static LoginObservable observable = ObservableManager.getInstance().getObservable(LoginObservable.class);

	public static void getAuth(final Activity activity, String code , final ICallBack finishCallback) {
		// Stops before any request when offline. The user sees a toast and finishCallback gets the
		// same text, but the SDK CxCallBack is not called on this path.
		if (!VerifyUtil.isNetworkAvailable(activity)) {
			ToastUtil.showToast(activity, "网络未连接，请检查网络连接之后重试");
			if (finishCallback != null) {
				finishCallback.onFailed("网络未连接，请检查网络连接之后重试");
			}
			return;
		}
		String url = CXConfigManager.WX_API + "/sns/oauth2/access_token";
		RequestParams params = new RequestParams();
		params.put("appid", CXConfigManager.WX_APPID);
		params.put("secret", CXConfigManager.WX_SECRET);
		params.put("code", code);
		// Standard OAuth 2 authorization-code grant parameters; the code comes from the caller.
		params.put("grant_type", "authorization_code");

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, params, new AsyncHttpResponseHandler() {
			private CxCallBack<CxLoginResult> callBack;

			@Override
			public void onStart() {
				// The login callback is read when the request starts, not when getAuth is called,
				// so it reflects CXConfigManager's value at that moment.
				callBack = CXConfigManager.getCallBack();
				CXConfigManager.loginView.showLoadingDialog("获取授权");
			}

			@Override
			public void onFinish() {
				CXConfigManager.loginView.hideLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CxLog.d("CxSDK", "微信登录: getAuth statusCode = " + statusCode);
				try {
					JSONObject json = new JSONObject(content);
					// A reply missing either field counts as a failure, since getUserInfo needs
					// both values.
					if (!json.has("access_token") || !json.has("openid")) {
						callBack.onCallback(new CxLoginResult(-1, "获取授权失败", null));
						if (finishCallback != null) {
							finishCallback.onFailed("获取授权失败");
						}
						return;
					}
					String access_token = json.getString("access_token");
					String openid = json.getString("openid");
					// Chains to the next step with the token and openid; no result is reported to
					// the callbacks yet.
					getUserInfo(activity , access_token, openid , finishCallback);
				} catch (Exception ex) {
					Log.e("CxSDK", "微信登录: getAuth Exception = " + ex.getMessage(), ex);
					callBack.onCallback(new CxLoginResult(-1, ex.getMessage(), null));
					if (finishCallback != null) {
						finishCallback.onFailed(ex.getMessage());
					}
				}
			}

			@Override
			public void onFailure(Throwable ex, String content) {
				// Every transport failure reaches the login callback as a timeout message, while
				// finishCallback gets the raw response content instead.
				callBack.onCallback(new CxLoginResult(-1, "网络连接超时", null));
				if (finishCallback != null) {
					finishCallback.onFailed(content);
				}
				Log.d("CxSDK", "微信登录: getAuth onFailure = " + content);
			}
		});
	}

	/**
	 * Second step, called from getAuth's success handler. Unlike getAuth, it does not check the
	 * network first.
	 */
	public static void getUserInfo(final Activity activity , String access_token, String openid , final ICallBack finishCallback) {
		String url = CXConfigManager.WX_API + "/sns/userinfo";
		RequestParams params = new RequestParams();
		params.put("access_token", access_token);
		params.put("openid", openid);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, params, new AsyncHttpResponseHandler() {
			private CxCallBack<CxLoginResult> callBack;

			@Override
			public void onStart() {
				callBack = CXConfigManager.getCallBack();
				CXConfigManager.loginView.showLoadingDialog("获取用户信息");
			}

			@Override
			public void onFinish() {
				CXConfigManager.loginView.hideLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CxLog.d("CxSDK", "微信登录: getUserInfo statusCode = " + statusCode + ",content = " + content);
				try {
					JSONObject json = new JSONObject(content);
					
					// Both fields are required. The openid passed on is taken from this response,
					// not from the argument.
					if (!json.has("openid") || !json.has("nickname")) {
						callBack.onCallback(new CxLoginResult(-1, "获取用户信息失败", null));
						if (finishCallback != null) {
							finishCallback.onFailed("获取用户信息失败");
						}
						return;
					}
					String openid = json.getString("openid");
					String nickname = json.getString("nickname");
					
					// Makes the final login request using the nickname this profile returned.
					check(openid, nickname , finishCallback) ;
					
				} catch (Exception ex) {
					Log.e("CxSDK", "微信登录: getUserInfo Exception = " + ex.getMessage(), ex);
					callBack.onCallback(new CxLoginResult(-1, ex.getMessage(), null));
					if (finishCallback != null) {
						finishCallback.onFailed(ex.getMessage());
					}
				}
			}

			@Override
			public void onFailure(Throwable ex, String content) {
				callBack.onCallback(new CxLoginResult(-1, "网络连接超时", null));
				if (finishCallback != null) {
					finishCallback.onFailed(content);
				}
				Log.d("CxSDK", "微信登录: getUserInfo onFailure = " + content);
			}
		});

	}

	/**
	 * Final step: asks the SDK host to log in the weixin account. It succeeds only when the JSON
	 * reply has code 1.
	 */
	public static void check(final String openid, final String nickname , final ICallBack finishCallback) {
		
		// Builds the base parameters for the threelogin action, then adds the mode, the platform
		// and the encrypted identity.
		RequestParams params = HttpParamsUtil.creatNewParams("threelogin");
		params.put("login_mode", "client");
		params.put("login_platform", "weixin");
		params.put("param", aesParam(openid, nickname));
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(CXConfigManager.getHost(), params, new AsyncHttpResponseHandler() {
			private CxCallBack<CxLoginResult> callBack;

			@Override
			public void onStart() {
				callBack = CXConfigManager.getCallBack();
				CXConfigManager.loginView.showLoadingDialog("校验信息");
			}

			@Override
			public void onFinish() {
				CXConfigManager.loginView.hideLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CxLog.d("CxSDK", "微信登录: check statusCode = " + statusCode);
				try {
					JSONObject json = new JSONObject(content);
					int code = json.getInt("code");
					// 1 is the only success value. Any other code goes to onFailure with the
					// message CXResultCode gives for that code and the server's msg.
					if (code == 1) {
						JSONObject dataJson = json.getJSONObject("data");
						CxUserInfo userInfo = new CxUserInfo();
						userInfo.setUid(dataJson.getString("uid"));
						userInfo.setAccount(dataJson.getString("account"));
						userInfo.setNickName(nickname);
						// email and phone are read with getString, so a reply missing either one
						// throws and the login fails through the catch. token uses optString and
						// may come back empty.
						userInfo.setBindEmail(dataJson.getString("email"));
						userInfo.setBindPhone(dataJson.getString("phone"));
						userInfo.setLoginType(LoginType.WEIXIN_LOGIN);
						userInfo.setToken(dataJson.optString("token"));
						// The user is set as logged in before the float view is shown and the user
						// is cached, and before any callback or observer is told of success.
						CxUserModel.setLoginUserInfo(userInfo);//设置登录成功后的用户数据，以及显示浮层
						FloatViewManager.showFloatView(CXConfigManager.MAIN_ACTIVITY);
						UserDateCacheUtil.saveLoginUser(userInfo, null);
						if (callBack!=null) {
							callBack.onCallback(new CxLoginResult(1, "登录成功", userInfo));
						}
						if (observable != null) {
							observable.loginResult(true);
						}
						if (finishCallback!=null) {
							finishCallback.onSuccess();
						}
					}else {
						// Calls this handler's own onFailure, so server rejections and parse
						// errors take the same reporting path as network failures.
						onFailure(new Exception(), CXResultCode.getMsgByResultCode(code, json.getString("msg")));
					}
				} catch (Exception ex) {
					CxLog.e("CxSDK", "微信登录: check Exception = " + ex.getMessage(), ex);
					onFailure(ex,ex.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable ex, String content) {
				// Reports in the same order as success: the login callback, then observers with
				// false, then finishCallback.
				if (callBack!=null) {
					callBack.onCallback(new CxLoginResult(-1, content, null));
				}
				CxLog.e("CxSDK", "微信登录: check onFailure = " + content);
				if (observable != null) {
					observable.loginResult(false);
				}
				if (finishCallback!=null) {
					finishCallback.onFailed(content);
				}
			}
		});
	}

	/**
	 * Packs openid and nickname into JSON, Base64-encodes its bytes and AES-encrypts that text
	 * with a fixed key and IV. For example, {"openid":"o1","nickname":"n"} is Base64-encoded first
	 * and then encrypted.
	 */
	private static String aesParam(String openid, String nickname) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("openid", openid);
			jsonObject.put("nickname", nickname);
		} catch (Exception e) {
		}
		return AesEncryptionUtil.encrypt(Base64.encode(jsonObject.toString().getBytes()), "YOUR_AES_KEY_16B", "YOUR_AES_IV_16BY");
	}
}
