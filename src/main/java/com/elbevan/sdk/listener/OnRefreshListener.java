/*
 * Listener for two list gestures: pull-down refresh and loading more items.
 */
package com.elbevan.sdk.listener;

public interface OnRefreshListener {
	public void onDownPullRefresh();
	public void onLoadingMore();
}
