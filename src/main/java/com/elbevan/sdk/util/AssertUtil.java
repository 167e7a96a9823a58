/*
 * Reads the wxAppId and wxSecret values from the application's manifest meta-data into
 * CXConfigManager's static fields, returning true only when both are present and non-empty.
 */
package com.elbevan.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.elbevan.sdk.CXConfigManager;

import java.util.Objects;

public class AssertUtil {

	public static boolean loadWxApplicationConfig(Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Objects.toString turns a missing key into null, so TextUtils.isEmpty catches absent
			// and empty values alike; a null metaData bundle throws and lands in the catch,
			// returning false.
			String wxAppId = Objects.toString(appInfo.metaData.get("wxAppId"), null);
			String wxSecret = Objects.toString(appInfo.metaData.get("wxSecret"), null);

			if (TextUtils.isEmpty(wxAppId)) {
				return false;
			} else {
				CXConfigManager.WX_APPID = wxAppId;
			}

			// The id is stored before the secret is checked, so a manifest with only wxAppId still
			// updates WX_APPID yet returns false.
			if (TextUtils.isEmpty(wxSecret)) {
				return false;
			} else {
				CXConfigManager.WX_SECRET = wxSecret;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	
}
