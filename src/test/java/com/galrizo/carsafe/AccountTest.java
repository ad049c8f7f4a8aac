/*
 * Robolectric tests that drive account flows through the real screens. They cover device
 * activation followed by owner registration, refusal of a bad serial or activation password,
 * password recovery by SMS code and by mail, and the SMS check of a car's device with sent,
 * delivered, failed and timed-out results. Each test clicks views, types into EditTexts, and reads
 * dialogs, popups and toasts through Robolectric shadows. Effects on the server side are checked
 * through server.users. type and withText are the local helpers for entering text and for finding
 * a button by its label.
 */
package com.galrizo.carsafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galrizo.carsafe.activity.sub.LoginActivity;
import com.galrizo.carsafe.activity.sub.MainActivity;
import com.galrizo.carsafe.activity.sub.ValideEquipementActivity;
import com.galrizo.carsafe.bean.CarGroup;
import com.galrizo.carsafe.sysmodel.SysModel;
import com.galrizo.carsafe.tool.PromptUtil;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	/**
	 * Activation runs through registerStep: serial and activation password, then vehicle, then
	 * owner. The test rebuilds the activity from saved state partway through, and at the end logs
	 * in with the new account.
	 */
	@Test
	public void activateDeviceAndRegisterOwner() throws Exception {
		Activity login = loginScreen();
		login.findViewById(R.id.activation).performClick();
		ValideEquipementActivity first = (ValideEquipementActivity) next();
		type(first, R.id.snEdit, "SN2609000001");
		type(first, R.id.snPwdEdit, "135790");
		first.findViewById(R.id.snsubmit).performClick();
		// The serial check answers asynchronously, so the test polls the step instead of asserting
		// it at once.
		waitUntil(() -> first.registerStep == 1);
		// the screen turns: the system saves the activity's state and builds it anew from it
		Bundle state = new Bundle();
		// The rebuilt activity has to come back at step 1 on tab 1 from this Bundle alone, which
		// the next asserts check.
		new Instrumentation().callActivityOnSaveInstanceState(first, state);
		leave(first);
		ValideEquipementActivity valid = Robolectric.buildActivity(ValideEquipementActivity.class, first.getIntent()).setup(state).get();
		assertEquals(1, valid.registerStep);
		assertEquals(1, ((TabHost) valid.findViewById(R.id.validatorTabHost)).getCurrentTab());
		valid.findViewById(R.id.provinceselector).performClick();
		// The province selector opens a popup whose GridView is reached through the latest popup
		// window; clicking the item at index 1 picks a province before the plate is typed.
		GridView grid = (GridView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.GridView);
		shadowOf(grid).performItemClick(1);
		type(valid, R.id.platenumberinput, "C12345");
		type(valid, R.id.framenoinput, "LFV2A21K6D4009001");
		type(valid, R.id.enginnoinput, "EN909001");
		// The next button is found by its label inside the vehicle page.
		withText(valid.findViewById(R.id.vehicleview), "下一步").performClick();
		assertEquals(2, valid.registerStep);
		TabHost.TabSpec vehicleSpec = shadowOf((TabHost) valid.findViewById(R.id.validatorTabHost)).getSpecByTag("validvehicle");
		TextView vehicleTab = (TextView) shadowOf(vehicleSpec).getIndicatorAsView().findViewById(R.id.tab_label);
		// Once the vehicle step is passed, its tab label carries a right compound drawable with
		// non-empty bounds.
		assertTrue(vehicleTab.getCompoundDrawables()[2].getBounds().width() > 0);
		type(valid, R.id.loginnameinput, "zhaoliu");
		type(valid, R.id.phonenumberinput, "13800000009");
		type(valid, R.id.mailinput, "zhaoliu@example.com");
		type(valid, R.id.loginpwdinput, "567890");
		type(valid, R.id.pwdconfirminput, "567890");
		withText(valid.findViewById(R.id.personview), "提交").performClick();
		// Submitting asks for confirmation in an AlertDialog, and its positive button sends the
		// registration.
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(valid::isFinishing);
		assertEquals("zhaoliu", prefs().getString("LOGIN_NAME", null));
		assertTrue(prefs().getBoolean("AUTO_LOGIN", false));
		// The saved password must differ from the typed text, yet the login screen shown next is
		// filled with the typed password.
		assertNotEquals("567890", prefs().getString("PASSWORD", null));
		assertNotNull(user("zhaoliu"));
		Activity back = next();
		assertTrue(back instanceof LoginActivity);
		assertEquals("567890", ((EditText) back.findViewById(R.id.pwdEditText)).getText().toString());
		logIn(back, "zhaoliu", "567890", true);
		waitUntil(back::isFinishing);
		assertTrue(next() instanceof MainActivity);
		// After login, the first group from SysModel.getCarGroup holds one car.
		assertEquals(1, ((CarGroup) SysModel.getCarGroup().get(0)).getCarNumber());
	}

	/**
	 * An incomplete form is refused on the spot, with both error views shown. An unknown serial
	 * and a wrong activation password each come back in a dialog whose message ends with
	 * PromptUtil.valideSNPrompt of 8 and of 10. The step stays at 0 throughout.
	 */
	@Test
	public void wrongSnOrActivationPasswordIsRefused() {
		loginScreen().findViewById(R.id.activation).performClick();
		ValideEquipementActivity valid = (ValideEquipementActivity) next();
		type(valid, R.id.snEdit, "SN26090000");
		valid.findViewById(R.id.snsubmit).performClick();
		assertEquals(View.VISIBLE, valid.findViewById(R.id.snerro).getVisibility());
		assertEquals(View.VISIBLE, valid.findViewById(R.id.snpwderro).getVisibility());
		type(valid, R.id.snEdit, "SN2609999999");
		type(valid, R.id.snPwdEdit, "135790");
		valid.findViewById(R.id.snsubmit).performClick();
		waitUntil(this::resultShown);
		assertTrue(shadowOf(latestDialog()).getMessage().toString().endsWith(PromptUtil.valideSNPrompt(8)));
		// Closing the first result dialog matters, because otherwise resultShown would already be
		// true for the second attempt.
		latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		type(valid, R.id.snEdit, "SN2609000002");
		type(valid, R.id.snPwdEdit, "000000");
		valid.findViewById(R.id.snsubmit).performClick();
		waitUntil(this::resultShown);
		assertTrue(shadowOf(latestDialog()).getMessage().toString().endsWith(PromptUtil.valideSNPrompt(10)));
		assertEquals(0, valid.registerStep);
	}

	/**
	 * Requests an SMS code, checks the button stays disabled while waiting, and sees a wrong code
	 * rejected. It then sets a new password with the code the test server issued.
	 */
	@Test
	public void recoverPasswordBySmsCode() throws Exception {
		Activity login = loginScreen();
		login.findViewById(R.id.buttonForgotPassword).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pwd_find_by_msg).performClick();
		Activity find = next();
		type(find, R.id.edt_phone_num, "13800000004");
		find.findViewById(R.id.cert_phone_btn).performClick();
		waitUntil(() -> ShadowToast.showedToast("验证码正在发送到您的手机，请稍候..."));
		assertFalse(find.findViewById(R.id.cert_phone_btn).isEnabled());
		type(find, R.id.edt_verycode, "abc");
		type(find, R.id.edt_new_pwd, "222222");
		type(find, R.id.edt_comfirm_pwd, "222222");
		find.findViewById(R.id.forget_submit).performClick();
		waitUntil(() -> ShadowToast.showedToast("手机验证码无效，请检查验证码是否输入有误"));
		type(find, R.id.edt_verycode, server.verificationCode("13800000004"));
		find.findViewById(R.id.forget_submit).performClick();
		waitUntil(() -> ShadowToast.showedToast("修改成功"));
		assertEquals("222222", user("wangwu").getString("password"));
		// a new code once the countdown is over, to set the seed's password back
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("重新发送", ((TextView) find.findViewById(R.id.cert_phone_btn)).getText().toString());
		find.findViewById(R.id.cert_phone_btn).performClick();
		waitUntil(() -> server.verificationCode("13800000004") != null);
		type(find, R.id.edt_verycode, server.verificationCode("13800000004"));
		type(find, R.id.edt_new_pwd, "111111");
		type(find, R.id.edt_comfirm_pwd, "111111");
		find.findViewById(R.id.forget_submit).performClick();
		// Waits on the server record rather than on the 修改成功 toast, which was already shown once
		// and would match at once.
		waitUntil(() -> "111111".equals(user("wangwu").optString("password")));
	}

	/**
	 * An address without a domain suffix is refused locally, so its toast is read straight away.
	 * The server's answers for a known and for an unknown address are awaited.
	 */
	@Test
	public void recoverPasswordByMail() {
		Activity login = loginScreen();
		login.findViewById(R.id.buttonForgotPassword).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pwd_find_by_email).performClick();
		Activity find = next();
		// Choosing recovery by mail hides the SMS section.
		assertEquals(View.GONE, find.findViewById(R.id.findByMsg).getVisibility());
		type(find, R.id.edt_email, "lisi@example");
		find.findViewById(R.id.pwd_email_submit).performClick();
		assertEquals("请输入有效的邮箱地址", ShadowToast.getTextOfLatestToast());
		type(find, R.id.edt_email, "lisi@example.com");
		find.findViewById(R.id.pwd_email_submit).performClick();
		waitUntil(() -> ShadowToast.showedToast("请求成功，请在邮箱中查收重置密码邮件"));
		type(find, R.id.edt_email, "nobody@example.com");
		find.findViewById(R.id.pwd_email_submit).performClick();
		waitUntil(() -> ShadowToast.showedToast("您的邮箱信息未录入，暂不能使用邮箱找回功能，您可以致电客服协助完善邮箱信息。"));
	}

	/**
	 * A confirmed check sends "DW," plus the device password and "#" to the device number. The
	 * test then fires the sent and delivered PendingIntents by hand and reads the wait dialog
	 * after each.
	 */
	@Test
	public void smsCheckOfACar() throws Exception {
		Activity login = loginScreen();
		assertEquals(View.VISIBLE, login.findViewById(R.id.smsCheck).getVisibility());
		login.findViewById(R.id.smsCheck).performClick();
		Activity sms = next();
		type(sms, R.id.devicePhoneEditText, "14500001001");
		type(sms, R.id.devicePwdEditText, "123456");
		sms.findViewById(R.id.smsCheckBtn).performClick();
		// The first check shows a confirmation dialog, and its positive button starts the send.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("14500001001", sent.getDestinationAddress());
		assertEquals("DW,123456#", sent.getText());
		// Taken before any result arrives: the dialog showing now is the wait dialog whose message
		// follows each result.
		Dialog result = ShadowDialog.getLatestDialog();
		sent.getSentIntent().send(Activity.RESULT_OK);
		idle(50);
		assertEquals("成功发送短信....", ((TextView) result.findViewById(R.id.waitMessage)).getText().toString());
		sent.getDeliveryIntent().send();
		idle(50);
		assertEquals("设备已经成功收到指令....", ((TextView) result.findViewById(R.id.waitMessage)).getText().toString());
		// Delivery closes the wait dialog, and no timeout toast may follow.
		assertFalse(result.isShowing());
		assertFalse(ShadowToast.showedToast("短信发送超时无响应!"));
	}

	/**
	 * A 10-digit phone number sends nothing and turns the field's hint red. A radio-off send error
	 * closes the dialog with a failure toast. The third click, after showAgain was ticked, opens
	 * the wait dialog directly, and it closes with a timeout toast after 5 seconds without any
	 * result.
	 */
	@Test
	public void smsCheckFailsOrTimesOut() throws Exception {
		loginScreen().findViewById(R.id.smsCheck).performClick();
		Activity sms = next();
		type(sms, R.id.devicePhoneEditText, "1450000100");
		type(sms, R.id.devicePwdEditText, "123456");
		sms.findViewById(R.id.smsCheckBtn).performClick();
		assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertEquals(Color.RED, ((EditText) sms.findViewById(R.id.devicePhoneEditText)).getCurrentHintTextColor());
		type(sms, R.id.devicePhoneEditText, "14500001001");
		sms.findViewById(R.id.smsCheckBtn).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		((CheckBox) confirm.findViewById(R.id.showAgain)).setChecked(true);
		confirm.findViewById(R.id.positiveButton).performClick();
		Dialog result = ShadowDialog.getLatestDialog();
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(SmsManager.RESULT_ERROR_RADIO_OFF);
		idle(50);
		assertEquals("短信发送失败....", ((TextView) result.findViewById(R.id.waitMessage)).getText().toString());
		assertEquals("短信发送失败!", ShadowToast.getTextOfLatestToast());
		assertFalse(result.isShowing());
		sms.findViewById(R.id.smsCheckBtn).performClick();
		Dialog second = ShadowDialog.getLatestDialog();
		assertTrue(second.isShowing());
		assertEquals("正在发送短信", ((TextView) second.findViewById(R.id.waitMessage)).getText().toString());
		// No result is fired this time; only 5 seconds of main-looper time pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(second.isShowing());
		assertEquals("短信发送超时无响应!", ShadowToast.getTextOfLatestToast());
	}

	private boolean resultShown() {
		// Both checks are needed: the latest dialog may be the wait dialog, or a result dialog
		// that is already closed.
		return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
	}

	/**
	 * Linear scan of the server's users by login_name, returning null when none matches.
	 */
	private JSONObject user(String loginName) {
		for (JSONObject u : server.users()) {
			if (u.optString("login_name").equals(loginName)) {
				return u;
			}
		}
		return null;
	}

	/**
	 * setText fires the field's TextWatchers but sends no key events.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Depth-first, with children in order; returns the first TextView, Buttons included, whose
	 * whole text equals text, or null if none does.
	 */
	private static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * With SMSSHOW stored beforehand, no confirmation is clicked. After one completed check, a
	 * second check's sent result must add exactly one toast, so the first check's result handling
	 * must not report again.
	 */
	@Test
	public void aSecondSmsCheckReportsItsResultOnce() throws Exception {
		prefs().edit().putBoolean("SMSSHOW", true).commit();
		loginScreen().findViewById(R.id.smsCheck).performClick();
		Activity sms = next();
		type(sms, R.id.devicePhoneEditText, "14500001001");
		type(sms, R.id.devicePwdEditText, "123456");
		sms.findViewById(R.id.smsCheckBtn).performClick();
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
		idle(50);
		sms.findViewById(R.id.smsCheckBtn).performClick();
		int toasts = ShadowToast.shownToastCount();
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
		idle(50);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
	}
}
