/*
 * Drives the car list screen against the test server: team rows with alarm badges and last
 * positions, paging of a long team, the per-car map and history buttons, the edit form, and the
 * settings popup whose values travel to the device and come back. Each test starts from
 * `mainScreen` and `carList` of `AppTest` and finds rows by their visible text. Settings are
 * checked twice, in the popup fields and in `server.settings` for the unit. Several tests clear a
 * field or flip a switch back by hand after sending, so only the device's acknowledgement can
 * restore the value. Popups are reached as the last window added, so a test closes each one before
 * opening the next.
 */
package com.galrizo.carsafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrizo.carsafe.activity.sub.MainActivity;
import com.galrizo.carsafe.activity.sub.main.MobileMapActivity;
import com.galrizo.carsafe.bean.Car;
import com.galrizo.carsafe.bean.CarGroup;
import com.galrizo.carsafe.network.Connect;
import com.galrizo.carsafe.sysmodel.SysModel;
import com.galrizo.carsafe.tool.BitmapUtil;
import com.galrizo.carsafe.tool.NetRequestTools;
import com.galrizo.carsafe.view.SlipButton;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.api.StatusesAPI;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import sinaweibo.AccessTokenKeeper;

public class CarListTest extends AppTest {

	@Test
	public void browseTeamsWithAlarmCountsAndLastPositionsAndLoadMore() {
		// Unit 1002 is the car 京A54321 (see `aCarOpensItsLiveMapAndItsHistory`); the alarm is
		// stored before the screen opens so the later poll finds it.
		server.addAlarm("1002", "1");
		ExpandableListView lv = carList(mainScreen(), 0).findViewById(R.id.carListView);
		List<String> row = texts(listRow(lv, "京A54321"));
		assertTrue(row.toString(), row.contains("ACC关."));
		assertTrue(row.toString(), row.contains("正北"));
		// The speed label and its value are separate text views, so the value is the text that
		// follows the label in row order.
		assertTrue(row.toString(), row.get(row.indexOf("速度:") + 1).endsWith("公里/小时"));
		assertTrue(texts(listRow(lv, "京A12345")).contains("实时监控"));

		// the service's alarm query (it runs every two minutes)
		NetRequestTools.sendPreventionAction();
		// The badge shows only after the poll's reply has been handled on the main thread, so the
		// test polls instead of asserting at once.
		waitUntil(() -> listRow(lv, "京A54321").findViewById(R.id.preventionshow).getVisibility() == View.VISIBLE);
		assertNotEquals("0", ((TextView) listRow(lv, "京A54321").findViewById(R.id.preventionnumber)).getText().toString());

		// Clicking a group header toggles it: the first team collapses and the logistics team
		// expands, which starts loading its cars.
		clickRow(lv, "张三的车");
		clickRow(lv, "物流车队");
		CarGroup logistics = SysModel.getCarGroup().get(1);
		waitUntil(() -> logistics.getCarList().size() == 36);
		// The first page holds 35 cars; a null at index 35 stands for the "load more" row rather
		// than for a car.
		assertEquals(null, logistics.getCarList().get(35));
		// An `ExpandableListView` only builds views for rows on screen, so the list is scrolled to
		// child 35 of group 1 before that row can be found and clicked.
		lv.setSelection(lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 35)));
		idle(50);
		clickRow(lv, "点击加载更多");
		// The second page brings the team to its full 40 cars, and the null placeholder is dropped
		// once they arrive.
		waitUntil(() -> logistics.getCarList().size() == 40 && !logistics.getCarList().contains(null));
		// Positions for the new cars come in a later reply, so the test waits for the last car's
		// fix separately.
		waitUntil(() -> logistics.getCarList().get(39).getLastGPSInfo() != null);
		assertEquals(40, SysModel.Sys_childData.get(1).size());
	}

	@Test
	public void alarmsStoredBeforeTheCarsArriveAreCountedAndARecycledLoadingRowShowsACar() {
		// Unit 1001 is 京A12345, the first car of the first team.
		server.addAlarm("1001", "1");
		MainActivity main = mainScreen();
		// the service's poll stores the alarms before the car list asks for its cars
		NetRequestTools.sendPreventionAction();
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification shows that the poll has stored the alarm before the list asks for its
		// cars.
		waitUntil(() -> shadowOf(manager).getNotification(R.string.notify_prevention) != null);
		ExpandableListView lv = carList(main, 0).findViewById(R.id.carListView);
		waitUntil(() -> listRow(lv, "京A12345").findViewById(R.id.preventionshow).getVisibility() == View.VISIBLE);

		ExpandableListAdapter adapter = lv.getExpandableListAdapter();
		// With two cars, child 2 of group 0 is the loading row.
		View loading = adapter.getChildView(0, 2, true, null, lv);
		// The loading row's view is passed back as `convertView` for child 0. The car's plate must
		// appear, so the adapter does not show a recycled loading row as it is.
		assertTrue(texts(adapter.getChildView(0, 0, false, loading, lv)).contains("京A12345"));
	}

	@Test
	public void aCarOpensItsLiveMapAndItsHistory() {
		ExpandableListView lv = carList(mainScreen(), 0).findViewById(R.id.carListView);
		// The live button opens the map with type 3, the history button with type 1; both set
		// `SysModel.selectCar` to the clicked car.
		listRow(lv, "京A12345").findViewById(R.id.child_handle).performClick();
		Intent live = shadowOf(app()).getNextStartedActivity();
		assertEquals(MobileMapActivity.class.getName(), live.getComponent().getClassName());
		assertEquals(3, live.getIntExtra("type", 0));
		assertEquals("1001", SysModel.selectCar.getUnit_id());
		listRow(lv, "京A54321").findViewById(R.id.child_handle_his).performClick();
		assertEquals(1, shadowOf(app()).getNextStartedActivity().getIntExtra("type", 0));
		assertEquals("1002", SysModel.selectCar.getUnit_id());
		assertEquals(SysModel.getCarGroup().get(0), SysModel.selectCarGroup);
	}

	@Test
	public void editCarRefusesAShortEngineNumberAndSendsTheEdit() throws JSONException {
		ExpandableListView lv = carList(mainScreen(), 0).findViewById(R.id.carListView);
		// Clicking the title area opens the edit form, which becomes the top window.
		listRow(lv, "京A54321").findViewById(R.id.title_zone).performClick();
		View form = topWindow();
		form.findViewById(R.id.provinceselector).performClick();
		((GridView) topWindow().findViewById(R.id.GridView)).performItemClick(null, 0, 0);
		assertEquals("京", ((TextView) form.findViewById(R.id.provinceselector)).getText().toString());
		EditText engine = form.findViewById(R.id.enginnoinput);
		// A three-character engine number is refused with a dialog, and the car in `SysModel`
		// keeps its old value.
		engine.setText("EN9");
		withText(form, "提交").performClick();
		assertTrue(shadowOf(latestDialog()).getMessage().toString().contains("发动机号码不正确"));
		Car car = SysModel.getCarGroup().get(0).getCarList().get(1);
		assertNotEquals("EN9", car.getVehicle_enginno());

		// The remainder is 0 to 899999, so the number always has six digits: a clock reading
		// ending in 1234567 gives 334567 + 100000, which is "EN434567". A different value each run
		// means the asserted change cannot be left over from an earlier run.
		String number = "EN" + (100000 + System.currentTimeMillis() % 900000);
		engine.setText(number);
		withText(form, "提交").performClick();
		waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(number, car.getVehicle_enginno());
		// The edit is read back from the server's own list for team 101, not from the app's copy.
		assertEquals(number, serverCar("101", "1002").getString("vehicle_enginno"));
	}

	@Test
	public void theEditFormOfACarWithoutAPlateShowsItsOwnNumbers() {
		// Only the next group-car reply loses the plate 京A54321, so the second car arrives without
		// one and cannot be found by its text.
		server.alterNextReply("cheanGetGroupCar", text -> text.replace("京A54321", ""));
		ExpandableListView lv = carList(mainScreen(), 0).findViewById(R.id.carListView);
		listRow(lv, "京A12345").findViewById(R.id.title_zone).performClick();
		// A form for the first car is opened and closed first, so the second form must not show
		// numbers left over from it.
		topWindow().findViewById(R.id.right_btn).performClick();
		// `getChildAt` counts only attached rows, so the flat position of child 1 is made relative
		// to the first visible row.
		int row = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)) - lv.getFirstVisiblePosition();
		lv.getChildAt(row).findViewById(R.id.title_zone).performClick();
		View form = topWindow();
		Car car = SysModel.getCarGroup().get(0).getCarList().get(1);
		assertEquals(car.getVehicle_frameno(), text(form, R.id.framenoinput));
		assertEquals(car.getVehicle_enginno(), text(form, R.id.enginnoinput));
	}

	@Test
	public void theSettingsShowTheDevicesRateDistanceAndVibration() throws JSONException {
		// an SMS target stored on the phone
		prefs().edit().putString("smsbinding", "14500001001").commit();
		// set on the device by another client
		device(R.string.saveReportRateURL, new JSONObject().put("normalfrequency", "45").put("restfrequency", "150"));
		device(R.string.saveReportDistanceURL, new JSONObject().put("spacerReport", "800"));
		device(R.string.sendVerifiAlarmCommandURL, new JSONObject().put("shakeAlarm", "1"));
		View popup = settings("京A12345");
		// The popup asks the device for its settings after opening, so all fields and the switch
		// are filled asynchronously.
		waitUntil(() -> text(popup, R.id.normalfrequencyEt).equals("45") && text(popup, R.id.restfrequencyEt).equals("150")
				&& text(popup, R.id.reportDistanceEt).equals("800")
				&& ((SlipButton) popup.findViewById(R.id.vibrationAlarmSwitcher)).NowChoose);
		close(popup);
	}

	@Test
	public void reportRateOutside5To300IsRefusedAndTheDeviceAcknowledgesTheRate() throws JSONException {
		ExpandableListView lv = carList(mainScreen(), 0).findViewById(R.id.carListView);
		View popup = open(lv, "京A54321");
		popup.findViewById(R.id.reportRateLay).performClick();
		EditText normal = popup.findViewById(R.id.normalfrequencyEt);
		EditText rest = popup.findViewById(R.id.restfrequencyEt);
		// 4 is below the allowed 5, so the save is refused with a long toast while the valid rest
		// value is kept.
		normal.setText("4");
		rest.setText("120");
		popup.findViewById(R.id.saveRateBtn).performClick();
		assertEquals("数值不合法!", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

		normal.setText("60");
		popup.findViewById(R.id.saveRateBtn).performClick();
		// cleared by hand: the device's acknowledgement fills them in again
		normal.setText("");
		rest.setText("");
		waitUntil(() -> normal.getText().toString().equals("60") && rest.getText().toString().equals("120"));
		// The server stores the two rates as `normal_frequency` and `dormancy_frequency`.
		assertEquals(60, server.settings("1002").getInt("normal_frequency"));
		assertEquals(120, server.settings("1002").getInt("dormancy_frequency"));
		close(popup);
		// A popup opened again loads the stored rates from the device, not from the closed one.
		View again = open(lv, "京A54321");
		waitUntil(() -> text(again, R.id.normalfrequencyEt).equals("60") && text(again, R.id.restfrequencyEt).equals("120"));
		close(again);
	}

	@Test
	public void reportDistanceReachesTheDeviceAndIsAcknowledged() throws JSONException {
		ExpandableListView lv = carList(mainScreen(), 0).findViewById(R.id.carListView);
		// closed by the back key, it hears no more of the device
		View closed = open(lv, "京A54321");
		TextView closedDistance = closed.findViewById(R.id.reportDistanceEt);
		// A full back key press, down then up, closes the popup.
		closed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		closed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		View popup = open(lv, "京A54321");
		popup.findViewById(R.id.reportDistanceLay).performClick();
		EditText distance = popup.findViewById(R.id.reportDistanceEt);
		distance.setText("500");
		popup.findViewById(R.id.saveDistanceBtn).performClick();
		distance.setText("");
		waitUntil(() -> distance.getText().toString().equals("500"));
		assertEquals(500, server.settings("1002").getInt("interval_distance"));
		// Gives any late acknowledgement time to arrive; the closed popup's field must not be
		// updated by it.
		idle(300);
		assertNotEquals("500", closedDistance.getText().toString());
		close(popup);
	}

	@Test
	public void vibrationAlarmReachesTheDeviceAndIsAcknowledged() throws JSONException {
		View popup = settings("京A54321");
		popup.findViewById(R.id.alarmsettingcontrol).performClick();
		SlipButton vibration = popup.findViewById(R.id.vibrationAlarmSwitcher);
		slip(vibration);
		// turned back by hand: only the device's acknowledgement turns it on again
		vibration.setChecked(false);
		waitUntil(() -> vibration.NowChoose);
		// The server records the switch as `vibration_switch` 1.
		assertEquals(1, server.settings("1002").getInt("vibration_switch"));
		close(popup);
	}

	@Test
	public void quickFenceOnAndOff() throws JSONException {
		View popup = settings("京A54321");
		popup.findViewById(R.id.fenceControll).performClick();
		SlipButton fence = popup.findViewById(R.id.quickSwitcher);
		slip(fence);
		// Turning the quick fence on shows the fence handle at once, before the device replies.
		assertEquals(View.VISIBLE, popup.findViewById(R.id.FenceHandle).getVisibility());
		// turned back by hand: only the device's acknowledgement turns it on again
		fence.setChecked(false);
		waitUntil(() -> fence.NowChoose);
		// The quick fence is stored as a fence of type 1.
		assertEquals(1, server.settings("1002").getJSONObject("fence").getInt("type"));

		// A second tap turns it off: the handle hides at once, the server's fence type becomes 4,
		// and the switch stays off.
		slip(fence);
		assertEquals(View.GONE, popup.findViewById(R.id.FenceHandle).getVisibility());
		waitUntil(() -> fenceType("1002") == 4);
		assertFalse(fence.NowChoose);
		close(popup);
	}

	@Test
	public void aFriendWithAccessShowsOnAndIsSwitchedOffAndOn() throws JSONException {
		// Precondition: user 2 already has access to unit 1001.
		assertTrue(privilegeOpen("1001", "2"));
		View popup = settings("京A12345");
		// The first round finds 李四 on and switches him off; the second finds him off and switches
		// him on, each round waiting for the server to change.
		for (boolean on : new boolean[] {true, false}) {
			popup.findViewById(R.id.privelegeZone).performClick();
			// Lets the friend list fill before its row is looked up.
			idle(50);
			SlipButton friend = listRow(popup.findViewById(R.id.privilegeListView), "李四").findViewById(R.id.itemChk);
			assertEquals(on, friend.NowChoose);
			slip(friend);
			popup.findViewById(R.id.modifyBtn).performClick();
			waitUntil(() -> privilegeOpen("1001", "2") != on);
		}
		close(popup);
	}

	@Test
	public void shareTheSnapshotToSinaWeibo() {
		// Storage is mounted so the map snapshot can be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Stores a token for `AccessTokenKeeper` to find when the share is sent.
		AccessTokenKeeper.keepAccessToken(app(), new Oauth2AccessToken("token", "3600"));
		View popup = settings("京A12345");
		popup.findViewById(R.id.share2xinglang).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.weibo_text_input)).setText("我的车在这里");
		dialog.findViewById(R.id.send_weibo).performClick();
		waitUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// `StatusesAPI.posted()` holds the texts that were sent, so the typed message must be
		// among them.
		assertTrue(StatusesAPI.posted().contains("我的车在这里"));
		// The snapshot file must have been written with some content.
		assertTrue(new File(BitmapUtil.imagePath + "segdaohang.jpg").length() > 0);
	}

	// ---------------------------------------------------------------- helpers

	/** The settings popup of a car of the first team; its device socket has had time to connect. */
	private View settings(String plate) {
		return open(carList(mainScreen(), 0).findViewById(R.id.carListView), plate);
	}

	/**
	 * The 500 ms pause gives the popup time to open its device connection before the test uses it.
	 */
	private View open(ExpandableListView lv, String plate) {
		clickRow(lv, plate);
		idle(500);
		return topWindow();
	}

	private static String text(View popup, int id) {
		return ((TextView) popup.findViewById(id)).getText().toString();
	}

	/** A setting sent for 京A12345 as another client would. */
	private void device(int url, JSONObject body) throws JSONException {
		Connect.getFromCipherConnectionSession(app().getString(url), body.put("unit_id", "1001").toString(), null);
	}

	/**
	 * The right title button closes both the settings popup and the edit form.
	 */
	private void close(View popup) {
		popup.findViewById(R.id.right_btn).performClick();
	}

	/**
	 * Searches the views depth first and returns the first `TextView` (buttons included) whose
	 * text matches exactly, or null when none does.
	 */
	private static View withText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The window added last: a popup window or dialog. */
	private static View topWindow() {
		// The last view in the window list is the window added most recently.
		List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
		return views.get(views.size() - 1);
	}

	/** A finger tap on a switch. */
	private static void slip(View button) {
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private int fenceType(String unitId) {
		JSONObject fence = server.settings(unitId).optJSONObject("fence");
		// Gives -1 when the unit has no fence object, and 0 when the fence has no type.
		return fence == null ? -1 : fence.optInt("type");
	}

	private boolean privilegeOpen(String unitId, String userId) {
		JSONArray open = server.settings(unitId).optJSONArray("privilege_open");
		// Matches the id as a quoted string inside the array's JSON text, so a numeric 2 would not
		// count.
		return open.toString().contains("\"" + userId + "\"");
	}

	/** The car as the server lists it in its team. */
	private JSONObject serverCar(String teamId, String unitId) throws JSONException {
		String reply = Connect.getFromCipherConnectionSession(app().getString(R.string.cheanGetGroupCar),
				new JSONObject().put("teamid", teamId).toString(), null);
		JSONArray cars = new JSONObject(reply).getJSONArray("data");
		for (int i = 0; i < cars.length(); i++) {
			if (cars.getJSONObject(i).getString("unit_id").equals(unitId)) {
				return cars.getJSONObject(i);
			}
		}
		// A car that is absent from the team's reply fails the test instead of returning null.
		throw new AssertionError("no car " + unitId);
	}

	@Test
	public void aCarWhoseFriendGroupComesWithoutFriendsAndWhoseFenceReplyIsAnErrorPageStillLoads() {
		MainActivity main = mainScreen();
		// Renaming the `children` key in the next privilege reply gives a friend group with no
		// friends.
		server.alterNextReply("getPrevilegeObjectUrl", text -> text.replaceFirst("\"children\"", "\"none\""));
		// The next fence reply is an HTML error page instead of JSON.
		server.alterNextReply("alarmdogQueryUrl", text -> "<html>502 Bad Gateway</html>");
		currentTab(main);
		List<Car> cars = SysModel.getCarGroup().get(0).getCarList();
		// Both cars must still get their privilege groups, and only the car whose fence reply was
		// valid gets an alarm dog.
		waitUntil(() -> cars.size() == 2 && cars.stream().allMatch(car -> !car.getPrivilegeTargetObjectBean().isEmpty())
				&& cars.stream().filter(car -> car.getAlarmdog() != null).count() == 1);
		// The group from the altered reply loads with an empty user list rather than failing.
		assertTrue(cars.stream().anyMatch(car -> car.getPrivilegeTargetObjectBean().get(0).getUserList().isEmpty()));
	}
}
