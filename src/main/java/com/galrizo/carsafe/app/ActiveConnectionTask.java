/*
 * Runs one encrypted session request on a background thread and routes the response string to a
 * callback chosen by connectType. Each constructor fills a different parent field, and
 * onPostExecute picks which field to call from connectType, so the constructor used must match the
 * type. The activation and profile types need the interface parents, and the setting queries need
 * a ConnectionService or PushMessageService. Extra inputs such as unitID and the request object
 * are set through setters before execute and are handed back with the result.
 */
package com.galrizo.carsafe.app;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.galrizo.carsafe.carinterface.IActiveConnection;
import com.galrizo.carsafe.carinterface.ISettingConnection;
import com.galrizo.carsafe.constant.SysConst;
import com.galrizo.carsafe.network.Connect;
import com.galrizo.carsafe.service.ConnectionService;
import com.galrizo.carsafe.service.PushMessageService;

/**
 * <p>Runs a session connection in the background and hands the result to its parent according to the connect type</p>
 *
 */
public class ActiveConnectionTask extends AsyncTask<String, Integer, String>   {
	private ConnectionService connectionServiceParent;
	private IActiveConnection activeParent;
	private PushMessageService pushServiceParent;
	private ISettingConnection settingParent;
	private int connectType;
	private Object requestObject;
	/**
	 * Starts true and is set false only by onCancelled; while it is false, onPostExecute delivers
	 * nothing.
	 */
	public boolean isRunning = true;
	/**
	 * Only the constructor taking a Handler sets this field, and it is used only by the handshake
	 * branch.
	 */
	private Handler nCarHandler ;
	/**
	 * Read only by the privilege query branch, so setUnitID must be called before execute for that
	 * type.
	 */
	public String unitID;
	public int groupPosition;
	public int carPosition;
	
	public ActiveConnectionTask(){
	}
	
	public ActiveConnectionTask(IActiveConnection parent,ISettingConnection setParent,int type){
		activeParent = parent;
		settingParent = setParent;
		connectType = type;
	}
	
	public ActiveConnectionTask(ConnectionService parent, int type, int groupPosition,int carPosition,Handler h) {
		connectionServiceParent = parent;
		connectType = type;
		nCarHandler = h;
		setCarPosition(groupPosition,carPosition);
	}
	
	public ActiveConnectionTask(ConnectionService parent, int type, int groupPosition, int carPosition) {
		connectionServiceParent = parent;
		connectType = type;
		setCarPosition(groupPosition,carPosition);
	}
	
	public ActiveConnectionTask(PushMessageService parent, int type, int groupPosition,int carPosition) {
		pushServiceParent = parent;
		connectType = type;		
		setCarPosition(groupPosition,carPosition);
	}
	
	public boolean isRunning(){
		return isRunning;
	}
	public void setUnitID(String unitID){
		this.unitID = unitID;
	}
	
	public void setCarPosition(int groupPosition, int carPosition) {
		this.groupPosition = groupPosition;		
		this.carPosition = carPosition;
	}
	
	public int getConnectType(){
		return connectType;
	}
		
	public void setObject(Object ob) {
		requestObject = ob;
	}
	
	@Override
	protected void onPreExecute() {
	}
	@Override
	protected String doInBackground(String... params) {
		isRunning = true;
		// params must hold at least three entries, which are passed to Connect in order; the
		// returned string, possibly null, reaches onPostExecute on the UI thread.
		return Connect.getFromCipherConnectionSession(params[0],params[1],params[2]);
	}
	
	@Override
	protected void onProgressUpdate(Integer... progresses) {
	
	}

	@Override
	protected void onPostExecute(String result) {	
		if (isRunning)
		{
			// Types are compared one by one, and a type that matches no branch is dropped without
			// any callback.
			if(connectType==SysConst.ACTIVE_VERIFY_COMMAND){
				activeParent.activeConnction(result);
			}else if(connectType==SysConst.ACTIVE_UNIQUE_COMMAND){
				activeParent.userUniqueVerifyConnection(result);
			}else if(connectType==SysConst.ACTIVE_USERPROFILE_REGISTER_COMMAND){
				activeParent.userProfilConnection(result);
			}else if(connectType==SysConst.MODIFY_USERPROFILE_COMMAND){
				settingParent.modifyUserProfileResult(result);
			}else if(connectType==SysConst.MODIFY_CARINFO_COMMAND){
				settingParent.modifyCarInfoResult(result);
			}
			else if(connectType==SysConst.SETTING_ALARMDOG_QUERY){
				// For these setting queries the ConnectionService parent wins when both are set;
				// with neither set, the result is ignored.
				if (connectionServiceParent != null){
					connectionServiceParent.alarmdogQueryResultArrive(result, groupPosition,carPosition);
				}
				else if (pushServiceParent != null){
					pushServiceParent.alarmdogQueryResultArrive(result, groupPosition,carPosition);
				}
			}
			else if(connectType==SysConst.SETTING_PREVENTION_QUERY){
				if (connectionServiceParent != null){
					connectionServiceParent.preventionResultArrive(result);
				}
				else if (pushServiceParent != null){
					pushServiceParent.preventionResultArrive(result);
				}
			}else if(connectType==SysConst.SETTING_GET_PREVILEGE_QUERY){
				// This branch has no null check, unlike its neighbours, so the privilege and
				// handshake types must be built with a ConnectionService constructor.
				connectionServiceParent.getPrivilegeObjectQueryResultArrive(result,unitID,groupPosition,carPosition);					
			}else if(connectType==SysConst.SETTING_HAND_SHACK_QUERY){
				// The service handles the result before message 1 is posted, so the handler sees
				// updated state; nCarHandler is non-null only after the Handler constructor.
				connectionServiceParent.getHandShackQueryResultArrive(result);	
				Message m = new Message();
				m.what = 1;
				nCarHandler.sendMessage(m);
			}else if(connectType==SysConst.SETTING_ALRAM_CONFIRM_QUERY){
				if (connectionServiceParent != null){
					connectionServiceParent.getConfirmStateResultArrive(result, requestObject);	
				}
				else if (pushServiceParent != null){
					pushServiceParent.getConfirmStateResultArrive(result, requestObject);	
				}
			}else if(connectType==SysConst.SETTING_PRIVILEGE_SWITCH__QUERY){
				if (connectionServiceParent != null){
					connectionServiceParent.getprivilegSettingResultArrive(result, requestObject);	
				}
				else if (pushServiceParent != null){
					pushServiceParent.getprivilegSettingResultArrive(result, requestObject);	
				}
				
			}else if(connectType==SysConst.SETTING_FENCE_CREATION_QUERY){
				if (connectionServiceParent != null){
					connectionServiceParent.getFenceCreationResultArrive(result, requestObject);	
				}
				else if (pushServiceParent != null){
					pushServiceParent.getFenceCreationResultArrive(result, requestObject);	
				}
				
			}
		}	
	}
	
	@Override
	protected void onCancelled() {
		try {
			// Clearing isRunning makes isRunning() report false to callers and stops onPostExecute
			// from dispatching.
			cancel(true);
			isRunning = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCancelled();
	}
	
	
}
