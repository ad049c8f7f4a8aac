/*
 * Receives broadcasts and ignores them, because onReceive has an empty body that changes no state.
 */
package com.galrizo.carsafe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 屏幕开关广播(SCREEN_ON / SCREEN_OFF)的接收者,收到后不做处理
 */
public class ScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
