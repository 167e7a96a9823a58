/*
 * Persists an Android SDK's login state and feature switches in two stores: a private
 * SharedPreferences file named by CX_USERINFO, and a one-line JSON file at cxgame/data.txt under
 * the app's files directory. Every accessor opens the preferences through
 * CXConfigManager.MAIN_ACTIVITY, so that field must be set before any call here. saveLoginUser
 * writes the shared login keys first and then, only for account logins, merges the account and
 * password into the file. The file holds an outer map whose "AllLoginUser" value is itself a JSON
 * string, so each file reader parses it twice on every call, with no cached copy.
 */
package com.elbevan.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.elbevan.sdk.CXConfigManager;
import com.elbevan.sdk.bean.CxUserInfo;
import com.elbevan.sdk.model.LoginType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 用来保存用户的账号密码信息
 *
 */
public class UserDateCacheUtil {

	/**
	 * Name of the SharedPreferences file that every preference getter and setter here opens with
	 * MODE_PRIVATE.
	 */
	private static final String CX_USERINFO = "CxUserInfo";

	/**
	 * Returns the lowercase hex MD5 of string.getBytes() in the platform default charset, always
	 * 32 characters; null or empty input and a missing MD5 provider both return "".
	 */
	public static String Md5(String string) {
		try {
			if (TextUtils.isEmpty(string)) {
				return "";
			}

			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(string.getBytes());
			byte[] messageDigest = md5.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking turns the signed byte into 0..255; byte -1 becomes 255 and prints as
				// "ff" rather than the sign-extended "ffffffff".
				int temp = 0xFF & messageDigest[i];
				String s = Integer.toHexString(temp);
				// toHexString gives one digit for 0..15, so 10 prints as "a" and is padded to
				// "0a", keeping exactly two characters per byte.
				if (temp <= 0x0F) {
					s = "0" + s;
				}
				hexString.append(s);
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 保存登录用户的帐号密码
	 *
	 * @param user
	 * @param password
	 */
	public static void saveLoginUser(CxUserInfo user, String password) {
		// Dereferences MAIN_ACTIVITY directly, as every accessor below does, so a null activity
		// throws here.
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// 保存最后一个登陆账号
		editor.putString("lastLoginName", user.getAccount());
		editor.putInt("loginType", user.getLoginType());
		editor.putString("nickName", user.getNickName());
		// Third-party logins commit and return early, so the account list in the file is not
		// touched and any earlier guestLogin and account values stay as they were.
		if (LoginType.isThirdLogin(user.getLoginType())) {
			editor.putString("token", user.getToken());
			editor.commit();
			return;
		} else if (LoginType.isGuestLogin(user.getLoginType())) {
			// Guest logins also return early; a token saved by an earlier third-party login is
			// left in place.
			editor.putString("guestLogin", user.getAccount());
			editor.commit();
			return;
		} else {
			// An account login blanks token and guestLogin, so getThirdLoginToken and
			// getGuestLoginUserName return "" until another login of that kind.
			editor.putString("account", user.getAccount());
			editor.putString("token", "");
			editor.putString("guestLogin", "");
			editor.commit();

		}
		// 将帐号密码保存到列表中
		GsonBuilder builder = new GsonBuilder();
		builder.excludeFieldsWithoutExposeAnnotation();
		Gson gson = builder.create();
		// Gets null when external storage is not mounted, the file or key is missing, or parsing
		// fails; each of these cases starts a new empty map.
		String mapJson = UserDateCacheUtil.getCacheDataByKey("AllLoginUser");
		Map<String, String> map = null;
		if (mapJson == null || "".equals(mapJson)) {
			map = new HashMap<String, String>();
		} else {
			map = gson.fromJson(mapJson, new TypeToken<Map<String, String>>() {
			}.getType());
		}
		// Logging in again with a saved account replaces its password, so the map keeps one entry
		// per account.
		if (map.containsKey(user.getAccount())) {
			map.remove(user.getAccount());
		}
		map.put(user.getAccount(), password);
		// The file is rewritten with just these two keys, so any other top-level keys it held are
		// lost. For account "a" and password "p" the result is
		// {"LastLoginName":"a","AllLoginUser":"{\"a\":\"p\"}"}.
		Map<String, String> data = new HashMap<String, String>();
		data.put("LastLoginName", user.getAccount());
		data.put("AllLoginUser", gson.toJson(map));
		UserDateCacheUtil.saveCacheDataToFile(gson.toJson(data));
	}

	/**
	 * 获取上次登录的登录类型
	 * @return
	 */
	public static int getLastLoginType() {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		// Returns -1 when no login has ever been saved.
		return sp.getInt("loginType", -1);
	}

	/**
	 * 获取上次登录的用户名
	 *
	 * @return
	 */
	public static String getLastLoginUserName() {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		return sp.getString("lastLoginName", "");
	}

	/**
	 * 获取上次账号登录的用户名
	 *
	 * @return
	 */
	public static String getLastNormalLoginUserName() {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		// The "account" key is written only by the account-login branch, so this returns the last
		// account login even after later guest or third-party logins.
		return sp.getString("account", "");
	}

	public static String getLastLoginUserNickName() {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		return sp.getString("nickName", "");
	}
	
	public static String getThirdLoginToken() {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		return sp.getString("token", "");
	}

	public static String getGuestLoginUserName() {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		// Set by guest logins, and blanked by account logins and by clearGuestLoginUserName.
		return sp.getString("guestLogin", "");
	}

	/** 清除保存的游客账号 */
	public static void clearGuestLoginUserName() {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("guestLogin", "");
		editor.commit();
	}

	/**
	 * 获取到所有登陆过的用户名
	 *
	 * @return
	 */
	public static Set<String> getAllLoginUser() {
		// Can return null when the file or its "AllLoginUser" key is absent.
		return getAllLoginUserFromFile();
	}

	/**
	 * Parses the outer map, then the nested JSON string. The returned key set belongs to a freshly
	 * parsed map, so changing it does not change the file.
	 */
	private static Set<String> getAllLoginUserFromFile() {
		Map<String, String> re = UserDateCacheUtil.getCacheDataFromFile();
		if (re != null && re.containsKey("AllLoginUser")) {
			String userStr = re.get("AllLoginUser");
			GsonBuilder builder = new GsonBuilder();
			builder.excludeFieldsWithoutExposeAnnotation();
			Gson gson = builder.create();
			Map<String, String> map = gson.fromJson(userStr, new TypeToken<Map<String, String>>() {
			}.getType());
			return map.keySet();
		}
		return null;
	}

	/**
	 * Uses the same two-stage parse as getAllLoginUserFromFile; returns "" when the file is
	 * unreadable or the account has no entry.
	 */
	public static  String getPasswordFromFile(String userName){
		Map<String, String> re = UserDateCacheUtil.getCacheDataFromFile();
		if (re != null && re.containsKey("AllLoginUser")) {
			String userStr = re.get("AllLoginUser");
			GsonBuilder builder = new GsonBuilder();
			builder.excludeFieldsWithoutExposeAnnotation();
			Gson gson = builder.create();
			Map<String, String> map = gson.fromJson(userStr, new TypeToken<Map<String, String>>() {
			}.getType());
			if (map.containsKey(userName)) {
				return map.get(userName);
			}
		}
		return "";
	}
	/**
	 * 根据用户名获取应用私有目录中保存的密码
	 * @param userName
	 * @return
     */
	public static  String getPasswordByUsername(String userName){
		// Null or empty names return "" without reading the file.
		if(userName==null||"".equals(userName)){
			return "";
		}
			return  getPasswordFromFile(userName);
	}
	/**
	 * 获取是否可以自动登陆
	 */
	public static boolean getCanAutoLogin() {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		// Defaults to true when never set.
		return sp.getBoolean("autoLogin", true);
	}

	public static void setCanAutoLogin(boolean isLogin) {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("autoLogin", isLogin);
		editor.commit();
	}

	/**
	 * 是否进入用户中心的页面
	 */
	public static boolean getIsUserCenterCanWork() {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		// Defaults to false, unlike most switches here.
		return sp.getBoolean("userCenterWork", false);
	}

	public static void setUserCenterCanWork(boolean canWord) {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("userCenterWork", canWord);
		editor.commit();
	}
	/** 是否可以游客登录,默认可以 */
	public static boolean getCanGuestLogin() {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		// The registration switches below also default to true, while the QQ, WeChat and Weibo
		// switches default to false.
		return sp.getBoolean("canguestlogin", true);
	}
	public static void setCanGuestLogin(boolean can) {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("canguestlogin", can);
		editor.commit();
	}

	/** 是否可以账号注册,默认可以 */
	public static void setCanAccountRegister(boolean can) {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("account_register", can);
		editor.commit();
	}

	public static boolean getCanAccountRegister() {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		return sp.getBoolean("account_register", true);
	}

	/** 是否可以邮箱注册,默认可以 */
	public static void setCanEmailRegister(boolean can) {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("email_register", can);
		editor.commit();
	}

	public static boolean getCanEmailRegister() {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		return sp.getBoolean("email_register", true);
	}

	/** 是否可以手机注册,默认可以 */
	public static void setCanphoneRegister(boolean can) {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("phone_register", can);
		editor.commit();
	}

	public static boolean getCanPhoneRegister() {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		return sp.getBoolean("phone_register", true);
	}

	/** 设置是否可以QQ登录 */
	public static void setCanQQLogin(boolean can) {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("qq_login", can);
		editor.commit();
	}

	public static boolean getCanQQLogin() {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		// Third-party logins stay off until a setter stores true.
		return sp.getBoolean("qq_login", false);
	}

	/** 设置是否可以微信登录 */
	public static void setCanWeiXinLogin(boolean can) {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("weixin_login", can);
		editor.commit();
	}

	public static boolean getCanWeiXinLogin() {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		return sp.getBoolean("weixin_login", false);
	}

	/** 设置是否可以微博登录 */
	public static void setCanWeiBoLogin(boolean can) {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("weibo_login", can);
		editor.commit();
	}

	public static boolean getCanWeiBoLogin() {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		return sp.getBoolean("weibo_login", false);
	}

	/**
	 *  保存浮窗的状态
	 */
	public static void setFloatViewStatus(boolean isShow) {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isShow", isShow);
		editor.commit();
	}

	/**
	 * 获取浮窗的状态
	 */
	public static boolean getFloatViewStatus() {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		return sp.getBoolean("isShow", false);
	}

	public static boolean isSavePwd() {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		// Defaults to true, so passwords count as saved unless turned off.
		return sp.getBoolean("isSavePwd", true);
	}

	public static void setIsSavePwd(boolean isCheck) {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isSavePwd", isCheck);
		editor.commit();
	}

	public static void setWeixinLoginRequestOnlyOne(boolean can) {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("weixin_login_only_one", can);
		editor.commit();
	}

	public static boolean isWeixinLoginRequestOnlyOne() {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		// Defaults to true when never set.
		return sp.getBoolean("weixin_login_only_one", true);
	}

	public static boolean getIsAutoLoginChoose() {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		return sp.getBoolean("autoLoginType", true);
	}

	public static void setIsAutoLoginChoose(boolean isLogin) {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("autoLoginType", isLogin);
		editor.commit();
	}


	public static void setMacId(String macId) {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("macId", macId);
		editor.commit();
	}

	public static String getMacId() {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		return sp.getString("macId", "");
	}

	public static void setFisrtBoot(boolean isFirstBoot) {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("firstboot", isFirstBoot);
		editor.commit();
	}
	public static boolean isFirstBoot() {
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		// Stays true until setFisrtBoot(false) has been committed.
		return sp.getBoolean("firstboot", true);
	}

	/**
	 * 判断是否是今天第一次启动
	 * @return 如果是就返回true,否则返回false
	 */
	public static boolean isTodayFirstBoot() {
		// Every call stores today's date, so on a given day only the first call returns true. A
		// missing stored date is null, and null never equals the formatted string, so the first
		// call ever also returns true.
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		String lastBootDate = sp.getString("bootDate", null);
		// Formats in the device's default time zone, so the day changes at local midnight.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String nowDate = format.format(new Date());
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("bootDate", nowDate);
		editor.commit();
		if (!nowDate.equals(lastBootDate)) {
			return true;
		}
		return false;
	}
//---------------------------------------------------采用应用私有目录存储登陆数据--------------------------------------------------
	public static void saveCacheDataToFile(String data) {

		// The target is the internal files directory, but the write runs only when external
		// storage reports MEDIA_MOUNTED; otherwise the data is dropped without any error.
		if (!UserDateCacheUtil.isSDCardMounted()) {
			return;
		}

		File dirFile = CXConfigManager.MAIN_ACTIVITY.getFilesDir();
		dirFile = new File(dirFile.getPath() + "/" + "cxgame");
		if (!dirFile.exists()) {
			// The result of mkdirs is ignored; if the directory cannot be made, the failure shows
			// up as an IOException below, which is caught and printed.
			dirFile.mkdirs();
		}
		String path = dirFile.getPath() + "/" + "data.txt";
		File cacheFile = new File(path);
		BufferedWriter bufferWriter = null;
		try {
			if (!cacheFile.exists()) {
				cacheFile.createNewFile();
			}
			// FileWriter without append truncates the file, so each call replaces the whole
			// content instead of adding to it.
			bufferWriter = new BufferedWriter(new FileWriter(cacheFile));
			bufferWriter.write(data);
			bufferWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the file handle even when the write throws.
			if (bufferWriter != null) {
				try {
					bufferWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null whenever getCacheDataFromFile yields null or lacks the key.
	 */
	private static String getCacheDataByKey(String key) {
		Map<String, String> result = UserDateCacheUtil.getCacheDataFromFile();
		if (result != null && result.containsKey(key)) {
			return result.get(key);
		}
		return null;
	}

	/**
	 * Returns null when storage is unmounted, the directory or file is missing, or reading or
	 * parsing throws; the last catch also traps Gson's runtime parse exceptions.
	 */
	public static Map<String, String> getCacheDataFromFile() {

		Map<String, String> result = null;
		if (!UserDateCacheUtil.isSDCardMounted()) {
			return null;
		}

		File dirFile = CXConfigManager.MAIN_ACTIVITY.getFilesDir();
		dirFile = new File(dirFile.getPath() + "/" + "cxgame");
		if (!dirFile.exists()) {
			return null;
		}
		String path = dirFile.getPath() + "/" + "data.txt";
		File cacheFile = new File(path);
		if (!cacheFile.exists()) {
			return null;
		}
		BufferedReader bufferReader = null;
		try {
			bufferReader = new BufferedReader(new InputStreamReader(new FileInputStream(cacheFile)));
			// Only the first line is read; Gson's default toJson output contains no line breaks,
			// so the whole document fits on it. On an empty file readLine gives null, and Gson
			// then returns a null map.
			String cacheString = bufferReader.readLine();
			GsonBuilder builder = new GsonBuilder();
			builder.excludeFieldsWithoutExposeAnnotation();
			Gson gson = builder.create();
			result = gson.fromJson(cacheString, new TypeToken<Map<String, String>>() {
			}.getType());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bufferReader != null) {
				try {
					bufferReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	public static boolean isSDCardMounted() {
		// Reports the external storage state only; the files read and written here sit in internal
		// storage.
		String status = Environment.getExternalStorageState();
		return status.equals(Environment.MEDIA_MOUNTED);
	}
	/**
	 * 记录浮窗Y坐标
	 * @param yPosition
     */
	public static void saveFloatViewYPosition(float yPosition){
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putFloat("FloatViewYPosition",yPosition);
		editor.commit();
	}
	/**
	 * 获取浮窗Y坐标
	 * @return
     */
	public static float getFloatViewYPosition(){
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		// Returns -1 as the "never saved" value.
		return  sp.getFloat("FloatViewYPosition",-1);
	}
	/**
	 * save the resver
	 * @param resver
     */
	public static void saveResver(String resver){
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("resver", resver);
		editor.commit();
	}
	public static String getResver(){
		SharedPreferences sp = CXConfigManager.MAIN_ACTIVITY.getSharedPreferences(CX_USERINFO, Context.MODE_PRIVATE);
		// Returns "1" until a value has been saved.
		return  sp.getString("resver", "1");
	}
}
