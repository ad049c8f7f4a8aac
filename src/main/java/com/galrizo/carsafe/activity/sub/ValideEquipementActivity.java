/*
 * Runs a three-step sign-up wizard in tabs: activate a device by SN and SN password, enter vehicle
 * data, then enter account data and register. registerStep (0, 1, 2) decides which tab may be
 * shown; checkTabState pushes the user back when they jump ahead, and the step survives recreation
 * through the saved Bundle. The SN check and the final registration are sent as JSON through
 * sendBackGroundServiceCommand, and mHandler reads the "flag" in the replies to move on or report
 * errors. Each input shows its error text only after it has once had focus, and the submit buttons
 * re-check the fields themselves. Leaving by key, or any startActivity call, opens or continues
 * elsewhere and finishes this screen.
 */
package com.galrizo.carsafe.activity.sub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.galrizo.carsafe.R;
import com.galrizo.carsafe.bean.Car;
import com.galrizo.carsafe.bean.UserProfile;
import com.galrizo.carsafe.constant.SysConst;
import com.galrizo.carsafe.carinterface.IConnection;
import com.galrizo.carsafe.receiver.ValideEquipementReceiver;
import com.galrizo.carsafe.sysmodel.SysModel;
import com.galrizo.carsafe.tool.CipherTool;
import com.galrizo.carsafe.tool.CommonTool;
import com.galrizo.carsafe.tool.NetRequestTools;
import com.galrizo.carsafe.tool.PromptUtil;
import com.galrizo.carsafe.view.CustomEditTextView;
import com.galrizo.carsafe.view.ProgressManager;
import com.galrizo.carsafe.view.ToastManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功 能： 设备验证窗口.
 */
public class ValideEquipementActivity extends Activity implements IConnection {

    /**
     * Message codes. HANDLE_ACCOUNT_UINIQUE_RESULT is passed as the result type of the SN check
     * and is one of the two codes mHandler's switch handles; values 0 and 2 fall to its default
     * branch.
     */
    public static final int HANDLE_EQUIPEMENT_ACTIVE_RESULT = 0;
    public static final int HANDLE_ACCOUNT_UINIQUE_RESULT = 1;
    public static final int HANDLE_ACCOUNT_REGISTER_RESULT = 2;

    final Pattern pattern = Pattern
            .compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");

    /**
     * Holds the three step pages. Its tab tags "validsn", "validvehicle" and "valideperson" are
     * what the change listener and checkTabState compare against.
     */
    private TabHost validatorTabHost;
    private TabHost.TabSpec snTabSpec;
    private TabHost.TabSpec vehicleTabSpec;
    private TabHost.TabSpec personTabSpec;

    private CustomEditTextView snEdit;
    private CustomEditTextView snPwdInput;

    private TextView snerror;
    private TextView snpwderror;
    private TextView checkboxerro;

    private CustomEditTextView loginnameinput;
    private CustomEditTextView mailinput;
    private CustomEditTextView phonenumberinput;
    private CustomEditTextView loginpwdinput;
    private CustomEditTextView pwdconfirminput;

    private CustomEditTextView platenumberinput;
    private CustomEditTextView framenoinput;
    private CustomEditTextView enginnoinput;

    private TextView platerro;
    private TextView framenoerror;
    private TextView enginenoerror;

    private TextView loginnameerro;
    private TextView phonenoerror;
    private TextView mailerror;
    private TextView pwdconfirmerror;
    private TextView pwderror;

    private TextView colorinput;

    private Button snsubmit;

    private TextView provinceselector;
    private GridView gridview;
    /**
     * Rows for the province grid. Each map holds SHORTNAME and PROVINCE keys filled by
     * settingGridData, and the list is rebuilt every time the popup opens.
     */
    private ArrayList<HashMap<String, Object>> showList;
    private SimpleAdapter adapter;
    private TextView colorerror;

    private TextView snText;
    private TextView vehicleText;
    private TextView personText;

    RelativeLayout snIndicator;
    RelativeLayout vehicleIndicator;
    RelativeLayout personIndicator;

    /**
     * Wizard progress: 0 until the SN check succeeds, 1 after it, and 2 after the vehicle page is
     * passed or skipped. It is saved under "isavctivate" and restored in onCreate.
     */
    public int registerStep = 0;

    /**
     * Resource string read in onCreate. When it ends in "1", both requests send fixed test
     * credentials instead of the user's input.
     */
    String mock;
    
    
    CheckBox dacord;

    /**
     * Set while the vehicle-type dialog is open, so a second editor action or click does not stack
     * another dialog. Only picking an item clears it.
     */
    boolean disable;

    /**
     * Starts true, so the SN fields count as fine until checked. The submit button recomputes both
     * flags from the field lengths anyway.
     */
    boolean issnok = true;;

    boolean ispwdok = true;

    /**
     * profilSubmitBtnClickHandler recomputes the five account flags (usernameisok to
     * pwdcofirmisok) before it uses them, so the listeners' values never decide registration.
     * engineisok is written only by the engine field's editor action.
     */
    boolean engineisok;
    boolean frameisok;
    boolean platisok;
    boolean usernameisok;
    boolean userphoneisok;
    boolean usermailisok;
    boolean pwdcorrectisok;
    boolean pwdcofirmisok;

    /**
     * Built by profilSubmitBtnClickHandler from all three pages. The confirmation dialog reads it
     * when it sends the registration, and the registration reply in mHandler stores it into
     * SysModel on success.
     */
    UserProfile userProfile;

    /**
     * Map keys for grid rows. The adapter binds SHORTNAME and PROVINCE to two text views, and a
     * tap copies the row's SHORTNAME value into provinceselector.
     */
    public static String PROVINCE = "itemImage";
    public static String SHORTNAME = "itemText";

    /**
     * The province popup. onKeyDown dismisses it on Back or Home while it is showing, instead of
     * leaving the screen.
     */
    PopupWindow mPopupWindow;

    View popunwindwow;

    InputMethodManager imm;

    /**
     * Registered in onCreate for the action "com.galrizo.carsafe.activity.sub.ValideEquipement"
     * and unregistered in onDestroy. It is constructed with this activity.
     */
    ValideEquipementReceiver equipmentReceiver;

