package com.galrizo.carsafe.app;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galrizo.carsafe.bean.Car;
import com.galrizo.carsafe.carinterface.IConnection;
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
	private Car car;
	private Context context;
	
	public NetworkConnectThread()
	{
	    // Only this constructor registers the task as SysModel.currentConn; the Context
	    // constructor does not.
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
	
	/**
	 * Must be called before execute(). It sets the type and parent used in both callbacks and adds
	 * the task to the connection pool.
	 */
	public void onPreprocess(IConnection father,int type){
		SysModel.getConnectionPool().add(this);//connect pool add this connection  
		parent=father;
		connectType =type;
	}
	
	/**
	 * Type 13 needs this overload, since its result is delivered with the car given here.
	 */
	public void onPreprocess(IConnection father,int type, Car pcar){
		SysModel.getConnectionPool().add(this);
		parent=father;
		connectType =type;
		this.car = pcar;
	}
	
	/**
	 * Used by types 10 and 11. It stays 0 unless set.
	 */
	public void setGroupPosition(int t) {
		groupPosition = t;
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
		// The listed types use the session request with three parameters.
		if(connectType==1 || connectType==12 
				|| connectType==13){
			toRet = Connect.getFromCipherConnectionSession(params[0],params[1],params[2]);
		}else if (connectType==10 || connectType==11){
			toRet = Connect.getFromCipherConnectionSession(params[0],params[1],params[2]);
		}else if (connectType==14 
				|| connectType==19 
				|| connectType == 15 
				|| connectType == 16 
				|| connectType == 17
				|| connectType == 18 
				|| connectType == 22 
				|| connectType == 21
				|| connectType == 20 
				|| connectType == 23 
				|| connectType == 24
				|| connectType == 25 
				|| connectType == 26 
				|| connectType == 201) {
			toRet = Connect.getFromCipherConnectionSession(params[0],params[1],params[2]);
		}else if (connectType==2){
			// Type 2 reads only params[0].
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
		
		// Cleared by onCancelled, so a cancelled task does not call its parent.
		if (isRunning)
		{
			if(connectType==1)
			{
				parent.commonConectResult(result);
			}
			else if(connectType==2){
				parent.thirdpartyConectResult(result);
			}
			else if(connectType==10){		//获取组下车信息	
				parent.getCarByGroupResultArrive(result, getGroupPosition());
			}else if (connectType == 11) {
				parent.getCarHistroyResultArrive(result, getGroupPosition());
			}else if (connectType == 12) {
				parent.sendCarCommadeResultArrive(result);
			}			
			else if (connectType == 13){
				parent.getCarHistroyStepResultArrive(result, car);
			}else if(connectType == 14){
				parent.connResultArriv(result, 14);
			}
			else if(connectType == 15){
				parent.connResultArriv(result, connectType);
			}else if(connectType == 19){
				parent.connResultArriv(result, connectType);
			}else if(connectType == 16){
				parent.connResultArriv(result, connectType);
			}else if(connectType == 17){
				parent.connResultArriv(result, connectType);
			}else if(connectType == 18){
				parent.connResultArriv(result, connectType);
			}else if(connectType == 20 || connectType == 21 || connectType == 22){
				parent.connResultArriv(result, connectType);
			}else if(connectType == 23){
				parent.connResultArriv(result, connectType);
			}else if(connectType == 24){
				parent.connResultArriv(result, connectType);
			}else if(connectType == 25){
				parent.connResultArriv(result, connectType);
			}
			else if(connectType == 26) {
				parent.connResultArriv(result, connectType);
			}
			else if(connectType == 201) {
				parent.connResultArriv(result, connectType);
			}
			
		 	else{
				parent.containFileUploadConectResult(result);
			}
		}
	}
	
	@Override
	protected void onCancelled() {
		try {
			cancel(true);
			isRunning = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCancelled();
	}
}
