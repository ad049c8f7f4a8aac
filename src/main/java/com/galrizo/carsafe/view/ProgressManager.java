/*
 * Keeps one static wait dialog that every caller shares. showProgress builds and shows a new
 * dialog. changeProgressShowMessage and isProgressShowing only act while that dialog is on screen.
 * closeProgress dismisses it and drops the reference. Pressing back tells the connections in the
 * SysModel pool to stop before the dialog closes.
 */
package com.galrizo.carsafe.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.galrizo.carsafe.R;
import com.galrizo.carsafe.constant.SysConst;
import com.galrizo.carsafe.sysmodel.SysModel;
import com.galrizo.carsafe.view.dialog.WaitDialog;

public class ProgressManager {
	public ProgressManager(){};
	private static WaitDialog mProgress;
	
	public static void showProgress(Context context,String strMessage){
		// Each call overwrites the static reference, so later calls only reach the newest dialog.
		mProgress = new WaitDialog(context,R.style.waitingDialogStyle);
		mProgress.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch(keyCode){
				case KeyEvent.KEYCODE_BACK:
					// stop all running connections except those of type 13
					try{
						for(int i=0;i<SysModel.getConnectionPool().size();i++){
							if(SysModel.getConnectionPool().get(i).getConnectType()!=SysConst.CAR_HISTROTY_STEP_ACTION){
								SysModel.getConnectionPool().get(i).isRunning = false;
							}
						}
					}catch(Exception e){}
					// Dismissing here leaves mProgress set. Because isShowing is then false,
					// closeProgress returns false and keeps the reference.
					dialog.dismiss();
					// Returning true consumes back, so nothing else handles that key. Other keys
					// return false and get normal handling.
					return true;
				}
				return false;
			}
		});
		mProgress.setMessage(strMessage);
		mProgress.show();
	}
	
	public static void changeProgressShowMessage(String str){
		if(mProgress != null) {
			if(mProgress.isShowing()) {
				mProgress.changeMessage(str);
			}
		}
	}
	
	public static boolean isProgressShowing(){
		if(mProgress != null){
			if(mProgress.isShowing()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true only when a showing dialog was dismissed. After that, the other methods do
	 * nothing until showProgress runs again.
	 */
	public static boolean closeProgress(){
		boolean bResult = false;
		if(mProgress != null){
			if(mProgress.isShowing()){
				mProgress.dismiss();			bResult = true;
				mProgress = null;
				
			}
		}
		return bResult;
	}

}
