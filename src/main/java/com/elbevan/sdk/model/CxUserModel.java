/*
 * Keeps the SDK's logged-in user in a static field and runs the account network calls: login,
 * guest login, registration, password change and password reset. Each call checks the network,
 * builds parameters with HttpParamsUtil under an action name, sends a GET to CXConfigManager's
 * host, and handles the JSON reply in an anonymous handler that shows a progress dialog in onStart
 * and dismisses it in onFinish. A reply code of 1 means success. For login and register, success
 * caches the user through UserDateCacheUtil, stores it in the static field, shows the float view,
 * and notifies the configured callback and the login observable. Credentials go out as JSON with
 * MD5-hashed passwords, Base64-encoded and then AES-encrypted.
 */
package com.elbevan.sdk.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.elbevan.sdk.CXConfigManager;
import com.elbevan.sdk.CXResultCode;
import com.elbevan.sdk.FloatViewManager;
import com.elbevan.sdk.bean.CxUserInfo;
import com.elbevan.sdk.http.AsyncHttpClient;
import com.elbevan.sdk.http.AsyncHttpResponseHandler;
import com.elbevan.sdk.http.RequestParams;
import com.elbevan.sdk.listener.CxCallBack;
import com.elbevan.sdk.observable.LoginObservable;
import com.elbevan.sdk.observable.ObservableManager;
import com.elbevan.sdk.observable.RegisterObservble;
import com.elbevan.sdk.result.CxLoginResult;
import com.elbevan.sdk.util.AesEncryptionUtil;
import com.elbevan.sdk.util.Base64;
import com.elbevan.sdk.util.CxLog;
import com.elbevan.sdk.util.HttpParamsUtil;
import com.elbevan.sdk.util.ResourcesUtil;
import com.elbevan.sdk.util.ToastUtil;
import com.elbevan.sdk.util.UserDateCacheUtil;
import com.elbevan.sdk.util.VerifyUtil;
import com.elbevan.sdk.view.ProgressDialog;
import com.ta.utdid2.android.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONObject;

public class CxUserModel {
	public static final int REGISTER_TYPE_NORMAL = 0;// 正常注册
	public static final int REGISTER_TYPE_GUEST = 3;
	public static final int REGISTER_TYPE_PHONE = 4;
	public static final int REGISTER_TYPE_EMAIL = 5;
	public static final String GUEST_DEFAULT_PASSWORD = "888888";// 默认密码

	/**
	 * The one current user read by every static method here; null means nobody is logged in. It is
	 * set after a successful login or registration and read by isLogin and getUserToken.
	 */
	private static CxUserInfo user;

	/**
	 * 获取用户信息
	 * 
	 * @return
	 */
	public static CxUserInfo getUser() {
		return user;
	}

	/**
	 * 用户是否已经登录
	 * 
	 * @return
	 */
	public static boolean isLogin() {
		return getUser() != null;
	}

	/**
	 * 设置登陆用户信息
	 * 
	 * @param user
	 */
	public static void setLoginUserInfo(CxUserInfo user) {
		// Passing null clears the stored user, so isLogin then returns false and getUserToken
		// returns null.
		if (user == null) {
			CxUserModel.user = null;
			return;
		}
		CxUserModel.user = user;
	}

	/**
	 * 获取用户登录Token
	 * 
	 * @return 如果用户未登录， 返回null，否则返回用户Token
	 */
	public static String getUserToken() {
		if (user == null)
			return null;

		return user.getToken();
	}

	/**
	 * 自动登录，使用之前登录的用户信息登录
	 * 
	 * @param activity
	 *            上下文
	 * @param token
	 *            用户token
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 * @param loginType
	 *            登陆类型
	 */
	public static void autoLogin(Activity activity, String token,
			String userName, String password, int loginType) {
		// Auto-login always asks login to cache the password. A non-empty token is sent in place
		// of the encrypted username and password.
		login(activity, token, userName, password, loginType, true);
	}

