/*
 * Requests and checks verification codes sent to a phone or email, each through one GET request to
 * the configured host. Both methods add the user's uid for every code type except REG, add the
 * target and account type, and report back through an optional ICallBack. A server code of 1 means
 * success; any other code or a parse error means failure with a message. When offline they only
 * show a toast and never call the callback.
 */
package com.elbevan.sdk.model;

import android.app.Activity;

import com.elbevan.sdk.CXConfigManager;
import com.elbevan.sdk.CXResultCode;
import com.elbevan.sdk.bean.CxUserInfo;
import com.elbevan.sdk.http.AsyncHttpClient;
import com.elbevan.sdk.http.AsyncHttpResponseHandler;
import com.elbevan.sdk.http.RequestParams;
import com.elbevan.sdk.listener.ICallBack;
import com.elbevan.sdk.util.CxLog;
import com.elbevan.sdk.util.HttpParamsUtil;
import com.elbevan.sdk.util.ToastUtil;
import com.elbevan.sdk.util.VerifyUtil;

import org.json.JSONObject;

/***
 * 基础操作模块 主要为 获取验证码以及校验验证码
 */
public class CxCommonModel {

	/** 密码验证 或者 修改密码 **/
	public static final String TYPE_VERCODE_PWD = "PWD";
	/** 注册验证 **/
	public static final String TYPE_VERCODE_REG = "REG";
	/** 帐号绑定 **/
	public static final String TYPE_VERCODE_BIND = "BIND";
	/** 帐号更改绑定信息 **/
	public static final String TYPE_VERCODE_CHANGEBIND = "CHANGEBIND";

	/** 邮箱 **/
	public static final String TYPE_ACCOUNT_EMAIL = "email";
	/** 手机 **/
	public static final String TYPE_ACCOUNT_PHONE = "phone";

	/**
	 * 获取验证码
	 * 
	 * @param activity
	 * @param codeType
	 * @param to
	 * @param accountType
	 * @param callBack
	 */
	public static void getVerCode(final Activity activity, String codeType, String to, String accountType, final ICallBack callBack) {

		if (!VerifyUtil.isNetworkAvailable(activity)) {
			ToastUtil.showToast(activity, "网络未连接，请检查网络连接之后重试");
			return;
		}

		RequestParams params = HttpParamsUtil.creatNewParams("send_code");
		// For REG no uid is sent; for other types the uid of the cached user is added when one
		// exists.
		if (!TYPE_VERCODE_REG.equals(codeType)) {
			CxUserInfo userInfo = CxUserModel.getUser();

			if (userInfo != null) {
				params.put("uid", userInfo.getUid());
			} else {
				// Without a cached user the request still goes out, just without a uid.
				CxLog.e("CxSDK", "用户未登录或者用户数据为null");
			}
		}

		params.put("send_type", codeType);
		params.put("to", to);
		params.put("utype", accountType);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(CXConfigManager.getHost(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					CxLog.d("CxSDK", content);

					JSONObject json = new JSONObject(content);

					int code = json.getInt("code");
					if (code == 1) {

						if (callBack != null)
							callBack.onSuccess();
					} else {
						// A non-1 code is mapped to a message by CXResultCode and passed to the
						// same onFailure used for network errors, so the callback sees one failure
						// path.
						onFailure(new Exception(), CXResultCode.getMsgByResultCode(code, json.getString("msg")));
					}
				} catch (Exception e) {
					// Any parse error reaches the callback as the fixed text 数据异常 rather than the
					// exception message.
					onFailure(e, "数据异常");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				error.printStackTrace();
				if (callBack != null)
					callBack.onFailed(content);

			}

		});
	}

	/**
	 * 校验验证码
	 * 
	 * @param activity
	 * @param type
	 * @param to
	 * @param uType
	 * @param verCode
	 * @param callback
	 */
	public static void checkVerCode(final Activity activity, String type, String to, String uType, String verCode, final ICallBack callback) {
		if (!VerifyUtil.isNetworkAvailable(activity)) {
			ToastUtil.showToast(activity, "网络未连接，请检查网络连接之后重试");
			return;
		}

		RequestParams params = HttpParamsUtil.creatNewParams("check_code");
		// Same uid rule as getVerCode, but a missing user is not logged.
		if (!TYPE_VERCODE_REG.equals(type)) {
			CxUserInfo userInfo = CxUserModel.getUser();
			if (userInfo != null) {
				params.put("uid", userInfo.getUid());
			}
		}

		params.put("send_type", type);
		params.put("to", to);
		params.put("utype", uType);
		// Unlike getVerCode, the code entered by the user is sent for the server to check.
		params.put("code", verCode);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(CXConfigManager.getHost(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject json = new JSONObject(content);

					int code = json.getInt("code");
					if (code == 1) {
						if (callback != null)
							callback.onSuccess();
					} else {
						onFailure(new Exception(), CXResultCode.getMsgByResultCode(code, json.getString("msg")));
					}
				} catch (Exception e) {
					// Here a parse error passes the exception's message, unlike the fixed text
					// used in getVerCode.
					onFailure(e, e.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				error.printStackTrace();
				if (callback != null)
					callback.onFailed(content);
			}
		});

	}
}
