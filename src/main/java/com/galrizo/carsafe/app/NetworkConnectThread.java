/*
 * Runs one network request on a background thread and sends the reply to an IConnection callback
 * chosen by connectType. onPreprocess must be called before execute, because it adds the task to
 * SysModel's connection pool and sets the parent and type that both doInBackground and
 * onPostExecute branch on. Type 2 fetches plain content from one URL, type 1 and a listed set of
 * SysConst types use the session cipher connection, and any other type uses the sessionless cipher
 * connection. Cancellation clears isRunning, which gates delivery.
 */
package com.galrizo.carsafe.app;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galrizo.carsafe.bean.Car;
import com.galrizo.carsafe.carinterface.IConnection;
import com.galrizo.carsafe.constant.SysConst;
import com.galrizo.carsafe.network.Connect;
import com.galrizo.carsafe.sysmodel.SysModel;

/**
 * <p> This is class is connection with Internet, cener network connection in one thread  to connect <p>
 *
 */
public class NetworkConnectThread extends AsyncTask<String, Integer, String> {	
	public boolean isRunning = true;
	private int connectType;
	private IConnection parent;
	public int forpage = -1;
	private int groupPosition;  // group position that the data will attach to  
	/**
	 * Set only by the three-argument onPreprocess and returned with the history-step result.
	 */
	private Car car;
	private Context context;
	
	public NetworkConnectThread()
	{
	    // Only this constructor records the task as SysModel.currentConn; the Context constructor
	    // does not.
	    SysModel.currentConn = this;
	}
	
	public NetworkConnectThread(Context pcontext)
	{
		context = pcontext;
	}
	
	public boolean isRunning(){
		return isRunning;
	}
	
	public int getConnectType(){
		return connectType;
	}
	
	public void onPreprocess(IConnection father,int type){
		// parent must be set here before execute, because onPostExecute calls it without a null
		// check.
		SysModel.getConnectionPool().add(this);//connect pool add this connection  
		parent=father;
		connectType =type;
	}
	
