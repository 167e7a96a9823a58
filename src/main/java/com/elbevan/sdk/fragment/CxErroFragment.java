/*
 * Shows a single message string passed to the constructor, drawn in red at size 24 in a text view
 * that fills a RelativeLayout root.
 */
package com.elbevan.sdk.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbevan.sdk.activity.CxMainActivity;

/**
 * 显示错误信息的界面
 *
 */
public class CxErroFragment extends CxBaseFragment {
	
	/**
	 * Taken from the inflater in onCreateView and used only to build the views there.
	 */
	private Context mContext;
	private String msg;
	
	

	/**
	 * Stores msg without reading it here. It is displayed only when onCreateView runs.
	 */
	public CxErroFragment(CxMainActivity cxMainActivity, String msg) {
		super(cxMainActivity);
		this.msg = msg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		mContext = inflater.getContext();
		
		RelativeLayout mainLayout = new RelativeLayout(mContext);
		
		RelativeLayout.LayoutParams msgTvLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		msgTvLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView msgTv = new TextView(mContext);
		msgTv.setText(msg);
		msgTv.setTextColor(Color.RED);
		msgTv.setTextSize(24);
		mainLayout.addView(msgTv, msgTvLayoutParams);
		
		return mainLayout;
	}
	
}
