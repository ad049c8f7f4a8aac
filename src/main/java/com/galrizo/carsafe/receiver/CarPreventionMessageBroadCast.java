/*
 * Forwards the prevention broadcast action to an ICarPrevention callback, telling it that a new
 * prevention message has arrived.
 */
package com.galrizo.carsafe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galrizo.carsafe.carinterface.ICarPrevention;

public class CarPreventionMessageBroadCast extends BroadcastReceiver {


	public static final String SG_STATE_PREVENTION = "com.galrizo.carsafe.client.PREVENTION";
	
	// 围栏的
	public static final String SG_STATE_FENCE = "com.galrizo.carsafe.client.FENCE";
	
	public ICarPrevention parent;
	
	public CarPreventionMessageBroadCast(ICarPrevention parent) {
		super();
		this.parent=parent;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only SG_STATE_PREVENTION reaches the callback; SG_STATE_FENCE is not handled here, and
		// no intent extras are passed on.
		if(intent.getAction().equals(SG_STATE_PREVENTION)){
			parent.preventionMessageArrive();
		}
	}

}
