/*
 * Holds app-wide state and helpers, publishing itself in the static sysApp for code that has no
 * Context. The login response and the last successful connection time are kept in the private
 * "PREFERENCE" preferences. getChargeProfileFromNet reads the stored credentials, posts them to
 * the login URL, and on a zero result saves the response and the current time.
 * needToReloginByTimeStamp later compares that time against sessionTimeOutInMilisecond. The push
 * service is started by intent and stopped by broadcast.
 */
package com.galrizo.carsafe.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.WindowManager;

import com.galrizo.carsafe.R;
import com.galrizo.carsafe.bean.UserProfile;
import com.galrizo.carsafe.network.Connect;
import com.galrizo.carsafe.service.PushMessageService;
import com.galrizo.carsafe.sysmodel.SysModel;
import com.galrizo.carsafe.tool.CipherTool;
import com.galrizo.carsafe.tool.NetRequestTools;
import com.galrizo.carsafe.view.BMKMapViewController;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Application of SEG system, loaded at the begining of system</p>
 *
 */
public class CheannetApllication extends  Application {
	private static final float TARGET_HEAP_UTILIZATION = 0.8f;
	public static  CheannetApllication sysApp;
	public int maxTime = 100;
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	public String mStrKey = "YOUR_MAP_API_KEY";
	public  boolean m_bKeyRight = true;
	public List<Activity> activityList = new ArrayList<Activity>();
	public List<Service> serviceList = new ArrayList<Service>();

    /**
     * 获取当前WIndows 参数
     */
    public WindowManager.LayoutParams getMywmParams() {
    	// Returns the same instance on every call, so a change made by one caller is seen by all.
    	return wmParams;
    }

	@Override
	public void onCreate() {
		// Assigned before map initialization so that code run during initialize can already reach
		// sysApp; quite() needs onCreate to have run.
		sysApp = this;
		BMKMapViewController.initialize(this);
		super.onCreate();
	}

	public void startGpsTask(){
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	public static void quite() {
		sysApp.onTerminate();
	}	
	
	public void saveLogionInfo(String info){
		SharedPreferences shareValue = this.getSharedPreferences("PREFERENCE", MODE_PRIVATE);
		SharedPreferences.Editor edit = shareValue.edit();
		edit.putString("USERPROFILR", info);
		edit.commit();
	}
	
	public UserProfile getLoginInfo(){
		SharedPreferences shareValue = this.getSharedPreferences("PREFERENCE", MODE_PRIVATE);
		// This is the raw login response written by saveLogionInfo; when it is absent, the shared
		// profile is returned untouched.
		String temp = shareValue.getString("USERPROFILR", null);
		if(temp!=null){
			// Reparses the stored response into the shared profile, and the return code is not
			// checked here.
			NetRequestTools.getUserProfileLogin(temp);
			temp = shareValue.getString("LOGIN_NAME", null);
			SysModel.sysUserProfile.setLoginName(temp);
			
			temp = shareValue.getString("PASSWORD", null);
			try {
				// A null entry stays null; a decode exception skips the setter, so the previous
				// password remains.
				SysModel.sysUserProfile.setLoginPwd(temp == null ? null : CipherTool.getOriginStringForPerference(temp));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		}
		// Returns the static SysModel profile itself, so callers that change it change global
		// state.
		return SysModel.sysUserProfile;
	}
	
	public void stopPushMessageService() {
		Intent finishIntent = new Intent();
		finishIntent.setAction("com.galrizo.pushservice.finish");
		sendBroadcast(finishIntent);
	}
	
	public void startPushMessageService(){
		Intent pushService =new Intent();
		pushService.setClass(this,  PushMessageService.class);
		startService(pushService);
	}
	
	public boolean isServiceStarted(String PackageName) {
		boolean isStarted = false;
		// Upper bound on how many running services are scanned.
		int intGetTastCounter = 2000;
		try {
			ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> mRunningService = mActivityManager.getRunningServices(intGetTastCounter);

			Iterator<ActivityManager.RunningServiceInfo> iterator = mRunningService.iterator();
			while (iterator.hasNext()) {
				ActivityManager.RunningServiceInfo amService = iterator.next();
				// Matches on package name only, so any running service from that package counts; a
				// SecurityException leaves the result false.
				if (amService.service.getPackageName().compareTo(PackageName) == 0) {
					isStarted = true;
					break;
				} else {
					isStarted = false;
				}
			}
		} catch (SecurityException ex) {
			ex.printStackTrace();
		}
		return isStarted;
	}
	
	public boolean needToPush(){
		SharedPreferences sp = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
		// Defaults to true when the key was never written.
		return sp.getBoolean("IS_PUSH_MESSAGE", true);
	}
	
	public boolean getChargeProfileFromNet(){
		boolean result=false;
		UserProfile profile = getLoginInfo();
		String url = getString(R.string.cheanLoginURL);
		JSONObject request=new JSONObject();
		// Returns false before any network call when the name or password is missing.
		if(profile==null || profile.getLoginName()==null||profile.getLoginPwd()==null){
			return result;
		}
		try {
			request.put("login_name", profile.getLoginName());
		    request.put("login_password", profile.getLoginPwd());			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Blocks the calling thread until Connect returns, and no session value is passed as the
		// third argument.
		String content = Connect.getFromCipherConnectionSession(url, request.toString(), null);
		// A zero from getUserProfileLogin means success; only then are the response, the
		// credentials and the time saved.
		if (NetRequestTools.getUserProfileLogin(content) == 0)
		{				
			sysApp.saveLogionInfo(content);
			SysModel.sysUserProfile.setLoginName(profile.getLoginName());
			SysModel.sysUserProfile.setLoginPwd(profile.getLoginPwd());
			
			saveLastConnectionSuccesTime(System.currentTimeMillis());
			result=true;
		}
		return result;
	}
	public boolean needToReloginByTimeStamp(long currentMilisenconds, long sessionTimeOut){
		SharedPreferences shareValue = this.getSharedPreferences("PREFERENCE", MODE_PRIVATE);		
		long lastConnection = shareValue.getLong("CONNECTION_SUCESS", System.currentTimeMillis());
		// True while the elapsed time is below the timeout: a last success at 1,000,000, now
		// 2,000,000 and a timeout of 1,800,000 give 1,000,000 < 1,800,000, so true. A missing key
		// defaults to the current clock, so the result is true.
		return sessionTimeOut>(currentMilisenconds-lastConnection);
	}
	
	public void saveLastConnectionSuccesTime(long currentMilisenconds){
		SharedPreferences shareValue = this.getSharedPreferences("PREFERENCE", MODE_PRIVATE);
		SharedPreferences.Editor editor = shareValue.edit();
		editor.putLong("CONNECTION_SUCESS", currentMilisenconds);
		editor.commit();
	}
	public long sessionTimeOutInMilisecond(){
		int minutes=30;
		try {
			// Any parse failure keeps the 30-minute default.
			minutes = Integer.parseInt(getString(R.string.sessiontimeoutinminute));
		} catch (Exception e) {
		}
		// The product is computed as an int before widening, so 30 gives 1,800,000 ms and values
		// above 35791 minutes overflow.
		return minutes*60*1000;
	}

}
