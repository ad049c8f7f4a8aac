/*
 * Handles a completion broadcast for a background service and offers a static helper that
 * broadcasts a float-view visibility change.
 */
package com.galrizo.carsafe.receiver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BGServiceReciver extends BroadcastReceiver {

	public final static String FINISH_COMPLET ="com.galrizo.bgservice.finishcomplet";
	public final static String MESSAGE ="com.galrizo.bgservice.finishcomplet";
	public final static String UPDATE_FLOATVIEW ="com.galrizo.bgservice.updateview";
	Service service;
	
	public BGServiceReciver(Service context){
		super();
		service = context;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only FINISH_COMPLET is acted on, and then only by printing to standard output; other
		// actions are ignored.
		if(intent.getAction().equals(FINISH_COMPLET)){
			System.out.println("hasmore"+MESSAGE);
		}
	}
	
	/**
	 * Broadcasts UPDATE_FLOATVIEW carrying the boolean extra "visible" for whichever receiver
	 * listens for that action.
	 */
	public static void closefloatmenu(Context context,boolean vis){
		Intent intent=new Intent();
		intent.setAction(UPDATE_FLOATVIEW);
		intent.putExtra("visible", vis);
		context.sendBroadcast(intent);
	}

}
