/*
 * Base for sub-function screens that, unlike BaseActivity, hand the Home key to SysManager.cachApp
 * before consuming it. It also offers startActivityKeep as a launch that skips any startActivity
 * override in subclasses.
 */
package com.galrizo.carsafe.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.galrizo.carsafe.app.SysManager;

/**
 * @Description:子功能Activity基类
 */
public class MainSubActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 设置窗口类型
     * 
     * @see com.galrizo.carsafe.activity.BaseActivity#onAttachedToWindow()
     */
    @Override
    public void onAttachedToWindow() {
        // from Android 4.0 on, a type change of an added window throws
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            this.getWindow().setType(2004);
        // Before Android 4.0, BaseActivity's override sets the same type again, so the value is
        // written twice with no difference.
        super.onAttachedToWindow();
        Log.i("seg", "onattache");
    }


    @Override
    protected void onResume() {
        Log.i("seg", "onresume");
        super.onResume();
    }

    /**
     * 屏蔽home键
     * 
     * @see com.galrizo.carsafe.activity.BaseActivity#onKeyDown(int,
     * android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_HOME)) {// 监听按键
            // Runs before the key is consumed; returning true here means BaseActivity's Home
            // handling is never reached.
            SysManager.cachApp(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    /**
     * <p>调用父辈startActivity.</p>
     * @param intent
     */
    public void startActivityKeep(Intent intent) {
        // super here is BaseActivity, so a subclass override of startActivity is bypassed; at
        // present both paths launch the same way.
        super.startActivity(intent);
    }
}
