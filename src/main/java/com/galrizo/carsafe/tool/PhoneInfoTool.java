/*
 * Reads device details and network state through system services: the telephony device id, the
 * Android release string, and whether mobile data or Wi-Fi is connected or connecting.
 */
package com.galrizo.carsafe.tool;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.telephony.TelephonyManager;

public class PhoneInfoTool {
	
	/**
	 * 获得IMEI
	 * @return
	 */
	public static String getImei(Context con) {
		TelephonyManager TelephonyMgr = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE); // 取出IMEI
		// getDeviceId requires the phone-state permission.
		return TelephonyMgr.getDeviceId();
	}

	public static String getMid(Context con) {
		// Returns the user-visible Android release string, not a device identifier.
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * 检测网络连接情况
	 * @param activity
	 * @return
	 */
	public static boolean checkConnect(Activity activity) {
		boolean iConnect = false;
		ConnectivityManager cwjManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A device with no mobile network info gets UNKNOWN instead of a null dereference.
		State mobile = mobileInfo == null ? State.UNKNOWN : mobileInfo.getState();
		State wifi = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		// CONNECTING counts as connected, and either network alone is enough to return true.
		if (mobile == State.CONNECTED || mobile == State.CONNECTING)
			iConnect = true;
		if (wifi == State.CONNECTED || wifi == State.CONNECTING)
			iConnect = true;
		return iConnect;
	}
	
	/**
	 * 检测网络连接情况，Context作为参数
	 * @param context
	 * @return
	 */
	public static boolean checkConnect(Context context){
		// Runs the same test as the Activity overload, for callers that only hold a Context, such
		// as services or receivers.
		boolean iConnect = false;
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		State mobile = mobileInfo == null ? State.UNKNOWN : mobileInfo.getState();
		State wifi = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		if (mobile == State.CONNECTED || mobile == State.CONNECTING)
			iConnect = true;
		if (wifi == State.CONNECTED || wifi == State.CONNECTING)
			iConnect = true;
		return iConnect;
	}

}
