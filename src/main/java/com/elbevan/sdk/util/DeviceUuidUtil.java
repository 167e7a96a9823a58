/*
 * Supplies device identifiers through one lazily created instance that keeps a context.
 * getDeviceUuid returns the cached UUID, else the one saved in device_id.xml, else derives one
 * from ANDROID_ID (random when that is empty or equals BAD_ANDROID_ID) and saves it, so later
 * calls and restarts get the same value. The MAC and IP getters return an empty string instead of
 * failing.
 */
package com.elbevan.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

/**
 * 设备标识：设备UUID、ANDROID_ID、MAC地址、本机IP
 */
public class DeviceUuidUtil {

	private static final String PREFS_FILE = "device_id.xml";
	private static final String PREFS_DEVICE_ID = "device_id";
	/** 部分早期设备共用的错误ANDROID_ID */
	private static final String BAD_ANDROID_ID = "9774d56d682e549c";

	private static DeviceUuidUtil instance;

	private final Context context;
	private UUID uuid;

	private DeviceUuidUtil(Context context) {
		// Keeps the application context rather than the one passed in, falling back to the given
		// context when none is returned.
		Context appContext = context.getApplicationContext();
		this.context = appContext != null ? appContext : context;
	}

	/**
	 * Only the first caller's context is used; contexts passed in later calls are ignored.
	 */
	public static synchronized DeviceUuidUtil getinstance(Context context) {
		if (instance == null) {
			instance = new DeviceUuidUtil(context);
		}
		return instance;
	}

	/**
	 * 设备UUID：由ANDROID_ID生成，取不到时随机生成；生成后保存在device_id.xml，保持不变
	 */
	public synchronized UUID getDeviceUuid() {
		if (uuid != null) {
			return uuid;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String saved = prefs.getString(PREFS_DEVICE_ID, null);
		if (saved != null) {
			try {
				// A saved value that does not parse as a UUID is logged, and a new one is derived
				// and saved in its place.
				uuid = UUID.fromString(saved);
				return uuid;
			} catch (IllegalArgumentException e) {
				CxLog.e("CxSDK", "设备ID格式错误，重新生成", e);
			}
		}
		String androidId = getAndroidId();
		if (androidId.length() > 0 && !BAD_ANDROID_ID.equals(androidId)) {
			// nameUUIDFromBytes is deterministic, so the same ANDROID_ID yields the same UUID even
			// if the saved file is cleared.
			uuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
		} else {
			uuid = UUID.randomUUID();
		}
		// commit writes synchronously, so the value is stored before the method returns.
		prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
		return uuid;
	}

	/**
	 * ANDROID_ID，取不到时为空串
	 */
	@SuppressLint("HardwareIds")
	public String getAndroidId() {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidId == null ? "" : androidId;
	}

	/**
	 * WIFI的MAC地址，取不到时为空串
	 */
	@SuppressLint("HardwareIds")
	public String getMacAddress() {
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager == null) {
				return "";
			}
			WifiInfo info = wifiManager.getConnectionInfo();
			if (info == null || info.getMacAddress() == null) {
				return "";
			}
			return info.getMacAddress();
		} catch (SecurityException e) {
			CxLog.e("CxSDK", "获取MAC地址失败", e);
			return "";
		}
	}

	/**
	 * 本机第一个非回环的IPv4地址，没有时为空串
	 */
	public String getLocalIPAddress() {
		try {
			// Returns the first match in enumeration order; any exception while listing interfaces
			// is logged and the empty string is returned.
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			CxLog.e("CxSDK", "获取IP地址失败", e);
		}
		return "";
	}
}
