/*
 * A tabbed main screen that hosts five screens behind a bottom RadioGroup, plus a reminder bubble
 * about overdue devices. onCreate builds the tab intents, adds the tabs, and then calls doIntent,
 * which checks a radio button chosen from the launching intent. Checking a button fires
 * onCheckedChanged. For the home and settings buttons, that switches the tab by tag; the map,
 * shake and share buttons instead start an activity from the current tab's activity. onStart
 * queues a delayed Handler message that shows the bubble, and static flags in SysModel make sure
 * it appears at most once until they are reset.
 */
package com.galrizo.carsafe.activity.sub;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.galrizo.carsafe.R;
import com.galrizo.carsafe.activity.QuitActivity;
import com.galrizo.carsafe.activity.sub.main.CarListActivity;
import com.galrizo.carsafe.activity.sub.main.CheckLucsShareActivity;
import com.galrizo.carsafe.activity.sub.main.HelpAndSetManageActivity;
import com.galrizo.carsafe.activity.sub.main.MobileMapActivity;
import com.galrizo.carsafe.activity.sub.main.OverduDetailActivity;
import com.galrizo.carsafe.activity.sub.main.ShakeActivity;
import com.galrizo.carsafe.app.CheannetApllication;
import com.galrizo.carsafe.app.SysManager;
import com.galrizo.carsafe.sysmodel.SysModel;
import com.galrizo.carsafe.tool.CommonTool;
import com.galrizo.carsafe.view.ToastManager;

/**
 *	DESCRIPTION:系统主界面，包括五个子界面
 */
public class MainActivity extends TabActivity implements android.widget.RadioGroup.OnCheckedChangeListener, View.OnTouchListener{
    /**初始化activity标识*/
    public static final String TAB_TAG_HOME = "tab_tag_carList";
    /**
     * Tab tags passed to setCurrentTabByTag; in this class, only the home and settings tags are
     * selected that way.
     */
    private static final String TAB_TAG_MAP = "tab_tag_carSurveiller";
    private static final String TAB_TAG_SHAKE = "tab_tag_shake";
    private static final String TAB_TAG_SHARE_LIST = "tab_tag_sharelist";
    private static final String TAB_TAG_INFO = "tab_tag_helpSetting";
    /**
     * Tab content intents, built in prepareIntent; mMapIntent is replaced in experience mode in
     * onCheckedChanged.
     */
    private Intent mHomeIntent;
    private Intent mMapIntent;
    private Intent mShakeIntent;
    private Intent mShareListIntent;
    private Intent mInfoIntent;
    /**手机的屏幕tab容器*/
    public static TabHost mTabHost;
    /**底部tab*/
    private RadioGroup mainTab;
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
        // Stores the current tab's tag under the key "tab".
        outState.putString("tab", mTabHost.getCurrentTabTag()); //save the tab selected
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        //将activity添加到activity栈中
		CheannetApllication.sysApp.activityList.add(this);
		