	/**
	 * 自有用户账号登录游戏 用户输入用户名密码登录
	 * 
	 * @param activity
	 *            上下文
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 * @param loginType
	 *            登陆类型
	 * @param needSavePassword
	 *            是否需要缓存密码，如果为{@code false}, 下次登录时需自己输入
	 */
	public static void normalLogin(Activity activity, String userName,
			String password, int loginType, boolean needSavePassword) {
		// A null token makes login send the encrypted username and password.
		login(activity, null, userName, password, loginType, needSavePassword);
	}

	/**
	 * SDK游客登录
	 * 
	 * @param activity
	 *            游戏activity 上下文
	 * @param loginType
	 *            登陆类型
	 */
	public static void guestLogin(Activity activity, int loginType) {
		// A non-empty cached guest name is logged in with the fixed guest password. Otherwise a
		// new name is generated and registered, and a successful registration also makes that
		// guest the current user.
		String userName = UserDateCacheUtil.getGuestLoginUserName();
		String password = null;

		// 利用默认参数登录游戏
		if (!StringUtils.isEmpty(userName)) {
			password = GUEST_DEFAULT_PASSWORD;

			// needSavePassword is false, so a successful guest login caches an empty password.
			login(activity, null, userName, password, loginType, false);
		} else {
			userName = createGuestUsername();
			password = GUEST_DEFAULT_PASSWORD;

			register(activity, CxUserModel.REGISTER_TYPE_GUEST, userName,
					password, null);
		}
	}

