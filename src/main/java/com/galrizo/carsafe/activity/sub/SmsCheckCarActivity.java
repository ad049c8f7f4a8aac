/*
 * Sends a text message to a vehicle device's number, built from the device password the user
 * enters, and shows a waiting dialog until CommonTool.sendSmsResult reports back through mHandler
 * or a timeout fires. The device number and the choice to skip the fee warning are kept in the
 * "PREFERENCE" shared preferences under "SMSNO" and "SMSSHOW", so the number is prefilled and the
 * warning can be skipped on later visits. The send button either goes straight to sendsms or first
 * shows the warning dialog, and both of its buttons store the checkbox state. sendTime works as a
 * token that lets the handler tell a current timeout or delayed dismissal from a stale one.
 */
package com.galrizo.carsafe.activity.sub;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrizo.carsafe.R;
import com.galrizo.carsafe.activity.BaseActivity;
import com.galrizo.carsafe.activity.sub.main.HelpAndSetManageActivity;
import com.galrizo.carsafe.tool.CommonTool;
import com.galrizo.carsafe.view.ToastManager;

public class SmsCheckCarActivity extends BaseActivity {
	/**
	 * Read from the "asc" extra in onStart, defaulting to 1. A value of 1 makes the close button
	 * open LoginActivity, and any other value opens HelpAndSetManageActivity.
	 */
	byte type;
	String deviceNo;
	String pwd;
	Dialog confirmDialog, smsDialog;

	/**
	 * Start time of the current send, set in showSmsResult. The handler sets it to -1 or -2 when a
	 * result arrives, so pending -14 or -15 messages carrying an older value do nothing.
	 */
	long sendTime;
	TextView resultMessage;
	EditText phoneNumber;
	EditText devicePwd;
	Button smsBtn;
	CheckBox checkBox;