		mainTab = (RadioGroup) findViewById(R.id.main_tab);
		mainTab.setOnCheckedChangeListener(this);
		// Publishes the bottom RadioGroup through a static field so it can be reached outside this
		// activity.
		SysModel.checkRadio = mainTab;
        // The order matters: intents must exist before setupIntent builds tabs from them, and the
        // tabs must exist before doIntent checks a button, because onCheckedChanged then uses
        // mTabHost.
        prepareIntent();
        setupIntent();
		doIntent();
    }
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// Replaces the stored intent so that doIntent reads the extras of the new launch, not the
    	// first one.
    	setIntent(intent);
    	doIntent();
    }
    /**初始化底部切换的activity*/
    private void prepareIntent() {
    	mHomeIntent = new Intent(this, CarListActivity.class);
    	// Passes the isExpandle flag on to the car list tab only when the launching intent has it
    	// set to true.
    	if (getIntent().getBooleanExtra("isExpandle", false)) {
    		mHomeIntent.putExtra("isExpandle", true);
		}
        mMapIntent = new Intent(this, MobileMapActivity.class);
        mInfoIntent = new Intent(this, HelpAndSetManageActivity.class);
        mShakeIntent = new Intent(this, ShakeActivity.class);
        mShakeIntent.putExtra("maintab", 2);
        mShareListIntent =  new Intent(this, CheckLucsShareActivity.class);
    }
    
	@Override
	protected void onResume() {
		// One-shot request: the flag is cleared, then checking button 0 switches to the home tab
		// through onCheckedChanged.
		if (SysModel.showCarlist) {
			SysModel.showCarlist = false;
			if (mainTab != null) {
				((RadioButton) mainTab.getChildAt(0)).setChecked(true);
			}
		}
		super.onResume();
	}
	/**
	 * 驳回/续费提醒气泡view
	 */
	View popView;
	/**
	 * Message codes for mHandler; SHOW comes from onStart and HIDE from the bubble's close button.
	 */
	private final int SHOW_POP_REMIND = 10003;
	private final int HIDE_POP_REMIND = 10004;
	@Override
	public void onStart() {
		// The bubble is scheduled only when both counts together are positive and it has not been
		// shown yet; for example, overdue 0 and overdue10day 3 give 3, so SHOW_POP_REMIND is
		// posted after 2000 ms.
		if (SysModel.overdueBean != null) {
			int overdueCount = SysModel.overdueBean.getOverdue();
			int overdue10day = SysModel.overdueBean.getOverdue10day();
			if ((overdueCount + overdue10day) > 0 ) {
				if (!SysModel.isRemindPopShowed) {
					mHandler.sendEmptyMessageDelayed(SHOW_POP_REMIND, 2000);
				}
			}
		}
		super.onStart();
	}

	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_POP_REMIND:
				// The flags are rechecked on delivery because onStart may have queued more than
				// one message. Setting isRemindPopShowed first makes only the first of them show
				// the bubble.
				if (!SysModel.remindPopIsShowning && !SysModel.isRemindPopShowed) {
					SysModel.isRemindPopShowed = true;
					showPopView();
				}
				break;
			case HIDE_POP_REMIND:
				popWindowDispearAnimation();
				break;
			}
		};
	};
	
	private void showPopView(){
		// Drops any pending hide request so it cannot close the bubble that is now opening.
		mHandler.removeMessages(HIDE_POP_REMIND);
		popView = findViewById(R.id.start_pop_view);
		popView.setVisibility(View.VISIBLE);
		initPopViewContent();
		popView.findViewById(R.id.pop_close_butn).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mHandler.sendEmptyMessageDelayed(HIDE_POP_REMIND, 0);
						}
					});
		// Consuming every touch keeps taps on the bubble from reaching the views beneath it.
		popView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		//显示popView动画
		Animation showAnim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_bottom_in);
		showAnim.setDuration(600);
		// Keeps the end state of the slide-in after the animation ends.
		showAnim.setFillAfter(true);
		showAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				popView.setVisibility(View.VISIBLE);
				// The showing flag is set only once the slide-in ends, not when it starts.
				SysModel.remindPopIsShowning = true; 
			}
		});
		popView.startAnimation(showAnim);
	}
	Button overdueBtn;
	Button overdue10dayBtn;
	/**
	 * @Description:初始化补环气泡提示内容
	 */
	private void initPopViewContent(){
		View overdueLay = findViewById(R.id.overdueLay);
		View overdue10dayLay = findViewById(R.id.overdue10dayLay);
		
		TextView userNameTv = (TextView) findViewById(R.id.userName);
		TextView vehicleCountTv = (TextView) findViewById(R.id.vehicleCount);
		TextView overdueCountTv = (TextView) findViewById(R.id.overdueCount);
		TextView overdue10dayCountTv = (TextView) findViewById(R.id.overdue10dayCount);
		// A failure while reading the user name is printed and skipped, so the rest of the bubble
		// still fills in.
		try{
			
			userNameTv.setText(SysModel.sysUserProfile.getUsername());
		}catch(Exception e){
			e.printStackTrace();
		}
		vehicleCountTv.setText(SysModel.overdueBean.getVehicleCount()+"");
		// A row whose count is zero is hidden, leaving only the categories that have devices.
		if (SysModel.overdueBean.getOverdue() > 0) {
			overdueCountTv.setText(String.valueOf(SysModel.overdueBean.getOverdue()));
		}else {
			overdueLay.setVisibility(View.GONE);
		}
		if (SysModel.overdueBean.getOverdue10day() > 0) {
			overdue10dayCountTv.setText(String.valueOf(SysModel.overdueBean
					.getOverdue10day()));
		} else {
			overdue10dayLay.setVisibility(View.GONE);
		}
		
		overdueBtn = (Button) findViewById(R.id.overdueBtn);
		overdue10dayBtn = (Button) findViewById(R.id.overdue10dayBtn);
		overdueBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转至过期设备
				checkOverdueDetail(1);
			}
		});
		overdue10dayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转至10日到期过期设备
				checkOverdueDetail(2);
			}
		});
	}
	/**
	 * @param queryType 操作类型		1 过期		2 到期
	 */
	protected void checkOverdueDetail(int queryType) {
		// Opens the detail list with the given query type; the buttons pass 1 and 2.
		Intent intent = new Intent(MainActivity.this, OverduDetailActivity.class);
		intent.putExtra("queryType", queryType);
		startActivity(intent);
	}
	/**
	 * 关闭详情pop框动画
	 */
	public synchronized void popWindowDispearAnimation() {
		// popView stays null until showPopView runs, and an already hidden bubble is not animated
		// again.
		if (popView != null && popView.getVisibility() != View.GONE) {
			Animation disappearAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out);
			disappearAnim.setDuration(400);
			disappearAnim.setFillAfter(true); 
			disappearAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					// At the end of the slide-out, this removes the touch blocker, hides the
					// bubble and its buttons, and clears the showing flag so SHOW_POP_REMIND can
					// pass its check again.
					popView.setOnTouchListener(null);
					popView.setVisibility(View.GONE);
					overdueBtn.setVisibility(View.GONE);
					overdue10dayBtn.setVisibility(View.GONE);
					SysModel.remindPopIsShowning = false;
				}
			});
			popView.startAnimation(disappearAnim);
		}
	}
	/**
	 * @Description:从外部activity跳转至主界面，内部处理跳转至相关的tab页面
	 */
	public void doIntent(){
		// Index 0 (the home tab) is the default. The extra "intent" is used only when "fromlocus"
		// is also present, and an index outside the group's children falls back to 0; for example,
		// 7 with five children gives 0.
		int radioIndex = 0;
		Intent intent = getIntent();
		if (intent.hasExtra("fromlocus") && intent.hasExtra("intent")) {
			radioIndex = intent.getIntExtra("intent", 0);
			if (radioIndex < 0 || radioIndex>mainTab.getChildCount()-1) {
				radioIndex = 0;
			}
		}
		((RadioButton)mainTab.getChildAt(radioIndex)).setChecked(true);
	}
    @Override
    protected void onPause() {
    	// The same check runs on both pause and stop.
    	CommonTool.checkAppNotKeepInBackground(this);
    	super.onPause();
    }
    @Override
    protected void onStop() {
    	CommonTool.checkAppNotKeepInBackground(this);
    	super.onStop();
    }
    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
        // Creates a tab with a text label, an icon and an intent-based content activity.
        return mTabHost.newTabSpec(tag)
                .setIndicator(getString(resLabel), getResources().getDrawable(resIcon))
                .setContent(content);
    }
    
    private void setupIntent() {
        mTabHost = getTabHost();
        // Tabs are added in this order: home, map, shake, share list, settings.
        mTabHost.addTab(buildTabSpec(TAB_TAG_HOME, R.string.tab_first, R.drawable.icon_1_n, mHomeIntent));
        mTabHost.addTab(buildTabSpec(TAB_TAG_MAP, R.string.tab_seconde, R.drawable.icon_2_n, mMapIntent));
        mTabHost.addTab(buildTabSpec(TAB_TAG_SHAKE, R.string.tab_shake, R.drawable.icon_shake_n, mShakeIntent));
        mTabHost.addTab(buildTabSpec(TAB_TAG_SHARE_LIST, R.string.tab_sharelist, R.drawable.icon_5_n, mShareListIntent));
        mTabHost.addTab(buildTabSpec(TAB_TAG_INFO, R.string.tab_third, R.drawable.icon_setting_n, mInfoIntent));
    }
    
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 returns the user to the settings tab.
		if (requestCode == 0) {
			mTabHost.setCurrentTabByTag(TAB_TAG_INFO);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// from Android 4.0 on, a type change of an added window throws
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			getWindow().setType(WindowManager.LayoutParams.TYPE_INPUT_METHOD_DIALOG);
	}
    
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the guide is showing, every key is consumed and nothing else happens.
		if (SysModel.isGuideShowing) {
			return true;
		}
        boolean result;
        // HOME finishes this activity and hands it to SysManager.cachApp; any key other than HOME
        // and BACK goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
           this.finish();
           SysManager.cachApp(this);
           result = true;
		}else if(keyCode == KeyEvent.KEYCODE_BACK){
			// BACK never leaves directly; it opens a dialog with three choices: quit, cancel, or
			// switch account.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("系统退出");
			builder.setMessage("亲，您是否要退出系统？");
			builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent();
					// Quitting goes through QuitActivity before this activity finishes.
					intent.setClass(MainActivity.this, QuitActivity.class);
					startActivity(intent);
					MainActivity.this.finish();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					dialog.cancel();
				}
			});
			builder.setNeutralButton("其它账号", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Switching account clears the car groups and resets both bubble flags, so the
					// reminder can show again after the next login; CLEAR_TOP removes the
					// activities above an existing LoginActivity.
					SysModel.getCarGroup().clear();
					SysModel.isRemindPopShowed = false;
					SysModel.remindPopIsShowning = false;
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					MainActivity.this.finish();
				}
			});
			builder.create().show();
			result = true;
		}else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_button0:
			mTabHost.setCurrentTabByTag(TAB_TAG_HOME);
			break;
		case R.id.radio_button1:
			// Experience mode always opens the map for group 0 as a selected car group (type 2),
			// starting from this activity. It replaces mMapIntent with a new intent.
			if (SysModel.iExperience) {
				SysModel.selectCarGroup = SysModel.getCarGroup().get(0);
				mMapIntent = new Intent();
				mMapIntent.setClass(this, MobileMapActivity.class);
				mMapIntent.putExtra("type", 2);//itype=2表示选择了车组
				mMapIntent.putExtra("group", 0);//车组下标
				mMapIntent.putExtra("fromoutside", true);
				startActivity(mMapIntent);
			}else {
				// carTotal sums getCarNumber over all groups, e.g. groups holding 0, 2 and 3 cars give carTotal
				// = 5. With carTotal = 0 a toast is shown and no map is opened.
				int carTotal = 0;
				int max = SysModel.getCarGroup().size();
				// iNoEmptyGroup keeps the first group that has cars; for groups holding 0, 2 and 3
				// cars it is 1, and that group becomes selectCarGroup.
				int iNoEmptyGroup = -1;
				for (int i = 0; i<max; i++) {
					carTotal += SysModel.getCarGroup().get(i).getCarNumber();
					if (iNoEmptyGroup == -1) {
						if (SysModel.getCarGroup().get(i).getCarNumber() > 0) {
							iNoEmptyGroup = i;
						}
					}
				}
				if (carTotal<1) {
					ToastManager.showToastInLong(this, "对不起，您没有可操作车辆");
				}else {
					SysModel.selectCarGroup = SysModel.getCarGroup().get(iNoEmptyGroup);
					// Type 4 shows all cars. The map is started from the current tab's activity,
					// and the tab itself does not change.
					mMapIntent.putExtra("type", 4);//itype=4表示显示所有车辆
					mMapIntent.putExtra("fromoutside", true);
					getCurrentActivity().startActivity(mMapIntent);
				}
			}
			break;
		case R.id.mshake:
			// The shake and share buttons start their activities from the current tab's activity
			// instead of switching to their tabs.
			getCurrentActivity().startActivity(mShakeIntent);
			break;
		case R.id.mshare_list:
			getCurrentActivity().startActivity(mShareListIntent);
			break;
		case R.id.radio_button2:
			// Settings is selected by tag, like home.
			mTabHost.setCurrentTabByTag(TAB_TAG_INFO);
			break;
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false, so touches are not consumed here and normal handling goes on.
		return false;
	}
}
