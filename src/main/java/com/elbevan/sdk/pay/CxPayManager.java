/*
 * Declares a payment type enum of eight constants and two public integer flags valued 1 and 2.
 */
package com.elbevan.sdk.pay;

public class CxPayManager {
	public enum PayType{
		Alipay, UnionPay, Alipay_Web, Tele_Card, Tame_Card, Tenpay, WxPay, UNKOWN
	};
	
	public static final int ALIPAY_SDK_PAY_FLAG = 1;
	public static final int ALIPAY_SDK_CHECK_FLAG = 2;
}
