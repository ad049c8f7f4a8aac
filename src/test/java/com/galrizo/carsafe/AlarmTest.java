/*
 * Drives the alarm flow under Robolectric: a test raises alarms on the server, has a poll run
 * through NetRequestTools.sendPreventionAction, then runs the main looper until the prevention
 * notification appears. The helpers chain: alarms feeds the server and waits for the notification,
 * openFromNotification starts CarPreventionRecord from that notification's saved intent, and rows,
 * row and listed read that list back by binding each adapter position afresh. Every test first
 * reaches a logged-in session through AppTest's mainScreen or logIn, since alarms are raised on
 * that user's units. The service tests compare live threads against a snapshot taken before the
 * test, so threads left over from earlier tests are not counted.
 */
package com.galrizo.carsafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrizo.carsafe.activity.sub.MainActivity;
import com.galrizo.carsafe.activity.sub.main.CarListActivity;
import com.galrizo.carsafe.activity.sub.main.CarPreventionRecord;
import com.galrizo.carsafe.bean.Car;
import com.galrizo.carsafe.service.ConnectionService;
import com.galrizo.carsafe.service.PushMessageService;
import com.galrizo.carsafe.sysmodel.SysModel;
import com.galrizo.carsafe.tool.NetRequestTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Alarms: polled by the services, notified, listed, confirmed and deleted, the confirmations sent back. */
public class AlarmTest extends AppTest {

	private Notification alarmNotification() {
		// The shadow NotificationManager gives null until a notification is posted under this id,
		// which is what the alarms helper and the background test wait on.
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(R.string.notify_prevention);
	}

	/** Raises alarms of the given types on a car and lets the ConnectionService poll them, as its thread does every 2 minutes. */
	private List<String> alarms(String unitId, String... types) throws JSONException {
		List<String> ids = new ArrayList<String>();
		for (String type : types) {
			// Each addAlarm reply is a JSON object; its alarm_id is kept so a test can later check
			// which ids the server records as confirmed.
			ids.add(server.addAlarm(unitId, type).getString("alarm_id"));
		}
		// One poll runs only after the loop has added every alarm, so a single notification covers
		// all of them.
		NetRequestTools.sendPreventionAction();
		// Waits at most 10 s while running the looper; the test fails here if the poll brings no
		// alarm.
		waitUntil(() -> alarmNotification() != null);
		return ids;
	}

	private CarPreventionRecord openFromNotification() {
		// The notification's contentIntent is a PendingIntent whose saved Intent is started
		// directly, as a tap would start it; the result is typed through start's generic return.
		return start(shadowOf(alarmNotification().contentIntent).getSavedIntent());
	}

