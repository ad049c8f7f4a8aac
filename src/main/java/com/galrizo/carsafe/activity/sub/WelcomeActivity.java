/*
 * Splash screen that records display and map settings, waits a configured number of seconds, then
 * routes the user onward. onStart launches TimerThd, which posts a message to mHandler each
 * second; the handler counts SysModel.welcomeWaitTime down and calls dealWithNormalFlow when it
 * reaches zero. dealWithNormalFlow picks one of four paths: the terms dialog on first launch, a
 * network-settings prompt when offline, login() when credentials were saved, or the login screen
 * otherwise. login() sends the request through a NetworkConnectThread given this activity, and
 * commonConectResult passes the response to the mock or the real parser. Each parser fills the
 * static SysModel state and opens MainActivity or LoginActivity.
 */
package com.galrizo.carsafe.activity.sub;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;

import com.galrizo.carsafe.R;
import com.galrizo.carsafe.activity.SubBaseActivity;
import com.galrizo.carsafe.app.CheannetApllication;
import com.galrizo.carsafe.app.NetworkConnectThread;
import com.galrizo.carsafe.app.SysManager;
import com.galrizo.carsafe.bean.Car;
import com.galrizo.carsafe.bean.CarGroup;
import com.galrizo.carsafe.bean.User;
import com.galrizo.carsafe.carinterface.IConnection;
import com.galrizo.carsafe.service.ConnectionService;
import com.galrizo.carsafe.sysmodel.MapModel;
import com.galrizo.carsafe.sysmodel.SysModel;
import com.galrizo.carsafe.tool.CipherTool;
import com.galrizo.carsafe.tool.NetRequestTools;
import com.galrizo.carsafe.tool.PhoneInfoTool;
import com.galrizo.carsafe.tool.PromptUtil;
import com.galrizo.carsafe.view.ProgressManager;
import com.galrizo.carsafe.view.ToastManager;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Welcome界面
 */

