/*
 * Builds and drives a popup over a map screen for one vehicle: car settings, share actions and a
 * shake entry point. The constructor inflates map_operate_layout, wires the share and shake labels
 * and, outside mode 1, the rate, distance, vibration-alarm, quick-fence and friend-group zones,
 * all read from and written to the shared SysModel.selectCar. Outside mode 1 a TcpClient thread
 * first asks the server for the device's current settings, then opens a websocket whose replies
 * reach mHandler, which updates the fields on the looper thread that built the popup. Share clicks
 * dismiss the popup, open a share dialog and post in the background, and WeiboHandler turns each
 * result code into a toast. Dismissing the popup in any way closes the websocket and stops a
 * TcpClient that has not yet connected.
 */
package com.galrizo.carsafe.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.galrizo.carsafe.R;
import com.galrizo.carsafe.activity.sub.main.CarListActivity;
import com.galrizo.carsafe.activity.sub.main.HelpAndSetManageActivity;
import com.galrizo.carsafe.activity.sub.main.MobileMapActivity;
import com.galrizo.carsafe.activity.sub.main.ShakeActivity;
import com.galrizo.carsafe.app.CheannetApllication;
import com.galrizo.carsafe.bean.AlarmdogBean;
import com.galrizo.carsafe.bean.Car;
import com.galrizo.carsafe.bean.PrivilegeTargetChildrenBean;
import com.galrizo.carsafe.bean.PrivilegeTargetObjectBean;
import com.galrizo.carsafe.carinterface.IConnection;
import com.galrizo.carsafe.constant.SysConst;
import com.galrizo.carsafe.network.Connect;
import com.galrizo.carsafe.sysmodel.SysModel;
import com.galrizo.carsafe.tool.BitmapUtil;
import com.galrizo.carsafe.tool.CommonTool;
import com.galrizo.carsafe.tool.NetRequestTools;
import com.galrizo.carsafe.tool.SharePreferenceTool;
import com.galrizo.carsafe.websocket.WebSocketClient;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import sinaweibo.AccessTokenKeeper;

import tencentweibo.OAuthV2Keeper;

import weixin.WeiXinMethod;

/**
 * 地图操作弹出框
 */
public class MapOperatePopup {

    /**
     * What values that mHandler switches on. queryInstruction and TcpClient's websocket callback
     * post them from background threads so that the EditTexts and switches are only touched on the
     * handler's thread.
     */
    private static final int ALTER_RATE = 10;
    private static final int ALTER_DISTANCE = 11;
    private static final int ALTER_ALARM = 12;
    private static final int ALTER_FENCE = 13;
    /**
     * 发送短信-短信设防
     */
    public static final String SMS_FORTIFY = "fortify,1#";
    /**
     * This is the disarm counterpart of SMS_FORTIFY, used by sendMessage mode 3.
     */
    public static final String SMS_DISARM = "fortify,0#";
    /**
     * 发送短信-设置短信上传地址
     */
    public static final String SMS_SET_CENTER = "pw,000000,center,";
    /**
     * 车辆操作区
     */
    View carOperateZone;
    /**
     * 车友群组区
     */
    View privelegeZone;

    /**
     * Folding body of the report-distance section; reportDistanceLay toggles it between GONE and
     * VISIBLE.
     */
    View reportDistanceZone;

    View quickfenceZone;
    View alarmsettingcontrol;
    /**
     * 报警结果区
     */
    View alarmResultZone;

    TextView adreess;
    TextView sendBinding;
    TextView FenceHandle;
    TextView closealarm;
    TextView openalarm;

    TextView positionLable;
    /**
     * 上传频率控制按钮
     */
    View reportRateLay;

    View reportDistanceLay;


    View fenceControl;

    /**
     * Set up by initReportRate and initReportDistance, except telInput, which init creates. All of
     * them are also written asynchronously by mHandler when the device reports new settings.
     */
    EditText normalfrequencyEt, restfrequencyEt, telInput, reportDistanceEt;

    Button modifyBtn;

    ExpandableListView expandableListView;
    public final static int HANDLE_BACK_TIME = -1019;

    /**
     * 上传频率区
     */
    View reprotRateZone;

    /**
     * Each button validates its fields with isValidated and, only if every field passes, sends a
     * request through NetRequestTools for SysModel.selectCar.
     */
    Button saveRateBtn, saveDistanceBtn;

    ImageView weiboImage;
    /**
     * 上传频率展开按钮
     */
    ImageView reportRateExpandle;

    ImageView reportDistanceExpandle;
    /**
     * 报警设置展开按钮
     */
    ImageView alarmsettingcontrolExpandle;
    /**
     * 快速设防区展开按钮
     */
    ImageView fenceExpandle;

    ImageView privilegeExpandle;

    /**
     * 快速设防开关
     */
    SlipButton quickFence;
    /**
     * 震动报警开关
     */
    SlipButton verificationSwitcher;
    /**
     * 车友群组列表适配器
     */
    MyPrivilegeExpandableListAdapter mAdapter;
    /**
     * Anchor view from the most recent showPopupWindow call.
     */
    public View pView;


    /**
     * Copied from SysModel.iExperience_realmock at construction. When true, sendMessage addresses
     * the SMS to a fixed test number instead of the car's call letter.
     */
    public boolean debug;
    /**
     * Group and child index of the car inside SysModel.getCarGroup(). queryInstruction passes them
     * to NetRequestTools.parseInstructionResult and reads the car back from those same indices.
     */
    int groupPosition, childPosition;

    /**
     * Used to start activities and to show toasts and dialogs. The picture pickers and the fence
     * link cast it to Activity or check it against CarListActivity.
     */
    Context context;
    IConnection parent;
    SmsManager smsManager;

    /**
     * 快速设防使用的围栏
     */
    AlarmdogBean usedFence;

    /**
     * Root view inflated from map_operate_layout. Every findViewById in the init methods searches
     * it, and the PopupWindow shows it as its content.
     */
    View popunwindwow;
    PopupWindow mPopupWindow;

    /**
     * 1 builds only the basic zone with no websocket and hides the car-operation zone. Any other
     * value builds every settings zone. It is also passed on to ShakeActivity.
     */
    int mode;

    /**
     * 分享到新浪微博
     */
    TextView share2xinglang;
    /**
     * 分享到腾讯微博
     */
    TextView share2tencentweibo;
    /**
     * 分享到微信好友
     */
    TextView share2weixin;
    /**
     * 分享到微信朋友圈
     */
    TextView share2wxfriend;

    TextView shake;

    boolean disable;

    //微博图片是否存在
    boolean havePic = false;


    Bitmap thumbBmp;

    /**
     * Read from OAuthV2Keeper when the Tencent share is chosen and then used by TWeiboRunnable on
     * its background thread.
     */
    OAuthV2 oAuthV2;

    /**
     * Name of the file that BitmapUtil.saveBitmap2file writes. The Sina and Tencent picture
     * uploads read it back as BitmapUtil.imagePath + imageName, and setBitmap falls back to it
     * under SysConst.SEG_SOFTWARE_PATH.
     */
    private String imageName = "segdaohang.jpg";

    /**
     * Replaced on every share click. Each new instance is created on the click's thread, so
     * results posted from background posting threads and SDK callbacks are handled there.
     */
    private WeiboHandler weiboHandler;

    /**
     * Snapshot shown or shared. The close button, fence link and shake recycle it, and a share
     * dialog's dismissal clears the reference. The send buttons therefore check both null and
     * isRecycled before posting.
     */
    private Bitmap bitmap;

