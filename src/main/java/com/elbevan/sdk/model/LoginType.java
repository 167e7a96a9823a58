/*
 * Integer codes for how a user logged in. The AUTO_ values 5-9 are the auto-login counterparts of
 * 0-4 in the same order. Helpers group the codes into third-party and guest, and map each code to
 * a display name.
 */
package com.elbevan.sdk.model;

public class LoginType {
	public static final int QQ_LOGIN = 0;
	public static final int WEIBO_LOGIN = 1;
	public static final int WEIXIN_LOGIN = 2;
	public static final int GUEST_LOGIN = 3;//游客登陆
	public static final int NORMAL_LOGIN = 4;
	public static final int AUTO_QQ_LOGIN = 5;
	public static final int AUTO_WEIBO_LOGIN = 6;
	public static final int AUTO_WEIXIN_LOGIN= 7;
	public static final int AUTO_GUEST_LOGIN = 8;//游客登陆
	public static final int AUTO_NORMAL_LOGIN = 9;
	
	
	// 是否第三方登录
	public static boolean isThirdLogin(int loginTpye) {
		// QQ, WEIBO and WEIXIN count as third-party, manual or auto (0, 1, 2, 5, 6, 7). Guest and
		// normal logins do not.
		return loginTpye == QQ_LOGIN||loginTpye == WEIBO_LOGIN ||loginTpye == WEIXIN_LOGIN
				   ||loginTpye == AUTO_QQ_LOGIN ||loginTpye == AUTO_WEIBO_LOGIN ||loginTpye == AUTO_WEIXIN_LOGIN;
	}
	// 是否游客登陆
	public static boolean isGuestLogin(int loginTpye) {
		return loginTpye == GUEST_LOGIN||loginTpye == AUTO_GUEST_LOGIN;
	}

	public static String getLoginTypeString(int loginTpye) {
		// Any value outside 0-9 keeps this default "unknown type" text. Each auto code returns the
		// same name as its manual counterpart.
		String  type ="未知类型";
		switch (loginTpye) {
		case QQ_LOGIN:
			type = "腾讯QQ";
			break;
		case WEIBO_LOGIN:
			type = "新浪微博";
			break;
		case WEIXIN_LOGIN:
			type = "微信";
			break;
		case GUEST_LOGIN:
			type = "游客";
			break;
		case NORMAL_LOGIN:
			type = "畅想平台";
			break;
		case AUTO_QQ_LOGIN:
			type = "腾讯QQ";
			break;
		case AUTO_WEIBO_LOGIN:
			type = "新浪微博";
			break;
		case AUTO_WEIXIN_LOGIN:
			type = "微信";
			break;
		case AUTO_GUEST_LOGIN:
			type = "游客";
			break;
		case AUTO_NORMAL_LOGIN:
			type = "畅想平台";
			break;
		default:
			break;
		}
		return type;
	}

}
