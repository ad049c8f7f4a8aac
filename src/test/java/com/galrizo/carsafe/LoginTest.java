/*
 * Drives the login screen against the test server: a right and a wrong password, an empty name, a
 * remembered password with automatic login, the experience account, switching to another account,
 * and a silent login that renews the session. Each test enters a name and password through
 * `logIn`, whose last argument ticks the remember option. It then checks the activity started next
 * and the user profile and car groups kept in `SysModel`.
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
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.galrizo.carsafe.activity.sub.LoginActivity;
import com.galrizo.carsafe.activity.sub.MainActivity;
import com.galrizo.carsafe.activity.sub.main.CarListActivity;
import com.galrizo.carsafe.app.CheannetApllication;
import com.galrizo.carsafe.bean.CarGroup;
import com.galrizo.carsafe.sysmodel.SysModel;
import com.galrizo.carsafe.tool.PromptUtil;
import com.galrizo.carsafe.view.ProgressManager;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	@Test
	public void rightPasswordOpensMainScreenWithGroups() {
		// false leaves the remember option unticked, so nothing is saved for automatic login.
		Activity login = logIn(loginScreen(), "zhangsan", "123456", false);
		waitUntil(login::isFinishing);
		Activity main = next();
		assertTrue(main instanceof MainActivity);
		TabHost tabs = ((MainActivity) main).getTabHost();
		// The main screen must register all five tabs under these tags.
		for (String tag : new String[] {"tab_tag_carList", "tab_tag_carSurveiller", "tab_tag_shake", "tab_tag_sharelist", "tab_tag_helpSetting"}) {
			assertNotNull(tag, shadowOf(tabs).getSpecByTag(tag));
		}
		assertTrue(currentTab((MainActivity) main) instanceof CarListActivity);
		assertEquals(5, ((RadioGroup) main.findViewById(R.id.main_tab)).getChildCount());
		assertEquals("张三的车", ((CarGroup) SysModel.getCarGroup().get(0)).getGroupName());
		// The second team reports 40 cars even though its list is loaded in pages.
		assertEquals(40, ((CarGroup) SysModel.getCarGroup().get(1)).getCarNumber());
		assertEquals("1", SysModel.sysUserProfile.getUserID());
	}

	@Test
	public void wrongPasswordPromptsAndStays() {
		Activity login = logIn(loginScreen(), "zhangsan", "000000", false);
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		// The toast is the prompt `PromptUtil` gives for code 2.
		assertEquals(PromptUtil.activeActionPrompt(2), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// A refused login starts no other activity.
		assertTrue(shadowOf(app()).getNextStartedActivity() == null);
	}

	@Test
	public void emptyNameIsRefused() {
		Activity login = logIn(loginScreen(), "", "123456", false);
		// The empty name is refused before any request, so the toast is already there without
		// waiting.
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void rememberedPasswordLogsInAutomatically() {
		Activity login = logIn(loginScreen(), "zhangsan", "123456", true);
		waitUntil(login::isFinishing);
		String stored = prefs().getString("PASSWORD", null);
		// ISO-8859-1 maps every decoded byte to one character, so the search below sees the raw
		// bytes.
		String decoded = new String(Base64.decode(stored, Base64.DEFAULT), StandardCharsets.ISO_8859_1);
		// The saved password must not contain the typed one, either as stored or after Base64
		// decoding.
		assertFalse(stored.contains("123456") || decoded.contains("123456") || stored.toLowerCase().contains("313233343536"));
		assertTrue(prefs().getBoolean("AUTO_LOGIN", false));
		// With the profile cleared, only the saved preferences can log in again on launch.
		SysModel.sysUserProfile = null;
		launch();
		waitUntil(() -> SysModel.sysUserProfile != null);
		assertTrue(next() instanceof MainActivity);
		assertEquals("zhangsan", SysModel.sysUserProfile.getLoginName());
	}

	@Test
	public void experienceButtonUsesTheExperienceAccount() {
		// zhangsan's login is remembered in the fields
		prefs().edit().putBoolean("REMIND_USER_INFO", true).putString("LOGIN_NAME", "zhangsan").commit();
		Activity login = loginScreen();
		assertEquals("zhangsan", ((EditText) login.findViewById(R.id.userNameEditText)).getText().toString());
		// a refused experience login closes its wait and stays
		server.alterNextReply("cheanLoginURL", text -> "{\"flag\":2}");
		login.findViewById(R.id.experienceBtn).performClick();
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		// The refused login must close its progress wait.
		assertFalse(ProgressManager.isProgressShowing());
		assertFalse(login.isFinishing());
		login.findViewById(R.id.experienceBtn).performClick();
		waitUntil(login::isFinishing);
		MainActivity main = (MainActivity) next();
		// The experience account is user 3 and owns its own team.
		assertEquals("3", SysModel.sysUserProfile.getUserID());
		assertEquals("体验车队", ((CarGroup) SysModel.getCarGroup().get(0)).getGroupName());
		((RadioButton) main.findViewById(R.id.radio_button2)).performClick();
		assertEquals("experience", ((TextView) currentTab(main).findViewById(R.id.userName)).getText().toString());
	}

	@Test
	public void otherAccountReturnsToLogin() {
		Activity login = logIn(loginScreen(), "zhangsan", "123456", false);
		waitUntil(login::isFinishing);
		Activity main = next();
		// Back opens a dialog whose neutral button switches to another account.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle(50);
		assertTrue(main.isFinishing());
		// Switching accounts clears the car groups and returns to the login screen.
		assertTrue(SysModel.getCarGroup().isEmpty());
		assertTrue(next() instanceof LoginActivity);
	}

	@Test
	public void silentReloginRenewsTheSession() {
		Activity login = logIn(loginScreen(), "zhangsan", "123456", true);
		waitUntil(login::isFinishing);
		String session = SysModel.sysUserProfile.getSessionID();
		// Logs in again in the background with the remembered credentials, which gives a new
		// session id while the profile keeps the plain password in memory.
		assertTrue(CheannetApllication.sysApp.getChargeProfileFromNet());
		assertNotEquals(session, SysModel.sysUserProfile.getSessionID());
		assertEquals("123456", SysModel.sysUserProfile.getLoginPwd());
	}
}
