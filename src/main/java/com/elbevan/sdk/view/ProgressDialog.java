/*
 * A loading dialog built in code: an indeterminate spinner with a message beside it on a white
 * panel. Instances come only from createDialog because the constructor is private, and setMessage
 * replaces the default text.
 */
package com.elbevan.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elbevan.sdk.util.CommonUtils;

/**
 * 加载中对话框
 */
public class ProgressDialog extends Dialog {
	private TextView messageTv;

	private ProgressDialog(Context context) {
		super(context);
		// This must come before the setContentView call below, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		int dip_10 = CommonUtils.dip2px(context, 10);
		int dip_15 = CommonUtils.dip2px(context, 15);

		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		mainLayout.setGravity(Gravity.CENTER_VERTICAL);
		mainLayout.setPadding(dip_15, dip_15, dip_15, dip_15);
		mainLayout.setBackgroundColor(Color.WHITE);

		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		LinearLayout.LayoutParams progressBarLayoutParams = new LinearLayout.LayoutParams(
				CommonUtils.dip2px(context, 36), CommonUtils.dip2px(context, 36));
		mainLayout.addView(progressBar, progressBarLayoutParams);

		messageTv = new TextView(context);
		messageTv.setText("加载中...");
		messageTv.setTextColor(Color.parseColor("#323232"));
		messageTv.setTextSize(16);
		LinearLayout.LayoutParams messageTvLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The left margin separates the text from the 36 dip spinner.
		messageTvLayoutParams.leftMargin = dip_10;
		mainLayout.addView(messageTv, messageTvLayoutParams);

		setContentView(mainLayout);
		// The window's own background is made transparent, so only the white padded layout shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public static ProgressDialog createDialog(Context context) {
		return new ProgressDialog(context);
	}

	public void setMessage(String message) {
		messageTv.setText(message);
	}
}
