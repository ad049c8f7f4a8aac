// Stand-in for the Baidu map SDK: SDK start-up; it only records that initialize was called.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static volatile boolean initialized = false;

	public static void initialize(Context context) {
		initialized = true;
	}
}
