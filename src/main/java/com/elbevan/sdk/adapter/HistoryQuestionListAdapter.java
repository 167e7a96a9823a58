/*
 * Binds a list of FeedBackProblem entries to rows built in code, each row holding a question line
 * and an indented feedback line under it. getCount shows only the first entry until
 * setShowNextData(true) is called. getView either builds a new row with createView, which assigns
 * the six child-view fields and stores them in the row's tag, or reads them back from a recycled
 * row's tag. It then fills those fields from the entry at that position. The child-view fields are
 * shared by the whole adapter and only point at the row currently being bound.
 */
package com.elbevan.sdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbevan.sdk.CXConfigManager;
import com.elbevan.sdk.bean.FeedBackProblem;
import com.elbevan.sdk.util.CommonUtils;
import com.elbevan.sdk.util.ResourcesUtil;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.List;

public class HistoryQuestionListAdapter extends BaseAdapter {

	private List<FeedBackProblem> dataList;
	private Context context;
	/**
	 * When false, getCount reports at most one row, so only the first entry is shown.
	 */
	private boolean showNextdata = false;
	/**
	 * Pixel sizes taken once from CommonUtils.dip2px for 10, 15, 18 and 20, then reused by
	 * createView for margins and the 18 by 18 icon size.
	 */
	private int dip_10;
	private int dip_15;
	private int dip_18;
	private int dip_20;

	public HistoryQuestionListAdapter(Context context) {
		this.context = context;

		dip_10 = CommonUtils.dip2px(context, 10);
		dip_15 = CommonUtils.dip2px(context, 15);
		dip_18 = CommonUtils.dip2px(context, 18);
		dip_20 = CommonUtils.dip2px(context, 20);
	}

	/**
	 * Keeps the given list by reference; neither this nor setShowNextData calls
	 * notifyDataSetChanged, so the adapter does not refresh itself here.
	 */
	public void setList(List<FeedBackProblem> dataList) {
		this.dataList = dataList;
	}

	public void setShowNextData(boolean showNextdata) {
		this.showNextdata = showNextdata;
	}

