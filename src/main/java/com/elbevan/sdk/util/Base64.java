/*
 * Wraps java.util.Base64 with the standard alphabet and padding; decoding first strips all
 * whitespace so line-wrapped text still decodes.
 */
package com.elbevan.sdk.util;

/**
 * Base64编解码（标准字母表，带填充，不换行）；不依赖Android，平台模拟服务也使用
 */
public class Base64 {

	/**
	 * 编码
	 */
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * 解码，忽略其中的空白和换行
	 */
	public static byte[] decode(String str) {
		return java.util.Base64.getDecoder().decode(str.replaceAll("\\s", ""));
	}
}
