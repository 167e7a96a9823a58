// Stand-in for the UnionPay payment plug-in's com.unionpay.uppay.PayActivity (not the real plug-in):
// it finishes at once with the extra "pay_result" = "cancel", unless a test set another result
// ("success", "fail") with setResultForTest; that result stays until set again.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	private static String nextResult = "cancel";

	/** 测试用：之后的支付结果，"success"、"fail" 或 "cancel"（默认） */
	public static void setResultForTest(String payResult) {
		nextResult = payResult;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finishes at once without any screen, unlike the real plug-in, which waits for the user
		// to pay or cancel.
		Intent data = new Intent();
		data.putExtra("pay_result", nextResult);
		setResult(RESULT_OK, data);
		finish();
	}
}
