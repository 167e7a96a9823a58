/*
 * Receives the outcome of a version check: update needed, not needed, or failed with a message.
 */
package com.elbevan.sdk.listener;

public interface CxCheckUpdateListener {
	/**
	 * 需要更新
	 */
	public void shouldUpdateVersion();
	
	/**
	 * 不需要更新
	 */
	public void cancelUpdateVersion();
	
	/**
	 * 更新失败
	 */
	public void updateVersionFailed(String failedMsg);
}
