/*
 * Reads the app's own version code and version name from the PackageManager entry for its own
 * package name, returning -1 or "" when that lookup throws NameNotFoundException.
 */
package com.galrizo.carsafe.tool;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 读取本应用的版本信息
 */
public class SysInfoTool {

	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			return -1;
		}
	}

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}
}
