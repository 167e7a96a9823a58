// Stand-in for the WeChat Open SDK's com.tencent.mm.sdk.modelmsg.SendAuth (not the real SDK):
// only the sign-in request with the fields LoginView sets.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}
}
