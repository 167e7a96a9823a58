// Stand-in for the WeChat Open SDK's com.tencent.mm.sdk.modelpay.PayReq (not the real SDK):
// the payment request with the fields CxPaymentActivity sets.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
	public String extData;
}
