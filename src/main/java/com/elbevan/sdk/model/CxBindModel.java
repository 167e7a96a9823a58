/*
 * Binds a phone or email to the logged-in user, or changes an existing binding, through one GET
 * request to the configured host. bind builds the parameters and hands them to send, which runs
 * the request and shows a progress dialog while it is in flight. On a server code of 1, send
 * updates the cached CxUserInfo and saves it. Failures, whether from the server code or from
 * parsing, end as a toast.
 */
package com.elbevan.sdk.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.elbevan.sdk.CXConfigManager;
import com.elbevan.sdk.CXResultCode;
import com.elbevan.sdk.bean.CxUserInfo;
import com.elbevan.sdk.http.AsyncHttpClient;
import com.elbevan.sdk.http.AsyncHttpResponseHandler;
import com.elbevan.sdk.http.RequestParams;
import com.elbevan.sdk.util.CxLog;
import com.elbevan.sdk.util.HttpParamsUtil;
import com.elbevan.sdk.util.ToastUtil;
import com.elbevan.sdk.util.UserDateCacheUtil;
import com.elbevan.sdk.util.VerifyUtil;
import com.elbevan.sdk.view.ProgressDialog;
import com.ta.utdid2.android.utils.StringUtils;

import org.json.JSONObject;

/***
 * 用户绑定或者更改绑定模块
 */
public class CxBindModel {

	public static void bind(Context context, String bindAccount, String bindType, String newPassword, String verCode, String oldBindInfo, String oldVerCode) {
		if (!VerifyUtil.isNetworkAvailable(context)) {
			ToastUtil.showToast(context, "网络未连接，请检查网络连接之后重试");
			return;
		}
		// A logged-in user from CxUserModel is required; without one the method only logs and
		// sends nothing.
		CxUserInfo userInfo = CxUserModel.getUser();
		if (userInfo == null) {
			CxLog.e("CxSDK", "用户未登录");
			return;
		}
		RequestParams params = null;
		// An empty oldBindInfo selects a first bind, which also sends the MD5 of newPassword;
		// otherwise a change of binding sends the old code as last_code and no password.
		if (StringUtils.isEmpty(oldBindInfo)) {
			// bind
			params = HttpParamsUtil.creatNewParams("bind");
			params.put("token", CxUserModel.getUserToken());
			params.put("to", bindAccount);
			params.put("utype", bindType);
			params.put("code", verCode);
			params.put("new_pwd", UserDateCacheUtil.Md5(newPassword));
		} else {
			// change bind
			params = HttpParamsUtil.creatNewParams("change_bind");
			params.put("token", CxUserModel.getUserToken());
			params.put("to", bindAccount);
			params.put("utype", bindType);
			params.put("code", verCode);
			params.put("last_code", oldVerCode);
		}

		send(context, bindAccount, bindType, newPassword, params);
	}

	private static void send(final Context context, final String bindAcconut, final String bindType, final String password, RequestParams params) {

		// send checks the network itself as well, so it stops on its own if called while offline.
		if (!VerifyUtil.isNetworkAvailable(context)) {
			ToastUtil.showToast(context, "网络未连接，请检查网络连接之后重试");
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(CXConfigManager.getHost(), params, new AsyncHttpResponseHandler() {

			private ProgressDialog dialog;

			@Override
			public void onStart() {
				dialog = ProgressDialog.createDialog(context);
				dialog.setMessage("绑定帐号");
				dialog.show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {

					JSONObject json = new JSONObject(content);

					int code = json.getInt("code");

					// Only code 1 counts as success; any other code is turned into a message by
					// CXResultCode and shown through onFailure.
					if (code == 1) {

						CxUserInfo userInfo = CxUserModel.getUser();
						// 更新绑定信息
						if (userInfo != null) {
							if (CxCommonModel.TYPE_ACCOUNT_PHONE.equals(bindType)) {
								userInfo.setBindPhone(bindAcconut);
							} else if (CxCommonModel.TYPE_ACCOUNT_EMAIL.equals(bindType)) {
								userInfo.setBindEmail(bindAcconut);
							}
							String guestUserName = UserDateCacheUtil.getGuestLoginUserName();
							// A guest whose account matches the stored guest name becomes a normal
							// login once bound, and the stored guest name is cleared.
							if(TextUtils.equals(userInfo.getAccount(),guestUserName) && LoginType.isGuestLogin(userInfo.getLoginType())){
								UserDateCacheUtil.clearGuestLoginUserName();
								userInfo.setLoginType(LoginType.NORMAL_LOGIN);
							}
							// 保存用户信息
							UserDateCacheUtil.saveLoginUser(userInfo, password);
						}

						// Both the success toast and closing the screen happen only when context
						// is an Activity.
						if (context instanceof Activity) {
							ToastUtil.showToast(context, "帐号绑定成功!");
							((Activity) context).finish();
						}
					} else {
						onFailure(new Exception(), CXResultCode.getMsgByResultCode(code, json.getString("msg")));
					}
				} catch (Exception e) {
					e.printStackTrace();

					// A parse error, such as a missing code field, is shown with the exception's
					// own message.
					onFailure(e, e.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				error.printStackTrace();
				ToastUtil.showToast(context, content);
			}

			@Override
			public void onFinish() {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
		});
	}
}
