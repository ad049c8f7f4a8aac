/*
 * Runs the login screen, which signs a user in with typed credentials or with a fixed trial
 * account. onCreate builds the view and refills the name and password saved in the "PREFERENCE"
 * store. A button handler sets SysModel.iExperience_realmock and calls login(), which posts a JSON
 * body through a NetworkConnectThread. The reply comes back through commonConectResult, which
 * picks one of three result handlers from that flag and the mock setting. On success the handler
 * fills SysModel, may save the credentials, and opens MainActivity. A full-screen popup offers
 * password recovery, and the back key is routed to it while it is open.
 */
package com.galrizo.carsafe.activity.sub;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrizo.carsafe.R;
import com.galrizo.carsafe.activity.BaseActivity;
import com.galrizo.carsafe.activity.QuitActivity;
import com.galrizo.carsafe.app.CheannetApllication;
import com.galrizo.carsafe.app.NetworkConnectThread;
import com.galrizo.carsafe.app.SysManager;
import com.galrizo.carsafe.bean.Car;
import com.galrizo.carsafe.bean.CarGroup;
import com.galrizo.carsafe.bean.User;
import com.galrizo.carsafe.carinterface.IConnection;
import com.galrizo.carsafe.sysmodel.SysModel;
import com.galrizo.carsafe.tool.CipherTool;
import com.galrizo.carsafe.tool.CommonTool;
import com.galrizo.carsafe.tool.NetRequestTools;
import com.galrizo.carsafe.tool.PromptUtil;
import com.galrizo.carsafe.view.ProgressManager;
import com.galrizo.carsafe.view.ToastManager;
import com.galrizo.carsafe.view.pathbutton.MyImageView;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements IConnection {

	private static final String CLASS_NAME = "loginActivity";

	private View contentView;
	
	private Button loginBtn;
	private Button smsCheckBtn;
	private EditText userNameInput;
	private EditText pwdInput;
	CheckBox autoLoginCheckBox;
	private TextView pwdForgot;
	private PopupWindow popWindow;

	private MyImageView splash;
	
	private boolean isPopwindowShowing = false;
	
	/**
	 * Debounces taps: each login button posts what=1 here with a 100 ms delay, and this clears
	 * imwaiting, so a second tap within about 100 ms is ignored.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					imwaiting=false;
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Set by the login button handlers and cleared by mHandler, login() and every result handler;
	 * while it is true, both login buttons do nothing.
	 */
	int times=0;
	boolean imwaiting=false;
	
	/**
	 * Read in onCreate from R.string.usemockdata; the value "1" picks loginURL, camelCase JSON
	 * keys and loginConnResult, and any other value picks cheanLoginURL, snake_case keys and
	 * cheanLoginConnResult.
	 */
	String mock; 
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		contentView = LayoutInflater.from(this).inflate(R.layout.main_layout, null);
		setContentView(contentView);

		
		
		// load the preference user info
		SharedPreferences shareValue = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
		// The REMIND_USER_INFO flag is written true by addPerference after every successful
		// typed-credential login on the cheanLogin path.
		boolean iSaveUserInfo = shareValue.getBoolean("REMIND_USER_INFO", false);

		loginBtn = (Button) findViewById(R.id.loginBtn);
		loginBtn.setWidth(SysModel.width/3);		
		
		userNameInput = (EditText) findViewById(R.id.userNameEditText);
		pwdInput = (EditText) findViewById(R.id.pwdEditText);
		splash = (MyImageView) findViewById(R.id.splash);
		splash.setOnClickIntent(new MyImageView.OnViewClick() {
			
			@Override
			public void onClick() {
			}
		});

		SpannableStringBuilder membershipSpannable1 = new SpannableStringBuilder(" 忘记密码？");
		UnderlineSpan membership_span = new UnderlineSpan();
		
		String text = "先体验下？";
		// Replaces the builder made above, so only the trial-account label is underlined and
		// shown.
		membershipSpannable1 = new SpannableStringBuilder(text);
		CharacterStyle tempspan = new UnderlineSpan();
		int lenght = text.length();
		membershipSpannable1.setSpan(tempspan, 0, lenght, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		Button tempBtn = (Button) findViewById(R.id.experienceBtn);
		tempBtn.setText(membershipSpannable1);

		smsCheckBtn = (Button)findViewById(R.id.smsCheck);
		pwdForgot = (TextView) findViewById(R.id.buttonForgotPassword);

		pwdForgot.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFindPwdWindow();
			}
		});

		if (iSaveUserInfo) {
			String userName = shareValue.getString("LOGIN_NAME", "");
			userNameInput.setText(userName);

		}
		autoLoginCheckBox = (CheckBox) findViewById(R.id.autoLoginCheckBox);

		// Always starts unchecked; the AUTO_LOGIN value saved earlier is not read back here.
		autoLoginCheckBox.setChecked(false);
		if (iSaveUserInfo) {
			String pwd = shareValue.getString("PASSWORD", "");

			try {
				// Reverses the transform that addPerference applies with
				// getCipherStringForPerference; if it throws, the password field stays empty and
				// only the error is logged.
				pwdInput.setText(CipherTool.getOriginStringForPerference(pwd));
			} catch (UnsupportedEncodingException e) {
				Log.e(CLASS_NAME, e.getMessage());
			}

		}
		
		mock=getString(R.string.usemockdata);
		
		
		initSmsBtn();//初始化短信查车按钮
	}

	public void initSmsBtn()
	{
		String smsfind = "短信查车";
		SpannableStringBuilder tempSpannable = new SpannableStringBuilder(smsfind);
		UnderlineSpan tempspan = new UnderlineSpan();
		int lenght = smsfind.length();
		tempSpannable.setSpan(tempspan, 0, lenght, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		smsCheckBtn.setText(tempSpannable);

		// The resource holds a comma-separated list and only the first entry matters, e.g. "1,0"
		// shows the button and "0,1" hides it; a value with no comma still yields one element, so
		// index 0 exists.
		String[] smsModes = getString(R.string.smscheckcarmode).split(",");

		if(smsModes[0].equals("1"))
		{
			smsCheckBtn.setVisibility(View.VISIBLE);
			smsCheckBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					// The activity is finished after the SMS screen starts, so going back from it
					// does not return here.
					intent.putExtra("asc",(byte)1);
					intent.setClass(LoginActivity.this, SmsCheckCarActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}else{
			smsCheckBtn.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onStart() {
		// init some sys data
		SysModel.timeOut = 15000;
		Intent tempIntent = this.getIntent();
		String name = tempIntent.getStringExtra("name");
		String pwd = tempIntent.getStringExtra("pwd");
		if (name != null && pwd != null) {
			userNameInput.setText(name);
			pwdInput.setText(pwd);
		}

		super.onStart();
		int iquit = this.getIntent().getIntExtra("iquit", 0);
		
		// A caller can pass iquit = 111 to make this screen call SysManager.quitSys as soon as it
		// starts.
		if(iquit == 111){
			SysManager.quitSys(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
    protected void onDestroy() {
		super.onDestroy();
		
		//关闭进度条
		ProgressManager.closeProgress();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the recovery popup is open, any key only closes it and is consumed; the back key
		// opens the exit dialog only when no popup is showing.
		if(isPopwindowShowing)
		{
			if(null != popWindow){
				popWindow.dismiss();
				isPopwindowShowing = false;
			}
		}else if(keyCode == KeyEvent.KEYCODE_BACK){

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("系统退出");
			builder.setMessage("亲，您是否要退出系统？");
			builder.setPositiveButton("是",
					new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this,
							QuitActivity.class);
					startActivity(intent);
					finish();
					}
			});
			builder.setNegativeButton("否",
					new AlertDialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}else{
			return super.onKeyDown(keyCode, event);
		}
		// Both handled branches report the key as consumed, so the default back behaviour never
		// runs here.
		return true;
	}

	public void loginBtnClickHandler(View view) {
		
		if(!imwaiting){
			// False routes the coming reply to the typed-credential handlers in commonConectResult
			// instead of the trial-account one.
			SysModel.iExperience_realmock=false;
			Message msg=new Message();
			msg.what=1;
			mHandler.sendMessageDelayed(msg, 100);
			imwaiting=true;
			// In debug mode no request is sent and MainActivity opens directly, without SysModel
			// being filled from a server reply.
			if (SysModel.debug) {
				Intent temIntent = new Intent(this, MainActivity.class);
				startActivity(temIntent);
			} else {
				String userName = userNameInput.getText().toString();
				String pwd = pwdInput.getText().toString();
				// getText().toString() never gives null here, so in practice only empty fields
				// trigger the toast; a field holding only spaces passes and is stripped to empty
				// in login().
				if (null == userName || "".equals(userName) || null == pwd || "".equals(pwd)) {
					ToastManager.showToastInShort(this, "请输入用户名和密码");
				} else {
					loginBtn.setEnabled(false);
					
					if (!loginFlag)
						login(userName, pwd);
				}
			}
		}
		

	}

	// 激活按钮
	public void activationClickHandler(View view) {

		Intent i = new Intent();
		i.setClass(this, ValideEquipementActivity.class);
		startActivity(i);
	}
	
	/**
	 * 体验账号登陆按钮响应函数
	 * 
	 * @param view：点击的按钮
	 */
	public void experienceBtnClickHandler(View view) {

		if(!imwaiting){
			// True sends the reply to loginConnResultExperience, which stores the trial
			// credentials from resources instead of the typed ones.
			SysModel.iExperience_realmock=true;
			Message msg=new Message();
			msg.what=1;
			mHandler.sendMessageDelayed(msg, 100);
			imwaiting=true;
			if (SysModel.debug) {
				Intent temIntent = new Intent(this, MainActivity.class);
				startActivity(temIntent);
			} else {
				
				String userName = getString(R.string.experienceUserName);
				String pwd =getString(R.string.experenceUserPWD);
				
				if (null == userName || "".equals(userName) || null == pwd || "".equals(pwd)) {
					ToastManager.showToastInShort(this, "请输入用户名和密码");
				} else {
					loginBtn.setEnabled(false);
					if (!loginFlag)
						login(userName, pwd);
				}
			}
		}
	}

	/**
	 * Checked before login() is called and again before the request is sent; loginConnResult sets
	 * it back to false when a reply arrives.
	 */
	private boolean loginFlag = false;

	/**
	 * 用户登陆
	 * 
	 * @param userName String user name
	 * @param pwd String password
	 */
	public void login(String userName, String pwd) {
		// The progress dialog stays open until a result handler closes it on failure or until
		// onDestroy.
		ProgressManager.showProgress(this, "信息验证中...");
		loginBtn.setEnabled(true);
		

		
		// strip spaces from the credentials
		userName = userName.replace(" ", "");
		pwd = pwd.replace(" ", "");

		String url=getString(R.string.cheanLoginURL);
		JSONObject obj = new JSONObject();

		// The two server variants take different field names, loginName/password or
		// login_name/login_password, so the body must match the URL chosen here.
		if (mock.equals("1")) {
			url = getString(R.string.loginURL);

			try {
				obj.put("loginName", userName.replace(" ", ""));
				obj.put("password", pwd.replace(" ", ""));
			} catch (JSONException e) {
				e.printStackTrace();
				ProgressManager.closeProgress();
			}

		} else {
			try {
				obj.put("login_name", userName.replace(" ", ""));
				obj.put("login_password", pwd.replace(" ", ""));
			} catch (JSONException e) {
				e.printStackTrace();
				ProgressManager.closeProgress();
			}
		}

		if (loginFlag)
			return;
		String temjsonSting =obj.toString();
		int type = 1;
		NetworkConnectThread connectThd = new NetworkConnectThread();
		// Type 1 and this activity are handed to the thread; only commonConectResult, among this
		// class's IConnection methods, acts on a reply.
		connectThd.onPreprocess(this, type);
		connectThd.execute(url, temjsonSting,null);
		// Cleared once the request is handed to the thread, so the buttons unlock before the reply
		// arrives.
		imwaiting=false;
	}//end login()

	private synchronized void cheanLoginConnResult(String result) {
		imwaiting=false;
		// NetRequestTools.getUserProfileLogin returns 0 for success; any other code is turned into
		// a message by PromptUtil.activeActionPrompt.
		int flag = NetRequestTools.getUserProfileLogin(result);
		if(flag != 0){
			ToastManager.showToastInLong(this, PromptUtil.activeActionPrompt(flag));
			
			ProgressManager.closeProgress();
		}else{
			CheannetApllication.sysApp.saveLogionInfo(result);
			boolean isAuto = false;
			if (autoLoginCheckBox.isChecked()){
				isAuto= true;
			}
			// Saved values are read from the input fields again, with spaces stripped, so they
			// match what login() sent unless the fields were edited while the request was running.
			SysModel.sysUserProfile.setLoginName(userNameInput.getText().toString().replace(" ", ""));
			SysModel.sysUserProfile.setLoginPwd(pwdInput.getText().toString().replace(" ", ""));
			// Remember-me is always saved as true, so the next onCreate refills both fields; the
			// auto-login checkbox only sets the AUTO_LOGIN value.
			addPerference(SysModel.sysUserProfile.getLoginName(), SysModel.sysUserProfile.getLoginPwd(), CommonTool.convertDate2String(new Date()), 
					true, isAuto);
			if (flag == 0) {
				Intent mainIntent = new Intent(this, MainActivity.class);
				startActivity(mainIntent);
				this.overridePendingTransition(R.anim.change_right_in, R.anim.change_left_out);
				finish();
			}
		}

	}
	/**
	 * login connect result dispather
	 * 
	 * @param result String
	 */
	private synchronized void loginConnResult(String result) {
		loginFlag = false;imwaiting=false;
		// The group list is cleared before parsing, so a failed reply leaves it empty rather than
		// holding groups from an earlier login.
		SysModel.getCarGroup().clear();
		String message;
		
		if (null != result && !result.equals("")) {
			try {
				JSONObject resultAllObj = new JSONObject(result);
				int flag = resultAllObj.getInt("flag");
				if (flag != 0) {
					ToastManager.showToastInLong(this, PromptUtil.promptFlag(flag));
					ProgressManager.closeProgress();
					return;
				} else {
					// login success
					message = PromptUtil.promptFlag(flag);
					JSONObject resultMemebrObj = resultAllObj.getJSONObject("member");
					// get the current user
					SysModel.CURRENT_USER = User.getUserInstance();
					SysModel.CURRENT_USER.setType(resultMemebrObj.getInt("type"));

					// The id comes from the first key present in the order adminerid, corpid,
					// customerid, teamid; if none is present, the user id is left unchanged.
					if (resultMemebrObj.has("adminerid"))
						SysModel.CURRENT_USER.setUserID(resultMemebrObj.getString("adminerid"));
					else if (resultMemebrObj.has("corpid")) {
						SysModel.CURRENT_USER.setUserID(resultMemebrObj.getString("corpid"));
					} else if (resultMemebrObj.has("customerid")) {
						SysModel.CURRENT_USER.setUserID(resultMemebrObj.getString("customerid"));
					} else if (resultMemebrObj.has("teamid")) {
						SysModel.CURRENT_USER.setUserID(resultMemebrObj.getString("teamid"));
					}

					SysModel.CURRENT_USER.setMemberName(resultMemebrObj.getString("memberName"));

					SysModel.CURRENT_USER.setLoginName(userNameInput.getText().toString());
					SysModel.CURRENT_USER.setPassword(pwdInput.getText().toString());

					SysModel.CURRENT_USER.setSessionID(resultAllObj.getString("sessionId"));

					// servicePhone is optional; if it is missing, the previous SysModel value is
					// kept.
					try {
						SysModel.servicePhone = resultAllObj.getString("servicePhone");
					} catch (Exception e) {
						e.printStackTrace();
					}	

					try{
						// A missing or non-numeric serviceIntervale falls back to
						// R.string.refreshInterval, e.g. "abc" makes parseInt throw and the
						// resource value is used.
						SysModel.carRefreshIntervale = Integer.parseInt(resultAllObj.getString("serviceIntervale"));
					}catch (Exception e){
						SysModel.carRefreshIntervale = Integer.parseInt(getString(R.string.refreshInterval));
					}
					JSONArray resultTeams = resultAllObj.getJSONArray("teams");
					// An empty teams array still adds one group, flagged isNullGroup with id "*"
					// and zero cars, so the group list is never empty after a successful login.
					if (resultTeams.length() < 1) {

						CarGroup carGroup = new CarGroup();
						carGroup.isNullGroup = true;
						carGroup.setGroupName("该分组无车辆");
						carGroup.setGroupID("*");
						carGroup.setCarNumber(0);
						SysModel.getCarGroup().add(carGroup);

					} else {
						for (int i = 0; i < resultTeams.length(); i++) {
							CarGroup carGroup = new CarGroup();
							// The replacements run in order, so "没有编队的车辆" first becomes "未编队的车辆"
							// and then "我的车队"; a name already holding "未编队的车辆" becomes "我的车队" too.
							carGroup.setGroupName(resultTeams.getJSONObject(i).getString("team").replace("没有", "未").replace("未编队的车辆", "我的车队"));
							carGroup.setGroupID(resultTeams.getJSONObject(i).getString("teamid"));
							carGroup.setCarNumber(resultTeams.getJSONObject(i).getInt("vehicleCount"));
							SysModel.getCarGroup().add(carGroup);
						}
					}

					if (flag == 0) {
						Intent mainIntent = new Intent(this, MainActivity.class);
						startActivity(mainIntent);
						this.overridePendingTransition(R.anim.change_right_in, R.anim.change_left_out);
						// On this path the flag is set to true after MainActivity starts, and the
						// activity is not finished.
						SysModel.iExperience_realmock=true;
					}
					return;
				}
			} catch (JSONException e) {
				message = "连接错误，请更新";
				e.printStackTrace();
				ProgressManager.closeProgress();
			}//end catch
		} else {
			message = "连接错误！";
			ProgressManager.closeProgress();
		}//end else
		
		// Reached only after a JSON error or an empty reply; a non-zero flag returns earlier
		// without resetting this value.
		SysModel.iExperience_realmock=false;
		
		ToastManager.showToastInLong(this, message);
	}

	
	private void loginConnResultExperience(String result) {
		
		imwaiting=false;
		// Same success test as cheanLoginConnResult, but no preferences are written, so trial
		// credentials never replace the saved user.
		int flag = NetRequestTools.getUserProfileLogin(result);
		if(flag != 0){
			ToastManager.showToastInLong(this, PromptUtil.activeActionPrompt(flag));
			ProgressManager.closeProgress();
		}else{
			CheannetApllication.sysApp.saveLogionInfo(result);
			if (autoLoginCheckBox.isChecked()){
				
			}
			SysModel.sysUserProfile.setLoginName(getString(R.string.experienceUserName));
			SysModel.sysUserProfile.setLoginPwd(getString(R.string.experenceUserPWD));
			
			
			if (flag == 0) {
				
				Intent mainIntent = new Intent(this, MainActivity.class);
				startActivity(mainIntent);
				this.overridePendingTransition(R.anim.change_right_in, R.anim.change_left_out);
				finish();
			}
		}
	}
	
	/**
	 * add the perference information
	 * 
	 * @param userName String
	 * @param pwd String
	 * @param dateFormat String
	 * @param isReamind boolean
	 * @param isAutoLogin boolean
	 */
	private void addPerference(String userName, String pwd, String dateFormat, boolean isReamind, boolean isAutoLogin) {
		SharedPreferences shareValue = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shareValue.edit();
		edit.putBoolean("REMIND_USER_INFO", isReamind);
		edit.putString("LOGIN_NAME", userName);
		edit.putString("REMIND_USER_LOGIN_DATE", dateFormat);
		edit.putBoolean("AUTO_LOGIN", isAutoLogin);
		try {
			// If the transform throws, PASSWORD is left as it was while the other keys are still
			// committed.
			edit.putString("PASSWORD", CipherTool.getCipherStringForPerference(pwd));
		} catch (Exception e) {
			Log.e(CLASS_NAME, e.getMessage());
		}
		// commit writes synchronously, so the values are on disk before MainActivity starts.
		edit.commit();

	}

	/**
	 * remove the perference information
	 * 
	 * @param userName String
	 * @param pwd String
	 * @param dateFormat String
	 * @param isAutoLogin boolean
	 */
	private void removePerference(String userName, String pwd, String dateFormat, boolean isAutoLogin) {
		SharedPreferences shareValue = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shareValue.edit();
		// Setting REMIND_USER_INFO to false stops onCreate from refilling the name and password
		// fields.
		edit.putBoolean("REMIND_USER_INFO", false);
		edit.putString("REMIND_NAME", userName);
		edit.putString("REMIND_USER_LOGIN_DATE", dateFormat);
		edit.putBoolean("AUTO_LOGIN", isAutoLogin);
		try {
			edit.putString("PASSWORD", CipherTool.getCipherStringForPerference(pwd));
		} catch (UnsupportedEncodingException e) {
			Log.e(CLASS_NAME, e.getMessage());
		}
		edit.commit();
	}

	/**
	 * setting the connection
	 */
	private void settingConnect() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("无可用网络连接");
		builder.setMessage("是否进行配置？");
		builder.setPositiveButton("是", new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// After opening the wireless settings screen, the app is shut down through
				// SysManager.quitSys instead of waiting for the user to come back.
				LoginActivity.this.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				dialog.dismiss();
				SysManager.quitSys(LoginActivity.this);
			}
		});
		builder.setNegativeButton("否", new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public int commonConectResult(String result) {
		// The group list is cleared before every dispatch; loginConnResult clears it again and
		// then refills it.
		SysModel.getCarGroup().clear();
		// The trial-account flag takes priority; the mock setting only splits the typed-credential
		// replies between the two server formats.
		if(SysModel.iExperience_realmock)
		{
			//登陆体验账号
			loginConnResultExperience(result);
		}else{
			//非体验账号
			
			if (mock.equals("1")) {
				loginConnResult(result);
			} else {

				cheanLoginConnResult(result);
			}

		}

		// Always returns 0, whatever the outcome of the handler.
		return 0;
	}

	@Override
	public int thirdpartyConectResult(String result) {
		
		return 0;
	}

	@Override
	public int containFileUploadConectResult(String result) {
		
		return 0;
	}

	@Override
	public int getCarByGroupResultArrive(String result, int position) {
		
		return 0;
	}

	@Override
	public int getCarHistroyResultArrive(String result, int position) {
		
		return 0;
	}

	@Override
	public int sendCarCommadeResultArrive(String result) {
		
		return 0;
	}

	@Override
	public int getCarHistroyStepResultArrive(String s, Car car) {

		return 0;
	}

	@Override
	public void connResultArriv(String result, int connType) {
		
	}

	/**
	 * 弹出找回密码的popWindow
	 */
	protected void showFindPwdWindow() {

		View popView = LayoutInflater.from(this).inflate(R.layout.loging_pwd_forget_pop_layout, null);
		// 创建一个PopupWindow
		// 参数1：contentView 指定PopupWindow的内容
		// 参数2：width 指定PopupWindow的width
		// 参数3：height 指定PopupWindow的height
		popWindow = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		PopWindowClickListener clickListener = new PopWindowClickListener(popWindow);

		// 为按钮绑定事件监听
		popView.findViewById(R.id.pwd_find_by_msg).setOnClickListener(clickListener);
		popView.findViewById(R.id.pwd_find_by_email).setOnClickListener(clickListener);
		popView.findViewById(R.id.pwd_cancel).setOnClickListener(clickListener);
		
		// Keeps isPopwindowShowing in step with every way the popup closes, including the buttons
		// in PopWindowClickListener.
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isPopwindowShowing = false;
			}
		});
		
		popWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
		popWindow.setAnimationStyle(R.style.Animations_PopUpMenu_Reflect);
		isPopwindowShowing = true;
		// A background drawable is set so the window can take outside touches and the back key,
		// which onKeyDown also handles.
		popWindow.setBackgroundDrawable(new ColorDrawable());
		// 刷新状态
		popWindow.update();

	}

	/**
	 * 为popWindow添加点击事件监听器
	 * 
	 */
	class PopWindowClickListener implements View.OnClickListener {

		/**
		 * Holds the popup it was built for, so each button can close it after acting.
		 */
		PopupWindow popWindow;

		public PopWindowClickListener(PopupWindow popWindow) {
			this.popWindow = popWindow;
		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.pwd_find_by_msg: {
				
				Intent intent=new Intent(LoginActivity.this, PwdFindActivity.class);
				// Both recovery options open PwdFindActivity and differ only in the
				// CONTENT_EXTRA_KEY value that selects message or email recovery.
				intent.putExtra(PwdFindActivity.CONTENT_EXTRA_KEY, PwdFindActivity.CONTENT_FIND_BY_MSG);
				startActivity(intent);
				popWindow.dismiss();
				break;
			}
			
			case R.id.pwd_find_by_email:{
				
				Intent intent=new Intent(LoginActivity.this, PwdFindActivity.class);
				intent.putExtra(PwdFindActivity.CONTENT_EXTRA_KEY, PwdFindActivity.CONTENT_FIND_BY_EMAIL);
				startActivity(intent);
				popWindow.dismiss();
				break;
			}
			
			case R.id.pwd_cancel:{
				
				popWindow.dismiss();
				break;
			}
			default:{
				break;
			}
			}

		}

	}

}
