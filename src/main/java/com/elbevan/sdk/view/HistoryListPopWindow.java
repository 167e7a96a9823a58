/*
 * Shows a full-screen popup whose 380x240dp panel, lifted 60dp off the bottom, holds a collapse
 * button and a RefreshListView of feedback problems. Each showPopWindow call opens the popup and
 * asks CxProblemModel for the list, filling the adapter on success or toasting the error. The
 * list's load-more callback sets the adapter's show-next flag and redraws it. The collapse button
 * dismisses the popup and any progress dialog.
 */
package com.elbevan.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbevan.sdk.adapter.HistoryQuestionListAdapter;
import com.elbevan.sdk.bean.FeedBackProblem;
import com.elbevan.sdk.listener.OnRefreshListener;
import com.elbevan.sdk.model.CxProblemModel;
import com.elbevan.sdk.util.CommonUtils;
import com.elbevan.sdk.util.ResourcesUtil;
import com.elbevan.sdk.util.ToastUtil;

import java.util.List;

public class HistoryListPopWindow implements View.OnClickListener, OnRefreshListener {
	private Context context;
	private RelativeLayout mainLayout;
	private RefreshListView listView;
	private HistoryQuestionListAdapter adapter;
	private PopupWindow popupWindow;

	private ImageView closeIv;
	private int dip_10;
	private int dip_35;
	private int dip_60;
	private int dip_150;
	private int dip_240;
	private int dip_380;

	private List<FeedBackProblem> dataList;
	private ProgressDialog dialog; // 对话框

	public static final int REQUEST_SUCCESS = 0x55;
	public static final int REQUEST_FAILD = 0x56;
	public static final int REQUEST_NO_QUESTION = 0x57;

	public HistoryListPopWindow(Context context) {
		this.context = context;

		dip_10 = CommonUtils.dip2px(context, 10);
		dip_35 = CommonUtils.dip2px(context, 35);
		dip_60 = CommonUtils.dip2px(context, 60);
		dip_150 = CommonUtils.dip2px(context, 150);
		dip_240 = CommonUtils.dip2px(context, 240);
		dip_380 = CommonUtils.dip2px(context, 380);

		mainLayout = new RelativeLayout(context);
		// The panel size is fixed in dp, centered horizontally and lifted dip_60 off the bottom of
		// the full-screen popup.
		RelativeLayout.LayoutParams formLayoutParams = new RelativeLayout.LayoutParams(dip_380, dip_240);
		formLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		formLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		formLayoutParams.bottomMargin = dip_60;

		LinearLayout formLayout = new LinearLayout(context);
		formLayout.setOrientation(LinearLayout.VERTICAL);

		// 关闭按钮
		LinearLayout.LayoutParams closeIvLayoutParams = new LinearLayout.LayoutParams(dip_150, dip_35);
		closeIvLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		closeIv = new ImageView(context);
		// Uses the named drawable first, with the cxsdk_-prefixed resource as fallback; the list
		// background below follows the same rule.
		Drawable cxsdk_question_history_down = ResourcesUtil.getDrawable(context, "question_history_down");
		if (cxsdk_question_history_down != null) {
			closeIv.setImageDrawable(cxsdk_question_history_down);
		} else {
			closeIv.setImageResource(ResourcesUtil.getDrawableId(context, "cxsdk_question_history_down"));
		}
		closeIv.setOnClickListener(this);
		formLayout.addView(closeIv, closeIvLayoutParams);
		// 关闭按钮上的字：叠在按钮上，点击仍落到按钮
		LinearLayout.LayoutParams closeTvLayoutParams = new LinearLayout.LayoutParams(dip_150, dip_35);
		closeTvLayoutParams.topMargin = -dip_35;
		closeTvLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		TextView closeTv = new TextView(context);
		closeTv.setText("收起");
		closeTv.setGravity(Gravity.CENTER);
		closeTv.setTextColor(Color.WHITE);
		formLayout.addView(closeTv, closeTvLayoutParams);

		// 问题列表
		LinearLayout.LayoutParams listViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Fills the panel below the button, with the panel's own height capping it.
		listView = new RefreshListView(context, null);
		listView.setPadding(dip_10, 0, dip_10, 0);
		listView.setDivider(null);
		Drawable cxsdk_question_history_bg = ResourcesUtil.getDrawable(context, "question_history_bg");
		if (cxsdk_question_history_bg != null) {
			listView.setBackgroundDrawable(cxsdk_question_history_bg);
		} else {
			listView.setBackgroundResource(ResourcesUtil.getDrawableId(context, "cxsdk_question_history_bg"));
		}
		// This object receives both the pull-down and the load-more callbacks.
		listView.setOnRefreshListener(this);

		adapter = new HistoryQuestionListAdapter(context);
		listView.setAdapter(adapter);
		formLayout.addView(listView, listViewLayoutParams);

		mainLayout.addView(formLayout, formLayoutParams);
	}

	public void showPopWindow() {
		// Created once, at the display size in pixels, and reused on later calls.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(mainLayout, context.getResources().getDisplayMetrics().widthPixels,
					context.getResources().getDisplayMetrics().heightPixels);
		}
		popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);

		// Requests the list on every show, so reopening reloads the data.
		CxProblemModel.feedback(context, 1, new CxProblemModel.CallBack() {
			@Override
			public void onSuccess(List<FeedBackProblem> list) {
				// An empty result leaves any previously loaded list in the adapter and only shows
				// a toast.
				if (list.size() == 0) {
					ToastUtil.showToast(context, "您没有反馈的问题");
					return;
				}
				dataList = list;
				adapter.setList(dataList);
				adapter.notifyDataSetChanged();

				// 只显示了1条且数据超过1条时显示底部
				if (adapter.getCount() == 1 && dataList.size() > 1) {
					listView.setFootViewShow(true);
				}
			}

			@Override
			public void onFailed(String errString) {
				ToastUtil.showToast(context, errString);
			}
		});
	}

	/**
	 * 关闭popwindow
	 */
	public void closePopWindow() {
		// Leaves the popup alone if it was never created or is already closed; the progress dialog
		// is closed either way.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		closeProgressDialog();
	}

	private void closeProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onDownPullRefresh() {

	}

	@Override
	public void onLoadingMore() {
		// Only sets the adapter's show-next flag and redraws; no new request is made here.
		adapter.setShowNextData(true);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Only the close image is registered with this listener.
		if (v == closeIv) {
			closePopWindow();
		}
	}
}
