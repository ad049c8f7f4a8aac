/*
 * Runs the help and settings screen. It shows the signed-in user's profile and edits it in a
 * full-screen popup. It binds or unbinds two weibo accounts, and it keeps the auto-login, alarm
 * push and vehicle refresh interval choices in the "PREFERENCE" shared preferences. A profile edit
 * moves from showPopupWindow to profilSubmitBtnClickHandler, which checks a clone held in the
 * userProfile field, and then to showfinalConfirmDialog, which sends that clone to the connection
 * service; mHandler's case 4 then installs or rejects it. The activity adds itself to the
 * application's activityList on create and removes itself on destroy, and unless in experience
 * mode, onPause rewrites the login preferences each time it leaves the foreground.
 */
package com.galrizo.carsafe.activity.sub.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.galrizo.carsafe.R;
import com.galrizo.carsafe.activity.MainSubActivity;
import com.galrizo.carsafe.activity.sub.OfflineManagerActivity;
import com.galrizo.carsafe.activity.sub.LoginActivity;
import com.galrizo.carsafe.activity.sub.MainActivity;
import com.galrizo.carsafe.app.CheannetApllication;
import com.galrizo.carsafe.bean.UserProfile;
import com.galrizo.carsafe.carinterface.SinaWeiboInterface;
import com.galrizo.carsafe.constant.SysConst;
import com.galrizo.carsafe.receiver.HelpAndSettingReceiver;
import com.galrizo.carsafe.receiver.ValideEquipementReceiver;
import com.galrizo.carsafe.service.ConnectionService;
import com.galrizo.carsafe.sysmodel.SysModel;
import com.galrizo.carsafe.tool.CipherTool;
import com.galrizo.carsafe.tool.CommonTool;
import com.galrizo.carsafe.tool.NetRequestTools;
import com.galrizo.carsafe.tool.PromptUtil;
import com.galrizo.carsafe.tool.SysInfoTool;
import com.galrizo.carsafe.view.CustomEditTextView;
import com.galrizo.carsafe.view.CustomEditTextView.OnDrawableActionListener;
import com.galrizo.carsafe.view.ProgressManager;
import com.galrizo.carsafe.view.ToastManager;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Client;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import sinaweibo.AccessTokenKeeper;
import sinaweibo.SinaWeiboAuthor;

import tencentweibo.OAuthV2Keeper;
import tencentweibo.TencentWeiboConstants;

public class HelpAndSetManageActivity extends MainSubActivity implements OnClickListener, SinaWeiboInterface {

    /**
     * Labels for the vehicle type dialog, indexed by plateType.
     */
    public static final String[] arrayPlateType = {"小型车(蓝色车牌)", "大型车(黄色车牌)", "摩托车/助动车", "其它"};

    /**
     * Labels for the refresh interval dialog. showIntervaleAlert finds the current choice by
     * comparing these labels with refreshValue's text, which comes from
     * CommonTool.convertsecondtoTmp, so a label edited here must still equal what that method
     * produces. The chosen label goes back through CommonTool.convertTmptoSeconde before it is
     * stored.
     */
    public static final String[] arrayIntervaleType = {"10秒", "20秒", "30秒", "1分钟",
            "2分钟", "3分钟", "5分钟", "10分钟", "20分钟", "30分钟", "1小时"};

    /**
     * Both the vehicle type dialog and the refresh interval dialog write this index, so it holds
     * whichever of the two choices came last.
     */
    public int plateType = 0;

    /**
     * Keys of each row map that settingGridData builds for the province grid; they are also the
     * from-keys handed to the SimpleAdapter.
     */
    public static String PROVINCE = "itemImage";
    public static String SHORTNAME = "itemText";// 用于显示文字的key
    final Pattern pattern = Pattern
            .compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
    /**
     * Root of the inflated profile edit layout; every popup input and error label is looked up
     * inside it, so it must exist before initmodifieur2 runs.
     */
    View popunwindwow;
    PopupWindow mPopupWindow;
    View refreshintervale;
    View provinceView;
    /**
     * Results of the last per-field checks. profilSubmitBtnClickHandler recomputes all five before
     * it decides, so values left behind by the field listeners never decide a submit on their own.
     */
    boolean usernameisok;
    boolean usermailisok;
    boolean userphoneisok;
    boolean pwdcorrectisok;
    boolean pwdcofirmisok;
    SharedPreferences shareValue;
    boolean intervaleDisable;
    CheckBox pushMessagecheck;
    CheckBox dacord;
    RelativeLayout vehicleIndicator, snIndicator, personIndicator;
    HelpAndSettingReceiver helpRegisterReceiver;
    ValideEquipementReceiver equipmentReceiver;
    private CheckBox autologincheck; // 自动登录checkbox

    // tencent weibo
    OAuthV2 oAuth;

    boolean frameisok;
    boolean engineisok;
    boolean platisok;
    /**
     * Set while the vehicle type dialog is open, so that showColorAlert opens at most one at a
     * time.
     */
    boolean disable;
    private TextView colorinput;
    private TextView loginnameerro, mailerror, phonenoerror, pwderror,
            pwdconfirmerror;
    private CustomEditTextView loginnameinput, mailinput,
            phonenumberinput, loginpwdinput, pwdconfirminput;
    private TextView modifySubmit, feedBack, refresh, refreshValue,
            netWorkSetting;
    private ArrayList<HashMap<String, Object>> showList;
    private GridView gridview;
    private SimpleAdapter adapter;
    PopupWindow provinceWindow;
    private TextView provinceselector;

    private EditText email;
    private EditText phoneNumber;
    private CustomEditTextView userName;
    private View relogin;
    int colorred;
    int colornormal;
    InputMethodManager imm;// 软键盘

    String mock;
    String tele;
    /**
     * Clone edited on submit. The confirm dialog sends it, loadUserProfile4main shows it, and
     * mHandler installs it into SysModel when the server accepts.
     */
    UserProfile userProfile;

    View sinaAccSett;
    CheckBox sinaWeiboCheck;

    View tencentAccSett;
    CheckBox tencentWeiboCheck;

    public int registerStep = 3;

