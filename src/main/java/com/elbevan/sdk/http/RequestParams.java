/*
 * Collects query or form parameters in insertion order and renders them URL-encoded as UTF-8 for
 * AsyncHttpClient.
 */
package com.elbevan.sdk.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，按加入顺序拼成URL编码的查询串
 */
public class RequestParams {

	/**
	 * LinkedHashMap keeps first-insertion order; putting an existing key again replaces its value
	 * without moving it.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	/**
	 * 加入参数，值为null时不发送该参数
	 * 
	 * @param key
	 *            参数名
	 * @param value
	 *            参数值
	 */
	public void put(String key, String value) {
		// Null keys are ignored, and a null value removes any earlier value for that key.
		if (key == null) {
			return;
		}
		if (value == null) {
			params.remove(key);
		} else {
			params.put(key, value);
		}
	}

	/**
	 * @return URL编码（UTF-8）的查询串，如 a=1&b=2
	 */
	@Override
	public String toString() {
		// put a=1 then b="x y" gives a=1&b=x+y; no entries gives an empty string.
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				query.append('=');
				query.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 总是可用
			throw new IllegalStateException(e);
		}
		return query.toString();
	}
}
