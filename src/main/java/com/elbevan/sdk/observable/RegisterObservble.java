/*
 * Stores the user from the latest registration and notifies observers, who read it through
 * getRegisterUserInfo.
 */
package com.elbevan.sdk.observable;

import com.elbevan.sdk.bean.CxUserInfo;

import java.util.Observable;

public class RegisterObservble extends Observable {
	private CxUserInfo mUserInfo;
	
	public CxUserInfo getRegisterUserInfo() {
		return mUserInfo;
	}
	
	public void registerSuccess(CxUserInfo userInfo) {
		mUserInfo = userInfo;
		// Must come before notifyObservers, which otherwise does nothing.
		setChanged();
		notifyObservers();
	}
}