    boolean issnok = true;
    boolean ispwdok = true;

    /**
     * 设置消息推送状态
     */
    boolean isPushMessage = true;

    /**
     * Handles the service's reply to a profile change. Only what 4 is handled; any other message
     * does nothing.
     */
    public Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            JSONObject reply;
            String result;
            int flag;
            switch (msg.what) {
                case 4:
                    ProgressManager.closeProgress();
                    result = (String) msg.obj;
                    try {
                        reply = new JSONObject(result);
                        // A flag of 0 means the server accepted the edit. Any other flag is turned
                        // into a message by PromptUtil.valideSNPrompt, and the popup stays open so
                        // the user can correct the fields and submit again.
                        flag = reply.getInt("flag");

                        if (flag == 0) {
                            ToastManager.showToastInLong(
                                    HelpAndSetManageActivity.this, "修改成功");
                            // userProfile is the edited copy made by profilSubmitBtnClickHandler.
                            SysModel.sysUserProfile = userProfile;
                            mPopupWindow.dismiss();
                        } else {
                            ToastManager
                                    .showToastInLong(
                                            HelpAndSetManageActivity.this,
                                            PromptUtil
                                                    .valideSNPrompt(flag));

                        }
                    } catch (JSONException e1) {
                        // When the reply cannot be parsed, no toast is shown, but the finally
                        // block still closes the progress indicator and refreshes the main fields.
                        e1.printStackTrace();
                    } finally {
                        ProgressManager.closeProgress();
                        // The main fields show the profile in force: the edit if accepted, else
                        // the one before it.
                        loadUserProfile4main(SysModel.sysUserProfile);
                    }
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before setContentView because window features must be
        // requested before content is added.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.help_setting_info);

        // Listing the activity lets the relogin action in onClick finish every open screen;
        // onDestroy takes it out again.
        CheannetApllication.sysApp.activityList.add(this);

        View showHelper = findViewById(R.id.operation_helper_layout);
        // The guide entry sets the guide flag, switches MainActivity's tab host to the car list
        // tab and checks the first radio button in SysModel.checkRadio.
        showHelper.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SysModel.ifShowGuid = true;
                MainActivity.mTabHost.setCurrentTabByTag("tab_tag_carList");
                ((RadioButton) SysModel.checkRadio.getChildAt(0)).setChecked(true);
            }
        });

        // 社交网络绑定
        sinaAccSett = findViewById(R.id.sina_weibo_setting);
        sinaWeiboCheck = (CheckBox) findViewById(R.id.sina_weibo_check);
        sinaWeiboCheck.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click toggles the box before this runs. If the box became checked, it is
                // unticked again until authorisation finishes, and onComplete, onError or onCancel
                // set its final state. If it became unchecked, the unbind dialog decides, and its
                // cancel button puts the tick back.
                if (sinaWeiboCheck.isChecked()) {
                    sinaWeiboCheck.setChecked(false);
                    // 用新浪微博登录
                    SinaWeiboAuthor sWeiboAuth = new SinaWeiboAuthor(HelpAndSetManageActivity.this, HelpAndSetManageActivity.this);
                    sWeiboAuth.doAuthor();
                } else {
                    cancelBindSina();
                }
            }
        });

        // The initial tick shows whether the stored Sina token still has a valid session.
        if (AccessTokenKeeper.readAccessToken(this).isSessionValid()) {
            sinaWeiboCheck.setChecked(true);
        } else {
            sinaWeiboCheck.setChecked(false);
        }

        sinaAccSett.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 用新浪微博登录
                SinaWeiboAuthor sWeiboAuth = new SinaWeiboAuthor(HelpAndSetManageActivity.this, HelpAndSetManageActivity.this);
                // Unlike the checkbox, the row decides by the stored token: it authorises whenever
                // no valid session is stored, and otherwise offers to unbind.
                if (!AccessTokenKeeper.readAccessToken(v.getContext()).isSessionValid()) {
                    sWeiboAuth.doAuthor();

                } else {
                    cancelBindSina();
                }
            }
        });

        tencentAccSett = findViewById(R.id.tencent_weibo_setting);
        tencentWeiboCheck = (CheckBox) findViewById(R.id.tencent_weibo_check);

        // The Tencent tick only checks that a stored access token exists, not whether it is still
        // valid.
        if (OAuthV2Keeper.readOAuthV2(this).getAccessToken() != null) {
            tencentWeiboCheck.setChecked(true);
        } else {
            tencentWeiboCheck.setChecked(false);
        }

        tencentWeiboCheck.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same toggle handling as the Sina box. The authorize page reports back to
                // onActivityResult under request code 2, which alone can tick the box again.
                if (tencentWeiboCheck.isChecked()) {
                    tencentWeiboCheck.setChecked(false);
                    // 用腾讯微博登录
                    oAuth = new OAuthV2(TencentWeiboConstants.redirectUri);
                    oAuth.setClientId(TencentWeiboConstants.clientId);
                    oAuth.setClientSecret(TencentWeiboConstants.clientSecret);
                    OAuthV2Client.getQHttpClient().shutdownConnection();
                    Intent intent = new Intent(HelpAndSetManageActivity.this, OAuthV2AuthorizeWebView.class);
                    intent.putExtra("oauth", oAuth);
                    startActivityForResult(intent, 2);
                } else {
                    cancelBindTencent();
                }
            }
        });

        tencentAccSett.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the Sina row, this row decides by the checkbox state rather than by the
                // stored token.
                if (!tencentWeiboCheck.isChecked()) {
                    // 用腾讯微博登录
                    oAuth = new OAuthV2(TencentWeiboConstants.redirectUri);
                    oAuth.setClientId(TencentWeiboConstants.clientId);
                    oAuth.setClientSecret(TencentWeiboConstants.clientSecret);
                    OAuthV2Client.getQHttpClient().shutdownConnection();
                    Intent intent = new Intent(HelpAndSetManageActivity.this, OAuthV2AuthorizeWebView.class);
                    intent.putExtra("oauth", oAuth);
                    startActivityForResult(intent, 2);
                } else {
                    cancelBindTencent();
                }
            }
        });

        // 离线地图
        findViewById(R.id.offlinemap).setOnClickListener(this);

        // wifi网络设置
        netWorkSetting = (TextView) findViewById(R.id.networksetting);
        netWorkSetting.setOnClickListener(this);

        // The interval is in seconds, as convertsecondtoTmp expects. 10 survives only if reading
        // the preference or parsing R.string.refreshInterval as an integer throws; otherwise the
        // stored value wins, or the resource's number when nothing is stored yet.
        int refreshInterVale = 10;
        SharedPreferences shared = getSharedPreferences("PREFERENCE",
                Context.MODE_PRIVATE);
        try {
            refreshInterVale = shared.getInt("REMIND_REFRESH_INTERVALE",
                    Integer.valueOf(getResources().getString(
                            R.string.refreshInterval)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        pushMessagecheck = (CheckBox) findViewById(R.id.pushMessagecheck);
        refresh = (TextView) findViewById(R.id.refresh);
        refreshValue = (TextView) findViewById(R.id.refreshvalue);
        // The interval is shown as a label, and showIntervaleAlert later matches this text against
        // arrayIntervaleType.
        refreshValue.setText(CommonTool.convertsecondtoTmp(refreshInterVale)
                + "");

        refreshintervale = findViewById(R.id.refreshintervale);
        refreshintervale.setOnClickListener(this);

        // 意见反馈
        feedBack = (TextView) findViewById(R.id.suggestion);

        // 重新登录
        relogin = findViewById(R.id.relogin);
        relogin.setOnClickListener(this);

        autologincheck = (CheckBox) findViewById(R.id.autologincheck);

        findViewById(R.id.suggestionLayout).setVisibility(View.GONE);

        // initEditWidget calls loadUserProfile4main, which dereferences this profile, so a
        // fallback from CommonTool.productuUserProfile is put in place first.
        if (SysModel.sysUserProfile == null) {
            SysModel.sysUserProfile = CommonTool.productuUserProfile();
        }
        initEditWidget();

        // 意见反馈
        feedBack.setOnClickListener(this);
        // configurePoupView inflates the popup that initmodifieur2 searches for its fields, so
        // these two calls must stay in this order.
        configurePoupView();
        initmodifieur2();

        // The label colours are only read later by the field listeners and the submit handler, so
        // loading them after the listeners are attached is enough.
        colorred = this.getResources().getColor(R.color.error_remind_read);
        colornormal = this.getResources().getColor(R.color.error_remind_normal);
        // When this string ends in "1", the confirm dialog sends fixed test credentials instead of
        // the edited profile.
        mock = getResources().getString(R.string.usemockdata);

        // The receiver stays registered until onDestroy unregisters it.
        registerModifyBroadCast();
    }

    /**
     * 取消新浪微博绑定
     */
    private void cancelBindSina() {
        // Asks before unbinding Sina. Cancel puts the tick back, because the click that opened the
        // dialog already removed it. Confirm clears the stored token and removes every cookie in
        // the app's WebView cookie store.
        new AlertDialog.Builder(HelpAndSetManageActivity.this)
                .setIcon(R.drawable.share_xinlan)
                .setTitle("取消绑定")
                .setMessage("您正在取消新浪微博的绑定")
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                sinaWeiboCheck.setChecked(true);
                            }
                        })
                .setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                AccessTokenKeeper
                                        .clear(HelpAndSetManageActivity.this);
                                // A CookieSyncManager instance is created before CookieManager is
                                // used, which older Android versions require.
                                CookieSyncManager
                                        .createInstance(HelpAndSetManageActivity.this);
                                CookieManager cookieManager = CookieManager
                                        .getInstance();
                                cookieManager.removeAllCookie();
                                sinaWeiboCheck.setChecked(false);
                                ToastManager.showToastInShort(
                                        HelpAndSetManageActivity.this, "您已取消新浪微博绑定");
                            }
                        }).create().show();
    }

    /**
     * 取消腾讯微博绑定
     */
    private void cancelBindTencent() {

        // Same dialog shape as cancelBindSina, but confirm only clears the stored OAuthV2 and
        // leaves cookies alone.
        new AlertDialog.Builder(HelpAndSetManageActivity.this)
                .setIcon(R.drawable.share_tence_weibo)
                .setTitle("取消绑定")
                .setMessage("您正在取消腾讯微博的绑定")
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                tencentWeiboCheck.setChecked(true);
                            }
                        })
                .setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                OAuthV2Keeper
                                        .clear(HelpAndSetManageActivity.this);
                                ToastManager.showToastInShort(
                                        HelpAndSetManageActivity.this, "您已取消腾讯微博绑定");
                                tencentWeiboCheck.setChecked(false);
                            }
                        }).create().show();
    }

    /**
     * <p>
     * load the userinfo
     * </p>
     */
    private void initEditWidget() {
        modifySubmit = (TextView) findViewById(R.id.profilemodifysubmit);
        phoneNumber = (EditText) findViewById(R.id.phoneNumber);
        email = (EditText) findViewById(R.id.email);
        userName = (CustomEditTextView) findViewById(R.id.userName);
        // The three main fields are display only. Editing happens in the popup, which opens from
        // the drawable on the user name field.
        setTextFocusable(false);
        // 用户名的编辑框处理
        userName.setOnDrawableListener(new OnDrawableActionListener() {
            public void onDrawableClick() {
                showPopupWindow(userName);
            }
        });

        loadUserProfile4main(SysModel.sysUserProfile);
    }

    /**
     * <p>
     * 加载用户资料
     * </p>
     */
    public void loadUserProfile4main(UserProfile userProfile) {
        // Phone and mail show their hint followed by the value, so a hint "H" and a phone "P"
        // display "HP"; a null value shows as the text "null" through string concatenation. The
        // login name is shown without a hint.
        phoneNumber.setText(phoneNumber.getHint()
                + userProfile.getPhoneNo());
        email.setText(email.getHint() + userProfile.getMail());
        userName.setText(userProfile.getLoginName());

    }

    /**
     * Applies to the three main display fields only, never to the popup inputs.
     */
    public void setTextFocusable(boolean isFocusable) {
        phoneNumber.setFocusable(isFocusable);
        email.setFocusable(isFocusable);
        userName.setFocusable(isFocusable);
    }

    /**
     * Home and Back are both consumed. They close the edit popup if it is showing, and otherwise
     * open MainActivity instead of leaving the screen.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            if ((mPopupWindow != null) && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            } else {
                Intent intent = new Intent();
                intent.setClass(HelpAndSetManageActivity.this, MainActivity.class);
                HelpAndSetManageActivity.this.startActivity(intent);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * shareValue is assigned here on every start. onPause and the preference writers rely on it,
     * and the activity lifecycle always runs onStart before onPause.
     */
    protected void onStart() {
        super.onStart();

        shareValue = this.getSharedPreferences("PREFERENCE",
                Context.MODE_PRIVATE);
        boolean isAutomatic = shareValue.getBoolean("AUTO_LOGIN", false);
        if (isAutomatic == true) {
            autologincheck.setChecked(true);
        } else {
            autologincheck.setChecked(false);
        }

        // 加入自动推送的推送状态 (true 启动推送状态; false 关闭推送状态)
        isPushMessage = shareValue.getBoolean("IS_PUSH_MESSAGE", true);
        pushMessagecheck.setChecked(isPushMessage);
        // On the first start no listener exists yet, so restoring the tick writes nothing. On
        // later starts the previous listener is still attached during setChecked, which calls it
        // only if the state actually changes, and it is then replaced by this one.
        pushMessagecheck
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(
                            CompoundButton compoundbutton, boolean flag) {
                        if (shareValue == null) {
                            shareValue = HelpAndSetManageActivity.this
                                    .getSharedPreferences("PREFERENCE",
                                            Context.MODE_PRIVATE);
                        }
                        Editor editor = shareValue.edit();
                        if (flag) {
                            ToastManager.showToastInLong(
                                    HelpAndSetManageActivity.this, "开启警情推送");
                        } else {
                            ToastManager.showToastInLong(
                                    HelpAndSetManageActivity.this, "关闭警情推送");
                        }
                        // The chosen push state is committed straight away, so it survives even if
                        // the activity is killed before onPause.
                        editor.putBoolean("IS_PUSH_MESSAGE", flag);
                        editor.commit();
                    }
                });
    }

    /**
     * The window type is changed only once the window is attached, which only platforms before
     * 4.0 allow.
     */
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 锁屏窗口类型
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.getWindow().setType(2004);
        }
    }

    /**
     * Shared handler for the views registered with this activity as their listener; ids not listed
     * here are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refreshintervale:
                refresh();
                break;
            // 离线地图
            case R.id.offlinemap:
                Intent intent = new Intent(HelpAndSetManageActivity.this, OfflineManagerActivity.class);
                HelpAndSetManageActivity.this.startActivity(intent);
                break;
            // wifi网络设置
            case R.id.networksetting:
                Intent i = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                HelpAndSetManageActivity.this.startActivity(i);
                break;
            // 重新登录
            case R.id.relogin:
                // The relogin action clears the car group and finishes every listed activity,
                // including this one. It then opens LoginActivity and stops the connection
                // service.
                SysModel.getCarGroup().clear();
                List<Activity> list = CheannetApllication.sysApp.activityList;
                for (int index = 0; index < list.size(); index++) {
                    if (list.get(index) != null) {
                        list.get(index).finish();
                    }
                }
                Intent intentLogin = new Intent();
                intentLogin.setClass(this, LoginActivity.class);
                startActivity(intentLogin);
                ConnectionService.stopStateService(this);
                HelpAndSetManageActivity.this.finish();
                break;
        }
    }

    /**
     * 关于本软件
     */
    private void softwareHelpingDeclare() {
        // The about text is the version name from SysInfoTool followed by the R.string.help text.
        String message = "当前版本:" + SysInfoTool.getVerName(this) + "\n" + getString(R.string.help);
        android.app.AlertDialog.Builder builderHelp = new AlertDialog.Builder(
                this);
        builderHelp.setTitle("车安网掌上查车软件");
        builderHelp.setMessage(message);
        builderHelp.setIcon(R.drawable.help_set_car);

        builderHelp.setPositiveButton("返回", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builderHelp.create().show();
    }

    public void registerModifyBroadCast() {
        helpRegisterReceiver = new HelpAndSettingReceiver(this);
        // Receives broadcasts whose action equals this class's full name; the receiver is given
        // this activity so it can act on the screen.
        IntentFilter intentFilter = new IntentFilter(
                "com.galrizo.carsafe.activity.sub.main.HelpAndSetManageActivity");
        HelpAndSetManageActivity.this.registerReceiver(helpRegisterReceiver,
                intentFilter);
    }

    public void refresh() {
        showIntervaleAlert();
    }

    /**
     * Has the public void (View) shape that a layout's android:onClick attribute calls.
     */
    public void aboutHandle(View v) {
        softwareHelpingDeclare();
    }

    protected void onDestroy() {
        // Unregisters only when a receiver was created, matching registerModifyBroadCast.
        if (helpRegisterReceiver != null) {
            HelpAndSetManageActivity.this.unregisterReceiver(helpRegisterReceiver);
        }
        CheannetApllication.sysApp.activityList.remove(this);
        super.onDestroy();
    }

    /**
     * Skipped entirely in experience mode. Otherwise the auto-login box picks the writer: ticked
     * stores the name under LOGIN_NAME with AUTO_LOGIN true, and unticked stores it under
     * REMIND_NAME with AUTO_LOGIN false. Both writers store the current date and the password.
     * Mock mode reads SysModel.CURRENT_USER and its getPassword, while normal mode reads
     * sysUserProfile and its getLoginPwd.
     */
    protected void onPause() {
        // 体验登录时不保存登录信息
        if(!SysModel.iExperience) {
            if (SysModel.isMockMode) {
                //如果选中自动登录
                if (autologincheck.isChecked()) {
                    addPerference(SysModel.CURRENT_USER.getLoginName(),
                            SysModel.CURRENT_USER.getPassword(), CommonTool.convertDate2String(new Date()),
                            true);
                } else {
                    removePerference(SysModel.CURRENT_USER.getLoginName(),
                            SysModel.CURRENT_USER.getPassword(),
                            CommonTool.convertDate2String(new Date()),
                            false);
                }
            } else {
                if (autologincheck.isChecked()) {
                    addPerference(SysModel.sysUserProfile.getLoginName(),
                            SysModel.sysUserProfile.getLoginPwd(), CommonTool.convertDate2String(new Date()),
                            true);
                } else {
                    removePerference(SysModel.sysUserProfile.getLoginName(),
                            SysModel.sysUserProfile.getLoginPwd(),
                            CommonTool.convertDate2String(new Date()),
                            false);
                }
            }
        }
        super.onPause();
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //腾讯微博授权结果
        if (requestCode != 2) {
            tencentWeiboCheck.setChecked(false);
        } else {
            if (resultCode == 2) {
                oAuth = (OAuthV2) data.getExtras().getSerializable("oauth");
                if (oAuth.getStatus() == 0) {
                    Toast.makeText(getApplicationContext(), "腾讯微博绑定成功",
                            Toast.LENGTH_SHORT).show();
                    tencentWeiboCheck.setChecked(true);
                    OAuthV2Keeper.keepOAuthV2(HelpAndSetManageActivity.this, oAuth);
                }
            }
        }
    }

    /**
     * PASSWORD holds whatever CipherTool.getCipherStringForPerference returns. If that call throws
     * any exception, the other three keys are still committed and PASSWORD is not written.
     */
    private void addPerference(String userName, String password, String date,
                               boolean flag) {
        Editor editor = shareValue.edit();
        editor.putString("LOGIN_NAME", userName); // 用户名
        editor.putString("REMIND_USER_LOGIN_DATE", date); // 登录时间
        editor.putBoolean("AUTO_LOGIN", flag); // 是否自动登录
        try {
            editor.putString("PASSWORD",
                    CipherTool.getCipherStringForPerference(password));
        } catch (Exception e) {
        }
        editor.commit();
    }

    /**
     * Stored in seconds under the key that onCreate reads back when the screen opens.
     */
    private void addRefreshPreference(int intervale) {
        Editor editor = shareValue.edit();
        editor.putInt("REMIND_REFRESH_INTERVALE", intervale);
        editor.commit();
    }

    /**
     * Writes the name under REMIND_NAME and sets AUTO_LOGIN false. Only
     * UnsupportedEncodingException from the password conversion is caught; in that case PASSWORD
     * is not written and the rest is still committed.
     */
    private void removePerference(String phoneNO, String password, String date,
                                  boolean flag) {
        Editor editor = shareValue.edit();
        editor.putString("REMIND_NAME", phoneNO);
        editor.putString("REMIND_USER_LOGIN_DATE", date);
        editor.putBoolean("AUTO_LOGIN", flag);
        try {
            editor.putString("PASSWORD",
                    CipherTool.getCipherStringForPerference(password));
        } catch (UnsupportedEncodingException e) {
        }
        editor.commit();
    }

    /**
     * Builds the edit popup once per activity. It fills the screen and takes focus so its inputs
     * can receive the keyboard. The close button only dismisses it, and the fields keep their text
     * until showPopupWindow reloads them.
     */
    private void configurePoupView() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popunwindwow = mLayoutInflater.inflate(R.layout.modifieur2, null);

        popunwindwow.setFocusable(true);
        mPopupWindow = new PopupWindow(popunwindwow,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        ImageView right_btn = (ImageView) popunwindwow
                .findViewById(R.id.right_btn);
        right_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Refills the popup from the current profile each time it opens, so edits abandoned on an
     * earlier visit are discarded.
     */
    public void showPopupWindow(View view) {
        loadUserProfileForModification(SysModel.sysUserProfile);
        // showAtLocation(View parent, int gravity, int x, int y)
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    private void showIntervaleAlert() {

        // If no label equals the shown text, the first item is preselected; labels are distinct,
        // so at most one can match.
        int checkedItem = 0;
        for (int i = 0; i < arrayIntervaleType.length; i++) {
            if (arrayIntervaleType[i].equals(refreshValue.getText())) {
                checkedItem = i;
            }
        }

        AlertDialog.Builder mybuilder = new AlertDialog.Builder(
                HelpAndSetManageActivity.this)
                .setTitle("选择车辆刷新时间间隔:")
                .setIcon(R.drawable.ic_launcher)
                .setSingleChoiceItems(arrayIntervaleType, checkedItem,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The chosen label is shown and its seconds are stored before the
                                // dialog closes, so the next showIntervaleAlert preselects it.
                                plateType = which;
                                refreshValue
                                        .setText(arrayIntervaleType[plateType]);
                                addRefreshPreference(CommonTool
                                        .convertTmptoSeconde(arrayIntervaleType[plateType]));
                                dialog.cancel();
                                intervaleDisable = false;
                            }
                        });
        // Any key event, Back included, closes the dialog and is consumed, so no key reaches the
        // activity while the dialog is up.
        mybuilder.setOnKeyListener(new OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                dialog.dismiss();
                return true;
            }
        });
        mybuilder.setCancelable(true);
        mybuilder.create().show();
    }

    // 车辆颜色处理
    private void showColorAlert() {
        // disable stays true until an item is picked. The dialog cannot be cancelled and swallows
        // every key, so picking an item is the only way to close it and clear the flag.
        if (!disable) {
            disable = true;
            AlertDialog.Builder mybuilder = new AlertDialog.Builder(
                    HelpAndSetManageActivity.this)
                    .setTitle("请完善您的车辆类型")
                    .setIcon(R.drawable.ic_launcher)
                    .setSingleChoiceItems(arrayPlateType, 0,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    plateType = which;
                                    colorinput
                                            .setText(arrayPlateType[plateType]);
                                    dialog.cancel();
                                    disable = false;

                                }
                            });
            mybuilder.setOnKeyListener(new OnKeyListener() {

                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    return true;
                }
            });
            mybuilder.setCancelable(false);
            mybuilder.create().show();
        }
    }

    /*
     * 返回时重新加载资料
     */
    public void finalBackBtnHandle(View v) {
        // Puts the stored profile back into the popup, undoing edits that were never sent.
        loadUserProfileForModification(SysModel.sysUserProfile);
    }

    /*
     * 提交
     */
    public void profilSubmitBtnClickHandler(View v) {

        // Failed checks are collected as a numbered list. For example, a one-letter name and a
        // three-digit phone give "1.登录名不合法" and "2.手机号码不合法", each on its own line.
        StringBuilder errorInfo = new StringBuilder();
        int number = 1;
        // The checks run on an edited copy; the reply's case 4 installs it on success, so a
        // refused edit leaves SysModel.sysUserProfile as it was.
        userProfile = SysModel.sysUserProfile.clone();
        userProfile.setLoginName((loginnameinput.getText().toString()));

        // The login name must have at least two characters.
        if ((userProfile.getLoginName() != null)
                && (userProfile.getLoginName().length() > 1)) {
            usernameisok = true;
            loginnameerro
                    .setTextColor(colornormal);
            loginnameerro.setText("登录名:");
        } else {
            usernameisok = false;
            loginnameerro.setTextColor(colorred);
            loginnameerro.setText("登录名不合法!");
            errorInfo.append(number + ".登录名不合法\n");
            number++;
        }

        userProfile.setPhoneNo(phonenumberinput.getText().toString());
        // The phone must be exactly 11 characters; only the length is checked, not whether they
        // are digits.
        if ((userProfile.getPhoneNo() != null)
                && (userProfile.getPhoneNo().length() == 11)) {
            userphoneisok = true;
            phonenoerror.setTextColor(
                    colornormal);
            phonenoerror.setText("联系手机:");
        } else {
            errorInfo.append(number + ".手机号码不合法\n");
            number++;
            userphoneisok = false;
            phonenoerror.setTextColor(
                    colorred);
            phonenoerror.setText("请输入您的11位手机号!");
        }

        userProfile.setMail((mailinput.getText()).toString());
        Matcher matcher = pattern.matcher(userProfile.getMail());
        if (matcher.matches()) {
            usermailisok = true;
            mailerror.setTextColor(
                    colornormal);
            mailerror.setText("邮箱地址:");
        } else {
            errorInfo.append(number + ".邮箱地址不合法\n");
            number++;
            usermailisok = false;
            mailerror
                    .setTextColor(colorred);
            mailerror.setText("请输入您正确的邮箱!");
        }
        userProfile.setLoginPwd(loginpwdinput.getText().toString());
        // The password must have at least four characters.
        if ((userProfile.getLoginPwd() != null)
                && (userProfile.getLoginPwd().length() >= 4)) {
            pwdcorrectisok = true;
            pwderror.setTextColor(
                    colornormal);
            pwderror.setText("登录密码:");
        } else {
            errorInfo.append(number + ".密码不合法\n");
            number++;
            pwdcorrectisok = false;
            pwderror
                    .setTextColor(colorred);
            pwderror.setText("密码不能少于4位!");
        }

        // A failed confirmation is listed without advancing number; it is the last check, so no
        // later entry would reuse the number.
        if ((pwdconfirminput.getText() != null)
                && (pwdconfirminput.getText().toString()
                .equals(userProfile.getLoginPwd()))) {
            pwdcofirmisok = true;
            pwdconfirmerror.setTextColor(
                    colornormal);
            pwdconfirmerror.setText("密码确认:");
        } else {
            errorInfo.append(number + ".前后两次密码不一致\n");
            pwdcofirmisok = false;
            pwdconfirmerror
                    .setTextColor(colorred);
            pwdconfirmerror.setText("两次输入的密码不一致!");
        }
        // Only when all five checks pass does a type 0 dialog show the profile text from
        // toUserProfile with send and back buttons. Otherwise a type 1 dialog lists the numbered
        // errors with a single close button.
        if (usernameisok && userphoneisok && usermailisok
                && pwdcorrectisok && pwdcofirmisok) {
            showfinalConfirmDialog("资料确认", userProfile.toUserProfile(),
                    "资料正确,马上提交", "资料有误,重新修改", 0);
        } else {
            showfinalConfirmDialog("您输入的资料有误哦!", errorInfo.toString(),
                    "重新修改", null, 1);
        }
    }

    /**
     * <p>
     * 初始化资料修改弹窗中的控件
     * </p>
     */
    protected void initmodifieur2() {
        loginnameerro = (TextView) popunwindwow
                .findViewById(R.id.loginnameerro);
        phonenoerror = (TextView) popunwindwow
                .findViewById(R.id.phonenoerror);
        mailerror = (TextView) popunwindwow
                .findViewById(R.id.mailerror);
        pwdconfirmerror = (TextView) popunwindwow
                .findViewById(R.id.pwdconfirmerror);
        pwderror = (TextView) popunwindwow
                .findViewById(R.id.pwderror);
        TextView title = (TextView) popunwindwow
                .findViewById(R.id.modifieurtitle);
        title.setText("个人信息修改");

        // 登录名
        loginnameinput = (CustomEditTextView) popunwindwow
                .findViewById(R.id.loginnameinput);
        // The first time the field gains focus, it is only marked as visited, so no error shows
        // before the user has been in it. Later focus losses check the length: empty shows the
        // error, two or more restores the label, and exactly one leaves the label as it was.
        // usernameisok is not touched here.
        loginnameinput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v == loginnameinput
                        && hasFocus
                        && !loginnameinput.gotFocuse) {
                    loginnameinput.gotFocuse = true;
                } else if (loginnameinput.gotFocuse
                        && (loginnameinput.getText().length() < 1)
                        && !hasFocus) {
                    loginnameerro.setTextColor(colorred);
                    loginnameerro.setText("登录名不合法!");
                } else if (loginnameinput.gotFocuse
                        && (loginnameinput.getText().length() >= 2)
                        && !hasFocus) {
                    loginnameerro.setTextColor(colornormal);
                    loginnameerro.setText("登录名");
                }
            }
        });

        loginnameinput.setOnDrawableListener(new OnDrawableActionListener() {
            public void onDrawableClick() {
                ToastManager.showToastInLong(
                        HelpAndSetManageActivity.this, "请输入您的登陆名称!");
            }
        });

        // 邮箱
        mailinput = (CustomEditTextView) popunwindwow
                .findViewById(R.id.mailinput);
        mailinput.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // The check runs on every editor action, but only Done and Next change the label
                // and usermailisok.
                Matcher matcher = pattern.matcher(mailinput.getText()
                        .toString());
                // Done and Next are handled. Returning true
                // consumes the action, so focus does not move on by itself.
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                    if (!matcher.matches()) {
                        mailerror.setTextColor(
                                colorred);
                        mailerror.setText("请输入您正确的邮箱!");
                        usermailisok = false;
                    } else {
                        mailerror.setTextColor(
                                colornormal);
                        mailerror.setText("邮箱地址:");
                        usermailisok = true;
                    }
                }
                return true;
            }
        });

        // Same visited rule as the login name. On losing focus, a failed match only turns the
        // label red, while a match restores it and sets usermailisok.
        mailinput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Matcher matcher = pattern.matcher(mailinput.getText()
                        .toString());
                boolean isRight = matcher.matches();
                if (v == mailinput
                        && hasFocus
                        && !mailinput.gotFocuse) {
                    mailinput.gotFocuse = true;
                } else if (mailinput.gotFocuse && !isRight
                        && !hasFocus) {
                    mailerror
                            .setTextColor(colorred);
                    mailerror.setText("请输入您正确的邮箱!");
                } else if (mailinput.gotFocuse && isRight
                        && !hasFocus) {
                    mailerror.setTextColor(
                            colornormal);
                    mailerror.setText("邮箱地址:");
                    usermailisok = true;
                }
            }
        });

        mailinput.setOnDrawableListener(new OnDrawableActionListener() {
            public void onDrawableClick() {
                ToastManager.showToastInLong(
                        HelpAndSetManageActivity.this, "请输入您正确的邮箱!");
            }
        });

        // 手机号
        phonenumberinput = (CustomEditTextView) popunwindwow
                .findViewById(R.id.phonenumberinput);
        phonenumberinput
                .setOnEditorActionListener(new OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // IME_NULL is also accepted; it is the action id sent when the Enter key
                        // is pressed rather than an IME action button.
                        if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)
                                || (actionId == EditorInfo.IME_NULL)) {
                            if (phonenumberinput.getText().length() != 11) {
                                phonenoerror.setTextColor(
                                        colorred);
                                phonenoerror.setText("请输入您的11位手机号!");
                                userphoneisok = false;
                            } else {
                                phonenoerror.setTextColor(
                                        colornormal);
                                phonenoerror.setText("联系手机:");
                                userphoneisok = true;
                            }
                        }
                        return true;
                    }
                });

        // After the first visit, losing focus with fewer than 11 characters shows the error, and
        // exactly 11 restores the label and sets userphoneisok. Any other length matches neither
        // branch and leaves the label unchanged.
        phonenumberinput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v == phonenumberinput
                        && hasFocus
                        && !phonenumberinput.gotFocuse) {
                    phonenumberinput.gotFocuse = true;
                } else if (phonenumberinput.gotFocuse
                        && (phonenumberinput.getText().length() < 11)
                        && !hasFocus) {
                    phonenoerror.setTextColor(colorred);
                    phonenoerror.setText("请输入您的11位手机号!");
                } else if (phonenumberinput.gotFocuse
                        && (phonenumberinput.getText().length() == 11)
                        && !hasFocus) {
                    phonenoerror.setTextColor(
                            colornormal);
                    phonenoerror.setText("联系手机:");
                    userphoneisok = true;
                }
            }
        });

        phonenumberinput.setOnDrawableListener(new OnDrawableActionListener() {
            public void onDrawableClick() {
                ToastManager.showToastInLong(
                        HelpAndSetManageActivity.this, "请输入您11位手机号!");
            }
        });

        // 登录密码
        loginpwdinput = (CustomEditTextView) popunwindwow
                .findViewById(R.id.loginpwdinput);

        // Same visited rule, with four characters as the boundary; the password flag itself is
        // only set on submit.
        loginpwdinput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v == loginpwdinput
                        && hasFocus
                        && !loginpwdinput.gotFocuse) {
                    loginpwdinput.gotFocuse = true;
                } else if (loginpwdinput.gotFocuse
                        && loginpwdinput.getText().length() < 4
                        && !hasFocus) {
                    pwderror.setTextColor(colorred);
                    pwderror.setText("密码不能少于4位!");
                } else if (loginpwdinput.gotFocuse
                        && loginpwdinput.getText().length() >= 4
                        && !hasFocus) {
                    pwderror.setTextColor(
                            colornormal);
                    pwderror.setText("登录密码:");
                }
            }
        });

        loginpwdinput.setOnDrawableListener(new OnDrawableActionListener() {
            public void onDrawableClick() {
                ToastManager
                        .showToastInLong(
                                HelpAndSetManageActivity.this,
                                "密码不能少于4位!");
            }
        });

        // 确认密码
        pwdconfirminput = (CustomEditTextView) popunwindwow
                .findViewById(R.id.pwdconfirminput);

        pwdconfirminput.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Compares against the password input's current text, so changing the password
                // afterwards is only caught by the focus listener or on submit.
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                    if (!(pwdconfirminput.getText().toString().equals(loginpwdinput
                            .getText().toString()))) {
                        pwdconfirmerror
                                .setTextColor(colorred);
                        pwdconfirmerror.setText("两次输入的密码不一致!");
                        pwdcofirmisok = false;
                    } else {
                        pwdconfirmerror.setTextColor(
                                colornormal);
                        pwdconfirmerror.setText("密码确认:");
                        pwdcofirmisok = true;
                    }
                }
                return true;
            }
        });
        // On losing focus, a mismatch shows "密码确认错误!", wording that differs from the submit
        // handler's message for the same fault.
        pwdconfirminput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v == pwdconfirminput
                        && hasFocus
                        && !pwdconfirminput.gotFocuse) {
                    pwdconfirminput.gotFocuse = true;
                } else if (pwdconfirminput.gotFocuse
                        && !pwdconfirminput.getText().toString().equals(
                        loginpwdinput.getText().toString()) && !hasFocus) {
                    pwdconfirmerror
                            .setTextColor(colorred);
                    pwdconfirmerror.setText("密码确认错误!");
                } else if (pwdconfirminput.gotFocuse
                        && pwdconfirminput.getText().toString().equals(
                        loginpwdinput.getText().toString()) && !hasFocus) {
                    pwdconfirmerror.setTextColor(
                            colornormal);
                    pwdconfirmerror.setText("密码确认:");
                }
            }
        });

        pwdconfirminput.setOnDrawableListener(new OnDrawableActionListener() {
            public void onDrawableClick() {
                ToastManager.showToastInLong(
                        HelpAndSetManageActivity.this, "请输入确认密码!");

            }
        });

    }

    /**
     * Type 0 gives a send button and a back button, and type 1 gives a single neutral close
     * button; any other type shows the title and message with no buttons.
     */
    public void showfinalConfirmDialog(String tile, String affirm, String left,
                                       String right, int type) {
        Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.map_layer_traffic);
        builder.setTitle(tile);

        builder.setMessage(affirm);

        if (type == 0) {
            builder.setPositiveButton(left,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The request body comes from the userProfile clone unless the mock
                            // string ends in "1", in which case a fixed loginName and password
                            // pair is sent instead.
                            JSONObject result = NetRequestTools.userProfile2Json4Modify(userProfile);
                            if (mock.endsWith("1")) {
                                result = new JSONObject();
                                try {
                                    result.put("loginName", "admin");
                                    result.put("password", "pwd");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Only when the service request returns 0 are the main fields switched
                            // to the edit and a progress indicator shown. mHandler's case 4 later
                            // closes the indicator and reloads SysModel's profile, which undoes
                            // the display if the edit was refused.
                            if (sendBackGroundServiceCommand(result, SysConst.MODIFY_USERPROFILE_COMMAND) == 0) {
                                loadUserProfile4main(userProfile);
                                ProgressManager.showProgress(HelpAndSetManageActivity.this,
                                        "正在修改资料");
                            }
                        }
                    });
            builder.setNegativeButton(right,
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

        } else if (type == 1) {
            builder.setNeutralButton(left, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.create().show();

    }

    // 省选择
    public void showProvincePopupWindow(View v) {
        // Each call inflates a new view, grid, adapter and popup, replacing the previous
        // provinceWindow and showList.
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        provinceView = mLayoutInflater.inflate(R.layout.platenoselect, null);

        provinceView.setFocusable(true);
        gridview = (GridView) provinceView.findViewById(R.id.GridView);
        settingGridData();
        adapter = new SimpleAdapter(this,
                showList,// 数据来源
                R.layout.provinceselection,
                // 动态数组中的数据源的键对应到布局文件中的ID
                new String[]{SHORTNAME, PROVINCE},
                new int[]{R.id.provincename, R.id.shortname});
        gridview.setAdapter(adapter);
        // Picking a row closes the popup and shows that row's SHORTNAME value in provinceselector.
        gridview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                provinceWindow.dismiss();
                provinceselector.setText(showList.get(position).get(SHORTNAME).toString());

            }
        });

        provinceWindow = new PopupWindow(provinceView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        provinceWindow.setTouchable(true);
        provinceWindow.setFocusable(true);
        provinceWindow.setBackgroundDrawable(new BitmapDrawable());

        ImageView right_btn = (ImageView) provinceView
                .findViewById(R.id.right_btn);
        right_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                provinceWindow.dismiss();
            }
        });
        // showAtLocation(View parent, int gravity, int x, int y)
        provinceWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    /**
     * Each entry of R.array.city must contain at least one colon. The part before the first colon
     * goes under SHORTNAME and the next part under PROVINCE, with any further parts ignored, so
     * "A:B" gives SHORTNAME "A" and PROVINCE "B". An entry without a colon throws
     * ArrayIndexOutOfBoundsException.
     */
    protected void settingGridData() {
        showList = new ArrayList<HashMap<String, Object>>();
        String[] arrayCityName = getResources().getStringArray(R.array.city);
        for (int j = 0; j < arrayCityName.length; j++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            String[] arraySource = arrayCityName[j].split(":");
            map.put(SHORTNAME, arraySource[0]);
            map.put(PROVINCE, arraySource[1]);
            showList.add(map);
        }

    }

    /**
     * <p>
     * 加载资料到修改界面
     * <p>
     */
    public void loadUserProfileForModification(UserProfile userProfile) {
        // Both password inputs receive the stored password, so a submit that never touches them
        // passes the confirmation check.
        loginnameinput.setText(userProfile.getLoginName());
        phonenumberinput.setText(userProfile.getPhoneNo());
        mailinput.setText(userProfile.getMail());

        loginpwdinput.setText(userProfile.getLoginPwd());
        pwdconfirminput.setText(userProfile.getLoginPwd());
    }

    /**
     * Returns NetRequestTools' result unchanged; showfinalConfirmDialog treats 0 as sent, and the
     * service is addressed by this action string.
     */
    public int sendBackGroundServiceCommand(JSONObject command, int whatNO) {
        return NetRequestTools.sendConnectionServiceRequest(this,
                "com.galrizo.carsafe.ConnectionService", command, whatNO);

    }

    /**
     * Callbacks from SinaWeiboAuthor, which the click handlers create with this activity as its
     * SinaWeiboInterface. Only these set the Sina box after an authorisation starts: success ticks
     * it, while error and cancel leave it unticked.
     */
    @Override
    public void onComplete(String result) {
        ToastManager.showToastInShort(HelpAndSetManageActivity.this, "新浪微博登录成功");
        sinaWeiboCheck.setChecked(true);
    }

    @Override
    public void onError(String result) {
        ToastManager.showToastInShort(HelpAndSetManageActivity.this, "新浪微博登录出错");
        sinaWeiboCheck.setChecked(false);
    }

    @Override
    public void onCancel(String result) {
        ToastManager.showToastInShort(HelpAndSetManageActivity.this, "新浪微博登录被取消");
        sinaWeiboCheck.setChecked(false);
    }

}
