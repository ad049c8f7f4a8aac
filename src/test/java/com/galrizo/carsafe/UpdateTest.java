/*
 * Each test sets the version the server offers and brings up a screen so that a service checks it.
 * It then waits for the update notification. The package is written first as tempcarsafeNew.apk in
 * the app's files directory and ends as carsafeNew.apk, whose bytes must equal offered(version). A
 * part already stored is continued with a range request, or overwritten when the server ignores
 * ranges. offerNoVersion resets the server after every test, so the next test sees no update.
 */
package com.galrizo.carsafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.KeyEvent;

import com.galrizo.carsafe.activity.sub.MainActivity;
import com.galrizo.carsafe.activity.sub.UpdateShowActivity;
import com.galrizo.carsafe.sysmodel.SysModel;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

/** The version check of both services, the download of a newer package from the server and its install prompt. */
public class UpdateTest extends AppTest {

	@After
	public void offerNoVersion() {
		server.setVersion(0);
	}

	private Notification updateNotification() {
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The update posts its notification with id 0; the result is null until one is posted.
		return shadowOf(manager).getNotification(0);
	}

	private File apk() {
		return new File(app().getFilesDir(), "carsafeNew.apk"); // the app's own files, which no other app can replace
	}

	/** The package the server offers for a version: its name and version repeated to 4096 bytes. */
	private static byte[] offered(long version) {
		// For version 2 the unit is "CarSafe 2\n", which is 10 bytes, so the 4096 bytes hold 409
		// whole units followed by the first 6 bytes of a 410th.
		byte[] unit = ("CarSafe " + version + "\n").getBytes(StandardCharsets.UTF_8);
		byte[] file = new byte[4096];
		for (int i = 0; i < file.length; i++) {
			file[i] = unit[i % unit.length];
		}
		return file;
	}

	/** The notification opens the install prompt for the version; accepting a package not signed as this app installs nothing. */
	private void offeredForInstall(long version) {
		Notification notification = updateNotification();
		assertEquals("车安网有新版更新了，请注意查看", notification.tickerText.toString());
		// The notification's content intent is started directly, as tapping the notification would
		// do.
		Activity prompt = start(shadowOf(notification.contentIntent).getSavedIntent());
		assertTrue(prompt instanceof UpdateShowActivity);
		AlertDialog dialog = latestDialog();
		assertEquals("发现新的《车安网》安卓软件版本：" + version, shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("点击确定按钮安装"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(50);
		assertTrue(prompt.isFinishing());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void aNewerVersionIsDownloadedAndOfferedForInstall() throws IOException {
		server.setVersion(2);
		loginScreen(); // the ConnectionService checks the version as it starts
		waitUntil(() -> updateNotification() != null);
		assertArrayEquals(offered(2), Files.readAllBytes(apk().toPath()));
		assertTrue(Files.getPosixFilePermissions(apk().toPath()).contains(PosixFilePermission.OTHERS_READ)); // for the installer
		// Once the package is complete, the temporary download name no longer exists.
		assertFalse(new File(app().getFilesDir(), "tempcarsafeNew.apk").exists());
		offeredForInstall(2);
	}

	@Test
	public void theSameVersionIsNotDownloaded() {
		server.setVersion(1);
		loginScreen();
		// newVerCode reaching 1 shows the check has run. The half second after it gives any
		// download time to begin, so a missing notification and file mean nothing was fetched.
		waitUntil(() -> SysModel.newVerCode == 1);
		idle(500);
		assertNull(updateNotification());
		assertFalse(apk().exists());
	}

	@Test
	public void aDownloadCutShortGoesOnFromWhereItStopped() throws IOException {
		server.setVersion(3);
		File part = new File(app().getFilesDir(), "tempcarsafeNew.apk");
		// This is an earlier download cut off after 1000 bytes. The final file must still equal
		// the full package, so only the remaining bytes may be appended.
		Files.write(part.toPath(), Arrays.copyOf(offered(3), 1000));
		loginScreen();
		waitUntil(() -> updateNotification() != null);
		assertArrayEquals(offered(3), Files.readAllBytes(apk().toPath()));
	}

	@Test
	public void aServerWithoutRangesSendsTheWholePackageOverThePartStored() throws IOException {
		server.setVersion(3);
		Files.write(new File(app().getFilesDir(), "tempcarsafeNew.apk").toPath(), Arrays.copyOf(offered(3), 1000));
		// The next range request is answered with the whole package, which must replace the stored
		// part rather than be appended to it.
		server.ignoreNextRange();
		loginScreen();
		waitUntil(() -> updateNotification() != null);
		assertArrayEquals(offered(3), Files.readAllBytes(apk().toPath()));
	}

	@Test
	public void inTheBackgroundThePushServiceOffersANewerVersion() {
		MainActivity main = mainScreen();
		server.setVersion(2);
		// Home, together with a launcher as the top running task, makes the app appear to be in
		// the background.
		main.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
		ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
		launcher.topActivity = new ComponentName("com.android.launcher", "com.android.launcher2.Launcher");
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(launcher));
		idle(50);
		server.ignoreNextRange(); // a server without ranges: the whole package with 200
		startServices(); // the push service checks the version as it starts
		waitUntil(() -> updateNotification() != null);
		offeredForInstall(2);
	}
}
