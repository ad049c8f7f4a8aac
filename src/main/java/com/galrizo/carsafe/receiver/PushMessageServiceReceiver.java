/*
 * Controls the lifetime of PushMessageService from broadcasts, using the application-wide state in
 * CheannetApllication.sysApp to decide whether a start is allowed.
 */
package com.galrizo.carsafe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galrizo.carsafe.app.CheannetApllication;
import com.galrizo.carsafe.service.PushMessageService;

/**
 * Starts PushMessageService on START_REPEAT_SERVECE, but only when needToPush() is true and a
 * login is present; stops it on FINISH_PUSHSERVICE.
 */
public class PushMessageServiceReceiver extends BroadcastReceiver {

	public static final String START_REPEAT_SERVECE = "com.galrizo.pushservice.start";
	public static final String FINISH_PUSHSERVICE = "com.galrizo.pushservice.finish";
	
	/**
	 * Holds the same action string as START_REPEAT_SERVECE, so a broadcast sent with it follows
	 * the start path.
	 */
	public static final String STARTFINISH_PUSHSERVICE = "com.galrizo.pushservice.start";
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(START_REPEAT_SERVECE)) {
			// When either check fails, the start broadcast is ignored and an already running
			// service keeps running.
			if (CheannetApllication.sysApp.needToPush()&&CheannetApllication.sysApp
					.getLoginInfo() != null) {
				Intent pushService = new Intent();
				pushService.setClass(context, PushMessageService.class);
				// Starting a service that is already running delivers another start command to it
				// rather than creating a second instance.
				context.startService(pushService);				
			}
		} else if (intent.getAction().equals(FINISH_PUSHSERVICE)) {
			// Stops the service whatever the push or login state.
			context.stopService(new Intent(context, PushMessageService.class));
		}
	}

}