	int color;
	/**
	 * Mirrors the "SMSSHOW" preference: true means the fee warning is skipped.
	 */
	boolean skipSmsConfirm;
	String savedDeviceNo;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smscheck);
		SharedPreferences prefs = this.getSharedPreferences(
				"PREFERENCE", Context.MODE_PRIVATE);
		// Null when no number has been sent yet, in which case the field is left empty.
		savedDeviceNo = prefs.getString("SMSNO", null);
		init();
	}

	public void init() {
		phoneNumber = (EditText) findViewById(R.id.devicePhoneEditText);
		if (savedDeviceNo != null) {
			phoneNumber.setText(savedDeviceNo);
		}
		devicePwd = (EditText) findViewById(R.id.devicePwdEditText);
		smsBtn = (Button) findViewById(R.id.smsCheckBtn);
		ImageView right_btn = (ImageView) findViewById(R.id.right_btn);
		right_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				if (type == 1)
					intent.setClass(SmsCheckCarActivity.this,
							LoginActivity.class);
				else
					intent.setClass(SmsCheckCarActivity.this,
							HelpAndSetManageActivity.class);
				startActivity(intent);
				finish();
			}
		});
		smsBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deviceNo = phoneNumber.getText().toString();
				pwd = devicePwd.getText().toString();
				// The number must be exactly 11 characters and the password non-empty. Otherwise
				// both hints turn red and nothing is sent.
				if (deviceNo != null && deviceNo.length() == 11 && pwd != null
						&& !"".equals(pwd)) {
					phoneNumber.setHintTextColor(color);
					devicePwd.setHintTextColor(color);
					SharedPreferences shareValue = getSharedPreferences(
							"PREFERENCE", Context.MODE_PRIVATE);
					// Read again on each tap, because the warning dialog may have just changed it.
					skipSmsConfirm = shareValue.getBoolean(
							"SMSSHOW", false);
					if (skipSmsConfirm)
						sendsms(deviceNo, pwd);
					else
						sendSmsConfirm();
				} else {
					phoneNumber.setHintTextColor(Color.RED);
					devicePwd.setHintTextColor(Color.RED);
				}
			}
		});

	}

	protected void onStart() {
		// Read in onStart rather than onCreate, so it is read again each time the activity starts.
		type = getIntent().getByteExtra("asc", (byte) 1);
		super.onStart();
	}

	/**
	 * Warns that the message costs a fee; the checkbox lets the user skip this warning on later
	 * sends.
	 */
	private void sendSmsConfirm() {
		View v = View.inflate(SmsCheckCarActivity.this,
				R.layout.common_alert_dialog, null);
		String title = "短信发送提示:";
		String message = "此操作将会向您的车载设备发送普通短信并产生一条资费.您是否继续操作？";
		confirmDialog = new Dialog(SmsCheckCarActivity.this,
				R.style.resultDialogStyle);
		confirmDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		confirmDialog.setContentView(v, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		WindowManager.LayoutParams lp = confirmDialog.getWindow()
				.getAttributes();
		TextView titleTextView = (TextView) v.findViewById(R.id.title);
		TextView describeTextView = (TextView) v.findViewById(R.id.message);
		checkBox = (CheckBox) v.findViewById(R.id.showAgain);
		checkBox.setVisibility(View.VISIBLE);
		ImageView iconImage = (ImageView) v.findViewById(R.id.icon);
		iconImage.setVisibility(View.GONE);
		titleTextView.setText(title);
		describeTextView.setText(message);
		Button positiveButton = (Button) v.findViewById(R.id.positiveButton);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmDialog.dismiss();
				// Saved before sending, so a checked box takes effect from the next tap on the
				// send button.
				updateSmsAlertConfig(checkBox.isChecked());
				sendsms(deviceNo, pwd);
			}
		});
		Button negativeButton = (Button) v.findViewById(R.id.negativeButton);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel also saves the checkbox, so the warning can be turned off without
				// sending.
				updateSmsAlertConfig(checkBox.isChecked());
				confirmDialog.dismiss();
			}
		});
		confirmDialog.getWindow().setAttributes(lp);
		confirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return false;
			}
		});
		confirmDialog.show();
	}

	/**
	 * Handles result codes from CommonTool.sendSmsResult plus the delayed -14 and -15 messages
	 * posted here. Dismissals check smsDialog first, because a message may arrive when no dialog
	 * is showing.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -12:
				resultMessage.setText((String) msg.obj);
				ToastManager.showToastInLong(SmsCheckCarActivity.this, "短信发送成功!");
				sendTime = -1;
				if (smsDialog != null && smsDialog.isShowing()) {
					smsDialog.dismiss();
				}
				break;
			// On -10 the dialog stays open for 1.5 s: sendTime becomes -2, and a -15 message
			// carrying -2 is posted, which dismisses the dialog only if no newer send has replaced
			// sendTime.
			case -10:
				sendTime = -2;
				resultMessage.setText((String) msg.obj);
				ToastManager.showToastInLong(SmsCheckCarActivity.this, "短信发送成功!");
				Message mes = new Message();
				mes.what = -15;
				mes.obj = sendTime;
				sendMessageDelayed(mes, 1500);
				break;
			// Posted by showSmsResult five seconds after the send, it acts only if sendTime still
			// equals the value it carries. For example, a send at time T posts T, and a -12 reply
			// in between sets sendTime to -1, so the timeout is ignored. The cast unboxes the
			// Long, so the comparison is by value.
			case -14:
				if (smsDialog != null && smsDialog.isShowing()
						&& sendTime == (Long) msg.obj) {
					smsDialog.dismiss();
					ToastManager.showToastInLong(SmsCheckCarActivity.this, "短信发送超时无响应!");
				}
				break;
			case -11:
				resultMessage.setText((String) msg.obj);
				if (smsDialog != null && smsDialog.isShowing()) {
					smsDialog.dismiss();
				}
				sendTime = -1;
				ToastManager.showToastInLong(SmsCheckCarActivity.this, "短信发送失败!");
				break;
			case -15:
				if (smsDialog != null && smsDialog.isShowing()
						&& sendTime == (Long) msg.obj) {
					smsDialog.dismiss();
					ToastManager.showToastInLong(SmsCheckCarActivity.this, "短信发送成功!");
				}
				break;
			case -13:
				if (smsDialog != null && smsDialog.isShowing()) {
					smsDialog.dismiss();
				}
				break;
			}
		}
	};

	/**
	 * Stores whether the fee warning should be skipped; commit writes the change synchronously.
	 */
	public void updateSmsAlertConfig(boolean skipConfirm) {
		SharedPreferences shareValue = getSharedPreferences(
				"PREFERENCE", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shareValue.edit();
		edit.putBoolean("SMSSHOW", skipConfirm);
		edit.commit();
	}

	public void updateSmsNoConfig(String no) {
		SharedPreferences shareValue = getSharedPreferences(
				"PREFERENCE", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shareValue.edit();
		edit.putString("SMSNO", no);
		edit.commit();
	}

	/**
	 * Saves the number for prefill, starts the send with mHandler as the result target, then opens
	 * the waiting dialog. With pwd 1234, the text sent is "DW,1234#".
	 */
	public void sendsms(String phoneNumber, String pwd) {
		updateSmsNoConfig(phoneNumber);
		CommonTool.sendSmsResult(phoneNumber, "DW," + pwd + "#",
				SmsCheckCarActivity.this, mHandler);
		showSmsResult();
	}

	public void showSmsResult() {
		View v = View.inflate(SmsCheckCarActivity.this,
				R.layout.sms_send_result, null);
		smsDialog = new Dialog(SmsCheckCarActivity.this,
				R.style.resultDialogStyle);
		smsDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		smsDialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		resultMessage = (TextView) v.findViewById(R.id.waitMessage);
		resultMessage.setText("正在发送短信");
		WindowManager.LayoutParams lp = smsDialog.getWindow().getAttributes();
		// A new token for this send. The -14 timeout carries it, so one send's timeout can't close
		// a later send's dialog.
		sendTime = System.currentTimeMillis();
		android.os.Message timeoutMsg = new android.os.Message();
		timeoutMsg.obj = sendTime;
		timeoutMsg.what = -14;
		mHandler.sendMessageDelayed(timeoutMsg, 5000);
		// Dims the screen behind the waiting dialog by 80%.
		lp.dimAmount = 0.8f;
		smsDialog.getWindow().setAttributes(lp);
		smsDialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Returning false leaves key handling to the dialog's defaults, so back can still close
		// it.
		smsDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return false;
			}
		});
		smsDialog.show();
	}

	/**
	 * Back always opens LoginActivity, whatever type holds; other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(SmsCheckCarActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
