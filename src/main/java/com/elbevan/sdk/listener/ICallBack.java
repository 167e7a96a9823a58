/*
 * Two-way completion callback: success with no data, or failure carrying a message.
 */
package com.elbevan.sdk.listener;

public interface ICallBack {
    public void onSuccess() ;
    public void onFailed(String msg) ;
}
