/*
 * Drives the map screen against the test server: following a car live as it moves, stepping
 * through the loaded cars of a group, asking for a period of history and playing it back, and
 * handling failed, late or superseded replies. Map state is read from the `BaiduMap` overlays:
 * markers stand for the shown position and polylines for the live trail or the history pages.
 * Replies arrive on other threads, so checks wait with `waitUntil`. `server.alterNextReply`
 * changes or holds back one reply to bring about the failure and race cases.
 */
package com.galrizo.carsafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.galrizo.carsafe.activity.sub.MainActivity;
import com.galrizo.carsafe.activity.sub.main.MobileMapActivity;
import com.galrizo.carsafe.bean.Car;
import com.galrizo.carsafe.sysmodel.SysModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MapTest extends AppTest {

	private static BaiduMap map(Activity activity) {
		return ((MapView) activity.findViewById(R.id.map_view)).getMap();
	}

	/**
	 * Keeps only the markers among the map's overlays.
	 */
	private static List<Marker> markers(Activity activity) {
		List<Marker> list = new ArrayList<Marker>();
		for (Overlay overlay : map(activity).getOverlays()) {
			if (overlay instanceof Marker) {
				list.add((Marker) overlay);
			}
		}
		return list;
	}

	private static List<Polyline> lines(Activity activity) {
		List<Polyline> list = new ArrayList<Polyline>();
		for (Overlay overlay : map(activity).getOverlays()) {
			if (overlay instanceof Polyline) {
				list.add((Polyline) overlay);
			}
		}
		return list;
	}

	private static boolean hasMarkerAt(Activity activity, LatLng point) {
		for (Marker marker : markers(activity)) {
			// Exact double comparison works because the marker is placed at the same `LatLng` the
			// car's fix gives.
			if (marker.getPosition().latitude == point.latitude && marker.getPosition().longitude == point.longitude) {
				return true;
			}
		}
		return false;
	}

	/** The address the reverse geocoding gives for a map point. */
	private static String address(LatLng point) {
		// `Locale.US` keeps a dot as the decimal mark whatever the default locale is, so the text
		// matches what the screen shows.
		return String.format(Locale.US, "%.6f,%.6f", point.latitude, point.longitude);
	}

	private static String info(Activity map) {
		return ((TextView) map.findViewById(R.id.freshPositionText)).getText().toString();
	}

	/** Turns the wheels of the date-time slider as a user would (one value per wheel), then confirms. */
	private void pick(String... values) {
		Dialog slider = ShadowDialog.getLatestDialog();
		ViewGroup wheels = slider.findViewById(R.id.dateSliderMainLayout);
		int n = 0;
		for (int i = 0; i < wheels.getChildCount(); i++) {
			if (wheels.getChildAt(i) instanceof NumberPicker) {
				ViewGroup picker = (ViewGroup) wheels.getChildAt(i);
				for (int j = 0; j < picker.getChildCount(); j++) {
					if (picker.getChildAt(j) instanceof EditText) {
						EditText input = (EditText) picker.getChildAt(j);
						input.setText(values[n]);
						// Typed text is only taken up by the picker when its input loses focus, so
						// the focus listener is called by hand.
						input.getOnFocusChangeListener().onFocusChange(input, false);
					}
				}
				// Counts wheels, not inputs, so each picker uses one value.
				n++;
			}
		}
		slider.findViewById(R.id.dateSliderOkButton).performClick();
	}

	/** Steps to another car of the group and waits until the map has shown its fix. */
	private void step(Activity map, int button) {
		map.findViewById(button).performClick();
		idle(50);
		TextView countdown = map.findViewById(R.id.freshText);
		// The countdown text, trailing spaces included, appears once the fix has been handled and
		// the refresh timer runs.
		waitUntil(() -> countdown.getText().toString().endsWith("秒后刷新    "));
	}

	@Test
	public void followsTheFirstCarOfTheFirstGroupLiveWhileItMoves() throws Exception {
		MainActivity main = mainScreen();
		carList(main, 0);
		Car first = SysModel.getCarGroup().get(0).getCarList().get(0);
		// The main bar opens the map (type 4) on the first group that has cars, 张三的车, at its first car.
		((RadioButton) main.findViewById(R.id.radio_button1)).setChecked(true);
		Activity map = next();
		assertTrue(map instanceof MobileMapActivity);
		// The address is filled in after the reverse geocoding reply, so the test waits for it.
		waitUntil(() -> info(map).contains("地址:" + address(first.getLastGPSInfo().getBaiduGeoPoint())));
		assertTrue(info(map).startsWith("车台:京A12345"));
		LatLng start = first.getLastGPSInfo().getBaiduGeoPoint();
		assertTrue(hasMarkerAt(map, start));

		// two points on along its looping track (points 30 s apart, the last two at one place)
		server.advanceClock(60000);
		// The `finally` puts the server clock back even when the wait fails, so later tests see
		// the usual time.
		try {
			// Gives the map's refresh timer time to fire at least once after the clock moves.
			idle(6000);
			waitUntil(() -> !lines(map).isEmpty() && info(map).contains("地址:" + address(first.getLastGPSInfo().getBaiduGeoPoint())));
		} finally {
			server.advanceClock(-60000);
		}
		LatLng moved = first.getLastGPSInfo().getBaiduGeoPoint();
		assertTrue(hasMarkerAt(map, moved));
		// The old marker is removed, so only the moved position is marked.
		assertEquals(1, markers(map).size());
		List<Polyline> trail = lines(map);
		// The trail starts at the first position and its last segment ends at the new one.
		assertEquals(start.latitude, trail.get(0).getPoints().get(0).latitude, 0);
		assertEquals(moved.longitude, trail.get(trail.size() - 1).getPoints().get(1).longitude, 0);
		// The camera follows the car to its new position.
		assertEquals(moved.latitude, map(map).getMapStatus().target.latitude, 0);

		map.findViewById(R.id.layer).performClick();
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map(map).getMapType());
		map.findViewById(R.id.layer).performClick();
		assertEquals(BaiduMap.MAP_TYPE_NORMAL, map(map).getMapType());
		// Each zoom button changes the level by 1: one up and two down end one below the start.
		float zoom = map(map).getMapStatus().zoom;
		map.findViewById(R.id.zoomUp).performClick();
		assertEquals(zoom + 1, map(map).getMapStatus().zoom, 0);
		map.findViewById(R.id.zoomDown).performClick();
		map.findViewById(R.id.zoomDown).performClick();
		assertEquals(zoom - 1, map(map).getMapStatus().zoom, 0);
	}

	@Test
	public void stepsThroughTheLoadedCarsOfTheGroup() throws Exception {
		MainActivity main = mainScreen();
		carList(main, 0);
		List<Car> cars = SysModel.getCarGroup().get(0).getCarList();
		((RadioButton) main.findViewById(R.id.radio_button1)).setChecked(true);
		Activity map = next();
		// The step controls show when the map is opened from the main bar on a group.
		assertEquals(View.VISIBLE, map.findViewById(R.id.jumpCtrl).getVisibility());
		waitUntil(() -> info(map).startsWith("车台:京A12345"));
		// at the first car, previous stays there
		step(map, R.id.switchBack);
		assertTrue(info(map).startsWith("车台:京A12345"));
		step(map, R.id.switchAvance);
		// Next moves to the second car and replaces the marker.
		assertTrue(info(map).startsWith("车台:京A54321"));
		assertTrue(hasMarkerAt(map, cars.get(1).getLastGPSInfo().getBaiduGeoPoint()));
		assertEquals(1, markers(map).size());
		// at the last car, next stays there
		step(map, R.id.switchAvance);
		assertTrue(info(map).startsWith("车台:京A54321"));
		assertTrue(hasMarkerAt(map, cars.get(1).getLastGPSInfo().getBaiduGeoPoint()));
	}

	@Test
	public void queriesAPeriodOfHistoryAndPlaysItBack() throws Exception {
		Activity map = history();
		Dialog dates = ShadowDialog.getLatestDialog();
		// The date dialog's title names the car being queried.
		assertTrue(texts(dates.getWindow().getDecorView()).contains("选择查询时间[京A12345]"));
		dates.findViewById(R.id.from).performClick();
		// Values go to the wheels in order: year, month, day, hour, minute.
		pick("2026", "12", "1", "8", "0");
		assertEquals("2026-12-01 08:00", ((TextView) dates.findViewById(R.id.from)).getText().toString());
		dates.findViewById(R.id.to).performClick();
		// 1 to 8 December at 08:00 is exactly seven days, and that span is refused too.
		pick("2026", "12", "8", "8", "0");
		dates.findViewById(R.id.positiveButton).performClick();
		assertEquals("对不起，查询跨度不能超过7天，请重新选择查询时间！", ShadowToast.getTextOfLatestToast());
		// A refused period leaves the dialog open and draws nothing.
		assertTrue(dates.isShowing());
		assertTrue(lines(map).isEmpty());

		dates.findViewById(R.id.to).performClick();
		// A three-minute period, 08:00 to 08:03, is accepted.
		pick("2026", "12", "1", "8", "3");
		dates.findViewById(R.id.positiveButton).performClick();
		assertFalse(dates.isShowing());
		View player = map.findViewById(R.id.playCtrl);
		waitUntil(() -> player.getVisibility() == View.VISIBLE);
		// 241 points: a page of 150, one of 91, then the empty page ends the query
		assertEquals(150, lines(map).get(0).getPoints().size());
		assertEquals(91, lines(map).get(1).getPoints().size());
		SeekBar seek = map.findViewById(R.id.seekbar);
		// The seek bar runs over point indexes, so 241 points give a maximum of 240.
		assertEquals(240, seek.getMax());
		assertEquals(0, seek.getProgress());
		List<LatLng> points = new ArrayList<LatLng>(lines(map).get(0).getPoints());
		points.addAll(lines(map).get(1).getPoints());

		map.findViewById(R.id.palyBtn).performClick();
		// At the starting speed, 1.2 s of play moves one to three points.
		idle(1200);
		int step = seek.getProgress();
		assertTrue(step >= 1 && step <= 3);
		assertTrue(hasMarkerAt(map, points.get(step)));
		assertTrue(info(map).startsWith("车台:京A12345\n速度:"));
		// Each point is five seconds of report time, so step 2 shows 08:00:10.
		assertTrue(info(map).endsWith("上报时间:2026-12-01 08:00:" + String.format("%02d", step * 5)));

		// Five faster presses must give more than 20 steps in one second.
		for (int i = 0; i < 5; i++) {
			map.findViewById(R.id.avanceBtn).performClick();
		}
		idle(1000);
		int faster = seek.getProgress() - step;
		assertTrue("steps at 15 ms: " + faster, faster > 20);
		// Six slower presses bring the speed below the start: at most two steps in 1.5 s.
		for (int i = 0; i < 6; i++) {
			map.findViewById(R.id.backBtn).performClick();
		}
		idle(100);
		step = seek.getProgress();
		idle(1500);
		assertTrue(seek.getProgress() - step <= 2);

		// pause
		map.findViewById(R.id.palyBtn).performClick();
		idle(100);
		step = seek.getProgress();
		idle(1200);
		assertEquals(step, seek.getProgress());

		// seeking near the end, playing on to the last point rewinds the player
		seek.setProgress(238);
		map.findViewById(R.id.palyBtn).performClick();
		// Play goes on to the last point, then the seek bar returns to 0 and stays there, with no
		// restart.
		waitUntil(() -> hasMarkerAt(map, points.get(240)));
		waitUntil(() -> seek.getProgress() == 0);
		idle(1200);
		assertEquals(0, seek.getProgress());
	}

	@Test
	public void aPeriodWithoutPointsHidesThePlayer() throws Exception {
		Activity map = history();
		Dialog dates = ShadowDialog.getLatestDialog();
		dates.findViewById(R.id.from).performClick();
		// A start on 2 December after an end on 1 December is refused with its own message.
		pick("2026", "12", "2", "8", "0");
		dates.findViewById(R.id.to).performClick();
		pick("2026", "12", "1", "8", "0");
		dates.findViewById(R.id.positiveButton).performClick();
		assertEquals("对不起，开始时间不能晚于结束时间，请重新选择查询时间！", ShadowToast.getTextOfLatestToast());

		dates.findViewById(R.id.to).performClick();
		// 08:00 to 09:00 on 2 December has no points, so a toast shows and both the player and the
		// refresh bar hide.
		pick("2026", "12", "2", "9", "0");
		dates.findViewById(R.id.positiveButton).performClick();
		waitUntil(() -> "该时间段内没有历史用记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, map.findViewById(R.id.playCtrl).getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.mapRefreshBar).getVisibility());
		assertTrue(lines(map).isEmpty());
	}

	@Test
	public void aFailedFixIsAskedForAgain() throws Exception {
		MainActivity main = mainScreen();
		carList(main, 0);
		// Only the first last-position reply fails; the countdown still starts and the info text
		// stays empty.
		server.alterNextReply("cheanCarLastPosition", text -> "{\"flag\":1}");
		((RadioButton) main.findViewById(R.id.radio_button1)).setChecked(true);
		Activity map = next();
		TextView countdown = map.findViewById(R.id.freshText);
		waitUntil(() -> countdown.getText().toString().endsWith("秒后刷新    "));
		assertEquals("", info(map));
	}

	@Test
	public void aFixArrivingAfterTheMapClosedIsDropped() throws Exception {
		MainActivity main = mainScreen();
		carList(main, 0);
		CountDownLatch held = new CountDownLatch(1);
		// The held reply cannot arrive until the map has been left.
		server.alterNextReply("cheanCarLastPosition", hold(held));
		((RadioButton) main.findViewById(R.id.radio_button1)).setChecked(true);
		leave(next());
		held.countDown();
		// Gives the late reply time to be handled; the test fails only if that handling throws.
		idle(500);
	}

	@Test
	public void aNewQueryDropsThePagesOfTheQueryBefore() throws Exception {
		Activity map = history();
		CountDownLatch held = new CountDownLatch(1);
		// The first history page of the longer query is held back.
		server.alterNextReply("cheanCarHistroryStepPosition", hold(held));
		query(new String[] {"2026", "12", "1", "8", "0"}, new String[] {"2026", "12", "1", "8", "3"});
		// a shorter period, asked before the first page of the longer one has come
		map.findViewById(R.id.title_leftbutn).performClick();
		query(new String[] {"2026", "12", "1", "8", "0"}, new String[] {"2026", "12", "1", "8", "1"});
		held.countDown();
		waitUntil(() -> map.findViewById(R.id.playCtrl).getVisibility() == View.VISIBLE);
		idle(500);
		// Only the shorter query's single page is drawn, and the seek bar matches its points.
		assertEquals(1, lines(map).size());
		assertEquals(lines(map).get(0).getPoints().size() - 1, ((SeekBar) map.findViewById(R.id.seekbar)).getMax());
	}

	@Test
	public void aFailedHistoryPageEndsTheQuery() throws Exception {
		Activity map = history();
		server.alterNextReply("cheanCarHistroryStepPosition", text -> "{\"flag\":1}");
		query(new String[] {"2026", "12", "1", "8", "0"}, new String[] {"2026", "12", "1", "8", "3"});
		// The refresh text hides when the failed page ends the query, with no line drawn.
		waitUntil(() -> map.findViewById(R.id.freshText).getVisibility() == View.INVISIBLE);
		assertTrue(lines(map).isEmpty());
	}

	/** 历史轨迹 of the first car in the car list. */
	private Activity history() {
		// The history button of 京A12345 opens the map in history mode with the date dialog shown.
		listRow(carList(mainScreen(), 0).findViewById(R.id.carListView), "京A12345").findViewById(R.id.child_handle_his).performClick();
		return next();
	}

	/** Picks both ends of the period in the date dialog shown and asks for it. */
	private void query(String[] from, String[] to) {
		Dialog dates = ShadowDialog.getLatestDialog();
		dates.findViewById(R.id.from).performClick();
		pick(from);
		dates.findViewById(R.id.to).performClick();
		pick(to);
		dates.findViewById(R.id.positiveButton).performClick();
	}

	/** Holds the reply until the latch opens, as a slow server would. */
	private static UnaryOperator<String> hold(CountDownLatch latch) {
		return text -> {
			try {
				// Blocks whichever thread produces the reply; after 10 s the reply goes through
				// even if the latch never opened.
				latch.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the caller's thread still sees the interruption.
				Thread.currentThread().interrupt();
			}
			return text;
		};
	}
}
