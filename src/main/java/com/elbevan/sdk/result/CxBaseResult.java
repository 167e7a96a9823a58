/*
 * Status code and message passed to SDK callbacks, fixed at construction; code 1 means success, as
 * CxSDK.login checks.
 */
package com.elbevan.sdk.result;

/**
 * SDK回调结果基类
 */
public class CxBaseResult {

	/** 状态码，1为成功 */
	private int stateCode;
	/** 结果说明 */
	private String message;

	public CxBaseResult(int stateCode, String message) {
		this.stateCode = stateCode;
		this.message = message;
	}

	public int getStateCode() {
		return stateCode;
	}

	public String getMessage() {
		return message;
	}
}
