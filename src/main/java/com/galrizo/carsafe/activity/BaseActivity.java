/*
 * Base for every screen of the app: it hides the title bar, sets the keyguard window type before
 * Android 4.0, consumes the Home key, and runs a CommonTool check on each pause and stop. It also
 * writes the global SysModel session state into the instance Bundle and reads it back. That state
 * includes the users, profile, last GPS fix, car groups, selected group and car, and unit-to-plate
 * map, so it survives when the screen is recreated.
 */
package com.galrizo.carsafe.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.galrizo.carsafe.bean.Car;
import com.galrizo.carsafe.bean.CarGroup;
import com.galrizo.carsafe.bean.GPSINFO;
import com.galrizo.carsafe.bean.User;
import com.galrizo.carsafe.bean.UserProfile;
import com.galrizo.carsafe.sysmodel.SysModel;
import com.galrizo.carsafe.tool.CommonTool;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description:所有Activy基类
 */
public class BaseActivity extends Activity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any setContentView, so subclasses have to set their
        // layout only after this super.onCreate returns, or the framework throws.
        super.onCreate(savedInstanceState);
        // 设置无标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onAttachedToWindow() {
        // 2004: keyguard 窗口类型. The window is already added here, and from Android 4.0 on a type
        // change then throws, so the type is set only before 4.0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            this.getWindow().setType(2004);
        super.onAttachedToWindow();
    }

    /**
     * 恢复系统数据
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Each key here must match the one written in onSaveInstanceState; a key that is absent or
        // was saved as null restores null and overwrites the current SysModel value.
        SysModel.USERINFO = (User) savedInstanceState.get("SYSMODEL.USERINFO");
        SysModel.CURRENT_USER = (User) savedInstanceState
                .get("SYSMODEL.CURRENT_USER");
        SysModel.sysUserProfile = (UserProfile) savedInstanceState
                .get("SYSMODEL.sysUserProfile");

        SysModel.LASTGPSINFO = (GPSINFO) savedInstanceState
                .get("SYSMODEL.LASTGPSINFO");

        // These generic casts are unchecked: only the outer collection type is checked at runtime,
        // so an entry of another type fails with ClassCastException.
        SysModel.setCarGroup((ArrayList<CarGroup>) savedInstanceState
                .get("SYSMODEL.Sys_groupData"));
        SysModel.selectCarGroup = (CarGroup) savedInstanceState
                .get("SYSMODEL.selectCarGroup");
        SysModel.selectCar = (Car) savedInstanceState
                .get("SYSMODEL.selectCar");
        SysModel.unitid_plate = (HashMap<String, String>) savedInstanceState
                .get("SYSMODEL.unitid_plate");

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 保存系统数据
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Keys must stay identical to those read in onRestoreInstanceState; a null field is stored
        // as null.
        outState.putSerializable("SYSMODEL.USERINFO", SysModel.USERINFO);

        outState.putSerializable("SYSMODEL.CURRENT_USER", SysModel.CURRENT_USER);

        outState.putSerializable("SYSMODEL.sysUserProfile",
                SysModel.sysUserProfile);

        outState.putSerializable("SYSMODEL.LASTGPSINFO", SysModel.LASTGPSINFO);

        outState.putSerializable("SYSMODEL.Sys_groupData",
                SysModel.getCarGroup());

        outState.putSerializable("SYSMODEL.selectCarGroup",
                SysModel.selectCarGroup);

        outState.putSerializable("SYSMODEL.selectCar", SysModel.selectCar);

        outState.putSerializable("SYSMODEL.unitid_plate",
                SysModel.unitid_plate);

        super.onSaveInstanceState(outState);
    }


    /**
     * 屏蔽Home键操作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks Home as handled, so Activity's default handling is skipped; every
        // other key keeps the normal behaviour, such as Back.
        if ((keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The check runs before super in both onPause and onStop, so a screen leaving the
        // foreground runs it twice: once when paused and once when stopped.
        CommonTool.checkAppNotKeepInBackground(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        CommonTool.checkAppNotKeepInBackground(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
