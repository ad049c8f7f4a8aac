/*
 * Relays broadcasts for ValideEquipementActivity into that activity's mHandler, copying the "type"
 * extra into Message.what and the "result" string into Message.obj so the activity handles them on
 * its handler's thread.
 */
package com.galrizo.carsafe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.galrizo.carsafe.activity.sub.ValideEquipementActivity;

public class ValideEquipementReceiver extends BroadcastReceiver {


	public final static String SEG_VALIDEEQUIPEMENT ="com.galrizo.carsafe.activity.sub.ValideEquipement";
	
	ValideEquipementActivity parent;
	
	public ValideEquipementReceiver(ValideEquipementActivity parentActivity){
		super();
		parent=parentActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(SEG_VALIDEEQUIPEMENT)){
			Message msg = parent.mHandler.obtainMessage();
			String result = intent.getStringExtra("result");
			// Without a "type" extra, the message's what is -1000.
			int type = intent.getIntExtra("type", -1000);
			msg.what = type;
			msg.obj = result;
			parent.mHandler.sendMessage(msg);
		}

	}

}
