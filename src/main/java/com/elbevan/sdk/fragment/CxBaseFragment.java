/*
 * Base for user-center pages: it holds the owning CxMainActivity from construction, so subclasses
 * can build views with it, plus a title the host page can show.
 */
package com.elbevan.sdk.fragment;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;

import com.elbevan.sdk.activity.CxMainActivity;

/**
 * 用户中心页面的基类
 */
@SuppressLint("ValidFragment")
public class CxBaseFragment extends Fragment {
	protected CxMainActivity mActivity;
	private String title;// 页面标题

	public CxBaseFragment(CxMainActivity activity) {
		this.mActivity = activity;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
