/*
 * Single-method callback that delivers one result of a CxBaseResult subtype.
 */
package com.elbevan.sdk.listener;

import com.elbevan.sdk.result.CxBaseResult;

public interface CxCallBack<T extends CxBaseResult>{
	public void onCallback(T t);
}
