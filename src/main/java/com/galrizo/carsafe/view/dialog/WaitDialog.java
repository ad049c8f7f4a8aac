/*
 * Shows a wait message over a dimmed screen. setMessage supplies the text before the dialog is
 * created. Once onCreate has found the text view, changeMessage stores new text and posts a
 * message to a Handler, whose handleMessage applies the text on the thread that built the dialog,
 * so changeMessage may be called from another thread.
 */
package com.galrizo.carsafe.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.galrizo.carsafe.R;

/**
 * 提示对话框
 * 
 */
public class WaitDialog extends Dialog {
    /**
     * Shared by onCreate, setMessage, changeMessage and the handler, which reads it when the
     * posted message arrives.
     */
    private String message = "数据获取中…  ";//提示内容
    private TextView messageText = null;//显示内容
    public static final int CHANGE_WAIT_DIALOG = 1;

    /**
     * 构造
     * 
     * @param context
     */
    public WaitDialog(Context context) {
        super(context);
    }

    /**
     * 构造
     * 
     * @param context
     * @param theme
     */
    public WaitDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.common_wait_dialog);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // 0.8 darkens the area behind the dialog heavily, and it takes effect only with
        // FLAG_DIM_BEHIND, which is added next.
        lp.dimAmount = 0.8f;//设置屏幕黑暗度
        this.getWindow().setAttributes(lp);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        messageText = (TextView) findViewById(R.id.waitMessage);
        messageText.setText(message);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            canceNetWorkConnect();
        }
        // The back key still reaches the default Dialog handling after the callback.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 返回键回调，目前为空实现
     */
    private void canceNetWorkConnect() {
    }

    /**
     * The field is copied into the view only in onCreate, so after creation use changeMessage to
     * change the shown text.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 改变信息显示
     * @param message
     */
    public void changeMessage(String message) {
        // Before onCreate the call is ignored entirely, and the new text is not even stored.
        if (messageText != null) {
            this.message = message;
            // The handler was created without a Looper argument on the thread that built the
            // dialog, so the text update runs there, and that thread needs a looper.
            mHandler.sendEmptyMessage(CHANGE_WAIT_DIALOG);
        }
    }

    /**
     * Handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case CHANGE_WAIT_DIALOG:
                messageText.setText(message);
                break;
            }
        }
    };
}