	@Override
	public int getCount() {
		if (dataList != null) {
			// Example: five entries with showNextdata false gives 1, and with it true gives 5; a
			// null list gives 0, and an empty list gives 0 through size().
			if (dataList.size() > 1 && !showNextdata)
				return 1;
			return dataList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (dataList != null)
			return dataList.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an id follows the slot, not the entry in it.
		if (dataList != null)
			return position;
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row gets its child fields from createView; a recycled row gets them back from the
		// View array in its tag, in the order createView stored them.
		if (convertView == null) {
			convertView = createView();
		} else {
			// restore the child views of the recycled row
			View[] rowViews = (View[]) convertView.getTag();
			questionIv = (ImageView) rowViews[0];
			questionContentTv = (TextView) rowViews[1];
			questionDateTv = (TextView) rowViews[2];
			feedbackIv = (ImageView) rowViews[3];
			feedbackContentTv = (TextView) rowViews[4];
			feedbackDateTv = (TextView) rowViews[5];
		}
		// 数据：
		FeedBackProblem feedBackProblem = dataList.get(position);
		// date:
		String questDate;
		// An empty date and the literal text null in any case both become an empty date, so the
		// word null never shows from this field.
		if (StringUtils.isEmpty(feedBackProblem.getQuestion_date())
				|| feedBackProblem.getQuestion_date().equalsIgnoreCase("null")) {
			questDate = "";
		} else {
			questDate = feedBackProblem.getQuestion_date();
		}
		// content+ date
		questionContentTv.setText(feedBackProblem.getQuestion() + "  "
				+ questDate);

		// With no feedback text the row gets the not-responded icon and a fixed waiting message;
		// otherwise it gets the responded icon and the feedback text with its date.
		if (TextUtils.isEmpty(feedBackProblem.getFeedback())) {
			// The named drawable takes the current background's bounds when there is one; if the
			// lookup returns null, the cxsdk_ prefixed resource id is used instead.
			Drawable d = ResourcesUtil.getDrawable(context,"question_notresponse");
			if (d != null) {
				if (feedbackIv.getBackground() != null) {
					d.setBounds(feedbackIv.getBackground().getBounds());
				}
				feedbackIv.setBackgroundDrawable(d);
			} else {
				feedbackIv.setBackgroundResource(ResourcesUtil.getDrawableId(context,"cxsdk_question_notresponse"));
			}
			feedbackDateTv.setVisibility(View.GONE);
			feedbackContentTv.setText("你的问题已提交，请耐心等待，如有必要，请联系客服");
		} else {
			Drawable d = ResourcesUtil.getDrawable(context,"question_response");
			if (d != null) {
				if (feedbackIv.getBackground() != null) {
					d.setBounds(feedbackIv.getBackground().getBounds());
				}
				feedbackIv.setBackgroundDrawable(d);
			} else {
				feedbackIv.setBackgroundResource(ResourcesUtil.getDrawableId(context,"cxsdk_question_response"));
			}
			// date:
			String feedbackDate;
			if (TextUtils.isEmpty(feedBackProblem.getFeedback_date())
					|| feedBackProblem.getFeedback_date()
							.equalsIgnoreCase("null")) {
				feedbackDate = "";
			} else {
				feedbackDate = feedBackProblem.getFeedback_date();
			}
			feedbackContentTv.setText(feedBackProblem.getFeedback() + "  "
					+ feedbackDate);
			// The feedback date view stays hidden in both branches because the date is already in
			// feedbackContentTv.
			feedbackDateTv.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Overwritten on every getView call, these point at the children of the row being bound, not
	 * at any fixed row.
	 */
	private ImageView questionIv;
	private TextView questionContentTv;
	private TextView questionDateTv;
	private ImageView feedbackIv;
	private TextView feedbackContentTv;
	private TextView feedbackDateTv;

	private View createView() {
		// A vertical container that holds two horizontal rows, since a new LinearLayout is
		// horizontal by default.
		LinearLayout mainll = new LinearLayout(context);
		mainll.setOrientation(LinearLayout.VERTICAL);
		// first line: question
		LinearLayout.LayoutParams lp_quest = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp_quest.topMargin = dip_10;
		LinearLayout question_ll = new LinearLayout(context);
		// icon
		LinearLayout.LayoutParams lp_ic = new LinearLayout.LayoutParams(dip_18,
				dip_18);
		questionIv = new ImageView(context);
		questionIv.setImageResource(ResourcesUtil.getDrawableId(context,"cxsdk_question"));
		question_ll.addView(questionIv, lp_ic);
		// content
		LinearLayout.LayoutParams lp_quest_content = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp_quest_content.leftMargin = dip_15;
		// Weight 1 lets the content take the width left after the icon and date, which pushes the
		// date to the right end.
		lp_quest_content.weight = 1;
		questionContentTv = new TextView(context);
		questionContentTv.setTextSize(14f);
		questionContentTv.setTextColor(CXConfigManager.CX_COLOR);
		question_ll.addView(questionContentTv, lp_quest_content);
		// date:
		LinearLayout.LayoutParams lp_quest_date = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp_quest_date.leftMargin = dip_10;
		questionDateTv = new TextView(context);
		questionDateTv.setTextSize(14f);
		questionDateTv.setTextColor(CXConfigManager.CX_COLOR);
		questionDateTv.setVisibility(View.GONE);
		question_ll.addView(questionDateTv, lp_quest_date);
		// add to parent:
		mainll.addView(question_ll, lp_quest);

		// second line: feedback
		LinearLayout.LayoutParams lp_feedback = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp_feedback.topMargin = dip_10;
		// The extra left margin indents the feedback row under the question row.
		lp_feedback.leftMargin = dip_20;
		LinearLayout feedback_ll = new LinearLayout(context);
		// icon
		LinearLayout.LayoutParams lp_feedback_ic = new LinearLayout.LayoutParams(
				dip_18, dip_18);
		feedbackIv = new ImageView(context);
		// Starts with the not-responded image; getView then sets the background by feedback state.
		feedbackIv.setImageResource(ResourcesUtil.getDrawableId(context,"cxsdk_question_notresponse"));
		feedback_ll.addView(feedbackIv, lp_feedback_ic);
		// content
		LinearLayout.LayoutParams lp_feedback_content = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp_feedback_content.leftMargin = dip_15;
		lp_feedback_content.weight = 1;
		feedbackContentTv = new TextView(context);
		feedbackContentTv.setTextSize(14f);
		feedbackContentTv.setTextColor(Color.parseColor("#FF7F00"));
		feedback_ll.addView(feedbackContentTv, lp_feedback_content);
		// date:
		LinearLayout.LayoutParams lp_feedback_date = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp_feedback_date.leftMargin = dip_10;
		feedbackDateTv = new TextView(context);
		feedbackDateTv.setTextSize(14f);
		feedbackDateTv.setTextColor(Color.parseColor("#FF7F00"));
		feedbackDateTv.setVisibility(View.GONE);
		feedback_ll.addView(feedbackDateTv, lp_feedback_date);
		// add to parent:
		mainll.addView(feedback_ll, lp_feedback);

		// The tag order must match the indexes read back in getView; reordering either side binds
		// data to the wrong views.
		mainll.setTag(new View[] { questionIv, questionContentTv, questionDateTv,
				feedbackIv, feedbackContentTv, feedbackDateTv });
		return mainll;

	}

}
