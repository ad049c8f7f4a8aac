/*
 * Drives the start-up path: the welcome splash, the terms dialog, the guide, login and the quit
 * flow. Each test launches the app and waits until SysModel.welcomeWaitTime falls to zero. It then
 * checks which dialog or activity comes next. The FIRST_LOGIN flag in the PREFERENCE shared
 * preferences picks the path: when it is missing or true, the terms and the guide are shown; when
 * it is false, login follows directly. That is why tests that skip the terms store false before
 * they call launch().
 */
package com.galrizo.carsafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.ViewFlipper;

import com.galrizo.carsafe.activity.QuitActivity;
import com.galrizo.carsafe.activity.sub.FirstGuideActivity;
import com.galrizo.carsafe.activity.sub.LoginActivity;
import com.galrizo.carsafe.activity.sub.WelcomeActivity;
import com.galrizo.carsafe.service.ConnectionService;
import com.galrizo.carsafe.sysmodel.SysModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class StartTest extends AppTest {

	/**
	 * This is the shared opening of the terms tests. It requires the launched screen to be the
	 * welcome one and, once the countdown ends, the latest dialog to show the R.string.declare
	 * text. It returns that dialog so the caller can press a button.
	 */
	private AlertDialog terms(Activity welcome) {
		assertTrue(welcome instanceof WelcomeActivity);
		waitUntil(() -> SysModel.welcomeWaitTime == 0);
		AlertDialog dialog = latestDialog();
		assertNotNull(dialog);
		assertEquals(welcome.getString(R.string.declare), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void firstStartShowsTermsThenGuideThenLogin() {
		AlertDialog dialog = terms(launch());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity guide = next();
		assertTrue(guide instanceof FirstGuideActivity);
		ViewFlipper flipper = guide.findViewById(R.id.guideViewFlipper);
		flipper.performClick();
		// A single tap only advances the flipper; no activity is started until the second tap.
		assertTrue(shadowOf(app()).getNextStartedActivity() == null);
		flipper.performClick();
		assertTrue(next() instanceof LoginActivity);
		assertTrue(guide.isFinishing());
		// After the guide, FIRST_LOGIN is stored as false, so a later start skips the terms.
		assertFalse(app().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean("FIRST_LOGIN", true));
	}

	@Test
	public void declineQuitsTheApp() {
		Activity welcome = launch();
		terms(welcome).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(50);
		assertTrue(welcome.isFinishing());
		// The started-service queue holds the ConnectionService start intent first, then its stop
		// action, which the decline sends.
		Intent stop = shadowOf(app()).getNextStartedService();
		assertEquals(ConnectionService.ACTION_START, stop.getAction());
		assertEquals(ConnectionService.ACTION_STOP, shadowOf(app()).getNextStartedService().getAction());
	}

	@Test
	public void laterStartSkipsTermsAndShowsLogin() {
		app().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("FIRST_LOGIN", false).commit();
		launch();
		waitUntil(() -> SysModel.welcomeWaitTime == 0);
		assertNull(latestDialog());
		assertTrue(next() instanceof LoginActivity);
	}

	@Test
	public void backOnLoginAsksAndQuits() {
		app().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("FIRST_LOGIN", false).commit();
		launch();
		waitUntil(() -> SysModel.welcomeWaitTime == 0);
		Activity login = next();
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = latestDialog();
		assertEquals("亲，您是否要退出系统？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(50);
		assertTrue(login.isFinishing());
		startServices();
		Activity quit = next();
		assertTrue(quit instanceof QuitActivity);
		// Gaining window focus starts the animation on ImageView01; the test then waits for the
		// quit screen to finish by itself.
		quit.onWindowFocusChanged(true);
		assertNotNull(quit.findViewById(R.id.ImageView01).getAnimation());
		waitUntil(quit::isFinishing);
	}

	@Test
	public void aWifiOnlyTabletStartsToLogin() {
		ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no mobile network and a connected Wi-Fi, start-up must still reach login.
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("FIRST_LOGIN", false).commit();
		launch();
		waitUntil(() -> SysModel.welcomeWaitTime == 0);
		assertTrue(next() instanceof LoginActivity);
	}
}
