/*
 * Submits a feedback question and pages through the user's earlier questions and their replies.
 * Each request goes to the configured host and needs both a network connection and a logged-in
 * user, and each shows a progress dialog from start to finish. question reports only through
 * toasts and closes the calling Activity on success. feedback turns the data.list array into
 * FeedBackProblem objects and returns them, or a failure message, through the nested CallBack.
 */
package com.elbevan.sdk.model;

import android.app.Activity;
import android.content.Context;

import com.elbevan.sdk.CXConfigManager;
import com.elbevan.sdk.CXResultCode;
import com.elbevan.sdk.bean.CxUserInfo;
import com.elbevan.sdk.bean.FeedBackProblem;
import com.elbevan.sdk.http.AsyncHttpClient;
import com.elbevan.sdk.http.AsyncHttpResponseHandler;
import com.elbevan.sdk.http.RequestParams;
import com.elbevan.sdk.util.HttpParamsUtil;
import com.elbevan.sdk.util.ToastUtil;
import com.elbevan.sdk.util.VerifyUtil;
import com.elbevan.sdk.view.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 反馈中心操作模块
 */
public class CxProblemModel {

	/**
	 * 反馈问题
	 * 
	 * @param context
	 * @param content
	 * @param image
	 * @param phone
	 * @param problemType
	 */
	public static void question(final Context context, String content, String image, String phone, int problemType) {
		if (!VerifyUtil.isNetworkAvailable(context)) {
			ToastUtil.showToast(context, "网络未连接，请检查网络连接之后重试");
			return;
		}

		// Without a cached user the question is not sent and only a toast is shown.
		CxUserInfo userInfo = CxUserModel.getUser();
		if (userInfo == null) {
			ToastUtil.showToast(context, "用户未登录");
			return;
		}

		RequestParams params = HttpParamsUtil.creatNewParams("serviceadd");
		params.put("token", userInfo.getToken());
		params.put("image", image);
		params.put("content", content);
		params.put("phone", phone);
		// serverid is always sent as the literal 1, and the problem type is sent as its decimal
		// string, for example 3 becomes "3".
		params.put("serverid", "1");
		params.put("qtype", problemType + "");

		AsyncHttpClient client = new AsyncHttpClient();
		// Unlike the list request, the question goes out as POST.
		client.post(CXConfigManager.getHost(), params, new AsyncHttpResponseHandler() {

			private ProgressDialog dialog;

			@Override
			public void onStart() {
				dialog = ProgressDialog.createDialog(context);
				dialog.setMessage("提交问题");
				dialog.show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject json = new JSONObject(content);

					int code = json.getInt("code");
					if (code == 1) {
						// On success the calling screen is closed first when it is an Activity,
						// then the toast is shown.
						if (context instanceof Activity) {
							((Activity) context).finish();
						}
						ToastUtil.showToast(context, "提交成功");
					} else {
						ToastUtil.showToast(context, CXResultCode.getMsgByResultCode(code, json.getString("msg")));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(context, "数据异常");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Every transport failure shows the same timeout text, whatever the actual error.
				ToastUtil.showToast(context, "网络连接超时");
			}

			@Override
			public void onFinish() {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}

		});
	}

	/**
	 * 获取反馈数据
	 * 
	 * @param context
	 * @param page
	 * @param callback
	 */
	public static void feedback(final Context context, int page, final CallBack callback) {
		if (!VerifyUtil.isNetworkAvailable(context)) {
			ToastUtil.showToast(context, "网络未连接，请检查网络连接之后重试");
			return;
		}

		CxUserInfo userInfo = CxUserModel.getUser();
		if (userInfo == null) {
			ToastUtil.showToast(context, "用户未登录");
			return;
		}

		RequestParams params = HttpParamsUtil.creatNewParams("servicelist");
		params.put("token", userInfo.getToken());
		// page is passed through as a decimal string, for example 2 becomes "2".
		params.put("page", page + "");

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(CXConfigManager.getHost(), params, new AsyncHttpResponseHandler() {

			private ProgressDialog dialog;

			@Override
			public void onStart() {
				dialog = ProgressDialog.createDialog(context);
				dialog.setMessage("加载列表");
				dialog.show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject json = new JSONObject(content);

					int code = json.getInt("code");
					if (code == 1) {
						List<FeedBackProblem> list = new ArrayList<FeedBackProblem>();
						JSONObject data = json.getJSONObject("data");
						
						// A missing list key gives an empty list to onSuccess rather than a
						// failure.
						if(data.has("list")){
							JSONArray jsonList = data.getJSONArray("list");
							for (int i = 0; i < jsonList.length(); i++) {
								JSONObject jsonFeedback = jsonList.getJSONObject(i);
								FeedBackProblem feedback = new FeedBackProblem();
								// Every entry must carry ask, ctime, reply_content and reply_time;
								// getString throws on a missing one, so one bad entry fails the
								// whole page with 数据异常.
								feedback.setQuestion(jsonFeedback.getString("ask"));
								feedback.setQuestion_date(jsonFeedback.getString("ctime"));
								feedback.setFeedback(jsonFeedback.getString("reply_content"));
								feedback.setFeedback_date(jsonFeedback.getString("reply_time"));
								list.add(feedback);
							}
						}
						

						if (callback != null)
							callback.onSuccess(list);
					} else {
						// A non-1 code reaches the callback as a failure carrying the message
						// mapped by CXResultCode.
						onFailure(new Exception(), CXResultCode.getMsgByResultCode(code, json.getString("msg")));
					}
				} catch (Exception e) {
					e.printStackTrace();

					onFailure(e, "数据异常");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				error.printStackTrace();

				if (callback != null)
					callback.onFailed(content);

			}

			@Override
			public void onFinish() {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}

		});
	}

	/**
	 * Receives the result of feedback: either the parsed page of questions or a failure message.
	 * It is never called when the network is down or no user is logged in, because those cases
	 * only show a toast.
	 */
	public static interface CallBack {
		public void onSuccess(List<FeedBackProblem> list);

		public void onFailed(String msg);
	}

}
