/*
 * Public entry points the game calls: init stores activity, host and game id in CXConfigManager
 * and loads config; login tries auto-login and falls back to the login box; pay opens
 * CxPaymentActivity. Results travel back through the callback slot in CXConfigManager rather than
 * being passed down directly, so each call fills that slot before starting work.
 */
package com.elbevan.sdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elbevan.sdk.activity.CxPaymentActivity;
import com.elbevan.sdk.listener.CxCallBack;
import com.elbevan.sdk.model.CxInitModel;
import com.elbevan.sdk.model.CxUserModel;
import com.elbevan.sdk.model.LoginType;
import com.elbevan.sdk.result.CxBaseResult;
import com.elbevan.sdk.result.CxLoginResult;
import com.elbevan.sdk.result.CxPayResult;
import com.elbevan.sdk.util.UserDateCacheUtil;
import com.elbevan.sdk.view.LoginView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * SDK入口，游戏调用它初始化、登录和支付
 */
public class CxSDK {

	/**
	 * 初始化SDK，加载平台配置
	 * 
	 * @param activity 游戏的Activity
	 * @param host 平台接口地址
	 * @param gameId 游戏id
	 * @param callBack 初始化结果
	 */
	public static void init(final Activity activity, String host, String gameId, final CxCallBack<CxBaseResult> callBack) {
		// Stored before loadConfig starts, so anything reading CXConfigManager during loading sees
		// this game's values.
		CXConfigManager.MAIN_ACTIVITY = activity;
		CXConfigManager.setHost(host);
		CXConfigManager.setGAME_ID(gameId);
		CxInitModel.loadConfig(activity, new CxCallBack<CxBaseResult>() {
			@Override
			public void onCallback(CxBaseResult result) {
				// Runs on every config result, success or not, before the game is told.
				CXConfigManager.wxApi = WXAPIFactory.createWXAPI(activity, CXConfigManager.WX_APPID, true);
				CXConfigManager.wxApi.registerApp(CXConfigManager.WX_APPID);
				callBack.onCallback(result);
			}
		});
	}

	/**
	 * 登录：可以自动登录时用上次的账号登录，自动登录失败或不能自动登录时显示登录框
	 */
	public static void login(final Activity activity, final CxCallBack<CxLoginResult> callBack) {
		// Wrapper placed in the shared slot for the auto-login attempt: it restores the game's
		// callback first, then forwards success (state 1) or opens the login box, whose result
		// then reaches the game directly.
		CXConfigManager.setCallBack(new CxCallBack<CxLoginResult>() {
			@Override
			public void onCallback(CxLoginResult result) {
				CXConfigManager.setCallBack(callBack);
				if (result.getStateCode() == 1) {
					callBack.onCallback(result);
				} else {
					showLoginView(activity);
				}
			}
		});
		int loginType = UserDateCacheUtil.getLastLoginType();
		// A cached type of -1 skips auto-login; guest, third-party token and saved-password logins
		// are tried in that order, each returning early.
		if (UserDateCacheUtil.getCanAutoLogin() && loginType != -1) {
			if (LoginType.isGuestLogin(loginType)) {
				CxUserModel.guestLogin(activity, loginType);
				return;
			}
			if (LoginType.isThirdLogin(loginType)) {
				CxUserModel.autoLogin(activity, UserDateCacheUtil.getThirdLoginToken(), null, null, loginType);
				return;
			}
			String userName = UserDateCacheUtil.getLastNormalLoginUserName();
			String password = UserDateCacheUtil.getPasswordByUsername(userName);
			// A normal account without a saved password falls through to the login box.
			if (!TextUtils.isEmpty(password)) {
				CxUserModel.autoLogin(activity, null, userName, password, loginType);
				return;
			}
		}
		// No auto-login possible, so the game's callback goes straight into the slot to receive
		// the box's result.
		CXConfigManager.setCallBack(callBack);
		showLoginView(activity);
	}

	private static void showLoginView(Activity activity) {
		// Kept in CXConfigManager so other code can reach the visible box.
		CXConfigManager.loginView = new LoginView(activity);
		CXConfigManager.loginView.show();
	}

	/** 用户中心切换账号后的登录结果 */
	public static void setChangeAccountCallback(CxCallBack<CxLoginResult> callBack) {
		CXConfigManager.setChangeAccountCallback(callBack);
	}

	/**
	 * 支付
	 * 
	 * @param orderId 游戏订单号
	 * @param money 金额
	 * @param goodsName 商品名称
	 */
	public static void pay(Activity activity, String orderId, int money, String goodsName, CxCallBack<CxPayResult> callBack) {
		// The payment screen's result is delivered through this slot.
		CXConfigManager.setCallBack(callBack);
		Intent intent = new Intent(activity, CxPaymentActivity.class);
		intent.putExtra(CxPaymentActivity.ORDER_ID, orderId);
		intent.putExtra(CxPaymentActivity.MONEY, money);
		intent.putExtra(CxPaymentActivity.GOODSNAME, goodsName);
		activity.startActivity(intent);
	}
}
