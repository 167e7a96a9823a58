package com.elbevan.sdk.http;

/**
 * 请求回调。onStart在发起请求的线程调用，其余回调都在主线程调用
 */
public class AsyncHttpResponseHandler {

	/** 请求开始前调用 */
	public void onStart() {
		// 默认不处理，子类按需覆盖
	}

	/** 请求结束（成功或失败之后）调用 */
	public void onFinish() {
		// 默认不处理，子类按需覆盖
	}

	/**
	 * 请求成功
	 * 
	 * @param content
	 *            返回内容
	 */
	public void onSuccess(String content) {
		// 默认不处理，子类按需覆盖
	}

	/**
	 * 请求成功，默认转给{@link #onSuccess(String)}
	 * 
	 * @param statusCode
	 *            HTTP状态码
	 * @param content
	 *            返回内容
	 */
	public void onSuccess(int statusCode, String content) {
		onSuccess(content);
	}

	/**
	 * 请求失败
	 * 
	 * @param error
	 *            异常
	 * @param content
	 *            失败说明
	 */
	public void onFailure(Throwable error, String content) {
		// 默认不处理，子类按需覆盖
	}
}