	/**
	 * Overload for types whose result must carry a Car, as the history-step type does.
	 */
	public void onPreprocess(IConnection father,int type, Car pcar){
		SysModel.getConnectionPool().add(this);
		parent=father;
		connectType =type;
		this.car = pcar;
	}
	
	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}
	
	public int getGroupPosition() {
		return groupPosition;
	}
	
	@Override
	protected void onPreExecute() {
	}
	
	
	@Override
	protected String doInBackground(String... params) {
		isRunning = true;
		String toRet=null;
		// Both of the first two branches make the same call; params needs at least three entries
		// for every type except 2.
		if(connectType==1 || connectType==SysConst.CAR_COMMADE_ACTION 
				|| connectType==SysConst.CAR_HISTROTY_STEP_ACTION){
			toRet = Connect.getFromCipherConnectionSession(params[0],params[1],params[2]);
		}else if (connectType==SysConst.CAR_DATA_ACTION || connectType==SysConst.CAR_HISTROY_ACTION){
			toRet = Connect.getFromCipherConnectionSession(params[0],params[1],params[2]);
		}else if (connectType==SysConst.LOCUS_SHARE_ACTION 
				|| connectType==SysConst.LOCUS_QUERY_ACTION_Fri 
				|| connectType == SysConst.LOCUS_QUERY_ACTION_MY 
				|| connectType == SysConst.LOCUS_UPDATE_ACTION 
				|| connectType == SysConst.LOCUS_DELETE_ACTION
				|| connectType == SysConst.LOCUS_SHARELIST_QUERY_ACTION 
				|| connectType == SysConst.PWDFIND_BY_EMAIL 
				|| connectType == SysConst.PWDFIND_GET_AUTHCODE
				|| connectType == SysConst.PWDFIND_BY_PHONE 
				|| connectType == SysConst.REPORT_RATE 
				|| connectType == SysConst.REPORT_DISTANCE
				|| connectType == SysConst.VERIVI_ALARM_COMMAND 
				|| connectType == SysConst.OVERDUE_INFO_LIST 
				|| connectType == SysConst.CAR_REAL_MONIT_ACTION) {
			toRet = Connect.getFromCipherConnectionSession(params[0],params[1],params[2]);
		}else if (connectType==2){
			// Type 2 reads only params[0] and skips the cipher layer.
			toRet = Connect.getContent(params[0]);
		}
		else  
			toRet = Connect.getFromCipherConnection(params[0],params[1],params[2]);
		return toRet;
	}
	
	@Override
	protected void onProgressUpdate(Integer... progresses) {
	
	}

	@Override
	protected void onPostExecute(String result) {
		android.util.Log.i("seg", result);
		
		if (isRunning)
		{
			if(connectType==1)
			{
				parent.commonConectResult(result);
			}
			else if(connectType==2){
				parent.thirdpartyConectResult(result);
			}
			else if(connectType==SysConst.CAR_DATA_ACTION){		//获取组下车信息	
				// groupPosition is 0 unless setGroupPosition was called before execute.
				parent.getCarByGroupResultArrive(result, getGroupPosition());
			}else if (connectType == SysConst.CAR_HISTROY_ACTION) {
				parent.getCarHistroyResultArrive(result, getGroupPosition());
			}else if (connectType == SysConst.CAR_COMMADE_ACTION) {
				parent.sendCarCommadeResultArrive(result);
			}			
			else if (connectType == SysConst.CAR_HISTROTY_STEP_ACTION){
				parent.getCarHistroyStepResultArrive(result, car);
			}else if(connectType == SysConst.LOCUS_SHARE_ACTION){
				// The locus, password, report, alarm, overdue and monitor types all pass their own
				// type to connResultArriv, so a single callback can tell them apart.
				parent.connResultArriv(result, SysConst.LOCUS_SHARE_ACTION);
			}
			else if(connectType == SysConst.LOCUS_QUERY_ACTION_MY){
				parent.connResultArriv(result, connectType);
			}else if(connectType == SysConst.LOCUS_QUERY_ACTION_Fri){
				parent.connResultArriv(result, connectType);
			}else if(connectType == SysConst.LOCUS_UPDATE_ACTION){
				parent.connResultArriv(result, connectType);
			}else if(connectType == SysConst.LOCUS_DELETE_ACTION){
				parent.connResultArriv(result, connectType);
			}else if(connectType == SysConst.LOCUS_SHARELIST_QUERY_ACTION){
				parent.connResultArriv(result, connectType);
			}else if(connectType == SysConst.PWDFIND_BY_PHONE || connectType == SysConst.PWDFIND_GET_AUTHCODE || connectType == SysConst.PWDFIND_BY_EMAIL){
				parent.connResultArriv(result, connectType);
			}else if(connectType == SysConst.REPORT_RATE){
				parent.connResultArriv(result, connectType);
			}else if(connectType == SysConst.REPORT_DISTANCE){
				parent.connResultArriv(result, connectType);
			}else if(connectType == SysConst.VERIVI_ALARM_COMMAND){
				parent.connResultArriv(result, connectType);
			}
			else if(connectType == SysConst.OVERDUE_INFO_LIST) {
				parent.connResultArriv(result, connectType);
			}
			else if(connectType == SysConst.CAR_REAL_MONIT_ACTION) {
				parent.connResultArriv(result, connectType);
			}
			
		 	else{
				// Any type that matches no branch above ends here, including every type sent
				// through the sessionless path.
				parent.containFileUploadConectResult(result);
			}
		}
	}
	
	@Override
	protected void onCancelled() {
		try {
			cancel(true);
			// Clearing isRunning makes isRunning() report false and stops onPostExecute from
			// dispatching.
			isRunning = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCancelled();
	}
}
