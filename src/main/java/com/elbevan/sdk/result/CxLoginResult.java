/*
 * Pairs the base result's state code and message with a CxUserInfo, set once in the constructor
 * and read back by its getter.
 */
package com.elbevan.sdk.result;

import com.elbevan.sdk.bean.CxUserInfo;

public class CxLoginResult extends CxBaseResult {
	
	private CxUserInfo userInfo;

	public CxLoginResult(int stateCode, String message, CxUserInfo usr) {
		super(stateCode, message);
		this.userInfo = usr;
	}

	public CxUserInfo getUserInfo() {
		return userInfo;
	}
}
