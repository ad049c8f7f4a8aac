/*
 * Dispatches broadcasts with the ConnectionService action to connection callbacks. The int extra
 * "type" selects the command, and the string extra "param" is passed unchanged to the matching
 * IActiveConnection or ISettingConnection method. Types with no case do nothing.
 */
package com.galrizo.carsafe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galrizo.carsafe.carinterface.IActiveConnection;
import com.galrizo.carsafe.carinterface.ISettingConnection;
import com.galrizo.carsafe.constant.SysConst;

public class BackgroundServiceReceiver extends BroadcastReceiver {

	public final static String SEG_BACKGROUD_SERVICE ="com.galrizo.carsafe.ConnectionService";

	IActiveConnection activeConnection;
	
	ISettingConnection settingConnection;
	
	/**
	 * Both callbacks are kept because the command types are split between them; a null callback
	 * fails only when one of its command types arrives.
	 */
	public BackgroundServiceReceiver(IActiveConnection activeConn, ISettingConnection settingConn){
		super();
		this.activeConnection = activeConn;
		this.settingConnection = settingConn;
	}
	

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(SEG_BACKGROUD_SERVICE)){
			// A missing "type" extra reads as 0.
			int type = intent.getIntExtra("type", 0);
			switch(type)
			{
			case SysConst.ACTIVE_VERIFY_COMMAND:
				activeConnection.activeConnctionCommand(intent.getStringExtra("param"));
			break;
			case SysConst.ACTIVE_UNIQUE_COMMAND:
				activeConnection.userUniqueVerifyConnectionCommand(intent.getStringExtra("param"));
				break;
			case SysConst.ACTIVE_USERPROFILE_REGISTER_COMMAND:
				activeConnection.userProfilConnectionCommand(intent.getStringExtra("param"));
				break;
			case SysConst.MODIFY_USERPROFILE_COMMAND:
				settingConnection.modifyUserProfileCommand(intent.getStringExtra("param"));
				break;
			case SysConst.MODIFY_CARINFO_COMMAND:
				settingConnection.modifyCarInfoCommand(intent.getStringExtra("param"));
				break;
			}
		}		
	}
	

}
