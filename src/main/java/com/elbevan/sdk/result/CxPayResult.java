/*
 * Pairs the base result's state code and message with a CxPayInfo, set once in the constructor and
 * read back by its getter.
 */
package com.elbevan.sdk.result;

import com.elbevan.sdk.bean.CxPayInfo;

public class CxPayResult extends CxBaseResult {

	private CxPayInfo payInfo;

	public CxPayResult(int stateCode, String message, CxPayInfo payInfo) {
		super(stateCode, message);
		this.payInfo = payInfo;
	}

	public CxPayInfo getPayInfo() {
		return payInfo;
	}
}
