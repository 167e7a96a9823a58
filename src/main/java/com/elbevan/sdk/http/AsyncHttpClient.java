/*
 * Sends GET or POST requests with HttpURLConnection on a fresh thread per call and posts the
 * outcome to the main looper. onStart runs on the calling thread before that thread starts;
 * afterwards one of onSuccess or onFailure, followed by onFinish, runs on the main thread.
 */
package com.elbevan.sdk.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单的异步HTTP客户端：请求在后台线程执行，结果回到主线程
 */
public class AsyncHttpClient {

	/**
	 * Applied separately to connecting and to reading, each up to 15 seconds.
	 */
	private static final int TIMEOUT = 15 * 1000;
	private static final String CHARSET = "UTF-8";

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * GET请求，参数拼在地址后
	 */
	public void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		String query = params == null ? "" : params.toString();
		String fullUrl = url;
		if (url != null && query.length() > 0) {
			// Appends with ? or &: "/a" plus "x=1" gives "/a?x=1", and "/a?y=2" gives
			// "/a?y=2&x=1"; an empty query leaves the URL unchanged.
			fullUrl = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		send("GET", fullUrl, null, handler);
	}

	/**
	 * POST请求，参数以表单形式放在请求体
	 */
	public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		// The body is never null for POST, so a form body is always written, possibly empty; GET
		// passes null and writes none.
		String body = params == null ? "" : params.toString();
		send("POST", url, body, handler);
	}

	private void send(final String method, final String url, final String body,
			final AsyncHttpResponseHandler handler) {
		handler.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					try {
						conn.setRequestMethod(method);
						conn.setConnectTimeout(TIMEOUT);
						conn.setReadTimeout(TIMEOUT);
						conn.setUseCaches(false);
						if (body != null) {
							byte[] data = body.getBytes(CHARSET);
							conn.setDoOutput(true);
							conn.setRequestProperty("Content-Type",
									"application/x-www-form-urlencoded; charset=" + CHARSET);
							// A fixed length from the encoded bytes, so the request is sent with a
							// known Content-Length.
							conn.setFixedLengthStreamingMode(data.length);
							OutputStream out = conn.getOutputStream();
							try {
								out.write(data);
							} finally {
								out.close();
							}
						}
						int statusCode = conn.getResponseCode();
						// Only 2xx counts as success; other codes go to onFailure with an
						// IOException naming the status and URL.
						if (statusCode >= 200 && statusCode < 300) {
							deliver(handler, statusCode, read(conn.getInputStream()), null);
						} else {
							deliver(handler, statusCode, "服务器响应错误（" + statusCode + "）",
									new IOException("HTTP " + statusCode + " " + url));
						}
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					// Connection, I/O and URL errors arrive here with status 0.
					deliver(handler, 0, "网络连接失败，请稍后重试", e);
				}
			}
		}, "CxHttp-" + method).start();
	}

	/** 在主线程回调：成功时传回状态码和内容，失败时传回异常和提示，最后都调用onFinish */
	private void deliver(final AsyncHttpResponseHandler handler, final int statusCode, final String content,
			final Throwable error) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (error == null) {
						handler.onSuccess(statusCode, content);
					} else {
						handler.onFailure(error, content);
					}
				} finally {
					// onFinish runs even if the success or failure handler throws.
					handler.onFinish();
				}
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Reads the whole body and decodes it as UTF-8, whatever charset the response
			// declares.
			return out.toString(CHARSET);
		} finally {
			in.close();
		}
	}
}
