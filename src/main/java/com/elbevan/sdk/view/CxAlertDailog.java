/*
 * Builds a confirm dialog entirely in code: a fixed title, a message set by setMessage, a divider
 * and a row of cancel and commit buttons. Both buttons share one click listener that dismisses the
 * dialog first; only the commit button then calls the GameDialogListener, if one is set. Callers
 * can hide the cancel button or relabel the commit button before showing the dialog.
 */
package com.elbevan.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbevan.sdk.CXConfigManager;
import com.elbevan.sdk.util.CommonUtils;

/**
 * 提示对话框：确定 / 取消
 */
public class CxAlertDailog extends Dialog {
	private TextView messageTv;
	private Button cancelBtn, commitBtn;
	private GameDialogListener dialogListener;

	public interface GameDialogListener {
		void onclick();
	}

	public CxAlertDailog(Context context) {
		super(context);
		// Window features must be requested before setContentView, which is called at the end of
		// the constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		int dip_1 = CommonUtils.dip2px(context, 1);
		int dip_15 = CommonUtils.dip2px(context, 15);
		int dip_45 = CommonUtils.dip2px(context, 45);

		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundColor(Color.WHITE);
		// A minimum width keeps short messages from shrinking the dialog below 260 dip.
		mainLayout.setMinimumWidth(CommonUtils.dip2px(context, 260));

		TextView titleTv = new TextView(context);
		titleTv.setText("提示");
		titleTv.setTextSize(18);
		titleTv.setTextColor(Color.parseColor("#323232"));
		titleTv.setGravity(Gravity.CENTER);
		titleTv.setPadding(dip_15, dip_15, dip_15, 0);
		mainLayout.addView(titleTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		messageTv = new TextView(context);
		messageTv.setTextSize(16);
		messageTv.setTextColor(Color.parseColor("#323232"));
		messageTv.setGravity(Gravity.CENTER);
		messageTv.setPadding(dip_15, dip_15, dip_15, dip_15);
		mainLayout.addView(messageTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout splitLine = new LinearLayout(context);
		splitLine.setBackgroundColor(Color.LTGRAY);
		// The divider is an empty layout one dip tall whose grey background draws the line.
		mainLayout.addView(splitLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip_1));

		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Zero width with weight 1 makes the visible buttons share the row equally.
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(0, dip_45);
		buttonLayoutParams.weight = 1;

		cancelBtn = new Button(context);
		cancelBtn.setText("取消");
		cancelBtn.setTextColor(Color.parseColor("#323232"));
		cancelBtn.setBackgroundColor(Color.WHITE);
		// buttonListener is declared further down, but field initializers run before the
		// constructor body, so it is already set here.
		cancelBtn.setOnClickListener(buttonListener);
		buttonLayout.addView(cancelBtn, buttonLayoutParams);

		commitBtn = new Button(context);
		commitBtn.setText("确定");
		commitBtn.setTextColor(Color.WHITE);
		commitBtn.setBackgroundColor(CXConfigManager.CX_COLOR);
		commitBtn.setOnClickListener(buttonListener);
		// A copy of the params, so each button gets its own params object.
		buttonLayout.addView(commitBtn, new LinearLayout.LayoutParams(buttonLayoutParams));

		mainLayout.addView(buttonLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(mainLayout);
	}

	public void setMessage(String message) {
		messageTv.setText(message);
	}

	public void setDialogListener(GameDialogListener dialogListener) {
		this.dialogListener = dialogListener;
	}

	public void setCancelButtonShow(boolean isShow) {
		// GONE removes the cancel button from the row, so the weighted commit button fills the
		// whole width.
		cancelBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public void setCommitButtonMsg(String msg) {
		commitBtn.setText(msg);
	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog is dismissed on either button before the callback runs.
			dismiss();
			if (v == commitBtn && dialogListener != null) {
				dialogListener.onclick();
			}
		}
	};
}