	/** The texts of the list's rows; none while the list is hidden. */
	private List<String> rows(CarPreventionRecord record) {
		List<String> rows = new ArrayList<String>();
		ListView list = record.getListView();
		// The visibility check sits in the loop condition, so a hidden list gives an empty result
		// even while its adapter still holds items; each row is built with a null convertView and
		// its visible texts are joined with spaces.
		for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
			rows.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
		}
		return rows;
	}

	/** A fresh view of the row whose texts hold the given text, bound as the list binds it. */
	private View row(CarPreventionRecord record, String text) {
		List<String> rows = rows(record);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				// Index i of rows matches adapter position i because rows walks the adapter in
				// order; the first match wins, so the text should be unique among the rows.
				return record.getListView().getAdapter().getView(i, null, record.getListView());
			}
		}
		throw new AssertionError("no row with " + text + " in " + rows);
	}

	private boolean listed(CarPreventionRecord record, String text) {
		// Joining with newlines keeps a match inside one row unless the text itself spans a line
		// break.
		return String.join("\n", rows(record)).contains(text);
	}

	@Test
	public void anAlarmOnTheServerArrivesAsNotificationInTheListAndInTheCarsCount() throws JSONException {
		// Opens group 1; car 30 of that group is the car whose row, count and notifications are
		// checked below.
		CarListActivity list = carList(mainScreen(), 1);
		Car car = SysModel.getCarGroup().get(1).getCarList().get(30);
		ExpandableListView lv = list.findViewById(R.id.carListView);
		// its row scrolled into view
		lv.setSelection(lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 30)));
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0); // the alarm sound is off at volume 0
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every MediaPlayer the app creates from here on is recorded, so the test can see the
		// alarm sound start and later be released.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

		alarms("2031", "2");
		Notification notification = alarmNotification();
		assertEquals("车安网提醒您:新的用车警告", notification.tickerText.toString());
		// The poll raises the car's own count right away.
		assertEquals(1, car.getPreventionMessageNo());
		// the count of each car, as the service's query thread updates it every 2 minutes
		assertEquals(1, SysModel.connectionService.chargDBPreventionMessage(1, 30, "京B60031"));
		// A what-2 message is queued on the list's handler; idling 50 ms lets it run before the
		// car's row is read.
		assertTrue(list.mHandler.hasMessages(2));
		idle(50);
		assertEquals("1", ((TextView) listRow(lv, "京B60031").findViewById(R.id.preventionnumber)).getText().toString());
		// Media lasts 500 ms under AppTest's media info provider, so playback may already be
		// complete when checked; either state passes.
		waitUntil(() -> !players.isEmpty() && EnumSet.of(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PLAYBACK_COMPLETED)
				.contains(players.get(0).getState()));
		Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
		waitUntil(() -> shadowOf(vibrator).getPattern() != null);
		// Vibration pattern in milliseconds, starting with a delay: 50 off, 1000 on, 50 off, 1000
		// on.
		assertArrayEquals(new long[] {50, 1000, 50, 1000}, shadowOf(vibrator).getPattern());

		CarPreventionRecord record = openFromNotification();
		assertTrue(listed(record, "劫警 车牌号为:京B60031的设备报告:'劫警'警情,请您确保车辆安全."));
		// A second alarm, type 3, on the same unit while the record list is open.
		server.addAlarm("2031", "3");
		NetRequestTools.sendPreventionAction();
		waitUntil(() -> listed(record, "京B60031的设备报告:'超速报警'")); // the open list hears of it by broadcast
		waitUntil(() -> players.size() == 2);
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState()); // each alarm's sound releases the player before
		// The car's count now covers both alarms.
		assertEquals(2, car.getPreventionMessageNo());
	}

	@Test
	public void confirmOneAsksOnceThenDeletesAtOnceAndLongPressDeletesTheServerLearnsThemOnLeaving() throws JSONException {
		mainScreen();
		// Three alarm types on one unit give three rows: one confirmed and kept, one confirmed and
		// deleted, one deleted by long press.
		List<String> ids = alarms("2032", "1", "2", "3");
		CarPreventionRecord record = openFromNotification();

		// The first confirm asks before deleting.
		row(record, "京B60032的设备报告:'盗警'").findViewById(R.id.confirmsafe).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您是否想删除此条警情记录？", ((TextView) ask.findViewById(R.id.message)).getText().toString());
		CheckBox again = ask.findViewById(R.id.showAgain);
		assertEquals(View.VISIBLE, again.getVisibility());
		// Checking showAgain before answering is what keeps the dialog away on the next confirm.
		again.setChecked(true);
		// The negative button closes the dialog and keeps the row, now drawn with the cofirmed
		// image.
		ask.findViewById(R.id.negativeButton).performClick();
		assertFalse(ask.isShowing());
		View kept = row(record, "京B60032的设备报告:'盗警'");
		assertEquals(R.drawable.cofirmed, shadowOf(kept.findViewById(R.id.imageConfirm).getBackground()).getCreatedFromResId());

		row(record, "京B60032的设备报告:'劫警'").findViewById(R.id.confirmsafeText).performClick();
		// Identity check: no newer dialog was created, so this confirm deleted the row without
		// asking.
		assertTrue(ShadowDialog.getLatestDialog() == ask);
		assertFalse(listed(record, "京B60032的设备报告:'劫警'"));

		row(record, "京B60032的设备报告:'超速报警'").performLongClick();
		ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		assertEquals("删除记录 在列表中删除此条记录", String.join(" ", texts(options.getAdapter().getView(0, null, options))));
		// Item 0 is the delete option; the click needs no view to reach the listener.
		options.performItemClick(null, 0, 0);
		assertFalse(listed(record, "京B60032的设备报告:'超速报警'"));
		assertTrue(listed(record, "京B60032的设备报告:'盗警'"));

		// The back key finishes the list, and leaving it then runs onPause, onStop and onDestroy,
		// after which the confirmations reach the server.
		record.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(record.isFinishing());
		leave(record);
		// All three ids end up confirmed, including those of the two deleted rows.
		waitUntil(() -> server.confirmedAlarmIds().containsAll(ids));
	}

	@Test
	public void confirmAllAndDeleteAllFromTheMenuTheServerLearnsThemOnLeaving() throws JSONException {
		Activity login = logIn(loginScreen(), "lisi", "654321", false); // all of whose alarms are this test's
		// The login screen must finish before the next started activity is taken.
		waitUntil(login::isFinishing);
		next();
		List<String> ids = alarms("4001", "1", "8");
		CarPreventionRecord record = openFromNotification();
		// A RoboMenu is handed to the activity, which fills it as it would fill the system's menu.
		Menu menu = new RoboMenu(record);
		assertTrue(record.onCreateOptionsMenu(menu));
		assertEquals("全部确认", menu.findItem(R.id.menu_confirm).getTitle().toString());

		// Confirming all marks every row with the cofirmed image and removes none.
		record.onOptionsItemSelected(menu.findItem(R.id.menu_confirm));
		for (String text : Arrays.asList("京D10001的设备报告:'盗警'", "京D10001的设备报告:'电瓶被拆除'")) {
			View confirmed = row(record, text);
			assertEquals(R.drawable.cofirmed, shadowOf(confirmed.findViewById(R.id.imageConfirm).getBackground()).getCreatedFromResId());
		}
		// Deleting all empties the list, which is then hidden, leaving only the window's title and
		// its empty-state text.
		record.onOptionsItemSelected(menu.findItem(R.id.menu_delete));
		assertEquals(Collections.emptyList(), rows(record));
		assertEquals(Arrays.asList("警情记录", "暂无警情记录"), texts(record.getWindow().getDecorView()));

		leave(record);
		// The server learns both ids only after the list is left.
		waitUntil(() -> server.confirmedAlarmIds().containsAll(ids));
	}

	/** Puts the launcher in front, as the system reports it once the app is in the background. */
	private void launcherInFront() {
		ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
		// A launcher as top activity of the only task is what the app sees when another app is in
		// front.
		launcher.topActivity = new ComponentName("com.android.launcher", "com.android.launcher2.Launcher");
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(launcher));
	}

	private PushMessageService pushService(List<Service> started) {
		// Returns the first PushMessageService among the services given, or null when none of them
		// is one.
		for (Service service : started) {
			if (service instanceof PushMessageService) {
				return (PushMessageService) service;
			}
		}
		return null;
	}

	@Test
	public void inTheBackgroundWithPushOnTheServiceStillBringsNewAlarmsUntilTheAppStartsAgain() throws JSONException {
		MainActivity main = mainScreen();
		// The home key on the main screen, with push on, is what asks for the push service.
		main.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
		launcherInFront();
		idle(50);
		// Builds every service queued meanwhile and keeps the push one.
		PushMessageService push = pushService(startServices());
		assertNotNull(push);
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

		server.addAlarm("2034", "14");
		NetRequestTools.sendPreventionAction(push); // what its thread asks for every minute while the app is away
		waitUntil(() -> alarmNotification() != null);
		assertTrue(listed(openFromNotification(), "京B60034的设备报告:'劫警(紧急按钮)'"));
		server.addAlarm("2034", "3");
		NetRequestTools.sendPreventionAction(push);
		waitUntil(() -> players.size() == 2); // its sound, silent at the alarm volume 0, releases the player before
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

		// Launching again brings the app to the front, after which the push service is stopped.
		launch();
		idle(50);
		// The first service stopped since then is the push service.
		assertEquals(PushMessageService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	/** The live threads of the two services built since the given set of threads was taken. */
	private static List<Thread> serviceThreads(Set<Thread> before) {
		List<Thread> list = new ArrayList<Thread>();
		// Walks every live thread; a service thread is known by its class being nested in either
		// service, and threads that existed before the snapshot are skipped.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			String name = thread.getClass().getName();
			if (!before.contains(thread) && (name.startsWith(ConnectionService.class.getName() + "$")
					|| name.startsWith(PushMessageService.class.getName() + "$"))) {
				list.add(thread);
			}
		}
		return list;
	}

	/** Whether none of these threads runs, so that no version check is under way (its preferences write would take a stop). */
	private static boolean asleep(Set<Thread> before) {
		// Only RUNNABLE counts as busy; sleeping, waiting and blocked threads count as asleep.
		return serviceThreads(before).stream().noneMatch(thread -> thread.getState() == Thread.State.RUNNABLE);
	}

	@Test
	public void startedAgainTheServicesEndTheirFormerThreadsAndTheStoppedPushServiceEndsAll() {
		// Snapshot of live threads, taken before any service exists.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		MainActivity main = mainScreen();
		main.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
		idle(50); // no task is reported in front: the push service takes the app as away
		PushMessageService push = pushService(startServices());
		assertEquals(6, serviceThreads(before).size()); // each service's looper, alarm poll and version check
		// Waits until no service thread runs before sending further starts.
		waitUntil(() -> asleep(before));
		// the system hands a running service each further start: the welcome screen's, the home key's
		SysModel.connectionService.onStartCommand(new Intent(app(), ConnectionService.class).setAction(ConnectionService.ACTION_START), 0, 2);
		// Start id 2 marks a further start of the already running service.
		push.onStartCommand(new Intent(app(), PushMessageService.class), 0, 2);
		// The count stays at six after the further starts, so each former thread ended as its new
		// one began.
		waitUntil(() -> serviceThreads(before).size() == 6 && asleep(before));
		push.onDestroy(); // once the push service is stopped
		// Only the ConnectionService's three threads remain once the push service is destroyed.
		waitUntil(() -> serviceThreads(before).size() == 3);
	}

	@Test
	public void inTheBackgroundWithPushOffNoServiceStarts() {
		MainActivity main = mainScreen();
		// Push is turned off before the home key; commit writes at once.
		prefs().edit().putBoolean("IS_PUSH_MESSAGE", false).commit();
		main.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
		launcherInFront();
		idle(50);
		// No service at all was queued.
		assertNull(shadowOf(app()).getNextStartedService());
	}
}
