/*
 * Starts a UnionPay payment for the given string through UPPayAssistEx, always passing the "00"
 * server mode rather than the "01" debug one.
 */
package com.elbevan.sdk.pay;

import android.app.Activity;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

public class UnionPayUtil {
	//开发调试接口
	public static final String debugServerModel ="01";
	//发布接口
	public static final String serverModel ="00";
	
	
	//银联支付接口
	public static void pay(Activity activity,String unionUrl){
		UPPayAssistEx.startPayByJAR(activity,PayActivity.class,null,null,unionUrl,serverModel);
	}
}
