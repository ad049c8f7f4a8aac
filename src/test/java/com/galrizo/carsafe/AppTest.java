/*
 * Base for the app's Robolectric tests: it builds real activities and services from the intents
 * the app itself queues, runs the main looper in step with real time so background threads and
 * AsyncTasks can finish, and resets shared static state between tests. Tests chain the helpers in
 * order: loginScreen launches the app and reaches login, logIn fills and submits it, mainScreen
 * waits for login to finish and starts what follows, carList opens a group in the car list tab.
 * The controllers and services lists record everything built, so stopActivities can end service
 * threads, drain the AsyncTask pool and destroy the activities after each test.
 */
package com.galrizo.carsafe;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galrizo.carsafe.activity.sub.MainActivity;
import com.galrizo.carsafe.activity.sub.main.CarListActivity;
import com.galrizo.carsafe.bean.Car;
import com.galrizo.carsafe.service.ConnectionService;
import com.galrizo.carsafe.service.PushMessageService;
import com.galrizo.carsafe.sysmodel.SysModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.StandInServer;

/**
 * Runs the app as Android would: the manifest's application and launcher, each started activity and
 * service built when the app asks for it, the main looper run in step with real time, against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Shared by every test of a class and started once per class.
	 */
	protected static StandInServer server;
	/**
	 * Every activity controller built, so leftovers can be destroyed after the test; leave removes
	 * those it has already destroyed.
	 */
	private final List<ActivityController<Activity>> controllers = new ArrayList<ActivityController<Activity>>();
	/**
	 * Every service built, so their threads can be ended after the test.
	 */
	private final List<Service> services = new ArrayList<Service>();

	@BeforeClass
	public static void startServer() {
		server = StandInServer.start();
	}

	/** SysModel is static and outlives one test in the same class loader. */
	@Before
	public void resetSysModel() {
		// Every media source reports 500 ms and no preparation delay, so alarm sounds prepare and
		// play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		SysModel.getCarGroup().clear();
		SysModel.sysUserProfile = null;
		SysModel.overdueBean = null;
		SysModel.isRemindPopShowed = false;
		SysModel.remindPopIsShowning = false;
		SysModel.iExperience_realmock = false;
		SysModel.connectionService = null;
		SysModel.selectCar = null;
		SysModel.selectCarGroup = null;
		SysModel.Sys_childData = null;
	}

	/** Lets the replies still on their way arrive, then ends the activities of a test, so that neither reaches the next test. */
	@After
	public void stopActivities() {
		// the threads of each service built, which would wake in a later test: a ConnectionService's poll and
		// version check; a push service's, with its looper, as the system's stopService ends them
		for (Service service : services) {
			if (service instanceof ConnectionService) {
				((ConnectionService) service).stopThread();
			} else if (service instanceof PushMessageService) {
				service.onDestroy();
			}
		}
		// AsyncTask work is watched through its pool's active count and queue.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 10000;
		// Three quiet 50 ms rounds in a row count as settled; a busy round resets the count, and
		// 10 s caps the wait.
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end;) {
			idle(50);
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
		}
		for (ActivityController<Activity> controller : controllers) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
	}

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the launcher activity of the manifest. */
	protected Activity launch() {
		// The launch intent comes from the manifest's launcher activity; null means none is
		// declared.
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertNotNull(intent);
		return start(intent);
	}

	/** Builds the activity or service an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T> T start(Intent intent) {
		try {
			ComponentName c = intent.getComponent();
			// The component's class decides whether a service or an activity is built.
			Class<?> cls = Class.forName(c.getClassName());
			if (Service.class.isAssignableFrom(cls)) {
				// create, then startCommand with flags 0 and start id 1, as for a first start.
				Service service = Robolectric.buildService((Class<Service>) cls, intent).create().startCommand(0, 1).get();
				services.add(service);
				return (T) service;
			}
			ActivityController<Activity> controller = Robolectric.buildActivity((Class<Activity>) cls, intent);
			controllers.add(controller);
			// setup takes the activity through create, start, resume and on to visible.
			return (T) controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the activity of the main screen's current tab, as its LocalActivityManager would. */
	protected Activity currentTab(TabActivity main) {
		// The tab's content intent is built as its own activity and registered as the current one,
		// so the TabActivity's getCurrentActivity returns it.
		Activity tab = start(shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
		shadowOf(main).setCurrentActivity(tab);
		return tab;
	}

	/** Starts the next activity the app asked for, with any service it asked for on the way. */
	protected Activity next() {
		// Services queued before the activity are built first.
		startServices();
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		return start(intent);
	}

	/** Builds every service the app asked to start; ConnectionService registers itself in SysModel. */
	protected List<Service> startServices() {
		List<Service> list = new ArrayList<Service>();
		Intent intent;
		// Drains the queue of started services, building each once in the order it was asked for.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			list.add((Service) start(intent));
		}
		return list;
	}

	/** Starts the app past its first run and returns the login screen. */
	protected Activity loginScreen() {
		// FIRST_LOGIN false makes the launch skip the first-run path.
		prefs().edit().putBoolean("FIRST_LOGIN", false).commit();
		launch();
		// Waits for SysModel's welcome countdown to reach zero before taking the next activity.
		waitUntil(() -> SysModel.welcomeWaitTime == 0);
		return next();
	}

	protected SharedPreferences prefs() {
		return app().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
	}

	protected Activity logIn(Activity login, String name, String pwd, boolean auto) {
		((EditText) login.findViewById(R.id.userNameEditText)).setText(name);
		((EditText) login.findViewById(R.id.pwdEditText)).setText(pwd);
		((CheckBox) login.findViewById(R.id.autoLoginCheckBox)).setChecked(auto);
		// Only submits; callers wait on isFinishing for the outcome.
		login.findViewById(R.id.loginBtn).performClick();
		return login;
	}

	/** Starts the app, logs in as zhangsan and returns the main screen. */
	protected MainActivity mainScreen() {
		Activity login = logIn(loginScreen(), "zhangsan", "123456", false);
		// The login screen finishing is taken as login having gone through.
		waitUntil(login::isFinishing);
		return (MainActivity) next();
	}

	/** Runs the main looper and lets real and looper time pass until the condition holds (10 s at most). */
	protected void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		// The condition is checked before each 50 ms step, so one already true returns at once.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			idle(50);
		}
	}

	protected void idle(long millis) {
		// Looper time advances by as much as real time sleeps, so delayed messages and background
		// threads keep pace; the final idle runs whatever the threads posted meanwhile.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Every text shown by a view tree, in order. */
	protected static List<String> texts(View view) {
		List<String> list = new ArrayList<String>();
		// Hidden views and their children give nothing, and empty texts are skipped.
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				list.add(((TextView) view).getText().toString());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					list.addAll(texts(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return list;
	}

	/** Takes an activity off the screen through onPause, onStop and onDestroy, as the system does when the user leaves it. */
	protected void leave(Activity activity) {
		// Iterates a copy because matching controllers are removed within the loop; removal keeps
		// stopActivities from destroying them twice.
		for (ActivityController<Activity> controller : new ArrayList<ActivityController<Activity>>(controllers)) {
			if (controller.get() == activity) {
				controller.pause().stop().destroy();
				controllers.remove(controller);
			}
		}
	}

	/**
	 * The car list tab of the main screen with a group opened, once its cars (the first page) and their
	 * last positions, fences and friends' groups have arrived.
	 */
	protected CarListActivity carList(MainActivity main, int group) {
		CarListActivity list = (CarListActivity) currentTab(main);
		idle(50);
		ExpandableListView lv = list.findViewById(R.id.carListView);
		// The group header is clicked only while closed, since clicking an open group collapses
		// it.
		if (!lv.isGroupExpanded(group)) {
			lv.setSelectedGroup(group);
			idle(50);
			clickRow(lv, SysModel.getCarGroup().get(group).getGroupName());
		}
		List<Car> cars = SysModel.getCarGroup().get(group).getCarList();
		// Null entries pass; every other car needs its last GPS info, its alarmdog and a non-empty
		// privilege target list.
		waitUntil(() -> !cars.isEmpty() && cars.stream().allMatch(car -> car == null || car.getLastGPSInfo() != null
				&& car.getAlarmdog() != null && !car.getPrivilegeTargetObjectBean().isEmpty()));
		idle(50);
		return list;
	}

	/** The row of a list view that shows the text. */
	protected View listRow(ExpandableListView lv, String text) {
		// Only rows currently laid out are searched, so a row must first be scrolled into view.
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (texts(lv.getChildAt(i)).contains(text)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " in " + texts(lv));
	}

	protected void clickRow(ExpandableListView lv, String text) {
		View row = listRow(lv, text);
		int position = lv.getPositionForView(row);
		// Clicks the row with its own position and id, as a touch on it would.
		lv.performItemClick(row, position, lv.getItemIdAtPosition(position));
		idle(50);
	}
}