public class WelcomeActivity extends SubBaseActivity implements IConnection{
	/**
	 * Loop condition for TimerThd; only onStop clears it, and nothing sets it back to true.
	 */
	private boolean runingTag = true;
	private TimerThd timeThd;
	private String userName,pwd;
	/**
	 * Built on the main thread, so ticks are handled on the UI thread. The flow runs once, on the
	 * tick that takes the counter to zero. With a wait of 3, the first tick comes at once (3→2),
	 * then 2→1 after one second and 1→0 after two, when dealWithNormalFlow is called. Later ticks
	 * find zero and do nothing.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (SysModel.welcomeWaitTime > 0) {
				SysModel.welcomeWaitTime = SysModel.welcomeWaitTime - 1;
				if (SysModel.welcomeWaitTime == 0) {
					dealWithNormalFlow();
				}
			}
		}
	};
	private boolean loginFlag = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		SysModel.dm = dm;
		SysModel.width = dm.widthPixels;
		SysModel.height = dm.heightPixels;
	    SysModel.share = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
	    // Falls back to "1,0,0,1" when no map configuration was saved.
	    String temp = SysModel.share.getString("mapConfig", "1,0,0,1");
	    if(temp!=null)
	    	MapModel.mapConfig = temp.split(",");
	    // A stored value with fewer than four parts, such as "1,0", is replaced by the default
	    // four entries.
	    if(MapModel.mapConfig==null||MapModel.mapConfig.length<4)
	    	MapModel.mapConfig = "1,0,0,1".split(",");
	   
		ConnectionService.startStateService(this);
		CheannetApllication.sysApp.stopPushMessageService();
		CheannetApllication.sysApp.startGpsTask();
		
		// Mock mode is on only when the resource string is exactly "1"; it chooses the login URL,
		// the JSON field names and the result parser.
		if(getString(R.string.usemockdata).equals("1")){
			SysModel.isMockMode = true;
		}else{
			SysModel.isMockMode = false;
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Reset on every start; Integer.valueOf throws if the resource is not an integer.
		SysModel.welcomeWaitTime = Integer.valueOf(getString(R.string.welcomeWaitTime));//界面自线程读秒变量
		timeThd = new TimerThd();
		timeThd.start();//启动界面读秒线程
	}
	@Override
	protected void onStop() {
		// TimerThd notices this only after its current one-second sleep ends.
		runingTag = false;//停止线程运行
		ProgressManager.closeProgress();
		super.onStop();
	}
	@Override
	protected void onPause() {
		// Leaving the screen in any way, including opening the login or main screen, finishes it,
		// so it is never resumed.
		finish();
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back quits the app and shows the home screen instead of just closing this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SysManager.quitSys(this);
			ProgressManager.closeProgress();
			Intent nIntent = new Intent(Intent.ACTION_MAIN);
			nIntent.addCategory(Intent.CATEGORY_HOME);
			startActivity(nIntent);
			finish();
			return true;
		}
		else 
			return super.onKeyDown(keyCode, event);
	}
	/**
	 * 程序流程跳转
	 */
	private void dealWithNormalFlow(){
		SharedPreferences shareValue = this.getSharedPreferences("PREFERENCE", MODE_PRIVATE);
		// A missing key counts as a first launch.
		boolean iFirstLogin = shareValue.getBoolean("FIRST_LOGIN", true);
		if(iFirstLogin){//第一次登陆
			/*弹出软件服务条款*/
			softwareDeclare();
		}else{//非首次登陆
			//获取保存的用户信息
			boolean iSave = shareValue.getBoolean("AUTO_LOGIN", false);
			if(!PhoneInfoTool.checkConnect(this)){
				//系统未能成功连入网络，提示用户进入网络设置
				settingConnect();
			}else{
				if(iSave){
					// Spaces are stripped from both saved values before use.
					String userName = shareValue.getString("LOGIN_NAME", "").replace(" ", "");
					String pwd =shareValue.getString("PASSWORD", "").replace(" ", "");
					try {
						// If decoding throws, pwd keeps the stored encoded text and login goes
						// ahead with it.
						pwd = CipherTool.getOriginStringForPerference(pwd);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					this.userName=userName;
					this.pwd=pwd;
					login();
				}else{
					Intent intent = new Intent();
					intent.setClass(this,LoginActivity.class);
					startActivity(intent);
				}
			}
		}
	}
	/**
	 * 连接网络
	 */
	private void settingConnect(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("无可用网络连接");
		builder.setMessage("是否进行配置？");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the wireless settings and then quits the app, so the user must relaunch
				// after configuring.
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				dialog.dismiss();
				SysManager.quitSys(WelcomeActivity.this);
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
				Intent temIntent = new Intent(WelcomeActivity.this,LoginActivity.class);
				startActivity(temIntent);
				finish();
			}
		});
		builder.create().show();
	}
	/**
	 * 软件声明
	 */
	private void softwareDeclare(){
		String info = getString(R.string.declare);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Consuming every key, BACK included, means the dialog closes only through its two
		// buttons.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				return true;
			}
		});
		builder.setTitle("软件服务条款");
		builder.setMessage(info);
		builder.setIcon(R.drawable.help_set_car);
		builder.setPositiveButton("我接受", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
					recallByDeclare(1);
			}
		});
		builder.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				recallByDeclare(2);
			}
		});
		builder.create().show();
	}
	/**
	 * 对话的返回值
	 */
	public void recallByDeclare(int type){
		// 1 means the terms were accepted and opens the first-run guide; any other value quits the
		// app.
		if(type == 1){
				Intent intent = new Intent(this, FirstGuideActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				this.startActivityForResult(intent, 1);
				System.gc();
		}else{
			SysManager.quitSys(this);
		}
	}
	
	/**
	 * 登陆
	 * */
	public void login() {
		// Debug mode skips the network and credentials and opens the main screen directly.
		if(SysModel.debug)
		{
			Intent temIntent = new Intent(WelcomeActivity.this,MainActivity.class);
			startActivity(temIntent);
			finish();
			
		}else{
			userName = userName.replace(" ", "");
			pwd = pwd.replace(" ", "");
			if(!PhoneInfoTool.checkConnect(this)){
				settingConnect();
				return;
			}
			String url = getString(R.string.cheanLoginURL);
			JSONObject obj = new JSONObject();
			// The two back ends expect different field names: loginName/password for mock,
			// login_name/login_password otherwise.
			if(SysModel.isMockMode){
				url = getString(R.string.loginURL);
				try {
					obj.put("loginName",userName.replace(" ", ""));
					obj.put("password", pwd.replace(" ", ""));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				try {
					obj.put("login_name", userName.replace(" ", ""));
					obj.put("login_password", pwd.replace(" ", ""));
				} catch (JSONException e) {
					e.printStackTrace();
					ProgressManager.closeProgress();
				}
			}
			String content = obj.toString();
			NetworkConnectThread connectThd = new NetworkConnectThread();
			connectThd.onPreprocess(this, 1);
			// The request body is the JSON text built above; the third element is passed as null.
			connectThd.execute(new String[] { url, content,null});
		}
	}
	/**
	 * 登录结果的处理
	 * @param result
	 */
	private synchronized void loginConnResult(String result) {
		// Parses the mock-mode response. A non-zero "flag" shows its prompt and opens the login
		// screen. Zero builds the current user and the car groups. Any JSONException, such as a
		// missing "member" or "teams", also opens the login screen; groups added before the
		// failure stay in SysModel.
		if(result != null && !result.equals("")){
			try {
				JSONObject resultAllObj = new JSONObject(result);
				int flag = resultAllObj.getInt("flag");
				if (flag != 0) {
					ToastManager.showToastInLong(this,PromptUtil.promptFlag(flag));
					ProgressManager.closeProgress();
					Intent mainIntent = new Intent(WelcomeActivity.this,LoginActivity.class);
					WelcomeActivity.this.startActivity(mainIntent);
					WelcomeActivity.this.overridePendingTransition(R.anim.change_right_in, R.anim.change_left_out);
				} else {
					PromptUtil.promptFlag(flag);
					JSONObject resultMemebrObj = resultAllObj.getJSONObject("member");
					
					SysModel.CURRENT_USER = User.getUserInstance();
					SysModel.CURRENT_USER.setType(resultMemebrObj.getInt("type"));
					// The user ID comes from the first key present, in the order adminerid,
					// corpid, customerid, teamid; if none is present it is left unset.
					if (resultMemebrObj.has("adminerid")) {
						SysModel.CURRENT_USER.setUserID(resultMemebrObj.getString("adminerid"));
					} else if (resultMemebrObj.has("corpid")) {
						SysModel.CURRENT_USER.setUserID(resultMemebrObj.getString("corpid"));
					} else if (resultMemebrObj.has("customerid")) {
						SysModel.CURRENT_USER.setUserID(resultMemebrObj.getString("customerid"));
					} else if (resultMemebrObj.has("teamid")) {
						SysModel.CURRENT_USER.setUserID(resultMemebrObj.getString("teamid"));
					}
					SysModel.CURRENT_USER.setMemberName(resultMemebrObj.getString("memberName"));
					SysModel.CURRENT_USER.setLoginName(userName);
					SysModel.CURRENT_USER.setPassword(pwd);
					SysModel.CURRENT_USER.setSessionID(resultAllObj.getString("sessionId"));
					

					// A missing servicePhone falls back to a fixed number, and a missing or
					// non-numeric serviceIntervale falls back to the refreshInterval resource.
					try{
						SysModel.servicePhone = resultAllObj.getString("servicePhone");
					}catch(Exception ex){
						SysModel.servicePhone= "4000000000";//默认电话
					}
					
					try{
						SysModel.carRefreshIntervale = Integer.parseInt(resultAllObj.getString("serviceIntervale"));
					}catch(Exception ex){
						SysModel.carRefreshIntervale=Integer.parseInt(getString(R.string.refreshInterval));
					}
					
					
					JSONArray resultTeams = resultAllObj.getJSONArray("teams");
					// An empty team list still yields one placeholder group with ID "*" and zero
					// cars, so the group list is never empty.
					if (resultTeams.length()<1) {
						CarGroup carGroup = new CarGroup();
						carGroup.isNullGroup=true;
						carGroup.setGroupName("该分组无车辆");
						carGroup.setGroupID("*");
						carGroup.setCarNumber(0);
						SysModel.getCarGroup().add(carGroup);
					} else {
						for (int i = 0; i < resultTeams.length(); i++) {
							CarGroup carGroup = new CarGroup();
							// The replacements run in order, so "没有编队的车辆" first becomes "未编队的车辆"
							// and then "车队".
							carGroup.setGroupName(resultTeams.getJSONObject(i).getString("team").replace("没有","未").replace("未编队的车辆", "车队"));
							carGroup.setGroupID(resultTeams.getJSONObject(i).getString("teamid"));
							carGroup.setCarNumber(resultTeams.getJSONObject(i).getInt("vehicleCount"));
							SysModel.getCarGroup().add(carGroup);
						}
					}
					if (flag == 0) {
						Intent mainIntent = new Intent(WelcomeActivity.this,MainActivity.class);
						WelcomeActivity.this.startActivity(mainIntent);
						WelcomeActivity.this.overridePendingTransition(R.anim.change_right_in, R.anim.change_left_out);
					}
				}
			} catch (JSONException e) {
				Intent mainIntent = new Intent(WelcomeActivity.this,LoginActivity.class);
				WelcomeActivity.this.startActivity(mainIntent);
				WelcomeActivity.this.overridePendingTransition(R.anim.change_right_in, R.anim.change_left_out);
			}
		}else{
			Intent mainIntent = new Intent(WelcomeActivity.this,LoginActivity.class);
			WelcomeActivity.this.startActivity(mainIntent);
			WelcomeActivity.this.overridePendingTransition(R.anim.change_right_in, R.anim.change_left_out);
		}
	}
	
	/**
	 * Parses the real back end's response; NetRequestTools supplies the flag, and failures use the
	 * activeActionPrompt messages.
	 */
	private synchronized void cheanLoginConnResult(String result) {
		int flag = NetRequestTools.getUserProfileLogin(result);
		if (flag != 0) {
			ToastManager.showToastInLong(this,PromptUtil.activeActionPrompt(flag));
			Intent mainIntent = new Intent(WelcomeActivity.this,LoginActivity.class);
			WelcomeActivity.this.startActivity(mainIntent);
			WelcomeActivity.this.overridePendingTransition(R.anim.change_right_in, R.anim.change_left_out);
			finish();
		} else {
			//1.保存返回的登陆信息
			CheannetApllication.sysApp.saveLogionInfo(result);
			SysModel.sysUserProfile.setLoginName(userName.replace(" ", ""));
			SysModel.sysUserProfile.setLoginPwd(pwd.replace(" ", ""));
			if (flag == 0) {
				Intent mainIntent = new Intent(WelcomeActivity.this,MainActivity.class);
				WelcomeActivity.this.startActivity(mainIntent);
				WelcomeActivity.this.overridePendingTransition(R.anim.change_right_in, R.anim.change_left_out);
				finish();
			}
		}
	}
	/**
	 * 倒计时线程
	 */
	private class TimerThd extends Thread{
		@Override
		public void run() {
			while (runingTag) {
				mHandler.sendEmptyMessage(0);// 开始自减运算
				try {
					TimerThd.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void connResultArriv(String result, int connType) {
		
	}
	@Override
	public int commonConectResult(String result) {
		// Groups are cleared before every parse so that a repeated login does not append to the
		// previous list; the method returns 0 in all cases.
		SysModel.getCarGroup().clear();
		if(SysModel.isMockMode){//根据接口切换判断调用解析方法
			loginConnResult(result);
		}else{
			cheanLoginConnResult(result);
		}
		return 0;
	}
	/**
	 * Login is the only request this activity sends; this and the remaining callbacks ignore their
	 * arguments and return 0.
	 */
	@Override
	public int thirdpartyConectResult(String s) {
		return 0;
	}
	@Override
	public int containFileUploadConectResult(String s) {
		return 0;
	}
	@Override
	public int getCarByGroupResultArrive(String s, int position) {
		return 0;
	}
	@Override
	public int getCarHistroyResultArrive(String s, int position) {
		return 0;
	}
	@Override
	public int sendCarCommadeResultArrive(String s) {
		return 0;
	}
	@Override
	public int getCarHistroyStepResultArrive(String s, Car car) {
		return 0;
	}
	
}
