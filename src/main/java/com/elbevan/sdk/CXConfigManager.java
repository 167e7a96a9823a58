/*
 * Process-wide static state shared by the SDK: the game activity, host and game id set by
 * CxSDK.init, WeChat settings, the current login box and one callback slot. CxSDK.login and
 * CxSDK.pay both write that same slot, so a later call replaces whatever callback an earlier one
 * left there.
 */
package com.elbevan.sdk;

import android.app.Activity;
import android.graphics.Color;

import com.elbevan.sdk.bean.CxMenuItem;
import com.elbevan.sdk.listener.CxCallBack;
import com.elbevan.sdk.view.LoginView;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK全局配置
 */
public class CXConfigManager {
	/** 游戏的Activity */
	public static Activity MAIN_ACTIVITY;
	/** 是否打印调试信息 */
	public static boolean isDebug = false;
	/** 平台环境类型 */
	public static int ENVIROMENT_TYPE = 0;
	/** SDK主题颜色 */
	public static int CX_COLOR = Color.parseColor("#FF2B8CE8");
	/** 悬浮窗菜单，由加载配置填充 */
	public static List<CxMenuItem> FLOAT_MENU = new ArrayList<CxMenuItem>();
	/**
	 * Read by CxSDK.init to create and register wxApi once config loading reports back.
	 */
	public static String WX_APPID;
	public static String WX_SECRET;
	/** 微信接口地址，微信登录用它取授权和用户信息 */
	public static String WX_API = "https://api.weixin.qq.com";
	public static IWXAPI wxApi;
	/** 当前显示的登录框 */
	public static LoginView loginView;

	private static String host;
	private static String gameId;
	private static String channelType = "0";
	/**
	 * Single pending-result slot; whoever reads it later gets the last callback that was set.
	 */
	private static CxCallBack<?> callBack;
	private static CxCallBack<?> changeAccountCallback;

	/** 平台接口地址，由游戏设置 */
	public static String getHost() {
		return host;
	}

	public static void setHost(String host) {
		CXConfigManager.host = host;
	}

	public static String getGAME_ID() {
		return gameId;
	}

	public static void setGAME_ID(String gameId) {
		CXConfigManager.gameId = gameId;
	}

	/**
	 * channelType is private with no setter, so it keeps its initial value "0".
	 */
	public static String getChannelType() {
		return channelType;
	}

	/**
	 * The cast is unchecked: the caller picks T, and a mismatch only shows up as a
	 * ClassCastException where the result is used.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends CxCallBack<?>> T getCallBack() {
		return (T) callBack;
	}

	public static void setCallBack(CxCallBack<?> callBack) {
		CXConfigManager.callBack = callBack;
	}

	@SuppressWarnings("unchecked")
	public static <T extends CxCallBack<?>> T getChangeAccountCallback() {
		return (T) changeAccountCallback;
	}

	public static void setChangeAccountCallback(CxCallBack<?> callback) {
		CXConfigManager.changeAccountCallback = callback;
	}
}
