/*
 * Builds the common request parameters for the SDK's HTTP calls and gathers the device facts they
 * carry, such as IP, MAC address, device UUID and network class. creatNewParams fills a fresh
 * RequestParams with the action name, a millisecond timestamp, game and channel ids from
 * CXConfigManager and fixed platform values. Most device lookups delegate to the DeviceUuidUtil
 * instance, while getNetType maps the active connection to a small integer code.
 */
package com.elbevan.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.elbevan.sdk.CXConfigManager;
import com.elbevan.sdk.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.UUID;

public class HttpParamsUtil {

	
	/**
	 * Codes returned by getNetType and sent as nettype: 0 for no active network, 1 for Wi-Fi, 2 to
	 * 4 for mobile generations, 5 for anything else.
	 */
	private static final int NET_TYPE_UNKNOW = 0;
	private static final int NET_TYPE_WIFI = 1;
	private static final int NET_TYPE_2G = 2;
	private static final int NET_TYPE_3G = 3;
	private static final int NET_TYPE_4G = 4;
	private static final int NET_TYPE_OTHER = 5;
	public static RequestParams creatNewParams(String act){
		// The device fields below all take CXConfigManager.MAIN_ACTIVITY as their context rather
		// than a parameter, so they read whatever activity is stored there at call time.
		RequestParams params = new RequestParams();
		params.put("act",act);
		/* 请求当前时间，毫秒数 */
		params.put("time", ""+System.currentTimeMillis());
		params.put("game_id", CXConfigManager.getGAME_ID());
		// A failure reading the channel only leaves channel_id out; the remaining parameters are
		// still added.
		try {
			params.put("channel_id", CXConfigManager.getChannelType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		/* 用户设备IP */
		params.put("clientip", getIp(CXConfigManager.MAIN_ACTIVITY));
		/* 安卓系统版本 */
		params.put("osver", "android"+Build.VERSION.RELEASE);

		/* 游戏sdk版本 */
		params.put("sdkver", "4.0");
		/* 用户手机网络类型 */
		params.put("nettype",""+ getNetType(CXConfigManager.MAIN_ACTIVITY));
		/* 手机mac地址 */
		params.put("mac", getMacAddress(CXConfigManager.MAIN_ACTIVITY));
		/* 设备id */
		params.put("device_id", getDeviceUDID(CXConfigManager.MAIN_ACTIVITY));	
		/*平台id*/
		params.put("platform_id", "200001");	
		// platform_id and platform, like sdkver "4.0", are fixed strings sent unchanged with every
		// request.
		params.put("platform", "1");	
		
		return params;
	}
	
	/**
	 * Formats the current time as 14 digits, year through seconds, in the device's default time
	 * zone.
	 */
	@SuppressLint("SimpleDateFormat")
	private static String formateTime() {
		long currTime = System.currentTimeMillis();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		return format.format(currTime);
	}
	
	
	
	
	
	// ---------------------------------------------------------------------------------------------
	/**
	 * 获取设备的唯一UUID
	 * 
	 * @return
	 */
	public static String getDeviceUDID(Context context) {
		// The UUID comes from DeviceUuidUtil and is returned in its standard hyphenated text form.
		UUID uuid = DeviceUuidUtil.getinstance(context).getDeviceUuid();
		return uuid.toString();
	}

	/**
	 * 设备名称
	 * 
	 */
	public static String getDeviceName() {
		return Build.MODEL;
	}

	/**
	 * 获取android_id
	 * 
	 * @param context
	 * @return
	 */
	public static String getAndroidId(Context context) {
		return DeviceUuidUtil.getinstance(context).getAndroidId();
	}

	
	
	/***
	 * get current version name
	 */
	public static String getVersionName(Context context) throws Exception {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		return packInfo.versionName;
	}


	public static String getAdinfoId(Context context) {
		// Reads adinfo_id from the private preferences named "device_id.xml", returning an empty
		// string when the key is absent.
		SharedPreferences prefs = context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
		return prefs.getString("adinfo_id", "");
	}

	public static String getMacAddress(Context context) {
		return DeviceUuidUtil.getinstance(context).getMacAddress();
	}


	
	public static String getIp(Context context){
		return DeviceUuidUtil.getinstance(context).getLocalIPAddress();
	}
	
	
	/**
	 * 用户设备的手机号码
	 * 需要权限：    <uses-permission android:name="android.permission.READ_PHONE_STATE"/>
	 */
	public static String getPhoneNumber(Context context){
		// Returns null when no telephony service is available; getLine1Number itself may also
		// return null.
		TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
		if(tManager != null){
			return  tManager.getLine1Number(); 
		}
		return null;
	}

	
	

	
	/*
	 * 获取网络类型 type: NET_TYPE_UNKNOW NET_TYPE_WIFI 
	 * NET_TYPE_2G NET_TYPE_3G NET_TYPE_4G NET_TYPE_OTHER
	 */
	@SuppressLint("ServiceCast")
	public static int getNetType(Context context){

	     // Starts as unknown; it stays 0 only when there is no active network.
	     int netType = NET_TYPE_UNKNOW;
	     ConnectivityManager connectionManager = (ConnectivityManager) context
	     .getSystemService(Context.CONNECTIVITY_SERVICE);
	     // getActiveNetworkInfo returns null when the device is offline, which leads to
	     // NET_TYPE_UNKNOW.
	     NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
	     if(networkInfo != null){
		      if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
			      netType = NET_TYPE_WIFI;
		      }
		      else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
		      {
			      // Mobile connections are classed by radio subtype: an LTE subtype gives 4, HSDPA
			      // gives 3, EDGE gives 2.
			      switch (networkInfo.getSubtype()) {
			      	case TelephonyManager.NETWORK_TYPE_GPRS:
			      	case TelephonyManager.NETWORK_TYPE_1xRTT:
			      	case TelephonyManager.NETWORK_TYPE_CDMA: // ~ 14-64 kbps
			      	case TelephonyManager.NETWORK_TYPE_EDGE: // ~ 50-100 kbps
			      	case TelephonyManager.NETWORK_TYPE_IDEN: // ~ 25 kbps
				      	netType = NET_TYPE_2G;
				      	break;
				      	
			      	case TelephonyManager.NETWORK_TYPE_EVDO_0: // ~ 400-1000 kbps
			      	case TelephonyManager.NETWORK_TYPE_EVDO_A: // ~ 600-1400 kbps
			      	case TelephonyManager.NETWORK_TYPE_HSDPA: // ~ 2-14 Mbps
			      	case TelephonyManager.NETWORK_TYPE_HSPA: // ~ 700-1700 kbps
			      	case TelephonyManager.NETWORK_TYPE_HSUPA: // ~ 1-23 Mbps
			      	case TelephonyManager.NETWORK_TYPE_UMTS: 
			      	case TelephonyManager.NETWORK_TYPE_EHRPD: // ~ 1-2 Mbps
			      	case TelephonyManager.NETWORK_TYPE_EVDO_B: // ~ 5 Mbps
			      	case TelephonyManager.NETWORK_TYPE_HSPAP: // ~ 10-20 Mbps
				      	netType = NET_TYPE_3G;
				      	break;
			      	case TelephonyManager.NETWORK_TYPE_LTE: // ~ 10+ Mbps
				      	netType = NET_TYPE_4G;
				      	break;
			      	
			      // Subtypes not listed above fall back to the subtype name, so "TD-SCDMA",
			      // "WCDMA" or "CDMA2000" is still counted as 3G; any other name yields 5.
			      default:
				      // 中国移动 联通 电信 三种3G制式
				      String subTypeName = networkInfo.getSubtypeName();
				      if(subTypeName.equalsIgnoreCase("TD-SCDMA") // 3G
				    		  || subTypeName.equalsIgnoreCase("WCDMA") // 3G
				    		  || subTypeName.equalsIgnoreCase("CDMA2000")){ // 3G
					      netType = NET_TYPE_3G;
				      }
				      else{
					      netType = NET_TYPE_OTHER;
				      }
			      }
		      }
		      else{
		    	  // Connections that are neither Wi-Fi nor mobile, such as Ethernet, get
		    	  // NET_TYPE_OTHER.
		    	  netType = NET_TYPE_OTHER;
		      }
	      }
	      else{
	    	  netType = NET_TYPE_UNKNOW;
	      }
	      return netType;
      
   }
	
}
