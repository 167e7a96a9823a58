/*
 * Holds the latest login outcome and notifies observers each time loginResult is called.
 */
package com.elbevan.sdk.observable;

import java.util.Observable;

public class LoginObservable extends Observable {
	
	private boolean isSuccess = false;

	public void loginResult(boolean isSuccess) {
		this.isSuccess = isSuccess;
		// Without setChanged, notifyObservers sends nothing.
		setChanged();
		notifyObservers();
	}

	public boolean isLoginSuccess() {
		return isSuccess;
	}
}
