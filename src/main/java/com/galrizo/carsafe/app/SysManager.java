/*
 * Static helpers that either end the app or push it to the background. Ending it stops the
 * connection service, then finishes every registered activity and the caller. Going to the
 * background moves the task back and broadcasts a request for the push service to start.
 */
package com.galrizo.carsafe.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.galrizo.carsafe.receiver.PushMessageServiceReceiver;
import com.galrizo.carsafe.service.ConnectionService;

import java.util.ArrayList;

/**
 * 系统管理：退出系统、程序转入后台
 */
public class SysManager {

	/**
	 * 退出系统：关闭所有界面，停止后台连接服务。可在非UI线程调用
	 */
	public static void quitSys(final Activity act) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ConnectionService.stopStateService(act);
				for (Activity a : new ArrayList<Activity>(CheannetApllication.sysApp.activityList)) {
					a.finish();
				}
				CheannetApllication.sysApp.activityList.clear();
				act.finish();
			}
		});
	}

	/**
	 * 程序转入后台，由推送服务接收警情
	 */
	public static void cachApp(Activity act) {
		act.moveTaskToBack(true);
		act.sendBroadcast(new Intent(PushMessageServiceReceiver.START_REPEAT_SERVECE));
	}
}
