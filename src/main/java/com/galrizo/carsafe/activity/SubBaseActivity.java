/*
 * Abstract base for screens that close themselves whenever they open another. The single-argument
 * startActivity always finishes the caller after launching, and Home opens QuitActivity through
 * that same path.
 */
package com.galrizo.carsafe.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

/**
 * @Description:系统子Activy基类
 */
public abstract class SubBaseActivity extends BaseActivity {
    /**
     * 设置无标题
     * 
     * @see com.galrizo.carsafe.activity.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // BaseActivity has already requested no title; asking again before setContentView adds
        // nothing.
        super.onCreate(savedInstanceState);
        // 设置无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

    }

    /**
     * 设置对话框类型
     * 
     * @see com.galrizo.carsafe.activity.BaseActivity#onAttachedToWindow()
     */
    @Override
    public void onAttachedToWindow() {
        // from Android 4.0 on, a type change of an added window throws
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            this.getWindow().setType(2004);
        super.onAttachedToWindow();
    }

    /**
     * 拦截按键操作，如果按下Home键，调用系统退出操作
     * 
     * @see com.galrizo.carsafe.activity.BaseActivity#onKeyDown(int,
     * android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_HOME)) {// 监听按键
            Intent intent = new Intent();
            intent.setClass(this, QuitActivity.class);
            // Goes through the startActivity override below, so this screen finishes as
            // QuitActivity starts.
            startActivity(intent);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // finish runs after the launch request, so the new screen replaces this one on the back
        // stack; startActivity(Intent, Bundle) is not overridden and does not finish the caller.
        this.finish();
    }

}
