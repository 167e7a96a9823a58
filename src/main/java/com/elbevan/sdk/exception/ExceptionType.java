/*
 * Maps an SDK result code to a fixed Chinese message for display. Code 1 gives a success message.
 * The codes -1, -10000 through -10019 and -20000 give specific error texts. Any other code falls
 * to an unknown-error text, so the method never returns null or an empty string.
 */
package com.elbevan.sdk.exception;

public class ExceptionType {
	public static String getExceptionMsg(int code){
		String eMsg = "";
		switch (code) {
		case 1:
			eMsg = "成功";
			break;
		case -1:
			eMsg = "三方登录数据解析错误";
			break;
		case -10000:
			eMsg = "参数错误";
			break;
		case -10001:
			eMsg = "用户名已存在";
			break;
		case -10002:
			eMsg = "创建用户失败";
			break;
		case -10003:
			eMsg = "验证码校验失败";
			break;
		case -10004:
			eMsg = "手机号已存在";
			break;
		case -10005:
			eMsg = "发送短信失败";
			break;
		case -10006:
			eMsg = "绑定短信失败";
			break;
		case -10007:
			eMsg = "用户不存在";
			break;
		case -10008:
			eMsg = "密码错误";
			break;
		case -10009:
			eMsg = "手机号码格式不正确";
			break;
		case -10010:
			eMsg = "手机/邮箱与当前不匹配";
			break;
		case -10011:
			eMsg = "新老密码一样，修改密码失败";
			break;
		case -10012:
			eMsg = "发送验证码太快，请稍后尝试";
			break;
		case -10013:
			eMsg = "邮箱账号未注册或未绑定";
			break;
		case -10014:
			eMsg = "邮箱格式不正确";
			break;
		case -10015:
			eMsg = "手机号未注册或未绑定";
			break;
		case -10016:
			eMsg = "密码格式错误";
			break;
		case -10017:
			eMsg = "手机号已注册或已被绑定";
			break;
		case -10018:
			eMsg = "邮箱账号已注册或已被绑定";
			break;
		// Gives the same text as -10008.
		case -10019:
			eMsg = "密码错误";
			break;
		case -20000:
			eMsg = "用户信息解析失败";
			break;
		// Codes outside the listed set, such as 5 or -10020, land here.
		default:
			eMsg = "未知错误";
			break;
		}
		return eMsg;
	}

}