    /**
     * Only the five-argument showPopupWindow sets it; otherwise it stays 0. doShacker passes it to
     * ShakeActivity.
     */
    int mapType;
    /**
     * Written on the UI thread by connectWebSocket and onDismiss and read by the TcpClient thread.
     * It is volatile so that the thread's identity check sees a dismissal made on another thread.
     */
    volatile TcpClient tcpConnectionThread;

    /**
     * Created by the TcpClient thread just before it connects and disconnected and cleared by the
     * popup's dismiss listener.
     */
    WebSocketClient client;

    /**
     * Uses the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs the popup. Construction must happen on a looper thread, normally the UI thread,
     * for these view updates to be legal.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALTER_RATE:
                    // Drops any later queued messages of the same kind, so in a burst only the
                    // first one queued is applied to the fields.
                    removeMessages(ALTER_RATE);
                    // Holds two strings, normal then rest frequency. For example, a websocket
                    // param "30#120" is split into {"30","120"} and fills the two fields with 30
                    // and 120.
                    String[] rates = (String[]) msg.obj;
                    normalfrequencyEt.setText(rates[0]);
                    restfrequencyEt.setText(rates[1]);
                    break;

                // The obj is the distance as a string, either from the websocket param or from the
                // car's interval distance in queryInstruction.
                case ALTER_DISTANCE:
                    removeMessages(ALTER_DISTANCE);
                    String distance = (String) msg.obj;
                    reportDistanceEt.setText(distance);
                    break;
                // arg1 follows the device's encoding: 0 switches vibration alarm on, 1 switches it
                // off, and any other value leaves the switch as it is now. queryInstruction
                // encodes vibrationSwitch true as 0.
                case ALTER_ALARM:
                    removeMessages(ALTER_ALARM);
                    boolean guard = verificationSwitcher.NowChoose;
                    if (msg.arg1 == 0)
                        guard = true;
                    if (msg.arg1 == 1)
                        guard = false;
                    verificationSwitcher.setChecked(guard);
                    break;
                // Sent when the websocket reports a fence result (setType 2). The switch is only
                // ever turned on here, never off.
                case ALTER_FENCE:
                    removeMessages(ALTER_FENCE);
                    quickFence.setChecked(true);
                    break;
            }
        }
    };

    /**
     * Mode 1 builds only the basic zone. Other modes also build every settings zone, which all
     * read SysModel.selectCar, so a car must be selected, and start the websocket thread whose
     * results those zones show.
     */
    public MapOperatePopup(Context context, IConnection parent, int mode, int groupPosition, int childPosition) {
        this.context = context;
        this.parent = parent;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
        this.debug = SysModel.iExperience_realmock;
        // Kept on the instance; sendMessage does not use it and opens the platform SMS composer
        // instead.
        smsManager = SmsManager.getDefault();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the popup window supplies the layout parameters given to the
        // PopupWindow constructor below.
        popunwindwow = inflater.inflate(R.layout.map_operate_layout, null);
        popunwindwow.setFocusable(true);

        /**
         * 分享到新浪微博
         */
        share2xinglang = (TextView) popunwindwow.findViewById(R.id.share2xinglang);
        share2xinglang.setOnClickListener(new popunItemClickListener());
        /**
         * 分享到腾讯微博
         */
        share2tencentweibo = (TextView) popunwindwow.findViewById(R.id.share2tencentweibo);
        share2tencentweibo.setOnClickListener(new popunItemClickListener());
        /**
         * 分享到微信好友
         */
        share2weixin = (TextView) popunwindwow.findViewById(R.id.share2weixin);
        share2weixin.setOnClickListener(new popunItemClickListener());
        /**
         * 分享到微信朋友圈
         */
        share2wxfriend = (TextView) popunwindwow.findViewById(R.id.share2wxfriend);
        share2wxfriend.setOnClickListener(new popunItemClickListener());
        /**
         * 摇一摇
         */
        shake = (TextView) popunwindwow.findViewById(R.id.shacker);
        shake.setOnClickListener(new popunItemClickListener());
        // Mode 1 wraps its content height because only the basic zone is built. Other modes fill
        // the screen to hold all the settings zones, and their init calls need a selected car.
        if (mode == 1) {
            mPopupWindow = new PopupWindow(popunwindwow, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            init();
        } else {
            mPopupWindow = new PopupWindow(popunwindwow, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            init();
            initExpandableListView();
            initFenceZone();
            initAlarmSettingSms();
            initReportRate();
            initReportDistance();
        }

        // A non-null background drawable makes the older PopupWindow respond to outside touches
        // and the back key, and that dismissal reaches the listener below.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);

        // However the popup is closed (right_btn, a share, an outside touch or the back key), its
        // websocket is closed; a TcpClient that has not connected yet sees it is no longer the
        // popup's thread and does not connect.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (client != null) {
                    try {
                        client.disconnect();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    client = null;
                }
                try {
                    if (tcpConnectionThread != null) {
                        tcpConnectionThread.interrupt();
                        tcpConnectionThread = null;
                    }
                } catch (Exception e) {
                }
            }
        });
        // The close button dismisses the popup, which triggers the websocket cleanup in the
        // dismiss listener, and then frees the snapshot bitmap.
        ImageView right_btn = (ImageView) popunwindwow.findViewById(R.id.right_btn);
        right_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 消除显示
                mPopupWindow.dismiss();
                // A popup shown without a bitmap has none to recycle.
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        });
        // Stored after the zones are built; TcpClient and showPopupWindow read it later.
        this.mode = mode;
        if (mode != 1) {
            connectWebSocket();
        }
    }

    /**
     * Assigns the field before calling start, so that when run compares tcpConnectionThread with
     * itself it finds itself unless the popup has since been dismissed.
     */
    private void connectWebSocket() {
        tcpConnectionThread = new TcpClient();
        tcpConnectionThread.start();
    }


    /**
     * Connect returns the reply directly and is called from doInBackground elsewhere, so call this
     * off the UI thread. This request sends no session; the device's settings in the reply are
     * stored on the car and shown in the fields as the device's acknowledgements are.
     */
    public void queryInstruction(String unitId) {
        // The endpoint comes from a string resource on the application object rather than the
        // popup's context, so this works from the background thread that TcpClient runs on.
        String url = CheannetApllication.sysApp.getResources()
                .getString(R.string.queryByInstructionResultURL);
        JSONObject json = new JSONObject();
        try {
            json.put("unit_id", unitId);
        } catch (JSONException e) {

        }
        // A blocking network call with a null session argument. It returns the raw reply text,
        // which is printed and then parsed.
        String reply = Connect.getFromCipherConnectionSession(url, json.toString(),
                null);
        System.out.println(reply);
        // A result of 0 means the parse succeeded and updated the car at
        // groupPosition/childPosition. Any other result leaves the fields untouched.
        if (NetRequestTools.parseInstructionResult(reply, groupPosition, childPosition) == 0) {
            // The car is read back from the same group and child indices that
            // parseInstructionResult was given, not from SysModel.selectCar.
            Car car = SysModel.getCarGroup().get(groupPosition).getCarList().get(childPosition);
            // Frequencies and distance are sent as strings so that mHandler can put them straight
            // into the EditTexts.
            mHandler.obtainMessage(ALTER_RATE, new String[] {car.getNormalFrequency() + "",
                    car.getDormancyFrequency() + ""}).sendToTarget();
            mHandler.obtainMessage(ALTER_DISTANCE, car.getIntervalDistance() + "").sendToTarget();
            // Encodes the switch state as the device does: vibrationSwitch true gives arg1 0,
            // which mHandler turns into checked, and false gives 1.
            mHandler.obtainMessage(ALTER_ALARM, car.vibrationSwitch ? 0 : 1, 0).sendToTarget();
        }
    }

    public void queryOneAlarmDog(String unitID) {
        String url = CheannetApllication.sysApp.getResources()
                .getString(R.string.alarmdogQueryUrl);
        JSONObject json = new JSONObject();
        try {
            json.put("unitid", unitID);
        } catch (JSONException e) {

        }
        String reply = Connect.getFromCipherConnectionSession(url, json.toString(),
                SysModel.sysUserProfile.getSessionID());
        System.out.println(reply);
    }


    /**
     * Binds the report-distance section, fills it from SysModel.selectCar and wires the fold
     * toggle and the save button.
     */
    private void initReportDistance() {
        reportDistanceLay = popunwindwow.findViewById(R.id.reportDistanceLay);
        reportDistanceZone = popunwindwow.findViewById(R.id.reportDistanceZone);
        reportDistanceEt = (EditText) popunwindwow.findViewById(R.id.reportDistanceEt);
        // A stored distance of 0 shows as an empty field. On save, an empty field falls back to
        // the car's stored value.
        if (SysModel.selectCar.getIntervalDistance() != 0) {
            int value = SysModel.selectCar.getIntervalDistance();
            reportDistanceEt.setText(value + "");
        } else {
            reportDistanceEt.setText("");
        }
        reportDistanceExpandle = (ImageView) popunwindwow.findViewById(R.id.reportDistanceExpandle);
        reportDistanceExpandle.setBackgroundResource(R.drawable.el_close);
        reportDistanceLay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reportDistanceZone.getVisibility() == View.GONE) {
                    reportDistanceZone.setVisibility(View.VISIBLE);
                    reportDistanceExpandle.setBackgroundResource(R.drawable.el_open);
                } else {
                    reportDistanceZone.setVisibility(View.GONE);
                    reportDistanceExpandle.setBackgroundResource(R.drawable.el_close);
                }

            }

        });
        saveDistanceBtn = (Button) popunwindwow.findViewById(R.id.saveDistanceBtn);
        // An empty field resends the car's current distance. A filled field must pass isValidated
        // range 2, which is 0 to 10000 inclusive, or a toast is shown and nothing is sent.
        saveDistanceBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isValidate = true;
                String reportDistance = "";
                if (TextUtils.isEmpty(reportDistanceEt.getText().toString())) {
                    reportDistance = "" + SysModel.selectCar.getIntervalDistance();
                } else if (isValidated(Integer.parseInt(reportDistanceEt.getText().toString()), 2)) {
                    reportDistance = reportDistanceEt.getText().toString();
                } else {
                    isValidate = false;
                }
                if (!isValidate) {
                    ToastManager.showToastInLong(context, "数值不合法!");
                } else {
                    // Passes the car and the distance string; NetRequestTools takes care of the
                    // request and reports through parent.
                    NetRequestTools.saveReportDistance(context, parent, SysModel.selectCar, reportDistance);
                }

            }

        });
    }

    /**
     * Binds the report-rate section with its normal and rest frequency fields, filled from
     * SysModel.selectCar, and wires the fold toggle and the save button.
     */
    private void initReportRate() {
        reportRateLay = popunwindwow.findViewById(R.id.reportRateLay);
        reprotRateZone = popunwindwow.findViewById(R.id.reprotRateZone);
        normalfrequencyEt = (EditText) popunwindwow.findViewById(R.id.normalfrequencyEt);
        restfrequencyEt = (EditText) popunwindwow.findViewById(R.id.restfrequencyEt);
        // As with distance, a stored 0 shows as an empty field, and saving an empty field resends
        // the stored value.
        if (SysModel.selectCar.getNormalFrequency() != 0) {
            int value = SysModel.selectCar.getNormalFrequency();
            normalfrequencyEt.setText(value + "");
        } else {
            normalfrequencyEt.setText("");
        }
        if (SysModel.selectCar.getDormancyFrequency() != 0) {
            restfrequencyEt.setText(SysModel.selectCar.getDormancyFrequency() + "");
        } else {
            restfrequencyEt.setText("");
        }
        reportRateExpandle = (ImageView) popunwindwow.findViewById(R.id.reportRateExpandle);
        reportRateExpandle.setBackgroundResource(R.drawable.el_close);
        reportRateLay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reprotRateZone.getVisibility() == View.GONE) {
                    reprotRateZone.setVisibility(View.VISIBLE);
                    reportRateExpandle.setBackgroundResource(R.drawable.el_open);
                } else {
                    reprotRateZone.setVisibility(View.GONE);
                    reportRateExpandle.setBackgroundResource(R.drawable.el_close);
                }

            }

        });
        saveRateBtn = (Button) popunwindwow.findViewById(R.id.saveRateBtn);
        // Each field is checked on its own: an empty field becomes the car's stored value, a
        // filled one must lie between 5 and 300. For example, normal 60 with an empty rest field
        // and a stored rest of 180 sends "60" and "180"; normal 4 shows the toast and sends
        // nothing.
        saveRateBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isValidate = true;
                String normalFrequency = "", restFrequency = "";
                if (TextUtils.isEmpty(normalfrequencyEt.getText().toString())) {
                    normalFrequency = "" + SysModel.selectCar.getNormalFrequency();
                } else if (isValidated(Integer.parseInt(normalfrequencyEt.getText().toString()), 1)) {
                    normalFrequency = normalfrequencyEt.getText().toString();
                } else {
                    isValidate = false;
                }
                // Checked even when the normal field has already failed; isValidate stays false
                // once either field fails.
                if (TextUtils.isEmpty(restfrequencyEt.getText().toString())) {
                    restFrequency = "" + SysModel.selectCar.getDormancyFrequency();
                } else if (isValidated(Integer.parseInt(restfrequencyEt.getText().toString()), 1)) {
                    restFrequency = restfrequencyEt.getText().toString();
                } else {
                    isValidate = false;
                }
                if (!isValidate) {
                    ToastManager.showToastInLong(context, "数值不合法!");
                } else {
                    NetRequestTools.saveReportRate(context, parent, SysModel.selectCar, normalFrequency, restFrequency);
                }

            }

        });
    }

    /**
     * Range check for the save buttons. Kind 1 is report frequency and must be 5 to 300 inclusive.
     * Any other kind is report distance and must be 0 to 10000 inclusive. For example, 300 passes
     * for kind 1 and 301 does not.
     */
    private boolean isValidated(int value, int which) {
        boolean isValidated = true;
        if (which == 1) {//1-上传频率，2-上传距离
            if (value < 5 || value > 300) {
                isValidated = false;
            }
        } else {
            if (value < 0 || value > 10000) {
                isValidated = false;
            }
        }
        return isValidated;
    }

    /**
     * @param v
     * @param addrInfo
     * @param showMode //true 车辆 false 手机
     */
    public void showPopupWindow(View v, Bitmap bitmap, String addrInfo, boolean showMode, int mapType) {
        // Shows the popup centred on v's window. The address text and the snapshot are stored
        // before showing, and the car zone's visibility is set right after.
        this.pView = v;
        this.bitmap = bitmap;
        this.mapType = mapType;
        adreess.setText(addrInfo);
        positionLable.setText("位置:");
        mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        if (showMode) {
            carOperateZone.setVisibility(View.VISIBLE);
        } else {
            carOperateZone.setVisibility(View.GONE);
        }
        // In mode 1 the car-operation zone stays hidden even when showMode asks for the car view.
        if (mode == 1) {
            carOperateZone.setVisibility(View.GONE);
        }
        // The SMS target number saved in preferences prefills telInput so that sendMessage mode 1
        // can use it. A null value leaves whatever telInput already holds.
        String smsTarget = SharePreferenceTool.getCarUnitForSmsTarget(context);
        if (smsTarget != null) {
            telInput.setText(smsTarget);
        }
    }

    /**
     * 车辆弹出窗口
     *
     * @param v
     * @param plate
     */
    public void showPopupWindow(View v, Bitmap bitmap, String plate) {
        // Car variant: it always shows the car-operation zone, even in mode 1, and labels the
        // value as a plate instead of a location.
        this.pView = v;
        this.bitmap = bitmap;
        mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        carOperateZone.setVisibility(View.VISIBLE);
        positionLable.setText("车牌:");
        adreess.setText(plate);
        // Closes any progress indicator shown through ProgressManager, since the popup replaces
        // it.
        ProgressManager.closeProgress();
        String smsTarget = SharePreferenceTool.getCarUnitForSmsTarget(context);
        if (smsTarget != null) {
            telInput.setText(smsTarget);
        }
    }


    /**
     * 基本UI初始化
     */
    public void init() {
        // Binds the label, the value and the car zone that both showPopupWindow variants need. The
        // constructor calls it in every mode.
        positionLable = (TextView) popunwindwow.findViewById(R.id.positionLable);
        adreess = (TextView) popunwindwow.findViewById(R.id.positionValue);
        carOperateZone = popunwindwow.findViewById(R.id.carOperateZone);
        // The layout has no field for the SMS target; this one keeps the stored number for
        // sendMessage mode 1.
        telInput = new EditText(context);
    }


    /**
     * Replaces only the value text; the label stays as the last showPopupWindow set it.
     */
    public void setAddressValue(String t) {
        adreess.setText(t);
    }

    /**
     * Keeps the switch and the fence-drawing link in step with the bean: the link is visible only
     * while the fence is started.
     */
    public void setFenceSwitch(AlarmdogBean bean) {
        if (bean.isIf_start()) {
            quickFence.setChecked(true);
            FenceHandle.setVisibility(View.VISIBLE);
            quickFence.invalidate();
            popunwindwow.invalidate();
        } else {
            quickFence.setChecked(false);
            quickFence.invalidate();
            FenceHandle.setVisibility(View.GONE);
            popunwindwow.invalidate();
        }
    }

    /**
     * 设防区初始化
     */
    public void initFenceZone() {
        FenceHandle = (TextView) popunwindwow.findViewById(R.id.FenceHandle);
        fenceExpandle = (ImageView) popunwindwow.findViewById(R.id.fenceExpandle);
        /**
         * 快速设防开关
         */
        quickFence = (SlipButton) popunwindwow.findViewById(R.id.quickSwitcher);
        // Reuses the car's existing fence bean. Otherwise an empty bean is attached to
        // SysModel.selectCar, so that the toggle below writes into the same object that
        // sendCreateFenceRequest receives with the car.
        usedFence = SysModel.selectCar.getAlarmdog();
        if (usedFence != null) {
            setFenceSwitch(usedFence);
        } else {
            usedFence = new AlarmdogBean();
            SysModel.selectCar.setAlarmdog(usedFence);
            setFenceSwitch(usedFence);
        }
        quickfenceZone = popunwindwow.findViewById(R.id.quickFenceZone);
        quickfenceZone.setVisibility(View.GONE);


        // The link to fence drawing works only from CarListActivity. From any other screen it just
        // closes the popup and frees the snapshot.
        FenceHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转至围栏绘制
                if (context instanceof CarListActivity) {
                    // getLastGPSInfo must not be null here. A null Baidu point keeps the previous
                    // SysModel.lastPosition, which must itself be non-null because its latitude
                    // and longitude are read below.
                    LatLng geo = SysModel.selectCar.getLastGPSInfo().getBaiduGeoPoint();
                    if (geo != null)
                        SysModel.lastPosition = geo;
                    mPopupWindow.dismiss();
                    if (bitmap != null)
                        bitmap.recycle();
                    Intent intent = new Intent();
                    intent.setClass(context, MobileMapActivity.class);
                    Bundle bundler = new Bundle();
                    bundler.putSerializable("selectcargroup", SysModel.selectCarGroup);

                    // The map activity receives the position as two doubles, with the selected
                    // group and user objects, because LatLng is put in the Bundle only as its
                    // coordinates.
                    bundler.putDouble("lastposition_lat", SysModel.lastPosition.latitude);
                    bundler.putDouble("lastposition_lon", SysModel.lastPosition.longitude);
                    bundler.putSerializable("sysuserprofile", SysModel.sysUserProfile);
                    bundler.putSerializable("curr_user", SysModel.CURRENT_USER);
                    bundler.putBoolean("fromoutside", true);
                    bundler.putInt("type", 3);
                    bundler.putInt("fence", 1);
                    intent.putExtras(bundler);
                    context.startActivity(intent);
                } else {
                    mPopupWindow.dismiss();
                    if (bitmap != null)
                        bitmap.recycle();

                }
            }
        });
        fenceExpandle.setBackgroundResource(R.drawable.el_close);
        fenceControl = popunwindwow.findViewById(R.id.fenceControll);
        // Folds and unfolds the quick-fence section; it starts hidden whatever the switch state
        // is.
        fenceControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quickfenceZone.getVisibility() == View.GONE) {
                    fenceExpandle.setBackgroundResource(R.drawable.el_open);
                    quickfenceZone.setVisibility(View.VISIBLE);
                } else {
                    fenceExpandle.setBackgroundResource(R.drawable.el_close);
                    quickfenceZone.setVisibility(View.GONE);
                }

            }

        });

        // Each toggle rewrites the shared fence bean to a fixed radius of 500 with atype 1.
        // Switching on sets if_start true and type 1; switching off sets if_start false and type
        // 4. The whole car is then sent and the link visibility is refreshed from the bean.
        quickFence.setOnChangedListener("sss", new OnChangedListener() {

            @Override
            public void OnChanged(String strName, boolean CheckState) {

                if (CheckState) {

                    usedFence.setAtype(1);
                    usedFence.setIf_start(true);

                    usedFence.setRadius(500);
                    usedFence.setType(1);


                } else {
                    usedFence.setIf_start(false);

                    usedFence.setAtype(1);
                    usedFence.setRadius(500);
                    usedFence.setType(4);
                }
                // The request reads the car's alarm-dog bean, so the bean fields must be set
                // before this call.
                NetRequestTools.sendCreateFenceRequest(SysModel.selectCar);
                setFenceSwitch(usedFence);
            }

        });

    }

    //报警处置区
    public void initAlarmSettingSms() {
        // Binds the vibration-alarm section: a fold toggle and a switch whose changes are sent to
        // the server and confirmed or rolled back by VerificationAlarmCommandTask.
        alarmResultZone = popunwindwow.findViewById(R.id.alarmResultZone);

        alarmsettingcontrolExpandle = (ImageView) popunwindwow.findViewById(R.id.alarmsettingcontrolExpandle);
        alarmsettingcontrolExpandle.setBackgroundResource(R.drawable.el_close);
        alarmsettingcontrol = popunwindwow.findViewById(R.id.alarmsettingcontrol);
        alarmsettingcontrol.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (alarmResultZone.getVisibility() == View.GONE) {
                    alarmsettingcontrolExpandle.setBackgroundResource(R.drawable.el_open);
                    alarmResultZone.setVisibility(View.VISIBLE);
                } else {
                    alarmsettingcontrolExpandle.setBackgroundResource(R.drawable.el_close);
                    alarmResultZone.setVisibility(View.GONE);
                }

            }

        });

        verificationSwitcher = (SlipButton) popunwindwow.findViewById(R.id.vibrationAlarmSwitcher);
        // The initial state comes from the car's stored flag. Websocket and query results later
        // move it through mHandler.
        verificationSwitcher.setChecked(SysModel.selectCar.vibrationSwitch);
        verificationSwitcher.setOnChangedListener("", new OnChangedListener() {
            @Override
            public void OnChanged(String CheckName, boolean checkState) {
                // Builds {imei, unit_id, user_id, shakeAlarm} with shakeAlarm "1" for on and "0"
                // for off, and sends it off the UI thread with a null session.
                String url = context.getString(R.string.sendVerifiAlarmCommandURL);
                JSONObject command = new JSONObject();
                int shakeAlarm = 0;
                if (checkState) {
                    shakeAlarm = 1;
                }
                try {
                    command.put("imei", SysModel.selectCar.getImei());
                    command.put("unit_id", SysModel.selectCar.getUnit_id());
                    command.put("user_id", SysModel.sysUserProfile.getUserID());
                    command.put("shakeAlarm", "" + shakeAlarm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String content = command.toString();
                VerificationAlarmCommandTask task = new VerificationAlarmCommandTask();
                task.execute(url, content, null);
            }

        });
    }

    /**
     * 车友群组初始化
     */
    public void initExpandableListView() {
        // Binds the friend-group section. The list is measured with all its rows by CommonTool
        // before it is hidden, and the adapter always reads the live list on SysModel.selectCar.
        modifyBtn = (Button) popunwindwow.findViewById(R.id.modifyBtn);

        expandableListView = (ExpandableListView) popunwindwow.findViewById(R.id.privilegeListView);
        expandableListView.setGroupIndicator(null);

        mAdapter = new MyPrivilegeExpandableListAdapter();
        expandableListView.setAdapter(mAdapter);

        privilegeExpandle = (ImageView) popunwindwow.findViewById(R.id.privilegeExpandle);

        CommonTool.setListViewHeightBasedOnChildren(expandableListView);
        expandableListView.setVisibility(View.GONE);
        modifyBtn.setVisibility(View.GONE);
        privelegeZone = popunwindwow.findViewById(R.id.privelegeZone);

        privilegeExpandle.setBackgroundResource(R.drawable.el_close);
        // With no groups on the car only a toast is shown. Otherwise the list and the modify
        // button open together, every group is expanded, or the section closes again.
        privelegeZone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SysModel.selectCar.getPrivilegeTargetObjectBean().size() < 1) {
                    ToastManager.showToastInLong(context, "该车辆没有加入车友群,无法操作此功能哦.");
                } else {
                    if (expandableListView.getVisibility() == View.GONE) {
                        expandableListView.setVisibility(View.VISIBLE);
                        privilegeExpandle.setBackgroundResource(R.drawable.el_open);
                        modifyBtn.setVisibility(View.VISIBLE);
                        for (int i = 0; i < SysModel.selectCar.getPrivilegeTargetObjectBean().size(); i++) {
                            expandableListView.expandGroup(i);
                        }
                    } else {
                        expandableListView.setVisibility(View.GONE);
                        modifyBtn.setVisibility(View.GONE);
                        privilegeExpandle.setBackgroundResource(R.drawable.el_close);
                    }
                }
            }

        });
        // Sends the car's whole privilege list, whose child checked values the row switches have
        // already changed, and then folds the section.
        modifyBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NetRequestTools.sendPrivilegeTargetSwitchRequest(SysModel.selectCar);
                expandableListView.setVisibility(View.GONE);
                modifyBtn.setVisibility(View.GONE);
                privilegeExpandle.setBackgroundResource(R.drawable.el_close);
                ToastManager.showToastInShort(v.getContext(), "修改成功");
            }

        });
    }

    /**
     * 发送短信接口
     *
     * @param mode
     */
    public void sendMessage(int mode) {
        // Builds an SMS body by mode and opens the platform composer addressed to the car's call
        // letter; the user still has to press send. A mode other than 1, 2 or 3 leaves the body
        // null.
        String content = null;
        String tel = SysModel.selectCar.getCall_letter();
        if (debug)
            tel = "13000000000";
        if (mode == 1) {// 传入短信上传地址
            // The number typed into telInput is framed between SMS_SET_CENTER and a trailing "#".
            // For input X the body is "pw,000000,center," + X + "#".
            content = SMS_SET_CENTER + telInput.getText().toString() + "#";
        } else if (mode == 2) {// 短信设防
            content = SMS_FORTIFY;
        } else if (mode == 3) {// 短信撤防
            content = SMS_DISARM;
        }
        // An ACTION_SENDTO intent with an smsto: URI, with the body carried in the sms_body extra.
        Uri uri = Uri.parse("smsto:" + tel);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", content);
        context.startActivity(it);
    }

    /**
     * 车友群组的BaseExpandableListAdapter
     */
    class MyPrivilegeExpandableListAdapter extends BaseExpandableListAdapter {

        /**
         * Every method reads SysModel.selectCar directly, so switching the selected car changes
         * the rows without a new adapter; notifyDataSetChanged is still needed to redraw them.
         */
        @Override
        public PrivilegeTargetChildrenBean getChild(int groupPosition, int childPosition) {
            return SysModel.selectCar.getPrivilegeTargetObjectBean().get(groupPosition).getUserList().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // A new row is inflated on each call and convertView is not reused, so each switch
            // carries only the listener bound to this group and child.
            View view;
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.pri_childview, null);
            PrivilegeTargetChildrenBean child = SysModel.selectCar.getPrivilegeTargetObjectBean().get(groupPosition).getUserList()
                    .get(childPosition);

            TextView name = (TextView) view.findViewById(R.id.nameTxt);
            name.setText(child.getUserName());

            // The switch writes back into the bean that the adapter reads from the car, and
            // modifyBtn sends that bean later.
            int checked = child.getChecked();
            final SlipButton check = (SlipButton) view.findViewById(R.id.itemChk);

            // checked 1 (open, as NetRequestTools sends it) shows the switch on and any other
            // value shows it off; toggling writes 1 for on and 2 for off back into the bean.
            if (checked == 1) {
                check.setChecked(true);

            } else {
                check.setChecked(false);
            }
            check.setOnChangedListener("check", new OnChangedListener() {

                @Override
                public void OnChanged(String strName, boolean check) {

                    if (check) {
                        SysModel.selectCar.getPrivilegeTargetObjectBean().get(groupPosition).getUserList().get(childPosition)
                                .setChecked(1);
                    } else {
                        SysModel.selectCar.getPrivilegeTargetObjectBean().get(groupPosition).getUserList().get(childPosition)
                                .setChecked(2);
                    }

                }
            });

            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Row count for a group is the size of its user list. The group header shows the same
            // number.
            return SysModel.selectCar.getPrivilegeTargetObjectBean().get(groupPosition).getUserList().size();
        }

        @Override
        public PrivilegeTargetObjectBean getGroup(int groupPosition) {
            return SysModel.selectCar.getPrivilegeTargetObjectBean().get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return SysModel.selectCar.getPrivilegeTargetObjectBean().size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            // Group headers reuse convertView. The indicator image follows isExpanded, because the
            // list's own group indicator was removed with setGroupIndicator(null).
            View view = convertView;
            if (view == null) {
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                view = mInflater.inflate(R.layout.pri_groupview, null);
            }

            TextView groupTextView = (TextView) view.findViewById(R.id.group_text);
            groupTextView.setText(getGroup(groupPosition).getGroupName());

            TextView quantityTextView = (TextView) view.findViewById(R.id.group_text_quantity);
            quantityTextView.setText("好友数[" + SysModel.selectCar.getPrivilegeTargetObjectBean().get(groupPosition).getUserList().size() + "]");

            ImageView groupImageView = (ImageView) view.findViewById(R.id.group_indicator);
            if (isExpanded) {
                groupImageView.setBackgroundResource(R.drawable.el_open);
            } else {
                groupImageView.setBackgroundResource(R.drawable.el_close);
            }

            view.findViewById(R.id.group_icon);

            return view;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }


    /**
     * Called with a picked or taken picture. It saves the picture to imageName and refreshes the
     * thumbnail in the open share dialog. Without a dialog (weiboImage still null) it only shows a
     * toast.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The save result decides whether later shares post with a picture (upload or addPic) or
        // as text only.
        havePic = BitmapUtil.saveBitmap2file(bitmap, imageName);
        if (weiboImage == null) {
            ToastManager.showToastInLong(context, "图片未能成功打开，请再次尝试");
            return;
        }
        // A saved bitmap wider than 1 pixel is shown directly. Otherwise the thumbnail is decoded
        // from temp.jpg, and if that throws, from the saved imageName file.
        if (havePic && bitmap != null && bitmap.getWidth() > 1) {
            weiboImage.setImageBitmap(bitmap);
            weiboImage.setVisibility(View.VISIBLE);
        } else {
            try {
                File picture = new File(SysConst.SEG_SOFTWARE_PATH + "temp.jpg");
                weiboImage.setImageBitmap(CommonTool.preCompressImage(Uri.fromFile(picture), context));
                weiboImage.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                File picture = new File(SysConst.SEG_SOFTWARE_PATH + imageName);
                weiboImage.setImageBitmap(CommonTool.preCompressImage(Uri.fromFile(picture), context));
                weiboImage.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * 获取本机IP地址
     *
     * @return
     */
    private String getLocalIpAddress() {
        // Returns the first non-loopback address found, in interface enumeration order, as text,
        // which may be IPv4 or IPv6. Returns null when there is none or when listing the
        // interfaces fails. The Tencent share treats null as not bound.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("WifiPreference IpAddress", ex.toString());
        }
        return null;
    }

    /**
     * 分享与摇一摇按钮的点击监听
     */
    private class popunItemClickListener implements OnClickListener {

        /**
         * The constructor gives each of the five labels its own instance, so these dialog fields
         * belong to the label that was clicked.
         */
        private ImageView chsePic, takePic;
        private EditText weiboText;
        private Dialog weiboDialog;
        private View weiboLayout;
        private ImageView weiboSendButton;
        protected boolean isTimeLine;
        private TAPI tAPI;
        private TWeiboRunnable weiboRunnable;
        private StatusesAPI api;
        private WeiXinMethod weiXinMethod;


        /**
         * Every click first dismisses the popup, which also closes its websocket, and creates a
         * fresh WeiboHandler on the click thread for the results that follow.
         */
        @Override
        public void onClick(View v) {
            mPopupWindow.dismiss();
            weiboHandler = new WeiboHandler();
            // Saving here sets havePic, which picks a picture or text-only post later. With no
            // snapshot, only a toast is shown and havePic keeps its last value.
            if (bitmap != null) {
                havePic = BitmapUtil.saveBitmap2file(bitmap, imageName);
            } else {
                ToastManager.showToastInLong(context, "请选择图片");
            }

            switch (v.getId()) {
                case R.id.shacker:
                    mPopupWindow.dismiss();
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    doShacker();
                    break;
                // Sina path: the dialog is shown first, and the send button is wired only when a
                // stored access token is present and still valid. Otherwise the user is sent to
                // settings to bind an account.
                case R.id.share2xinglang:
                    initShareDialog(v);
                    Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(v.getContext());
                    api = new StatusesAPI(accessToken);
                    if (accessToken != null && accessToken.isSessionValid()) {
                        weiboSendButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A live snapshot is required even for a text-only update, and the
                                // text must be non-blank after trimming.
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    if (!weiboText.getText().toString().trim().equals("")) {
                                        // With a saved picture the file at BitmapUtil.imagePath +
                                        // imageName is uploaded. Without one only the text is
                                        // posted. Both report to SinaRequestListener, which posts
                                        // to weiboHandler.
                                        if (havePic) {
                                            api.upload(weiboText.getText().toString(),
                                                    BitmapUtil.imagePath + imageName,
                                                    "", "", new SinaRequestListener());
                                        } else {
                                            api.update(weiboText.getText().toString(), "", "",
                                                    new SinaRequestListener());
                                        }
                                        weiboDialog.dismiss();
                                        ProgressManager.showProgress(context, "正在发送到新浪微博");
                                    } else {
                                        ToastManager.showToastInShort(v.getContext(), "您还没有输入微博内容哦....");
                                    }

                                } else {
                                    ToastManager.showToastInShort(v.getContext(), "缺少图片,发送失败");
                                    weiboDialog.dismiss();
                                }

                            }
                        });
                    } else {
                        ToastManager.showToastInShort(v.getContext(), "您还没有绑定新浪微博，请绑定后重试");
                        intentToLogin();
                    }
                    break;
                // Both WeChat labels share sendWeixinMethod; isTimeLine picks the target, false
                // for a friend and true for the timeline.
                case R.id.share2weixin:
                    isTimeLine = false;
                    sendWeixinMethod(v);
                    break;
                case R.id.share2wxfriend:
                    isTimeLine = true;
                    sendWeixinMethod(v);
                    break;

                // Tencent path: posting needs both a stored access token and a local IP address,
                // which TAPI sends with each post.
                case R.id.share2tencentweibo:
                    initShareDialog(v);
                    final String ipString = getLocalIpAddress();
                    oAuthV2 = OAuthV2Keeper.readOAuthV2(context);
                    tAPI = new TAPI("2.a");
                    if (oAuthV2.getAccessToken() != null && ipString != null) {
                        weiboSendButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same checks as the Sina path. The post runs on a new thread
                                // through TWeiboRunnable, type 1 with the saved picture and type 0
                                // text only, and its result comes back through weiboHandler.
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    if (!weiboText.getText().toString().trim().equals("")) {
                                        if (havePic) {
                                            weiboRunnable = new TWeiboRunnable(1, ipString);
                                        } else {
                                            weiboRunnable = new TWeiboRunnable(0, ipString);
                                        }
                                        Thread weiboThead = new Thread(weiboRunnable);
                                        weiboThead.start();
                                        weiboDialog.dismiss();
                                        ProgressManager.showProgress(context, "正在发送到腾讯微博");
                                    } else {
                                        ToastManager.showToastInShort(v.getContext(), "您还没有输入微博内容哦....");
                                    }
                                } else {
                                    ToastManager.showToastInShort(v.getContext(), "缺少图片,发送失败");
                                    weiboDialog.dismiss();
                                }

                            }
                        });
                    } else {
                        ToastManager.showToastInShort(v.getContext(), "您还没有绑定腾讯微博，请绑定后重试");
                        intentToLogin();
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Opens the settings screen where accounts are bound, then closes the share dialog that
         * initShareDialog has already shown.
         */
        private void intentToLogin() {
            Intent intent = new Intent();
            intent.setClass(context, HelpAndSetManageActivity.class);
            context.startActivity(intent);
            weiboDialog.dismiss();
        }

        /**
         * Needs the WeChat client installed and registered and a saved picture. The dialog is then
         * shown with the text field hidden, since only the bitmap is sent.
         */
        private void sendWeixinMethod(View v) {
            weiXinMethod = new WeiXinMethod(v.getContext());
            if (weiXinMethod.getWeixinInstalled() && weiXinMethod.getHasReg()) {
                if (havePic) {
                    initShareDialog(v);
                    weiboText.setVisibility(View.GONE);
                    weiboSendButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            weiboDialog.dismiss();
                            if (bitmap != null && !bitmap.isRecycled()) {
                                weiXinMethod.doWEIXIN(bitmap, isTimeLine);
                                ToastManager.showToastInShort(v.getContext(), "发送到微信中....");
                            } else {
                                ToastManager.showToastInShort(v.getContext(), "缺少图片,发送失败");
                            }

                        }
                    });
                } else {
                    ToastManager.showToastInShort(context, "获取图片失败...");
                }

            } else {
                ToastManager.showToastInShort(context, "注册到微信失败，请检查腾讯微信客户端是否正常");
            }
        }

        /**
         * Builds and shows the share dialog, and stores its thumbnail view in weiboImage so that
         * setBitmap can refresh it after a picker returns.
         */
        private void initShareDialog(View v) {
            LayoutInflater weiboInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            weiboLayout = weiboInflater.inflate(R.layout.dialog_share, (ViewGroup) v.findViewById(R.id.weibo_dialog));
            weiboImage = (ImageView) weiboLayout.findViewById(R.id.thumb_image);
            takePic = (ImageView) weiboLayout.findViewById(R.id.take_photo);
            takePic.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The current bitmap, if any, is recycled while the picker opens; the picked
                    // image is expected to come back through setBitmap.
                    CommonTool.picPicture((Activity) context, 1);
                    weiboImage.setImageBitmap(null);
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            });
            // Same as the camera button, but opens the gallery picker (mode 0 instead of 1).
            chsePic = (ImageView) weiboLayout.findViewById(R.id.choose_pic);
            chsePic.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    CommonTool.picPicture((Activity) context, 0);
                    weiboImage.setImageBitmap(null);
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            });

            weiboText = (EditText) weiboLayout.findViewById(R.id.weibo_text_input);
            // Limits input to 140 units as counted by WeiboTextWatcher, where two ASCII characters
            // count as one.
            weiboText.addTextChangedListener(new WeiboTextWatcher(weiboText, 140));
            weiboText.setSelection(weiboText.length());

            weiboSendButton = (ImageView) weiboLayout.findViewById(R.id.send_weibo);
            // The thumbnail shows the snapshot only if it was saved to file, matching what a
            // picture post would upload.
            if (havePic) {
                weiboImage.setImageBitmap(bitmap);
                weiboImage.setVisibility(View.VISIBLE);
            }
            weiboDialog = null;
            weiboDialog = new Dialog(v.getContext(), R.style.weibodialogStyle);
            weiboDialog.setContentView(weiboLayout);
            weiboDialog.show();
            // Closing the dialog frees thumbBmp and drops the bitmap reference, so a later share
            // from this popup finds no snapshot.
            weiboDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (thumbBmp != null) {
                        thumbBmp.recycle();
                    }
                    if (bitmap != null) {
                        bitmap = null;
                    }
                }
            });
        }

        /**
         * Posts to Tencent Weibo off the UI thread. TYPE 1 uploads the saved picture with the text
         * and any other value posts only the text. The result code always goes to weiboHandler.
         */
        private class TWeiboRunnable implements Runnable {

            int TYPE;
            String ipString;
            String response;

            public TWeiboRunnable(int TYPE, String ipString) {
                this.TYPE = TYPE;
                this.ipString = ipString;
            }

            @Override
            public void run() {
                // The text is read from the dialog's EditText on this background thread, after the
                // dialog has been dismissed.
                if (TYPE == 1) {
                    try {
                        String content = weiboText.getText().toString();
                        // The fixed suffix is 17 characters long and is added only if the total
                        // stays below 140. For example, 100 characters become 117, while 123
                        // characters would reach 140 and are sent unchanged.
                        if (content.length() + 17 < 140)
                            content = content + "-分享自【车安网（车辆安全专家）】";
                        response = tAPI.addPic(oAuthV2, "json", content,
                                ipString, BitmapUtil.imagePath + imageName);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        response = tAPI
                                .add(oAuthV2, "json", weiboText.getText().toString(), ipString);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // If the post call threw, response is still null and parsing fails, which sends 1,
                // as a reply without "errcode" or "ret" does (ret is read before errcode is
                // tested). Mapping: errcode 0 sends 0, ret 1 with errcode 9 sends 9, ret 4 with
                // errcode 13 sends 13, and anything else sends 1.
                JSONObject jObject;
                try {
                    jObject = new JSONObject(response);
                    int errcode = jObject.getInt("errcode");
                    int ret = jObject.getInt("ret");
                    if (errcode == 0) {
                        weiboHandler.sendEmptyMessage(0);
                    } else if (ret == 1 && errcode == 9) {
                        weiboHandler.sendEmptyMessage(9);
                    } else if (ret == 4 && errcode == 13) {
                        weiboHandler.sendEmptyMessage(13);
                    } else {
                        weiboHandler.sendEmptyMessage(1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    weiboHandler.sendEmptyMessage(1);
                }
                // Releases TAPI's HTTP connection once the result has been handed to the handler,
                // whatever the outcome.
                tAPI.shutdownConnection();
            }

        }

    }

    /**
     * 新浪微博回调监听类
     */
    protected class SinaRequestListener implements RequestListener {

        /**
         * The SDK calls back on its own thread, so the results are posted to weiboHandler rather
         * than shown directly.
         */
        @Override
        public void onComplete(String response) {
            System.out.println("----------发送成功--------------");
            weiboHandler.sendEmptyMessage(0);
        }

        @Override
        public void onError(WeiboException exception) {
            Log.i("seg", "----------发送失败--------------" + exception.getMessage());
            JSONObject jobObject;
            try {
                // The SDK message is parsed as JSON and its error_code is passed on; WeiboHandler
                // gives 20019 and 20006 their own toasts. A message that is not JSON with
                // error_code posts nothing.
                jobObject = new JSONObject(exception.getMessage());
                int errorCode = jobObject.getInt("error_code");
                weiboHandler.sendEmptyMessage(errorCode);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onIOException(IOException exception) {
            System.out.println("----------发送异常--------------");
            weiboHandler.sendEmptyMessage(1);

        }

    }

    /**
     * 限制微博输入字数
     */
    private class WeiboTextWatcher implements TextWatcher {

        /**
         * editStart and editEnd hold the cursor captured in each afterTextChanged pass. MAX_COUNT
         * is the limit in the units that calculateLength counts.
         */
        private int editStart, editEnd, MAX_COUNT;
        private EditText weiboText;

        public WeiboTextWatcher(EditText editext, int max_count) {
            weiboText = editext;
            MAX_COUNT = max_count;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Trims the newest input until the counted length fits, deleting characters just before
         * the cursor, and then puts the cursor back.
         */
        @Override
        public void afterTextChanged(Editable s) {
            /** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
            editStart = weiboText.getSelectionStart();
            editEnd = weiboText.getSelectionEnd();
            // The listener removes itself while it edits s, because the deletions would otherwise
            // call afterTextChanged again from inside this loop.
            weiboText.removeTextChangedListener(this);
            // Each pass deletes one character before the cursor and moves the cursor left. For
            // example, with the limit at 140, 281 ASCII characters count as 141, and one deletion
            // brings them to 140.
            while (calculateLength(s.toString()) > MAX_COUNT) { /** 当输入字符个数超过限制的大小时，进行截断操作 */
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            weiboText.setSelection(editStart);
            weiboText.addTextChangedListener(this);
        }

        /**
         * 计算分享内容的字数，ASCII字符记半个字，其他字符记一个字
         *
         * @param c
         * @return
         */
        private long calculateLength(CharSequence c) {
            // Characters with codes 1 to 126 count 0.5 and every other character counts 1. The
            // total is rounded half up, so "abc" counts 1.5 and then 2, and 280 ASCII characters
            // count exactly 140.
            double len = 0;
            for (int i = 0; i < c.length(); i++) {
                int ch = c.charAt(i);
                if (ch > 0 && ch < 127) {
                    len += 0.5;
                } else {
                    len++;
                }
            }
            return Math.round(len);
        }

        private long getInputCount() {
            return calculateLength(weiboText.getText().toString());
        }

    }

    /**
     * Turns result codes into toasts: 0 for success, 20019 and 13 for duplicate content, 20006 and
     * 9 for a picture that is too large or missing, and 1 for a general failure.
     */
    private class WeiboHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every result closes the progress shown when posting started, including codes that
            // get no toast.
            ProgressManager.closeProgress();
            if (msg.what == 0) {
                ToastManager.showToastInLong(context, "发送成功");
            } else if (msg.what == 20019) {
                ToastManager.showToastInLong(context, "亲，微博内容不能重复哦....");
            } else if (msg.what == 20006) {
                ToastManager.showToastInLong(context, "亲，你选择的图片太大了....");
            } else if (msg.what == 9) {
                ToastManager.showToastInLong(context, "亲，你选的图片太大了或者不存在");
            } else if (msg.what == 13) {
                ToastManager.showToastInLong(context, "抱歉，不能发表重复内容微博~~");
            } else if (msg.what == 1) {
                ToastManager.showToastInLong(context, "抱歉，发送出错了~~");
            }
        }
    }

    /**
     * Runs the device query and then the websocket connection on its own thread, because both
     * block. Only the instance stored in tcpConnectionThread may connect.
     */
    class TcpClient extends Thread {

        @Override
        public void run() {
            // 设置弹出框显示设备当前的设置
            if (mode != 1) {
                queryInstruction(SysModel.selectCar.getUnit_id());
            }
            // Mock mode sends the cookie session from SysModel.CURRENT_USER and uses the
            // experience endpoint when iExperience is set. Otherwise the session and endpoint come
            // from sysUserProfile.
            URI uri;
            List<BasicNameValuePair> extraHeaders;
            if (SysModel.isMockMode) {
                extraHeaders = Arrays
                        .asList(new BasicNameValuePair("Cookie", "J_SESSIONID=" + SysModel.CURRENT_USER.getSessionID()
                                + ";JSESSIONID=" + SysModel.CURRENT_USER.sessionID));
                uri = URI.create(context.getString(R.string.carwebsocketService));
                if (SysModel.iExperience) {
                    uri = URI.create(context
                            .getString(R.string.carwebsocketServiceExperience));
                }
            } else {
                extraHeaders = Arrays.asList(
                        new BasicNameValuePair("Cookie",
                                "J_SESSIONID=" + SysModel.sysUserProfile.getSessionID()
                                        + ";JSESSIONID=" + SysModel.sysUserProfile.sessionID));
                uri = URI.create(context
                        .getString(R.string.cheanCarwebsocketService));
            }
            // 弹出框已关闭
            if (tcpConnectionThread != this) {
                return;
            }

            // The handler is called on the client's own thread, so its callbacks only parse the
            // reply and post to mHandler.
            client = new WebSocketClient(uri,
                    new WebSocketClient.Handler() {

                        @Override
                        public void onConnect() {
                        }

                        @Override
                        public void onMessage(String message) {
                            //解析报警处置指令结果
                            System.out.println(message);
                            try {
                                JSONObject json = new JSONObject(message);
                                // Only flag 0 replies for the currently selected car are used,
                                // compared by unit_id. All other replies are ignored.
                                int flag = json.getInt("flag");
                                if (flag == 0) {
                                    //只处理当前选中车辆的结果

                                    String unitId = json.getString("unit_id");
                                    if (unitId.equals(SysModel.selectCar.getUnit_id())) {
                                        Message msg = new Message();
                                        int setType = json.getInt("setType");
                                        // setType 1 is a parameter result chosen by cmdID: 7
                                        // carries "normal#rest" rates, 12 a distance string and 11
                                        // the alarm state as an int. Another cmdID leaves what at
                                        // 0, which mHandler ignores.
                                        if (setType == 1) {
                                            //setType=1，参数设置
                                            int cmdId = json.getInt("cmdID");
                                            if (cmdId == 7) {
                                                //更新上传速率
                                                String params = json.getString("params");
                                                String rates[] = params.split("#");
                                                msg.obj = rates;
                                                msg.what = ALTER_RATE;
                                            }
                                            if (cmdId == 12) {
                                                //更新上传距离
                                                String params = json.getString("params");
                                                msg.obj = params;
                                                msg.what = ALTER_DISTANCE;
                                            }
                                            if (cmdId == 11) {
                                                int params = json.getInt("params");
                                                msg.arg1 = params;
                                                msg.what = ALTER_ALARM;
                                            }
                                        }
                                        // setType 2 is a fence result and only switches the
                                        // quick-fence toggle on.
                                        if (setType == 2) {
                                            msg.what = ALTER_FENCE;
                                        }
                                        // Posted even when nothing set msg.what; mHandler's switch
                                        // has no case for 0, so such a message does nothing.
                                        mHandler.sendMessage(msg);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onDisconnect(int code, String reason) {
                        }

                        @Override
                        public void onError(Exception error) {
                        }

                        @Override
                        public void onMessage(byte[] data) {
                        }

                    }, extraHeaders);
            // Connects as the last step of run, after the query and the dismissal check. If the
            // popup is dismissed after that check, the dismiss listener disconnects client once it
            // has been assigned.
            client.connect();

        }

    }


    /**
     * Sends the vibration-alarm command in the background and then reconciles the switch with the
     * reply.
     */
    private class VerificationAlarmCommandTask extends
            AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // The arguments are url, JSON body and session. The session passed here is null.
            return Connect
                    .getFromCipherConnectionSession(params[0], params[1], params[2]);
        }

        /**
         * flag 0 keeps the switch where the user put it, and any other flag flips it back. A reply
         * that cannot be parsed, or that has no flag, leaves resultCheck false, so the switch ends
         * up off.
         */
        @Override
        protected void onPostExecute(String result) {
            boolean resultCheck = false;
            try {
                JSONObject jso = new JSONObject(result);
                int flag = jso.getInt("flag");
                resultCheck = verificationSwitcher.NowChoose;
                if (flag == 0) {
                    verificationSwitcher.setChecked(resultCheck);
                } else {
                    if (resultCheck) {
                        resultCheck = false;
                    } else {
                        resultCheck = true;
                    }
                    verificationSwitcher.setChecked(resultCheck);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                verificationSwitcher.setChecked(resultCheck);
            }

        }

    }

    /**
     * Opens ShakeActivity with this popup's mode and the map type from the last five-argument
     * showPopupWindow, which is 0 if only the plate variant was used.
     */
    public void doShacker() {
        Intent intent = new Intent();
        intent.setClass(context, ShakeActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("maptype", mapType);
        context.startActivity(intent);
    }
}
