package com.galrizo.carsafe.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.galrizo.carsafe.R;
import com.galrizo.carsafe.app.CheannetApllication;
import com.galrizo.carsafe.app.SysManager;
import com.galrizo.carsafe.view.QuitAnimation;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description:系统退出时显示Activity
 */
public class QuitActivity extends BaseActivity {
    private Timer quitTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.quitlaiyout);
        CheannetApllication.sysApp.activityList.add(this);
    }

    /**
     * @Description:播放退出动画，1秒后退出系统
     * @param hasFocus
     * @see android.app.Activity#onWindowFocusChanged(boolean)
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, gained or lost. Each call restarts the animation; the quit
        // is scheduled once, and its timer ends after it.
        View img = findViewById(R.id.ImageView01);
        img.startAnimation(new QuitAnimation());
        if (quitTimer != null)
            return;
        quitTimer = new Timer();
        quitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not the UI thread, 1000 ms later so the exit
                // animation can play first.
                SysManager.quitSys(QuitActivity.this);
                quitTimer.cancel();
            }
        }, 1000);

    }

}
