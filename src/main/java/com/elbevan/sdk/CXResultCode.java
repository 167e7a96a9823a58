/*
 * Maps a platform result code to a message through ExceptionType, falling back to the platform's
 * own text when the code has no entry of its own.
 */
package com.elbevan.sdk;

import com.elbevan.sdk.exception.ExceptionType;

/**
 * 平台接口返回码
 */
public class CXResultCode {

	/** ExceptionType中未收录的返回码 */
	private static final String UNKNOWN_MSG = ExceptionType.getExceptionMsg(Integer.MIN_VALUE);

	/**
	 * 根据平台返回码获取提示信息
	 * 
	 * @param code
	 *            平台返回码
	 * @param msg
	 *            平台返回的信息，返回码未收录时使用
	 * @return 提示信息
	 */
	public static String getMsgByResultCode(int code, String msg) {
		String codeMsg = ExceptionType.getExceptionMsg(code);
		// A code counts as unlisted when its message equals the one for Integer.MIN_VALUE; an
		// unlisted code with msg "busy" returns "busy", with msg " " the generic message.
		if (UNKNOWN_MSG.equals(codeMsg) && msg != null && msg.trim().length() > 0) {
			return msg;
		}
		return codeMsg;
	}
}