    /**
     * Index into arrayPlateType of the vehicle type last picked in the dialog. The profile gets
     * the label through colorinput, not this index.
     */
    public int plateType = 0;
    public static  final  String[] arrayPlateType = {"小型车(蓝色车牌)" ,"大型车(黄色车牌)","摩托车/助动车","其它"};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // configTabhost runs first because it inflates the three page layouts into the tab host.
        // The initValidator methods then look up their views in those pages.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.validator);
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        configTabhost();
        initValidator1();
        initValidator2();
        initValidator3();
        registerReceiver();
        // mock is read after the listeners are set. This works because only click handlers that
        // run later use it.
        mock = getString(R.string.usemockdata);
        // the step saved in onSaveInstanceState, and its tab
        if (savedInstanceState != null) {
            // Changing the tab also fires the tab listener. checkTabState lets the tab stand
            // because registerStep was restored on the line above; at step 2 it allows every tab,
            // and at step 1 tab 1 passes.
            registerStep = savedInstanceState.getInt("isavctivate");
            validatorTabHost.setCurrentTab(registerStep);
        }
    }

    /**
     * The call inside resolves to the framework's two-argument registerReceiver, since this public
     * method takes no arguments. onCreate calls it once.
     */
    public void registerReceiver() {
        equipmentReceiver = new ValideEquipementReceiver(this);
        IntentFilter intentFilter = new IntentFilter("com.galrizo.carsafe.activity.sub.ValideEquipement");
        registerReceiver(equipmentReceiver, intentFilter);

    }

    @Override
    public void onAttachedToWindow()
    {
        Window window = getWindow();
        // keyguard window type; from Android 4.0 on, a type change of an added window throws
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            window.setType(2004);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDestroy()
    {
        // The null check covers a destroy in which onCreate never reached registerReceiver. The
        // receiver is released before super.onDestroy.
        if (equipmentReceiver != null) {
            unregisterReceiver(equipmentReceiver);

        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are both consumed. They first close an open province popup; otherwise they
        // open LoginActivity, and the startActivity override then finishes this screen. Returning
        // true keeps the default Back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            } else {
                Intent intent = new Intent();
                intent.setClass(ValideEquipementActivity.this, LoginActivity.class);
                startActivity(intent);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Every startActivity from this activity finishes it right after starting the target. That
        // includes the launch in onKeyDown and the one after registration, so this screen never
        // stays on the back stack behind what it opens.
        super.startActivity(intent);
        finish();
    }



    /**
     * Stores the login in the private "PREFERENCE" file: the remember flag, name, date string,
     * auto-login flag, and the password run through CipherTool. If enciphering throws, the
     * PASSWORD key is not written and any earlier value stays. commit writes synchronously and its
     * result is not checked.
     */
    private void addPerference(String userName, String pwd,
                               String dateFormat, boolean isReamind, boolean isAutoLogin) {
        SharedPreferences shareValue = getSharedPreferences("PREFERENCE",
                MODE_PRIVATE);
        SharedPreferences.Editor edit = shareValue.edit();
        edit.putBoolean("REMIND_USER_INFO", isReamind);
        edit.putString("LOGIN_NAME", userName);
        edit.putString("REMIND_USER_LOGIN_DATE",
                dateFormat);
        edit.putBoolean("AUTO_LOGIN",
                isAutoLogin);
        try {
            edit.putString("PASSWORD", CipherTool.getCipherStringForPerference(pwd));
        } catch (Exception e) {
        }
        edit.commit();
    }






    /**
     *软件使用声明
     *
     * */


    private void softwareDeclare() {
        // Shows the terms from R.string.declare in a dialog. Its key listener returns true for
        // every key, so Back cannot close it; only the accept or refuse button does, and each
        // reports through recallByDeclare.
        String info = getString(R.string.declare);


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                return true;
            }
        });
        builder.setTitle("软件服务条款");
        builder.setMessage(info);
        builder.setIcon(R.drawable.help_set_car);
        // 设置积极按钮
        builder.setPositiveButton("我接受", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                recallByDeclare(1);
            }
        });
        // 设置消极按钮
        builder.setNegativeButton("不同意", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                recallByDeclare(2);
            }
        });
        // 创建一个Alert对话框并且把这个builder显示出来
        builder.create().show();
    }

    /**
     * Applies the terms answer to the agreement box: 1 checks it, any other value unchecks it. The
     * box's own tap has already toggled it before the dialog opens, so the dialog's answer decides
     * its final state.
     */
    public void recallByDeclare(int type) {

        if (type == 1) {

            dacord.setChecked(true);
        } else {

            dacord.setChecked(false);
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Saved under the same key onCreate reads. The current tab is recomputed from this step on
        // restore.
        outState.putInt("isavctivate", registerStep);
        super.onSaveInstanceState(outState);
    }

    protected  void initValidator1(){ // 盒子序列号验证
        // snPwdInput is assigned further down, yet the SN field's listeners use it. This works
        // because the listeners run only after the method has finished.
        snsubmit = (Button) findViewById(R.id.snsubmit);
        dacord = (CheckBox) findViewById(R.id.dacord);
        // The box starts checked, so a user who never touches it has agreed. Tapping it opens the
        // terms dialog.
        dacord.setChecked(true);
        dacord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                softwareDeclare();
            }
        });
        snerror = (TextView) findViewById(R.id.snerro);
        snpwderror = (TextView) findViewById(R.id.snpwderro);
        checkboxerro = (TextView) findViewById(R.id.checkerro);

        this.snEdit = (CustomEditTextView) findViewById(R.id.snEdit);

        snEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Done, Next and the unspecified action (as from a hardware Enter) are treated
                // alike. A valid SN is exactly 12 characters. Focus moves to the SN password in
                // both outcomes, and returning true keeps the keyboard's own action from running.
                if ((actionId == EditorInfo.IME_ACTION_DONE)
                        || (actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED)) {
                    if (snEdit.getText().length()!=12) {
                        snerror.setVisibility(View.VISIBLE);
                        snerror.setText("请输入完整的12位SN号码!");

                        issnok = false;
                        snPwdInput.requestFocus();//自然流转到密码...
                    } else {
                        snerror.setVisibility(View.GONE);
                        issnok = true;

                        snPwdInput.requestFocus();//自然流转到密码...
                    }
                }
                return true;
            }
        });
        snEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // gotFocuse is set the first time the field gains focus and is never cleared, so
                // no error appears for a field the user has not reached yet. The check below runs
                // only when focus is lost.
                if (v == snEdit && hasFocus) {



                    if (!snEdit.gotFocuse) {
                        snEdit.gotFocuse = true;

                    }
                }
                // For example, leaving the field with "12345" (5 characters) shows the 12-digit
                // message, while leaving it with 12 characters hides it.
                if (snEdit.gotFocuse && snEdit.getText().length() !=12 && !hasFocus) {
                    snerror.setVisibility(View.VISIBLE);
                    snerror.setText("请输入完整的12位SN号码!");

                } else if (snEdit.gotFocuse && snEdit.getText().length() == 12 && !hasFocus) {
                    snerror.setVisibility(View.GONE);

                }
            }
        });
        this.snEdit.setOnDrawableListener(new CustomEditTextView.OnDrawableActionListener() {
            @Override
            public void onDrawableClick() {
                ToastManager.showToastInLong(ValideEquipementActivity.this,
                        "输入设备SN号");
            }
        });

        this.snPwdInput = (CustomEditTextView) findViewById(R.id.snPwdEdit);

        this.snPwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v == snPwdInput && hasFocus) {



                    if (!snPwdInput.gotFocuse) {
                        snPwdInput.gotFocuse = true;

                    }
                }
                // Losing focus with any length other than 6 shows the error. The hide branch tests
                // >= 6, but the first branch catches every other length, so it is reached only at
                // exactly 6.
                if (snPwdInput.gotFocuse && snPwdInput.getText().length() != 6 && !hasFocus) {
                    snpwderror.setVisibility(View.VISIBLE);
                    snpwderror.setText("请输入6位SN密码!");

                } else if (snPwdInput.gotFocuse && snPwdInput.getText().length() >= 6 && !hasFocus) {
                    snpwderror.setVisibility(View.GONE);

                }
            }
        });
        this.snPwdInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_DONE)
                        || (actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED)) {
                    // Same length rule as on focus loss, but this also records ispwdok. Focus
                    // moves to the agreement box either way.
                    if (snPwdInput.getText().toString().length()!=6) {
                        snpwderror.setVisibility(View.VISIBLE);
                        snpwderror.setText("设备SN密码为6位有效数字");
                        ispwdok = false;
                        dacord.requestFocus();
                    } else {
                        snpwderror.setVisibility(View.GONE);
                        ispwdok = true;
                        dacord.requestFocus();
                    }
                }
                return true;
            }
        });

        this.snPwdInput.setOnDrawableListener(new CustomEditTextView.OnDrawableActionListener() {
            @Override
            public void onDrawableClick() {
                ToastManager.showToastInLong(ValideEquipementActivity.this,
                        "此处输入设备初始密码");
                // Tapping the hint icon also clears all three error texts on this page. It does
                // not change issnok or ispwdok.
                snpwderror.setVisibility(View.GONE);
                snerror.setVisibility(View.GONE);
                checkboxerro.setVisibility(View.GONE);
            }
        });




        snsubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Any password of 6 or more characters passes here, while the SN must still be
                // exactly 12. For example, a 7-character password with a 12-digit SN is accepted
                // and sent.
                if (snPwdInput.getText().length() < 6) {
                    ispwdok = false;

                } else {
                    ispwdok = true;
                    snpwderror.setVisibility(View.GONE);

                }

                if (snEdit.getText().length() !=12) {
                    issnok = false;

                } else {

                    issnok = true;
                    snerror.setVisibility(View.GONE);
                }

                // All three conditions must hold to send. Otherwise each failed one shows its own
                // error line, so several can appear at once.
                if (dacord.isChecked() && ispwdok && issnok) {

                    //设备安全验证
                    JSONObject json = new JSONObject();
                    // In mock mode the SN picks the fixed login name: "888888888888" gives "admin"
                    // and anything else "adm", both with "pwd". Otherwise the request carries the
                    // real "sn" and "password".
                    if (mock.endsWith("1")) {

                        try {

                            if (snEdit.getText().toString().equals("888888888888")) {
                                json.put("loginName",
                                        "admin");
                            } else {
                                json.put("loginName",
                                        "adm");
                            }
                            json.put("password",
                                    "pwd");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            json.put("password",
                                    snPwdInput.getText().toString());
                            json.put("sn",
                                    snEdit.getText().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // mHandler closes the progress when the reply arrives under
                    // HANDLE_ACCOUNT_UINIQUE_RESULT. The progress is shown only when the send call
                    // returns 0; any other value shows nothing.
                    if (ValideEquipementActivity.this
                            .sendBackGroundServiceCommand(json,HANDLE_ACCOUNT_UINIQUE_RESULT) == 0) {
                        ProgressManager.showProgress(ValideEquipementActivity.this,"正在验证设备序列号");
                    }

                } else {
                    if (!dacord.isChecked()) {
                        checkboxerro.setVisibility(View.VISIBLE);
                    }
                    if (!ispwdok) {

                        snpwderror.setVisibility(View.VISIBLE);
                        snpwderror.setText("设备SN密码为6位有效数字");
                    }
                    if (!issnok) {

                        snerror.setVisibility(View.VISIBLE);
                        snerror.setText("请输入完整的12位SN号码!");
                    }

                }
            }
        });
        // Keyboard navigation order is SN, then SN password, then the submit button.
        snEdit.setNextFocusDownId(R.id.snPwdEdit);
        snPwdInput.setNextFocusDownId(R.id.snsubmit);
    }


    /**
     * Builds a new full-screen popup on every call, recreating the grid data and adapter and
     * replacing the old popup object. It is shown centered in the window of the tapped view. It
     * closes on an item tap, on the right_btn image, or through the focus and background settings
     * below.
     */
    public void showPopupWindow(View v) {

        LayoutInflater mLayoutInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        popunwindwow = mLayoutInflater.inflate(R.layout.platenoselect, null);


        popunwindwow.setFocusable(true);
        gridview = (GridView) popunwindwow.findViewById(R.id.GridView);


        settingGridData();
        adapter = new SimpleAdapter(this, showList, R.layout.provinceselection, new String[] {
                SHORTNAME, PROVINCE }, new int[] {
                R.id.provincename, R.id.shortname

        });

        gridview.setAdapter(adapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The popup is dismissed before the text is set. The row at the tapped position
                // supplies the SHORTNAME value shown in provinceselector.
                mPopupWindow.dismiss();
                provinceselector.setText(showList
                        .get(position).get(SHORTNAME).toString());
            }

        });

        //创建PopipWindow对象
        mPopupWindow = new PopupWindow(popunwindwow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setTouchable(true);
        //设置点击menu以外其他地方以及返回键退出
        mPopupWindow.setFocusable(true);
        // Setting a background drawable is what lets the focusable popup close on an outside touch
        // or Back. An empty BitmapDrawable provides one without drawing anything.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        ImageView right_btn = (ImageView) popunwindwow
                .findViewById(R.id.right_btn);
        right_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();

            }
        });


        mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

    }

    /**
     * Refills showList from scratch, so repeated popups do not accumulate rows.
     */
    protected void settingGridData(){
        showList = new ArrayList<HashMap<String, Object>>();
        String[]cityEntries = getResources().getStringArray(R.array.city);
        for(int i = 0;i<cityEntries.length;i++){
            HashMap<String, Object> template = new HashMap<String,Object>();
            // Each R.array.city entry needs a ':'. The text before the first ':' becomes SHORTNAME
            // and the text up to the next ':' becomes PROVINCE; an entry with no ':' makes
            // nameParts[1] throw ArrayIndexOutOfBoundsException.
            String[] nameParts = cityEntries[i].split(":");
            template.put(SHORTNAME,nameParts[0]);
            template.put(PROVINCE, nameParts[1]);

            showList.add(template);

        }

    }

    protected void initValidator2(){ //车辆信息验证
        platerro =(TextView)findViewById(R.id.platerro);
        framenoerror = (TextView)findViewById(R.id.framenoerror);
        enginenoerror = (TextView)findViewById(R.id.enginenoerror);
        colorerror = (TextView) findViewById(R.id.colorerror);
        provinceselector = (TextView) findViewById(R.id.provinceselector);
        // The province prefix is picked from the popup rather than typed.
        // profilSubmitBtnClickHandler later joins it with the typed plate number.
        provinceselector.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupWindow(v);

            }
        });

        this.platenumberinput = (CustomEditTextView) findViewById(R.id.platenumberinput);
        this.platenumberinput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v == platenumberinput && hasFocus) {



                    if (!platenumberinput.gotFocuse) {
                        platenumberinput.gotFocuse = true;

                    }
                }
                // The typed plate part counts as valid at exactly 6 characters. vehicleNextHandler
                // uses the same length before it lets the user proceed at all.
                if (platenumberinput.gotFocuse && platenumberinput.getText().length() !=6 && !hasFocus) {
                    platerro.setVisibility(View.VISIBLE);
                    platerro.setText("请输入7位车牌号码!");

                } else if (platenumberinput.gotFocuse && platenumberinput.getText().length() ==6 && !hasFocus) {
                    platerro.setVisibility(View.GONE);

                }
            }
        });

        this.platenumberinput.setOnDrawableListener(new CustomEditTextView.OnDrawableActionListener() {
            @Override
            public void onDrawableClick() {
                ToastManager.showToastInLong(ValideEquipementActivity.this,
                        "请输入您的车牌号码!");

            }
        });

        this.framenoinput = (CustomEditTextView) findViewById(R.id.framenoinput);
        this.framenoinput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v == framenoinput && hasFocus) {



                    if (!framenoinput.gotFocuse) {
                        framenoinput.gotFocuse = true;

                    }
                }
                // A frame number counts as filled at 5 or more characters, the same threshold
                // vehicleNextHandler uses.
                if (framenoinput.gotFocuse && framenoinput.getText().length() <5 && !hasFocus) {
                    framenoerror.setVisibility(View.VISIBLE);
                    framenoerror.setText("请输入您的车架号!");

                } else if (framenoinput.gotFocuse && framenoinput.getText().length() >= 5 && !hasFocus) {
                    framenoerror.setVisibility(View.GONE);

                }
            }
        });
        this.framenoinput.setOnDrawableListener(new CustomEditTextView.OnDrawableActionListener() {
            @Override
            public void onDrawableClick() {
                ToastManager.showToastInLong(ValideEquipementActivity.this,
                        "请输入您的车架号!");

            }
        });

        this.enginnoinput = (CustomEditTextView) findViewById(R.id.enginnoinput);
        this.enginnoinput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_DONE)
                        || (actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED)) {
                    // Engine numbers need at least 5 characters. A valid one entered from the
                    // keyboard action opens the vehicle-type dialog directly, so the user moves
                    // from the last text field straight into the type choice.
                    if (enginnoinput.getText().length()<5) {
                        enginenoerror.setVisibility(View.VISIBLE);
                        enginenoerror.setText("请输入您的发动机号!");
                        engineisok = false;

                    } else {
                        enginenoerror.setVisibility(View.GONE);
                        engineisok = true;
                        showColorAlert();

                    }
                }
                return true;
            }
        });
        this.enginnoinput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v == enginnoinput && hasFocus) {



                    if (!enginnoinput.gotFocuse) {
                        enginnoinput.gotFocuse = true;

                    }
                }
                if (enginnoinput.gotFocuse && enginnoinput.getText().length() <5 && !hasFocus) {
                    enginenoerror.setVisibility(View.VISIBLE);
                    enginenoerror.setText("请输入您的发动机号!");

                } else if (enginnoinput.gotFocuse && enginnoinput.getText().length() >= 5 && !hasFocus) {
                    enginenoerror.setVisibility(View.GONE);

                }
            }
        });
        this.enginnoinput.setOnDrawableListener(new CustomEditTextView.OnDrawableActionListener() {
            @Override
            public void onDrawableClick() {
                ToastManager.showToastInLong(ValideEquipementActivity.this,
                        "请输入您的发动机号!");

            }
        });
        this.colorinput = (TextView) findViewById(R.id.colorinput);
        this.colorinput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showColorAlert();
            }
        });
    }

    /**
     * Single-choice dialog over arrayPlateType. It is not cancelable and its key listener consumes
     * every key, so it closes only when an item is tapped. That tap writes plateType and the label
     * into colorinput and clears disable. Item 0 is shown preselected, but nothing is written
     * until a tap.
     */
    private void showColorAlert() {
        if (!disable) {
            disable = true;
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    this).setTitle("请完善您的车辆类型").setIcon(R.drawable.ic_launcher)
                    .setSingleChoiceItems(arrayPlateType, 0,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    plateType = which;

                                    colorinput.setText(arrayPlateType[plateType]);

                                    dialog.cancel();
                                    disable = false;
                                }
                            });
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {


                    return true;
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.create().show();
        }


    }

    /**
     * Next action for the vehicle page. Without a 6-character plate only a toast shows. With frame
     * and engine numbers both at 5 or more characters, the step becomes 2, the person tab opens
     * and the vehicle tab gets the done icon. Otherwise showProfilConfirmDialog lists the bad
     * fields and offers to skip.
     */
    public void vehicleNextHandler(View v) {

        if (platenumberinput.getText().length() == 6) {

            if (framenoinput.getText().length() >= 5) {
                if (enginnoinput.getText().length()>=5) {

                    ToastManager.showToastInLong(ValideEquipementActivity.this, "信息已经保存");
                    // registerStep is raised before setCurrentTab(2), so checkTabState, run by the
                    // tab listener, lets the person tab open.
                    registerStep = 2;
                    validatorTabHost.setCurrentTab(2);
                    Drawable d = getResources().getDrawable(R.drawable.infoisok);
                    vehicleText.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);

                } else {
                    // Reached when the frame number is fine but the engine number is short. For
                    // example, frame "LVS12345" and engine "123" give "您的发动机号码不正确.\n" followed by
                    // the hint sentence.
                    StringBuilder sb = new StringBuilder();
                    if (framenoinput.getText().length() < 5) {
                        framenoerror.setVisibility(View.VISIBLE);
                        sb.append("您的车架号码不正确.\n");
                    } else {
                        framenoerror.setVisibility(View.GONE);
                    }

                    if (enginnoinput.getText().length() < 5) {
                        enginenoerror.setVisibility(View.VISIBLE);
                        sb.append("您的发动机号码不正确.\n");
                    } else {
                        enginenoerror.setVisibility(View.GONE);
                    }
                    // The type error shows while colorinput's text equals "车牌类型". It adds no line
                    // to the message and does not block the skip option.
                    if (colorinput.getText().equals("车牌类型")) {
                        colorerror.setVisibility(View.VISIBLE);
                    } else {

                        colorerror.setVisibility(View.GONE);
                    }
                    sb.append("您可以参考您形式证上的信息补充完整!以便我们提供更加优质的服务.");
                    showProfilConfirmDialog(sb.toString());
                }
            } else {
                // Same message building as above, reached when the frame number is short. The
                // engine check still runs, so both problems can be listed at once.
                StringBuilder sb = new StringBuilder();
                if (framenoinput.getText().length() < 5) {
                    framenoerror.setVisibility(View.VISIBLE);
                    sb.append("您的车架号码不正确.\n");
                } else {
                    framenoerror.setVisibility(View.GONE);
                }

                if (enginnoinput.getText().length() < 5) {
                    enginenoerror.setVisibility(View.VISIBLE);
                    sb.append("您的发动机号码不正确.\n");
                } else {
                    enginenoerror.setVisibility(View.GONE);
                }
                if (colorinput.getText().equals("车牌类型")) {
                    colorerror.setVisibility(View.VISIBLE);
                } else {

                    colorerror.setVisibility(View.GONE);
                }

                sb.append("您可以参考您形式证上的信息补充完整!以便我们提供更加优质的服务.");

                showProfilConfirmDialog(sb.toString());
            }
        } else {


            ToastManager.showToastInLong(ValideEquipementActivity.this, "请完善资料，以方便您日后使用!");
        }
    }

    /**
     * Returns to the SN tab without lowering registerStep. The entered fields keep their contents
     * in their views.
     */
    public void vehicleBackHandler(View v) {

        ToastManager.showToastInLong(ValideEquipementActivity.this, "信息已保存");
        validatorTabHost.setCurrentTab(0);
    }

    /**
     * Goes back from the person page to the vehicle page. checkTabState allows this at steps 1 and
     * 2, the only steps from which the person page is reachable.
     */
    public void finalBackBtnHandle(View v) {
        ToastManager.showToastInLong(ValideEquipementActivity.this, "信息已保存");

        validatorTabHost.setCurrentTab(1);

    }

    protected  void initValidator3(){  //账号信息验证
        loginnameerro =(TextView)findViewById(R.id.loginnameerro);
        phonenoerror = (TextView)findViewById(R.id.phonenoerror);
        mailerror = (TextView)findViewById(R.id.mailerror);
        pwdconfirmerror = (TextView)findViewById(R.id.pwdconfirmerror);
        pwderror = (TextView)findViewById(R.id.pwderror);
        loginnameinput = (CustomEditTextView)findViewById(R.id.loginnameinput);
        loginnameinput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v == loginnameinput && hasFocus) {



                    if (!loginnameinput.gotFocuse) {
                        loginnameinput.gotFocuse = true;

                    }
                }
                // Focus loss accepts a login name of 4 or more characters, while
                // profilSubmitBtnClickHandler requires more than 4. A 4-character name hides the
                // error here yet fails on submit.
                if (loginnameinput.gotFocuse && loginnameinput.getText().length() <4&& !hasFocus) {
                    loginnameerro.setVisibility(View.VISIBLE);
                    loginnameerro.setText("请输入您的登录名!");

                } else if (loginnameinput.gotFocuse && loginnameinput.getText().length() >= 4 && !hasFocus) {
                    loginnameerro.setVisibility(View.GONE);

                }
            }
        });
        loginnameinput.setOnDrawableListener(new CustomEditTextView.OnDrawableActionListener() {
            @Override
            public void onDrawableClick() {
                ToastManager.showToastInLong(ValideEquipementActivity.this,
                        "请输入您的登陆名称!");

            }
        });

        this.mailinput = (CustomEditTextView) findViewById(R.id.mailinput);
        this.mailinput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {


                // The match is computed on every editor action, but its result is used only for
                // Done and Next. Other actions, such as a hardware Enter, are consumed without a
                // check.
                Matcher matcher = pattern.matcher(mailinput.getText().toString());
                if ((actionId == EditorInfo.IME_ACTION_DONE)
                        || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                    if (!matcher.matches()) {
                        mailerror.setVisibility(View.VISIBLE);
                        mailerror.setText("请输入您正确的邮箱!");
                        usermailisok = false;
                    } else {
                        mailerror.setVisibility(View.GONE);
                        usermailisok = true;
                    }
                }
                return true;
            }
        });
        this.mailinput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Matcher matcher = pattern.matcher(mailinput.getText().toString());
                // Evaluated before the focus branch, so the show and hide cases below both use one
                // result.
                boolean mailValid = matcher.matches(); // 邮箱格式是否合法
                if (v == mailinput && hasFocus) {



                    if (!mailinput.gotFocuse) {
                        mailinput.gotFocuse = true;

                    }
                }

                if (mailinput.gotFocuse && !mailValid && !hasFocus) {
                    mailerror.setVisibility(View.VISIBLE);
                    mailerror.setText("请输入您正确的邮箱!");

                } else if (mailinput.gotFocuse && mailValid && !hasFocus) {
                    mailerror.setVisibility(View.GONE);

                }
            }
        });
        this.mailinput.setOnDrawableListener(new CustomEditTextView.OnDrawableActionListener() {
            @Override
            public void onDrawableClick() {
                ToastManager.showToastInLong(ValideEquipementActivity.this,
                        "请输入您正确的邮箱!");

            }
        });

        this.phonenumberinput = (CustomEditTextView) findViewById(R.id.phonenumberinput);
        this.phonenumberinput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_DONE)
                        || (actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED)) {
                    // Phone numbers must be exactly 11 characters. Length is the only check made
                    // here.
                    if (phonenumberinput.getText().length()!=11) {
                        phonenoerror.setVisibility(View.VISIBLE);
                        phonenoerror.setText("请输入您的11位手机号!");
                        userphoneisok = false;

                    } else {
                        phonenoerror.setVisibility(View.GONE);
                        userphoneisok = true;

                    }
                }
                return true;
            }
        });
        this.phonenumberinput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v == phonenumberinput && hasFocus) {



                    if (!phonenumberinput.gotFocuse) {
                        phonenumberinput.gotFocuse = true;

                    }
                }
                // Focus loss shows the error below 11 characters and hides it at exactly 11. Over
                // 11 matches neither branch, so the previous error state stays.
                if (phonenumberinput.gotFocuse && phonenumberinput.getText().length() < 11 && !hasFocus) {
                    phonenoerror.setVisibility(View.VISIBLE);
                    phonenoerror.setText("请输入您的11位手机号!");

                } else if (phonenumberinput.gotFocuse && phonenumberinput.getText().length() ==11 && !hasFocus) {
                    phonenoerror.setVisibility(View.GONE);

                }
            }
        });
        this.phonenumberinput.setOnDrawableListener(new CustomEditTextView.OnDrawableActionListener() {
            @Override
            public void onDrawableClick() {
                ToastManager.showToastInLong(ValideEquipementActivity.this,
                        "请输入您11位手机号!");

            }
        });
        this.loginpwdinput = (CustomEditTextView) findViewById(R.id.loginpwdinput);
        this.loginpwdinput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v == loginpwdinput && hasFocus) {



                    if (!loginpwdinput.gotFocuse) {
                        loginpwdinput.gotFocuse = true;

                    }
                }
                // Passwords need at least 4 characters, the same limit profilSubmitBtnClickHandler
                // applies.
                if (loginpwdinput.gotFocuse && loginpwdinput.getText().length() < 4 && !hasFocus) {
                    pwderror.setVisibility(View.VISIBLE);
                    pwderror.setText("密码不能少于4位!");

                } else if (loginpwdinput.gotFocuse && loginpwdinput.getText().length() >=4 && !hasFocus) {
                    pwderror.setVisibility(View.GONE);

                }
            }
        });
        this.loginpwdinput.setOnDrawableListener(new CustomEditTextView.OnDrawableActionListener() {
            @Override
            public void onDrawableClick() {
                ToastManager.showToastInLong(ValideEquipementActivity.this,
                        "密码不能少于4位!");

            }
        });
        this.pwdconfirminput = (CustomEditTextView) findViewById(R.id.pwdconfirminput);
        this.pwdconfirminput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_DONE)
                        || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                    // Compared as text against the current password field. A later edit of the
                    // password is not caught until the next check or the final submit.
                    if (!pwdconfirminput.getText().toString().equals(loginpwdinput.getText().toString())) {
                        pwdconfirmerror.setVisibility(View.VISIBLE);
                        pwdconfirmerror.setText("密码确认错误!");
                        pwdcofirmisok = false;
                    } else {
                        pwdconfirmerror.setVisibility(View.GONE);
                        pwdcofirmisok = true;
                    }
                }
                return true;
            }
        });
        this.pwdconfirminput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v == pwdconfirminput && hasFocus) {



                    if (!pwdconfirminput.gotFocuse) {
                        pwdconfirminput.gotFocuse = true;

                    }
                }
                // Same comparison on focus loss. An empty confirmation matches an empty password,
                // and the 4-character password check then rejects that pair at submit.
                if (pwdconfirminput.gotFocuse && !pwdconfirminput.getText().toString().equals(loginpwdinput.getText().toString()) && !hasFocus) {
                    pwdconfirmerror.setVisibility(View.VISIBLE);
                    pwdconfirmerror.setText("密码确认错误!");

                } else if (pwdconfirminput.gotFocuse && pwdconfirminput.getText().toString().equals(loginpwdinput.getText().toString()) && !hasFocus) {
                    pwdconfirmerror.setVisibility(View.GONE);

                }
            }
        });
        this.pwdconfirminput.setOnDrawableListener(new CustomEditTextView.OnDrawableActionListener() {
            @Override
            public void onDrawableClick() {
                ToastManager.showToastInLong(ValideEquipementActivity.this,
                        "请输入确认密码!");

            }
        });


    }




    /**
     * Collects all three pages into a fresh UserProfile and rechecks the five account fields,
     * numbering each failure. For example, a 3-character login name and a 10-digit phone give
     * "1.登录名不合法\n2.手机号码不合法\n" plus any later lines. Vehicle fields and the SN are copied without
     * checks. If all five pass, the summary dialog with the send button opens; otherwise the
     * numbered list shows with a close button only.
     */
    public void profilSubmitBtnClickHandler(View v) {
        StringBuilder sb = new StringBuilder();
        int errorNo = 1;
        userProfile = new UserProfile();


        userProfile.setEnginNo(this.enginnoinput.getText().toString());

        userProfile.setFrameNo(this.framenoinput.getText().toString());

        userProfile.setLoginName(this.loginnameinput.getText().toString());
        // Strictly more than 4 characters, so the shortest accepted name has 5.
        if(userProfile.getLoginName() != null && userProfile.getLoginName().length()>4)
        {
            usernameisok = true;
            loginnameerro.setVisibility(View.GONE);
        }
        else
        {
            usernameisok = false;
            loginnameerro.setVisibility(View.VISIBLE);
            sb.append(errorNo+".登录名不合法\n");
            errorNo++;
        }

        userProfile.setPhoneNo(this.phonenumberinput.getText().toString());

        if(userProfile.getPhoneNo() != null && userProfile.getPhoneNo().length()==11)
        {
            userphoneisok = true;
            phonenoerror.setVisibility(View.GONE);
        }
        else
        {
            sb.append(errorNo+".手机号码不合法\n");
            errorNo++;
            userphoneisok = false;
            phonenoerror.setVisibility(View.VISIBLE);
        }

        userProfile.setMail(this.mailinput.getText().toString());
        // matches() requires the whole address to fit the pattern, not just part of it.
        Matcher matcher = pattern.matcher(userProfile.getMail());
        if(matcher.matches())
        {
            usermailisok = true;
            mailerror.setVisibility(View.GONE);
        }
        else
        {
            sb.append(errorNo+".邮箱地址不合法\n");
            errorNo++;
            usermailisok = false;
            mailerror.setVisibility(View.VISIBLE);
        }

        userProfile.setLoginPwd(this.loginpwdinput.getText().toString());
        if(userProfile.getLoginPwd() != null && userProfile.getLoginPwd().length()>=4)
        {
            pwdcorrectisok = true;
            pwderror.setVisibility(View.GONE);
        }
        else
        {
            sb.append(errorNo+".密码不合法\n");
            errorNo++;
            pwdcorrectisok = false;
            pwderror.setVisibility(View.VISIBLE);
        }

        if( pwdconfirminput.getText() != null  && pwdconfirminput.getText().toString().equals(userProfile.getLoginPwd()))
        {
            pwdcofirmisok = true;
            pwdconfirmerror.setVisibility(View.GONE);
        }
        else
        {
            // The confirmation check is last, so errorNo is not increased after it.
            sb.append(errorNo+".前后两次密码不一致\n");
            pwdcofirmisok = false;
            pwdconfirmerror.setVisibility(View.VISIBLE);
        }

        userProfile.setPlateColor(this.colorinput.getText().toString());
        // The plate is the chosen province text joined directly to the typed number. For example,
        // "X" and "123456" give "X123456".
        userProfile.setPlateNumber(provinceselector.getText()+this.platenumberinput.getText().toString());
        userProfile.setSn(this.snEdit.getText().toString());
        userProfile.setSnPwd(this.snPwdInput.getText().toString());

        if(usernameisok && userphoneisok && usermailisok && pwdcorrectisok && pwdcofirmisok)
        {
            // Type 0 builds the confirm dialog from the profile's three text summaries. Sending
            // happens only from its positive button.
            showfinalConfirmDialog("资料确认",userProfile.toSnProfile()+userProfile.toVehicleProfile()+userProfile.toUserProfile(), "资料正确,马上提交", "资料有误,重新修改",0);
        }
        else
        {
            showfinalConfirmDialog("您输入的资料有误哦!",sb.toString(), "重新修改", null,1);
        }
    }

    /**
     * Type 0 gives send and cancel buttons, type 1 a single close button, and any other type a
     * dialog with no buttons. The right label is used only for type 0, so the type 1 caller passes
     * null.
     */
    public void showfinalConfirmDialog(String tile,String affirm,String left,String right,int type)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(R.drawable.map_layer_traffic);
        builder.setTitle(tile);
        builder.setMessage(affirm);

        if(type == 0)
        {
            builder.setPositiveButton(left, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    //提交用户资料注册
                    JSONObject profile = NetRequestTools.userProfile2Json(userProfile,1);

                    if(mock.endsWith("1"))
                    {
                        profile = new JSONObject();
                        try {
                            profile.put("loginName","admin");
                            profile.put("password", "pwd");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The request goes out with result type
                    // SysConst.ACTIVE_USERPROFILE_REGISTER_COMMAND. A non-zero return from the
                    // send call shows an error toast instead of the progress.
                    if(ValideEquipementActivity.this.sendBackGroundServiceCommand(profile, SysConst.ACTIVE_USERPROFILE_REGISTER_COMMAND) == 0)
                    {
                        ProgressManager.showProgress(ValideEquipementActivity.this,"正在注册账号");
                    }
                    else
                    {
                        ToastManager.showToastInLong(ValideEquipementActivity.this,"程序错误!");
                    }
                }
            });

            builder.setNegativeButton(right, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        else if(type == 1)
        {
            builder.setNeutralButton(left, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.create().show();
    }



    /**
     * Shown when vehicle data is incomplete. "跳过继续" advances exactly as a complete vehicle page
     * would (step 2, person tab, done icon), while the neutral button only closes the dialog so
     * the user can fill in fields.
     */
    public void showProfilConfirmDialog(String affirm)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(R.drawable.map_layer_traffic);
        builder.setTitle("亲,有未填的资料哦:");
        builder.setMessage(affirm);
        builder.setPositiveButton("跳过继续", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ToastManager.showToastInLong(ValideEquipementActivity.this, "信息已经保存");
                registerStep = 2;
                validatorTabHost.setCurrentTab(2);
                Drawable d = getResources().getDrawable(R.drawable.infoisok);
                vehicleText.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
            }
        });

        builder.setNeutralButton("马上补充", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }



    /**
     * Adds the tabs in the order SN, vehicle, person, so tab indexes 0, 1 and 2 match registerStep
     * values. Each indicator is its own inflation of common_tabhost_layout with its own label. The
     * three page layouts are inflated into the tab content before the tabs refer to snview,
     * vehicleview and personview.
     */
    public  void configTabhost() {
        validatorTabHost = (TabHost) findViewById(R.id.validatorTabHost);
        validatorTabHost.setup();
        // These settings apply to the host view itself. The step rules are enforced in the change
        // listener below, not by them.
        validatorTabHost.setPressed(false);
        validatorTabHost.setEnabled(false);
        validatorTabHost.setFocusable(false);
        snIndicator = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.common_tabhost_layout, null,false);
        snText  = (TextView) snIndicator.findViewById(R.id.tab_label);
        snText.setText("设备激活");
        vehicleIndicator = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.common_tabhost_layout, null,false);
        vehicleText  = (TextView) vehicleIndicator.findViewById(R.id.tab_label);
        vehicleText.setText("车辆信息");
        personIndicator = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.common_tabhost_layout, null,false);
        personText  = (TextView) personIndicator.findViewById(R.id.tab_label);
        personText.setText("车主信息");

        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.subvalidator1, validatorTabHost.getTabContentView());
        inflater.inflate(R.layout.subvalidator2, validatorTabHost.getTabContentView());
        inflater.inflate(R.layout.subvalidator3, validatorTabHost.getTabContentView());

        snTabSpec = validatorTabHost.newTabSpec("validsn");
        snTabSpec.setIndicator(snIndicator);
        snTabSpec.setContent(R.id.snview);
        validatorTabHost.addTab(snTabSpec);
        vehicleTabSpec = validatorTabHost.newTabSpec("validvehicle");
        vehicleTabSpec.setIndicator(vehicleIndicator);
        vehicleTabSpec.setContent(R.id.vehicleview);
        validatorTabHost.addTab(vehicleTabSpec);
        personTabSpec = validatorTabHost.newTabSpec("valideperson");
        personTabSpec.setIndicator(personIndicator);
        personTabSpec.setContent(R.id.personview);
        validatorTabHost.addTab(personTabSpec);
        validatorTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {

                // Switching to the SN tab is always allowed; only the other two tabs are checked.
                if (tabId.equals("validsn")) {




                }
                else if (tabId.equals("validvehicle")) {

                    checkTabState(tabId);


                }
                else if (tabId.equals("valideperson")) {

                    checkTabState(tabId);

                }
            }
        });
    }

    /**
     * Runs after the tab has already changed, so it corrects by switching back. At step 0 any tab
     * other than SN returns to tab 0; at step 1 the person tab returns to the vehicle tab; at step
     * 2 every tab is allowed. The switch back fires the listener again, but tab 0 is not checked
     * and tab 1 passes at step 1, so it does not loop.
     */
    public void checkTabState(String tabId) {

        if (registerStep == 0) {
            validatorTabHost.setCurrentTab(0);
            ToastManager.showToastInLong(ValideEquipementActivity.this, "请先进行设备验证!");
        } else {

            if (registerStep == 1) {
                if (tabId.equals("valideperson")) {
                    validatorTabHost.setCurrentTab(1);
                    ToastManager.showToastInLong(ValideEquipementActivity.this, "请完善车辆资料!");
                }
            }

        }
    }

    /**
     * 程序总体响应区
     * */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // The handler is created with the activity on the main thread, so it may touch views.
            // msg.obj must be the reply text as a String; the cast throws for any other type.
            switch(msg.what)
            {
                case HANDLE_ACCOUNT_UINIQUE_RESULT:{
                    JSONObject json = null;

                    try {
                        // A parse failure is only logged, leaving json null for the code below.
                        json = new JSONObject((String) msg.obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {

                        // a reply that is no JSON counts as the service's own error flag -1
                        int resultCode = json == null ? -1 : json.getInt("flag");
                        String displayString = PromptUtil.valideSNPrompt(resultCode);
                        // Flag 0 means the device passed: the step becomes 1, the vehicle tab
                        // opens, the SN tab gets the done icon and a toast shows. Any other flag
                        // opens a dialog with the entered SN, the password and PromptUtil's text
                        // for that flag. A reply without "flag" makes getInt throw into the catch,
                        // so only the progress closes.
                        if(resultCode == 0)
                        {
                            registerStep = 1;
                            validatorTabHost.setCurrentTab(1);
                            Drawable d = getResources().getDrawable(R.drawable.infoisok);
                            snText.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                            ToastManager.showToastInLong(ValideEquipementActivity.this, displayString + ".请填写账号资料.");
                        }
                        else
                        {
                            showActiveConfirmDialog("激活结果",
                                    "SN号:"+snEdit.getText()+";\n密码:"+snPwdInput.getText()+"\n此设备在激活时出现如下问题:"+"\n"+displayString);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    finally
                    {
                        // Closes the progress in every case, including a reply with no flag.
                        ProgressManager.closeProgress();
                    }
                    break;
                }
                // Registration reply. It is read the same way as the SN reply, and
                // PromptUtil.valideSNPrompt also supplies its text.
                case 3:
                {
                    String displayString = null;
                    JSONObject json = null;

                    try {
                        json = new JSONObject((String) msg.obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {


                        int resultCode = json == null ? -1 : json.getInt("flag");
                        displayString = PromptUtil.valideSNPrompt(resultCode);
                        if(resultCode == 0)
                        {
                            // On success, the profile built at submit becomes SysModel's current
                            // one and the login is saved with remember and auto-login on.
                            // LoginActivity then starts and the startActivity override finishes
                            // this screen; CommonTool.writeMSM is called after that.
                            SysModel.sysUserProfile = userProfile;
                            addPerference(SysModel.sysUserProfile.getLoginName(), SysModel.sysUserProfile.getLoginPwd(), CommonTool.convertDate2String(new Date()), true, true);
                            Intent i = new Intent();
                            i.setClass(ValideEquipementActivity.this, LoginActivity.class);
                            ValideEquipementActivity.this.startActivity(i);
                            CommonTool.writeMSM(ValideEquipementActivity.this, "车安网","您的账号已经激活!登陆名:"+userProfile.getLoginName()
                                    +".请妥善保管账号信息!");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    finally
                    {
                        ProgressManager.closeProgress();
                        // The toast appears for every outcome, success included, with whatever
                        // displayString holds at that point.
                        ToastManager.showToastInLong(ValideEquipementActivity.this, displayString + ".请填写账号资料.");
                    }
                    break;
                }
                default:
                    break;
            }

        }
    };

    /**
     * This screen does not use the IConnection callbacks: each one does nothing, and the int ones
     * return 0.
     */
    @Override
    public void connResultArriv(String result,int connType){
    }

    public int commonConectResult(String resultDescription) {
        return 0;
    }

    public int thirdpartyConectResult(String resultDescription) {

        return 0;
    }

    public int containFileUploadConectResult(String resultDescription) {

        return 0;
    }

    public int getCarByGroupResultArrive(String resultDescription,
                                         int currentDeviceLicense) {

        return 0;
    }

    public int getCarHistroyResultArrive(String resultDescription,
                                         int currentDeviceLicense) {

        return 0;
    }


    public int sendCarCommadeResultArrive(String resultDescription) {

        return 0;
    }


    public int getCarHistroyStepResultArrive(String resultDescription,
                                             Car startStep) {

        return 0;
    }

    /**
     * Hands the request to NetRequestTools with the action string
     * "com.galrizo.carsafe.ConnectionService" and the result type. Callers treat a return of 0 as
     * sent and show progress only then.
     */
    public int sendBackGroundServiceCommand(JSONObject param,int resultType)
    {

        return NetRequestTools.sendConnectionServiceRequest(this,"com.galrizo.carsafe.ConnectionService",param,resultType);

    }

    /**
     * Single-button dialog used for failed SN checks. It only closes, leaving all fields as
     * entered so they can be corrected.
     */
    public void showActiveConfirmDialog(String tile, String affirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(R.drawable.map_layer_traffic);
        builder.setTitle(tile);
        builder.setMessage(affirm);
        builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

}
