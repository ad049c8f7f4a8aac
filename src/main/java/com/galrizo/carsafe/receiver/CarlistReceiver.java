/*
 * Relays broadcasts for CarListActivity into that activity's handler: the "type" extra becomes
 * Message.what and the "result" string becomes Message.obj, so the handling runs on the handler's
 * thread.
 */
package com.galrizo.carsafe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.galrizo.carsafe.activity.sub.main.CarListActivity;

public class CarlistReceiver extends BroadcastReceiver {


	public final static String SEG_CARLIST ="com.galrizo.carsafe.activity.sub.main.CarListActivity";

	CarListActivity parent;
	
	public CarlistReceiver(CarListActivity parentActivity){
		super();
		parent=parentActivity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(SEG_CARLIST)){
			Message msg = parent.mHandler.obtainMessage();
			String result = intent.getStringExtra("result");
			// A missing "type" extra becomes -1000, which the handler receives as the what value.
			int type = intent.getIntExtra("type", -1000);
			msg.what = type;
			msg.obj = result;
			parent.mHandler.sendMessage(msg);
		}
	}

}
