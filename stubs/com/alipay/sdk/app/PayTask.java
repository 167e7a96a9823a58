// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not the real SDK): pay() starts no payment and
// answers a cancelled result, unless a test set another result string with setResultForTest.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public static final String CANCELLED = "resultStatus={6001};result={};memo={用户取消}";

	private static String nextResult = CANCELLED;
	private static String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	/** 测试用：之后pay()返回的结果，例如 "resultStatus={9000};result={};memo={}"；默认为取消 */
	public static void setResultForTest(String result) {
		nextResult = result;
	}

	/** 测试用：最后一次支付的订单信息 */
	public static String getLastOrderInfo() {
		return lastOrderInfo;
	}

	public String pay(String orderInfo, boolean showLoading) {
		lastOrderInfo = orderInfo;
		return nextResult;
	}
}
