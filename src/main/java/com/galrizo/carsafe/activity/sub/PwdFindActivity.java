/*
 * Lets a user reset a forgotten password either with a phone number plus an SMS verification code
 * or by asking for a reset email, and the intent extra under CONTENT_EXTRA_KEY decides which of
 * the two panels is shown. Clicks check the input locally and pass the request to NetRequestTools
 * with this activity as the IConnection callback. Replies come back through connResultArriv, keyed
 * by connection type, which hides the title progress bar, re-enables the matching button and turns
 * the reply's "flag" field into a toast. A Handler loop counts down on the code button so that a
 * new code can't be requested until the countdown ends.
 */
package com.galrizo.carsafe.activity.sub;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galrizo.carsafe.R;
import com.galrizo.carsafe.activity.BaseActivity;
import com.galrizo.carsafe.bean.Car;
import com.galrizo.carsafe.carinterface.IConnection;
import com.galrizo.carsafe.tool.CommonTool;
import com.galrizo.carsafe.tool.NetRequestTools;
import com.galrizo.carsafe.view.ToastManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过该activity提交重置密码申请
 */
public class PwdFindActivity extends BaseActivity implements
		View.OnClickListener, IConnection {

	/**
	 * Values expected under CONTENT_EXTRA_KEY. Only CONTENT_FIND_BY_MSG is compared, so any other
	 * value, not just CONTENT_FIND_BY_EMAIL, opens the email panel.
	 */
	public static int CONTENT_FIND_BY_MSG = 1;
	public static int CONTENT_FIND_BY_EMAIL = 2;
	public static String CONTENT_EXTRA_KEY = "Pwd_type";

	EditText phoneEdt;
	EditText veryCodeEdt;
	EditText pwdEdt;
	EditText confirmEdt;
	View confirmButn;
	Button getVeryCodeButn;
	View findByMsgView;
	View findByEmailView;

	/**
	 * Countdown length in seconds; startCountting resets countNum to it before each run.
	 */
	private final int MAX_COUNT_NUM = 10;
	private int countNum = MAX_COUNT_NUM;
	/**
	 * Runs the countdown on the main thread: each message 111 lowers countNum by one and reposts
	 * itself one second later until the count reaches zero. With MAX_COUNT_NUM at 10, the first
	 * message shows "9S" at once and "1S" eight seconds later, and the button is re-enabled with
	 * the resend text about nine seconds after the tap.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {

			switch (msg.what) {

			// 验证码倒计时
			case 111:
				countNum--;
				if (countNum > 0) {
					getVeryCodeButn.setText(countNum + "S");
					sendEmptyMessageDelayed(111, 1000);
				} else {
					getVeryCodeButn.setEnabled(true);
					getVeryCodeButn.setText("重新发送");
				}

				break;
			}
		}
	};
	EditText emailEdt;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd_layout);
		initContentView();
		setContentVisiBility();
	}

	private void setContentVisiBility() {

		// 获取页面需要开启的类型
		Intent intent = getIntent();
		// A missing extra falls back to the SMS panel.
		int contentType = intent.getIntExtra(CONTENT_EXTRA_KEY,CONTENT_FIND_BY_MSG);
		if (contentType == CONTENT_FIND_BY_MSG) {
			findByMsgView.setVisibility(View.VISIBLE);
			findByEmailView.setVisibility(View.GONE);
		} else {
			findByMsgView.setVisibility(View.GONE);
			findByEmailView.setVisibility(View.VISIBLE);
		}
	}

	private void initContentView() {
		findViewById(R.id.right_btn).setOnClickListener(this);
		phoneEdt = (EditText) findViewById(R.id.edt_phone_num);
		veryCodeEdt = (EditText) findViewById(R.id.edt_verycode);
		pwdEdt = (EditText) findViewById(R.id.edt_new_pwd);
		confirmEdt = (EditText) findViewById(R.id.edt_comfirm_pwd);

		getVeryCodeButn = (Button) findViewById(R.id.cert_phone_btn);
		confirmButn = findViewById(R.id.forget_submit);
		confirmButn.setOnClickListener(this);
		getVeryCodeButn.setOnClickListener(this);

		// 通过邮箱找回
		findByMsgView = findViewById(R.id.findByMsg);
		findByEmailView = findViewById(R.id.findByEmail);
		emailEdt = (EditText) findViewById(R.id.edt_email);
		findViewById(R.id.pwd_email_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.right_btn:
			finish();
			break;
		// The countdown, which disables this button, starts only when getVeryCode reports that the
		// request went out, so an invalid number or a refused request leaves the button clickable.
		case R.id.cert_phone_btn:

			// 防止重复点击获取验证码
			if (getVeryCode())
				startCountting();
			break;
		case R.id.forget_submit:
			String phone = phoneEdt.getText().toString().trim();
			String veryCode = veryCodeEdt.getText().toString();
			String newPwd = pwdEdt.getText().toString();
			String confirmPwd = confirmEdt.getText().toString();
			// Checks run in order: phone, code, both passwords present, passwords match. The first
			// failure shows a toast and returns without sending anything.
			if (!TextUtils.isEmpty(phone) && CommonTool.isMobileNum(phone)) {

				if (TextUtils.isEmpty(veryCode)) {
					ToastManager.showToastInShort(this,
							"请输入您收到的验证码");
					return;
				} else if (TextUtils.isEmpty(newPwd)
						|| TextUtils.isEmpty(confirmPwd)) {
					ToastManager.showToastInShort(this, "新密码不能为空");
					return;
				} else if (!newPwd.equals(confirmPwd)) {
					ToastManager.showToastInShort(this,
							"两次输入密码不一致");
					return;
				}
				findViewById(R.id.title_progress_bar)
						.setVisibility(View.VISIBLE);
				NetRequestTools.sendModifyPwdByMsgVery(this, this,
						phone, veryCode, newPwd);
				// Kept disabled while the request is pending. connResultArriv re-enables it when
				// the reply arrives and disables it again after a successful change, and
				// getVeryCode re-enables it when a new code is requested.
				confirmButn.setEnabled(false);
			} else {
				ToastManager.showToastInShort(this,
						"请输入正确的手机号码");
				return;
			}

			break;
		// 通过邮箱重置密码进行修改密码
		case R.id.pwd_email_submit:
			// 发送请求之后将此button 设置为不可点击
			String emailAddr = emailEdt.getText().toString().trim();
			if (TextUtils.isEmpty(emailAddr) || !CommonTool.isEmail(emailAddr)) {
				ToastManager.showToastInShort(this, "请输入有效的邮箱地址");
				return;
			}

			// The button and progress bar change only if sendResetPwdEmail returns true; the type
			// 22 reply re-enables the button.
			if (NetRequestTools.sendResetPwdEmail(PwdFindActivity.this,
					this, emailAddr)) {

				findViewById(R.id.title_progress_bar)
						.setVisibility(View.VISIBLE);
				v.setEnabled(false);
			}

			break;
		}
	}

	/**
	 * Disables the code button and posts the first tick immediately, and from there the handler
	 * drives the countdown.
	 */
	private void startCountting() {

		this.countNum = MAX_COUNT_NUM;
		this.getVeryCodeButn.setEnabled(false);
		mHandler.sendEmptyMessage(111);

	}

	/**
	 * Returns true only when the number passes CommonTool.isMobileNum and sendVeryCodeGetRequset
	 * returns true. onClick uses this result to decide whether to start the countdown.
	 */
	private boolean getVeryCode() {
		boolean result = true;
		// Re-enables submit, which a successful change leaves disabled, so requesting a new code
		// allows another attempt.
		confirmButn.setEnabled(true);
		String phone = phoneEdt.getText().toString().trim();
		if (!TextUtils.isEmpty(phone) && CommonTool.isMobileNum(phone)) {

			if (NetRequestTools.sendVeryCodeGetRequset(this, this,
					phone)) {
				findViewById(R.id.title_progress_bar)
						.setVisibility(View.VISIBLE);

			} else {
				result = false;
			}
		} else {
			ToastManager.showToastInShort(this,
					"请输入正确的手机号码");
			result = false;
		}

		return result;
	}

	/**
	 * This screen doesn't use the IConnection callbacks below, and each returns 0; only
	 * connResultArriv handles replies here.
	 */
	public int commonConectResult(final String result) {
		return 0;
	}

	public int thirdpartyConectResult(final String result) {
		return 0;
	}

	public int containFileUploadConectResult(final String result) {
		return 0;
	}

	public int getCarHistroyResultArrive(final String result,
			final int position) {
		return 0;
	}

	public int sendCarCommadeResultArrive(final String jsonString) {
		return 0;
	}

	public int getCarByGroupResultArrive(final String jsonString,
			final int position) {
		return 0;
	}

	public int getCarHistroyStepResultArrive(final String jsonString,
			final Car car) {
		return 0;
	}

	/**
	 * Receives each reply with the connection type of its request: 20 for the SMS-code password
	 * change, 21 for the code request and 22 for the reset email. Other types are ignored.
	 */
	public void connResultArriv(final String data, final int connType) {
		int result;
		JSONObject jso = null;
		switch (connType) {
		// 短信验证码修改密码
		case 20:

			findViewById(R.id.title_progress_bar).setVisibility(
					View.GONE);
			// The raw reply text is toasted first, and the flag-based toast below follows it.
			ToastManager.showToastInShort(this, data);
			confirmButn.setEnabled(true);
			Log.e("seg", data);
			try {
				jso = new JSONObject(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// If the reply is not JSON, jso stays null and getInt throws. The catch leaves result
			// at -1, which falls through to the failure toast.
			result = -1;
			try {
				result = jso.getInt("flag"); // 0:成功

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Flag 11 shows the wrong-code message and 0 means success. Success disables submit
			// again, and only a new code request re-enables it.
			if (result == 11) {
				ToastManager.showToastInShort(this,
						"手机验证码无效，请检查验证码是否输入有误");
			} else if (result == 0) {
				ToastManager.showToastInShort(this, "修改成功");
				confirmButn.setEnabled(false);
			} else {
				ToastManager.showToastInShort(this, "修改失败");
			}

			break;

		// 获取验证码
		case 21:
			findViewById(R.id.title_progress_bar).setVisibility(
					View.GONE);

			ToastManager.showToastInShort(this, data);

			Log.e("seg", data);

			try {
				jso = new JSONObject(data);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// Here a -1 from a reply that can't be parsed, or any flag other than 10 or 0, shows
			// only the raw reply toast above.
			result = -1;
			try {
				result = jso.getInt("flag"); // 0:成功

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (result == 10) {
				ToastManager.showToastInShort(this,
						"该手机号码尚未注册");
			} else if (result == 0) {
				ToastManager.showToastInShort(this,
						"验证码正在发送到您的手机，请稍候...");
			}
			break;
		// 邮箱重置密码
		case 22:
			// Re-enabled before parsing, so the button is usable again whatever the outcome.
			findViewById(R.id.pwd_email_submit).setEnabled(true);
			findViewById(R.id.title_progress_bar).setVisibility(
					View.GONE);
			jso = null;
			try {
				jso = new JSONObject(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			result = -1;
			try {
				result = jso.getInt("flag"); // 0:成功

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (result == 0) {
				ToastManager
						.showToastInShort(this,
								"请求成功，请在邮箱中查收重置密码邮件");

			} 

			else if(result==10){
				ToastManager.showToastInLong(this,
						"您的邮箱信息未录入，暂不能使用邮箱找回功能，您可以致电客服协助完善邮箱信息。");
			}
			else {
				ToastManager.showToastInShort(this,
						"请求失败，请检查该邮箱是否注册");
			}
			break;
		default:
			break;
		}
	}

}
