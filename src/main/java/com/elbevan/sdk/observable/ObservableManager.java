/*
 * Lazily created singleton that keeps one Observable per class, built on first request through its
 * no-argument constructor. All callers asking for the same class therefore share one instance.
 */
package com.elbevan.sdk.observable;

import android.util.SparseArray;

import com.elbevan.sdk.util.CxLog;

import java.util.Observable;

public class ObservableManager {
	private static final String TAG = "ObservableManager" ;

	private static ObservableManager sInstance = null;

	/**
	 * Replaces any existing instance, which drops every Observable registered so far.
	 */
	public static ObservableManager init() {
		sInstance = new ObservableManager();
		return sInstance;
	}
	
	public static ObservableManager getInstance() {
		if (sInstance == null) {
			init();
		}
		return sInstance;
	}
	
	private SparseArray<Observable> mObservableSparseArray;
	
	private ObservableManager() {
		 mObservableSparseArray = new SparseArray<Observable>();
	}
	
	

	@SuppressWarnings("unchecked")
	public <T extends Observable> T getObservable(Class<T> clazz) {
		// Looks the entry up by the class's hashCode. If creation fails, the error is logged and
		// null is returned.
		Observable observable = mObservableSparseArray.get(clazz.hashCode());
		if (observable == null) {
			try {
				observable = clazz.newInstance();
				mObservableSparseArray.put(clazz.hashCode(), observable);
			} catch (InstantiationException e) {
				CxLog.e(TAG, e);
			} catch (IllegalAccessException e) {
				CxLog.e(TAG, e);
			} 
		}
		return (T) observable;
	}

}
