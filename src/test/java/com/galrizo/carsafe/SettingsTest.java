/*
 * Tests the settings tab of the main screen. It covers profile edits checked locally and by the
 * server, Sina and Tencent weibo binding, and the refresh interval, push and auto-login settings
 * surviving a restart. It also covers relogin, the about and network rows, the operation guide and
 * offline city maps. The helpers open the tab, open the profile editor by touching the icon of the
 * user name field, find views by their text, and read seed users straight from the test server. A
 * test that changes server data puts the seed values back, so the tests do not depend on their
 * order.
 */
package com.galrizo.carsafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.galrizo.carsafe.activity.sub.LoginActivity;
import com.galrizo.carsafe.activity.sub.MainActivity;
import com.galrizo.carsafe.activity.sub.OfflineManagerActivity;
import com.galrizo.carsafe.activity.sub.main.CarListActivity;
import com.galrizo.carsafe.activity.sub.main.HelpAndSetManageActivity;
import com.galrizo.carsafe.service.ConnectionService;
import com.galrizo.carsafe.sysmodel.SysModel;
import com.galrizo.carsafe.tool.SysInfoTool;
import com.galrizo.carsafe.view.CustomEditTextView;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sinaweibo.AccessTokenKeeper;
import tencentweibo.OAuthV2Keeper;

public class SettingsTest extends AppTest {

	/** The settings tab of the main screen. */
	private HelpAndSetManageActivity settings(MainActivity main) {
		((RadioButton) main.findViewById(R.id.radio_button2)).performClick();
		// The radio button switches the tab, and `currentTab` returns the activity the tab hosts.
		return (HelpAndSetManageActivity) currentTab(main);
	}

	/** Opens the profile editor by its icon and submits the given values; returns the dialog shown. */
	private AlertDialog submitProfile(Activity settings, String name, String phone, String mail, String pwd, String confirm) {
		CustomEditTextView userName = settings.findViewById(R.id.userName);
		// x lies one pixel inside the right padding edge, the spot the field takes as its icon.
		// With a width of 300 and a right padding of 40, x is 259.
		float x = userName.getWidth() - userName.getPaddingRight() - 1;
		long now = SystemClock.uptimeMillis();
		// Only ACTION_UP is sent, so the field must react when the touch is released.
		userName.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
		// The editor is a PopupWindow, so it is taken from the application's shadow and not from
		// the activity.
		View editor = latestPopup();
		((EditText) editor.findViewById(R.id.loginnameinput)).setText(name);
		((EditText) editor.findViewById(R.id.phonenumberinput)).setText(phone);
		((EditText) editor.findViewById(R.id.mailinput)).setText(mail);
		((EditText) editor.findViewById(R.id.loginpwdinput)).setText(pwd);
		((EditText) editor.findViewById(R.id.pwdconfirminput)).setText(confirm);
		// The submit button is found by its label, not by an id.
		click(editor, "提交");
		// Submitting shows a dialog: a confirmation of the new values, or a list of errors.
		return latestDialog();
	}

	private View latestPopup() {
		return shadowOf(app()).getLatestPopupWindow().getContentView();
	}

