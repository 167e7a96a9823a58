/*
 * Runs an Alipay payment off the main thread and hands the raw result string to a handler.
 */
package com.elbevan.sdk.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

public class AlipayUtil {

	// 支付宝SDK支付接口：支付在子线程中进行，结果交给handler
	public static void pay(final Activity activity, final Handler handler, final String orderInfo) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				// A blocking call, hence the worker thread.
				String result = alipay.pay(orderInfo, true);

				Message msg = Message.obtain();
				// The handler receives what = ALIPAY_SDK_PAY_FLAG and obj = the raw result, the
				// format PayResult parses.
				msg.what = CxPayManager.ALIPAY_SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		new Thread(payRunnable).start();
	}
}
