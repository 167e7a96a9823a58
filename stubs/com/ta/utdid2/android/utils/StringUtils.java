// Stand-in for com.ta.utdid2.android.utils.StringUtils (from the UTDID device-id library, not shipped here):
// a small working replacement holding only the member the SDK calls.
package com.ta.utdid2.android.utils;

public class StringUtils {

	/** 是否为null或空字符串 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
