// Stand-in for the WeChat Open SDK's com.tencent.mm.sdk.modelbase.BaseReq (not the real SDK):
// the common type of the requests passed to IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