	/**
	 * On network loss this only shows a toast and returns, so the callback is not called. Any
	 * failure, whether a non-1 code, a missing field or bad JSON, ends in onFailure. It reports -1
	 * with the prefixed message to the callback and false to the login observable.
	 */
	public static void login(final Activity activity, String token,
			String userName, final String password, final int loginType,
			final boolean needSavePassword) {
		if (!VerifyUtil.isNetworkAvailable(activity)) {
			ToastUtil
					.showToast(activity, "网络未连接，请检查网络连接之后重试");
			return;
		}

		RequestParams params = HttpParamsUtil
				.creatNewParams("login");

		if (!TextUtils.isEmpty(token)) {
			params.put("token", token);
		} else {
			String paramStr = createEncryptUserInfo(userName, password);
			params.put("param", paramStr);
		}

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(CXConfigManager.getHost(), params,
				new AsyncHttpResponseHandler() {
					// The callback is read in onStart, not when login is called, so the result
					// goes to whichever callback is configured when the request starts.
					private CxCallBack<CxLoginResult> callBack;
					private ProgressDialog dialog;
					private LoginObservable observable = ObservableManager
							.getInstance().getObservable(LoginObservable.class);

					@Override
					public void onStart() {
						callBack = CXConfigManager.getCallBack();
						dialog = ProgressDialog.createDialog(activity);
						dialog.setMessage("用户登录");
						dialog.show();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject json = new JSONObject(content);

							// getInt throws if code is missing or not numeric, and the catch below
							// turns that into a failure.
							int code = json.getInt("code");// 状态码
							if (code == 1) {
								JSONObject dataJson = json
										.getJSONObject("data");
								CxUserInfo user = new CxUserInfo();
								// getString throws when uid, account, email, phone or nick_name is
								// absent, which sends the reply to onFailure. token uses
								// optString, so a missing token becomes an empty string.
								user.setUid(dataJson
										.getString("uid"));
								user.setAccount(dataJson
										.getString("account"));
								user.setBindEmail(dataJson
										.getString("email"));
								user.setBindPhone(dataJson
										.getString("phone"));
								user.setLoginType(loginType);
								user.setNickName(dataJson
										.getString("nick_name"));
								user.setToken(dataJson.optString("token"));

								String savePaw = password;
								if (!needSavePassword) {
									savePaw = "";
								}

								// The user is cached and made current before the callback and
								// observable fire, so listeners already see isLogin return true.
								UserDateCacheUtil.saveLoginUser(user, savePaw);
								setLoginUserInfo(user);

								// The float view is attached to CXConfigManager.MAIN_ACTIVITY, not
								// to the activity passed in.
								FloatViewManager.showFloatView(CXConfigManager.MAIN_ACTIVITY);

								if (callBack != null) {
									callBack.onCallback(new CxLoginResult(1,
											ResourcesUtil.getStringFormResouse(activity, "cxsdk_login_success"),
											user));
								}

								if (observable != null) {
									observable.loginResult(true);
								}
							} else {
								// onFailure is called directly with an empty exception; only the
								// mapped message string is used there.
								onFailure(new Exception(), CXResultCode.getMsgByResultCode(code, json.getString("msg")));
							}

						} catch (Exception ex) {
							ex.printStackTrace();
							// Parse errors reuse the same failure path, using the exception's own
							// message as the content.
							onFailure(ex, ex.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable ex, String content) {
						if (observable != null) {
							observable.loginResult(false);
						}

						if (callBack != null) {
							callBack.onCallback(new CxLoginResult(-1,
									ResourcesUtil.getStringFormResouse(activity, "cxsdk_login_error") + content, null));
						}

						CxLog.e("CxSDK", content);
					}

					@Override
					public void onFinish() {
						// The checks skip dismiss when the dialog was never created or is already
						// closed.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
	}

	/**
	 * 注册用户
	 * 
	 * @param activity
	 *            上下文
	 * @param registerType
	 *            注册类型 {@code REGISTER_TYPE_NORMAL} 普通方式注册
	 *            {@code REGISTER_TYPE_GUEST}游客方式注册 {@code REGISTER_TYPE_PHONE} 手机注册注册
	 *            {@code REGISTER_TYPE_EMAIL}邮箱注册
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 * @param code
	 *            验证码，如果是注册游客登录则直接传null
	 */
	public static void register(final Activity activity,
			final int registerType, final String userName,
			final String password, String code) {
		// Without a network, registration shows a toast and returns without any callback.
		if (!VerifyUtil.isNetworkAvailable(activity)) {
			ToastUtil
					.showToast(activity, "网络未连接，请检查网络连接之后重试");
			return;
		}

		RequestParams params = HttpParamsUtil
				.creatNewParams("register");
		// Registration always sends encrypted credentials, the register type as a decimal string,
		// and the verification code, which guest registration passes as null.
		String paramStr = createEncryptUserInfo(userName, password);
		params.put("param", paramStr);
		params.put("login_type", registerType + "");
		params.put("code", code);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(CXConfigManager.getHost(), params,
				new AsyncHttpResponseHandler() {
					private CxCallBack<CxLoginResult> callBack;
					private ProgressDialog dialog;
					private LoginObservable observable = ObservableManager
							.getInstance().getObservable(LoginObservable.class);

					@Override
					public void onStart() {
						callBack = CXConfigManager.getCallBack();
						dialog = ProgressDialog.createDialog(activity);
						// Guest registration is shown to the user as a login, so the dialog text
						// depends on the type.
						if (registerType == REGISTER_TYPE_GUEST) {
							dialog.setMessage("游客登录");
						} else {
							dialog.setMessage("用户注册");
						}
						dialog.show();
					}

					@Override
					public void onSuccess(int statusCode, String content) {

						String uid = "";
						String account = "";
						try {
							JSONObject json = new JSONObject(content);

							int code = json.getInt("code");// 状态码
							if (code == 1) {
								JSONObject dataJson = json
										.getJSONObject("data");
								uid = dataJson.getString("uid");
								account = dataJson
										.getString("account");

								CxUserInfo user = new CxUserInfo();
								user.setUid(uid);
								user.setAccount(account);
								user.setBindEmail(dataJson
										.getString("email"));
								user.setBindPhone(dataJson
										.getString("phone"));
								user.setNickName(dataJson
										.getString("nick_name"));
								user.setToken(dataJson.optString("token"));

								// The login type comes from the register type: guest becomes
								// GUEST_LOGIN, and every other type, including phone and email,
								// becomes NORMAL_LOGIN.
								if (registerType == REGISTER_TYPE_GUEST) {
									user.setLoginType(LoginType.GUEST_LOGIN);
								} else {
									user.setLoginType(LoginType.NORMAL_LOGIN);
								}

								String msg = "注册成功";
								// Unlike login, registration always caches the given password.
								UserDateCacheUtil.saveLoginUser(user, password);

								setLoginUserInfo(user);
								FloatViewManager.showFloatView(CXConfigManager.MAIN_ACTIVITY);

								if (callBack != null) {
									// The message only changes when a callback is set; guests get
									// a login message because registration logged them in.
									if(registerType == REGISTER_TYPE_GUEST){
										msg = "登录成功";
									}
									callBack.onCallback(new CxLoginResult(1, msg,
											user));
								}

								if (observable != null) {
									observable.loginResult(true);
								}
								
								// The register observable is notified after the login observable
								// and receives the new user.
								RegisterObservble registerObservable = ObservableManager.getInstance().getObservable(RegisterObservble.class);
								if(registerObservable != null){
									registerObservable.registerSuccess(user);
								}
							} else {
								String msg = json.getString("msg");
								// A guest name clash triggers a new registration with a freshly
								// generated name. Each retry is a new request with its own dialog,
								// and it repeats for as long as the server answers with this
								// message.
								if (registerType == REGISTER_TYPE_GUEST
										&& "ERROR_USERNAME_EXISTS"
												.equals(msg)) {
									String username = createGuestUsername();
									String password = GUEST_DEFAULT_PASSWORD;

									// 游客用户名已存在，重新生成用户名注册
									register(activity,
											CxUserModel.REGISTER_TYPE_GUEST,
											username, password, null);
								} else {
									// Reached for every non-guest failure and for guest failures
									// with any other message; the code is mapped through
									// CXResultCode with the server's msg passed along.
									onFailure(new Exception(), CXResultCode.getMsgByResultCode(code, json.getString("msg")));
								}
							}

						} catch (Exception ex) {
							ex.printStackTrace();
							onFailure(ex, ex.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable ex, String content) {
						// Register failures pass the content to the callback without the login
						// prefix, also show it as a toast, and do not notify the login observable.
						if (callBack != null) {
							callBack.onCallback(new CxLoginResult(-1, content,
									null));
						}

						CxLog.e("CxSDK", content);

						ToastUtil.showToast(activity, content);
					}

					@Override
					public void onFinish() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
	}

	public static String createGuestUsername() {
		// The pattern yields 12 digits, two each for year, month, day, hour, minute and second.
		// With 6 random characters appended, the name is 18 characters long.
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");

		String username = format.format(new Date());
		username = username + getRandomCharAndNumr(6);

		return username;
	}

	/**
	 * 生成随机字母和数字
	 * 
	 * @param length
	 *            生成长度
	 * @return
	 */
	private static String getRandomCharAndNumr(Integer length) {
		String str = "";
		Random random = new Random();
		for (int i = 0; i < length; i++) {
			// Each position is a digit or a lowercase letter with equal chance; 97 plus 0..25
			// covers 'a' through 'z'. So a given digit appears with chance 1/20 and a given letter
			// with chance 1/52.
			boolean b = random.nextBoolean();
			if (b) {
				str += (char) (97 + random.nextInt(26));// 生成字母
			} else {
				str += String.valueOf(random.nextInt(10));// 生成数字
			}
		}
		return str;
	}

	/**
	 * 用户修改密码
	 * 
	 * @param context
	 *            用户上下文
	 * @param oldPwd
	 *            以前的密码
	 * @param newPwd
	 *            修改的新密码
	 */
	public static void changePwd(final Context context, String oldPwd,
			String newPwd) {
		if (!VerifyUtil.isNetworkAvailable(context)) {
			ToastUtil
					.showToast(context, "网络未连接，请检查网络连接之后重试");
			return;
		}

		RequestParams params = HttpParamsUtil
				.creatNewParams("change_passwd");
		// The current user's token is sent; when nobody is logged in, getUserToken returns null.
		params.put("token", getUserToken());
		// getChangPwdAES takes the new password first and the old one second.
		params.put("param", getChangPwdAES(newPwd, oldPwd));

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(CXConfigManager.getHost(), params,
				new AsyncHttpResponseHandler() {
					private ProgressDialog dialog;

					@Override
					public void onStart() {
						dialog = ProgressDialog.createDialog(context);
						dialog.setMessage("修改密码");
						dialog.show();
					}

					@Override
					public void onSuccess(int statusCode, String content) {

						try {
							JSONObject json = new JSONObject(content);

							int code = json.getInt("code");// 状态码
							if (code == 1) {

								ToastUtil.showToast(context, ResourcesUtil.getStringFormResouse(context, "change_password_success"));
								// On success the screen is closed when the context is an Activity;
								// other contexts only get the toast.
								if (context instanceof Activity) {
									((Activity) context).finish();
								}
							} else {
								onFailure(new Exception(), CXResultCode.getMsgByResultCode(code, json.getString("msg")));
							}
						} catch (Exception ex) {

							// Parse errors here only toast the exception message, so onFailure's
							// prefix and log are skipped.
							ToastUtil.showToast(context, ex.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable ex, String content) {
						ToastUtil.showToast(context, ResourcesUtil.getStringFormResouse(context, "change_password_error") + content);
						CxLog.e("CxSDK", content);
					}

					@Override
					public void onFinish() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
	}

	/**
	 * 用户重置密码
	 * 
	 * @param context
	 *            用户上下文
	 * @param username
	 *            用户名
	 * @param newPassword
	 *            新密码
	 * @param uType
	 *            用户类型
	 * @param code
	 *            验证码
	 */
	public static void findPwd(final Context context, String username,
			String newPassword, String uType, String code) {
		if (!VerifyUtil.isNetworkAvailable(context)) {
			ToastUtil
					.showToast(context, "网络未连接，请检查网络连接之后重试");
			return;
		}

		RequestParams params = HttpParamsUtil
				.creatNewParams("reset_passwd");
		params.put("account", username);
		// Reset sends the account, user type and code as plain parameters, and only the new
		// password is MD5-hashed, with no AES step.
		params.put("new_pwd",
				UserDateCacheUtil.Md5(newPassword));
		params.put("utype", uType);
		params.put("code", code);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(CXConfigManager.getHost(), params,
				new AsyncHttpResponseHandler() {
					private ProgressDialog dialog;

					@Override
					public void onStart() {
						dialog = ProgressDialog.createDialog(context);
						dialog.setMessage("修改密码");
						dialog.show();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject json = new JSONObject(content);

							int code = json.getInt("code");// 状态码
							if (code == 1) {
								ToastUtil.showToast(context, "密码重置成功");
								if (context instanceof Activity) {
									((Activity) context).finish();
								}
							} else {
								onFailure(new Exception(), CXResultCode.getMsgByResultCode(code, json.getString("msg")));
							}
						} catch (Exception ex) {
							// Unlike changePwd, reset routes parse errors through onFailure, so
							// they are both toasted and logged.
							onFailure(ex, ex.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable ex, String content) {
						ToastUtil.showToast(context, content);
						CxLog.e("CxSDK", content);
					}

					@Override
					public void onFinish() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
	}

	/**
	 * 将用户名和密码经Base64编码后采用AES加密
	 * 
	 * @param userName
	 * @param password
	 * @return
	 */
	private static String createEncryptUserInfo(String userName, String password) {
		String paramStr = "";
		try {
			JSONObject paramJson = new JSONObject();
			paramJson.put("account", userName);
			// getBytes uses the platform default charset before Base64 encoding, and the AES step
			// then encrypts that Base64 text.
			paramJson.put("password", UserDateCacheUtil.Md5(password));
			String encryptStr = Base64
					.encode(paramJson.toString().getBytes());
			paramStr = AesEncryptionUtil.encrypt(encryptStr,
					"AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");
		} catch (Exception ex) {
		}

		return paramStr;
	}

	/**
	 * Builds the same hash, Base64 and AES pipeline as createEncryptUserInfo, but puts the MD5 of
	 * the new password under new_pwd and the MD5 of the old one under password.
	 */
	private static String getChangPwdAES(String newPwd, String oldPwd) {
		String paramStr = "";
		try {
			JSONObject paramJson = new JSONObject();
			paramJson.put("new_pwd", UserDateCacheUtil.Md5(newPwd));
			paramJson.put("password", UserDateCacheUtil.Md5(oldPwd));
			String encryptStr = Base64
					.encode(paramJson.toString().getBytes());
			paramStr = AesEncryptionUtil.encrypt(encryptStr,
					"AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");
		} catch (Exception ex) {
		}

		// As with createEncryptUserInfo, a failure anywhere in the pipeline returns an empty
		// string.
		return paramStr;
	}
}