	private static void click(View root, String text) {
		// Only touchable views are searched, and the first one whose text matches exactly is
		// clicked. If none matches, the test fails with the label in the message.
		for (View v : root.getTouchables()) {
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	private JSONObject user(String id) {
		// Reads the server's current user list, so edits made through the app show up here.
		for (JSONObject u : server.users()) {
			if (u.optString("user_id").equals(id)) {
				return u;
			}
		}
		throw new AssertionError("no user " + id);
	}

	@Test
	public void profileChangeReachesTheServer() {
		HelpAndSetManageActivity settings = settings(mainScreen());
		// lisi's number is refused, and the screen keeps showing the number in force
		submitProfile(settings, "zhangsan", "13800000002", "zhangsan@example.com", "123456", "123456")
				.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The phone number belongs to another seed user, so the server refuses it as not unique.
		waitUntil(() -> "登录名、邮箱地址或手机号码不唯一或信息不完整".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("联系手机:13800000001", ((TextView) settings.findViewById(R.id.phoneNumber)).getText().toString());
		AlertDialog confirm = submitProfile(settings, "zhangsan", "13900000009", "zs@example.com", "123456", "123456");
		// The confirmation repeats the new values before anything is sent.
		assertTrue(shadowOf(confirm).getMessage().toString().contains("电话号码:13900000009"));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13900000009", user("1").optString("phone"));
		assertEquals("zs@example.com", user("1").optString("email"));
		assertEquals("联系手机:13900000009", ((TextView) settings.findViewById(R.id.phoneNumber)).getText().toString());
		// back to the seed, for the other tests
		submitProfile(settings, "zhangsan", "13800000001", "zhangsan@example.com", "123456", "123456")
				.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The success toast from the earlier edit is still the latest toast, so waiting for it
		// would pass at once. The test waits for the server's data instead.
		waitUntil(() -> "13800000001".equals(user("1").optString("phone")));
	}

	@Test
	public void mismatchedConfirmationIsRefused() {
		HelpAndSetManageActivity settings = settings(mainScreen());
		AlertDialog dialog = submitProfile(settings, "zhangsan", "13800000001", "zhangsan@example.com", "abcdef", "abcdeg");
		// Local checks number each problem and end each line with a newline.
		assertEquals("1.前后两次密码不一致\n", shadowOf(dialog).getMessage().toString());
		assertEquals("两次输入的密码不一致!", ((TextView) latestPopup().findViewById(R.id.pwdconfirmerror)).getText().toString());
		// The neutral button closes the dialog without sending. After a short idle the server
		// still holds the seed password.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle(200);
		assertEquals("123456", user("1").optString("password"));
		// each field has its own check
		dialog = submitProfile(settings, "z", "1380000", "zhangsan", "abc", "abc");
		// Each invalid field gets its own numbered line, in field order.
		assertEquals("1.登录名不合法\n2.手机号码不合法\n3.邮箱地址不合法\n4.密码不合法\n", shadowOf(dialog).getMessage().toString());
		// the refused edits are not the login that leaving the settings stores
		settings.findViewById(R.id.autologincheck).performClick();
		leave(settings);
		SysModel.sysUserProfile = null;
		launch();
		waitUntil(() -> SysModel.sysUserProfile != null);
		assertTrue(next() instanceof MainActivity);
		assertEquals("zhangsan", SysModel.sysUserProfile.getLoginName());
	}

	@Test
	public void weiboBindAndUnbind() {
		HelpAndSetManageActivity settings = settings(mainScreen());
		CheckBox sina = settings.findViewById(R.id.sina_weibo_check);
		sina.performClick();
		assertTrue(sina.isChecked());
		// Binding Sina completes at once here: the stored token is valid right after the click.
		assertTrue(AccessTokenKeeper.readAccessToken(settings).isSessionValid());
		sina.performClick();
		// Unbinding asks for confirmation first, and the idle lets the change take effect.
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(50);
		assertFalse(sina.isChecked());
		assertFalse(AccessTokenKeeper.readAccessToken(settings).isSessionValid());

		CheckBox tencent = settings.findViewById(R.id.tencent_weibo_check);
		tencent.performClick();
		// Tencent binding goes through a web authorization activity, so the box stays unchecked
		// until its result comes back.
		assertFalse(tencent.isChecked());
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(2, request.requestCode);
		Activity authorize = start(request.intent);
		assertTrue(authorize instanceof OAuthV2AuthorizeWebView);
		// The authorization result is handed back to the settings activity by hand, through the
		// shadow.
		shadowOf(settings).receiveResult(request.intent, shadowOf(authorize).getResultCode(), shadowOf(authorize).getResultIntent());
		assertTrue(tencent.isChecked());
		assertNotNull(OAuthV2Keeper.readOAuthV2(settings).getAccessToken());
		// Tencent is unbound through its settings row, which also asks for confirmation.
		settings.findViewById(R.id.tencent_weibo_setting).performClick();
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(50);
		assertFalse(tencent.isChecked());
		assertEquals(null, OAuthV2Keeper.readOAuthV2(settings).getAccessToken());
	}

	@Test
	public void intervalPushAndAutoLoginAreKept() {
		HelpAndSetManageActivity settings = settings(mainScreen());
		settings.findViewById(R.id.refreshintervale).performClick();
		// Item 3 of the interval list is the one-minute entry, stored below as 60.
		shadowOf(latestDialog()).clickOnItem(3);
		assertEquals("1分钟", ((TextView) settings.findViewById(R.id.refreshvalue)).getText().toString());
		settings.findViewById(R.id.pushMessagecheck).performClick();
		assertEquals("关闭警情推送", ShadowToast.getTextOfLatestToast());
		settings.findViewById(R.id.autologincheck).performClick();
		leave(settings);
		// the next start logs in by itself and shows the same settings
		SysModel.sysUserProfile = null;
		launch();
		waitUntil(() -> SysModel.sysUserProfile != null);
		HelpAndSetManageActivity again = settings((MainActivity) next());
		assertEquals("1分钟", ((TextView) again.findViewById(R.id.refreshvalue)).getText().toString());
		assertFalse(((CheckBox) again.findViewById(R.id.pushMessagecheck)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.autologincheck)).isChecked());
		// The interval is kept in the preferences as a number of seconds: 60 for one minute.
		assertEquals(60, prefs().getInt("REMIND_REFRESH_INTERVALE", 0));
	}

	@Test
	public void reloginReturnsToTheLoginScreen() {
		MainActivity main = mainScreen();
		HelpAndSetManageActivity settings = settings(main);
		settings.findViewById(R.id.relogin).performClick();
		// Relogin finishes both screens, empties the car groups, stops ConnectionService and opens
		// the login screen.
		assertTrue(settings.isFinishing());
		assertTrue(main.isFinishing());
		assertTrue(SysModel.getCarGroup().isEmpty());
		assertEquals(ConnectionService.ACTION_STOP, shadowOf(app()).getNextStartedService().getAction());
		assertTrue(next() instanceof LoginActivity);
	}

	@Test
	public void aboutAndNetworkSettings() {
		HelpAndSetManageActivity settings = settings(mainScreen());
		clickRow(settings.getWindow().getDecorView(), "关于本软件");
		// The message is a version line followed by the help string.
		assertEquals("当前版本:" + SysInfoTool.getVerName(settings) + "\n" + settings.getString(R.string.help),
				shadowOf(latestDialog()).getMessage().toString());
		settings.findViewById(R.id.networksetting).performClick();
		// The network row opens the system wireless settings.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
	}

	@Test
	public void operationHelpShowsTheGuideOnTheCarList() {
		MainActivity main = mainScreen();
		HelpAndSetManageActivity settings = settings(main);
		settings.findViewById(R.id.operation_helper_layout).performClick();
		// Operation help switches to the car list tab, where the guide image is shown.
		assertTrue(((RadioButton) main.findViewById(R.id.radio_button0)).isChecked());
		CarListActivity list = (CarListActivity) currentTab(main);
		View guide = list.findViewById(R.id.guid_image);
		assertNotNull(guide);
		// While the guide shows, back is consumed and no exit dialog appears.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		guide.performClick();
		// Tapping the guide removes it from the layout and clears the guide flag.
		assertEquals(null, list.findViewById(R.id.guid_image));
		assertFalse(SysModel.isGuideShowing);
	}

	@Test
	public void offlineCityMapDownloadPauseAndRemove() {
		HelpAndSetManageActivity settings = settings(mainScreen());
		settings.findViewById(R.id.offlinemap).performClick();
		Activity offline = next();
		assertTrue(offline instanceof OfflineManagerActivity);
		View beijing = row(offline.findViewById(R.id.city_list), "北京市");
		beijing.findViewById(R.id.download_butn).performClick();
		// on mobile data the download waits for a yes
		AlertDialog warning = latestDialog();
		assertEquals("温馨提示", shadowOf(warning).getTitle().toString());
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ListView downloads = offline.findViewById(R.id.download_list);
		// The test waits for one download row, showing 25%.
		waitUntil(() -> downloads.getChildCount() == 1 && ((TextView) downloads.getChildAt(0).findViewById(R.id.ratio)).getText().toString().equals("25%"));
		Button display = downloads.getChildAt(0).findViewById(R.id.display);
		assertEquals("暂停", display.getText().toString());
		display.performClick();
		idle(600);
		// The paused entry keeps the ratio it had reached.
		assertEquals(MKOLUpdateElement.SUSPENDED, new MKOfflineMap().getUpdateInfo(131).status);
		assertEquals(25, new MKOfflineMap().getUpdateInfo(131).ratio);
		assertEquals("继续", ((Button) downloads.getChildAt(0).findViewById(R.id.display)).getText().toString());
		downloads.getChildAt(0).findViewById(R.id.remove).performClick();
		idle(50);
		// Removing the download deletes the entry, empties the download list, and puts the
		// download label back on the city row.
		assertEquals(null, new MKOfflineMap().getUpdateInfo(131));
		assertEquals(0, downloads.getChildCount());
		assertEquals("下载", ((Button) row(offline.findViewById(R.id.city_list), "北京市").findViewById(R.id.download_butn)).getText().toString());
	}

	/** The shown row of a list that holds the text. */
	private static View row(ListView list, String text) {
		// Only rows that are currently shown are searched; rows scrolled out of view are not.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		// The failure lists every text in the list, so a mismatch is easy to see.
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	/** Clicks the clickable view that holds the text. */
	private static void clickRow(View root, String text) {
		// `find` returns null when nothing matches, and the loop then fails at once.
		View v = find(root, text);
		// The matched text is often a label inside a row, so the search climbs its parents until
		// it reaches a clickable one.
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static View find(View view, String text) {
		// Depth-first search: the first exact match in child order wins.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
