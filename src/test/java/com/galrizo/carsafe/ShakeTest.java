/*
 * Tests the shake screen. A shadow accelerometer sends two readings far apart, the screen lists
 * the cars near the user's first car in a sliding drawer, and one of them opens on the map. The
 * list pages by 20 and ends each incomplete load with a row that asks for more. The fields
 * `sensors` and `accelerometer` are set by `shakeScreen(MainActivity)`, which must run before
 * `sendShake`. Further tests cover shaking again, a user who has no car, and a reply in which a
 * speed is empty.
 */
package com.galrizo.carsafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.galrizo.carsafe.activity.sub.MainActivity;
import com.galrizo.carsafe.activity.sub.main.MobileMapActivity;
import com.galrizo.carsafe.activity.sub.main.ShakeActivity;
import com.galrizo.carsafe.sysmodel.SysModel;
import com.galrizo.carsafe.view.ProgressManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** Shake: a shake of the phone lists the cars near the user's first car, and one opens on the map. */
public class ShakeTest extends AppTest {

	/**
	 * Set again in every test by `shakeScreen`, before the activity registers its listener.
	 */
	private ShadowSensorManager sensors;
	private Sensor accelerometer;

	@Test
	public void shakeListsNearbyCarsAndOpensOneOnTheMap() throws Exception {
		ShakeActivity shake = shakeScreen();
		shakePhone(shake);
		// the other cars within 20 km of 京A12345, 20 to a page and a row to load more
		ListView list = (ListView) shake.findViewById(R.id.car_list);
		// 20 cars plus the load-more row make 21.
		assertEquals(21, list.getAdapter().getCount());

		// Position 20 is the load-more row. The next page gives 40 cars plus that row, 41 in all.
		row(list, 20).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 41);
		row(list, 40).performClick();
		// The third page adds the last 4 cars, 44 in all. There is no load-more row now, so the
		// count equals 44.
		waitUntil(() -> SysModel.getNeighbourCarListBean().getNeighbourCarBeans().size() == 44);
		assertEquals(44, list.getAdapter().getCount());
		Set<String> plates = new HashSet<String>();
		// The first text of each row is the plate. 44 distinct plates show that no page repeats a
		// car and that the user's own car is left out.
		for (int i = 0; i < 44; i++) {
			plates.add(texts(row(list, i)).get(0));
		}
		assertEquals(44, plates.size());
		assertTrue(plates.contains("京A54321") && !plates.contains("京A12345"));

		String plate = texts(row(list, 43)).get(0);
		// Position and id 43 select the last car.
		list.performItemClick(row(list, 43), 43, 43);
		Activity map = next();
		assertTrue(map instanceof MobileMapActivity);
		// The map is opened with type 5.
		assertEquals(5, map.getIntent().getIntExtra("type", 0));
		assertEquals(plate, SysModel.selectCar.getCarPlateLicense());
		LatLng at = SysModel.selectCar.getLastGPSInfo().getBaiduGeoPoint();
		List<Overlay> overlays = ((MapView) map.findViewById(R.id.map_view)).getMap().getOverlays();
		// The map must show a marker at the chosen car's last position.
		assertTrue(overlays.stream().anyMatch(o -> o instanceof Marker && ((Marker) o).getPosition().equals(at)));
	}

	@Test
	public void shakingAgainStartsFromTheFirstPage() throws Exception {
		ShakeActivity shake = shakeScreen();
		shakePhone(shake);
		ListView list = (ListView) shake.findViewById(R.id.car_list);
		row(list, 20).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 41);
		// Shaking again starts over: back to 20 cars and the row for more.
		withText(shake.getWindow().getDecorView(), "再摇一次").performClick();
		waitUntil(() -> list.getAdapter().getCount() == 21);
		// The idle gives any late reply from the earlier paging time to arrive before the count is
		// checked.
		idle(500);
		assertEquals(20, SysModel.getNeighbourCarListBean().getNeighbourCarBeans().size());
	}

	@Test
	public void withoutAnyCarPositionTheShakeEndsAndMayBeRepeated() throws Exception {
		// wangwu has no car
		Activity login = logIn(loginScreen(), "wangwu", "111111", false);
		waitUntil(login::isFinishing);
		MainActivity main = (MainActivity) next();
		currentTab(main);
		ShakeActivity shake = shakeScreen(main);
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			// A second passes before each shake, so the two rounds are apart in time.
			idle(1000);
			sendShake();
			waitUntil(() -> "对不起，没有获取到您的位置信息....".equals(ShadowToast.getTextOfLatestToast()));
			// After the failure the progress is hidden, so the screen is ready for another shake.
			assertFalse(ProgressManager.isProgressShowing());
		}
		// closed, it no longer listens
		shake.findViewById(R.id.shake_title_rightbutn).performClick();
		leave(shake);
		// Once the screen is closed and left, no sensor listener remains registered.
		assertTrue(sensors.getListeners().isEmpty());
	}

	/** Opens the shake screen of zhangsan, his cars' positions known. */
	private ShakeActivity shakeScreen() throws Exception {
		MainActivity main = mainScreen();
		carList(main, 0);
		return shakeScreen(main);
	}

	/** Opens the shake screen from the main screen's tab bar, the phone having an accelerometer. */
	private ShakeActivity shakeScreen(MainActivity main) throws Exception {
		sensors = shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor must exist before the screen opens, so the screen finds one when it
		// registers.
		sensors.addSensor(accelerometer);
		((RadioButton) main.findViewById(R.id.mshake)).performClick();
		return (ShakeActivity) next();
	}

	/** Two accelerometer readings far apart, and the drawer of found cars opens. */
	private void shakePhone(ShakeActivity shake) {
		sendShake();
		waitUntil(((SlidingDrawer) shake.findViewById(R.id.slidingDrawer1))::isOpened);
	}

	private void sendShake() {
		// The first reading is gravity alone. The second adds 20 on x and 15 on y, a change of
		// √(400 + 225) = 25.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.8f}).build());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {20, 15, 9.8f}).build());
	}

	private static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		// The loop tests for a ViewGroup on every pass, so a leaf view ends it at once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View row(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// Builds a new row view with no view to reuse, instead of taking the child that is on
		// screen.
		return adapter.getView(position, null, list);
	}

	@Test
	public void aNearbyCarWithoutASpeedEndsThePageThere() throws Exception {
		ShakeActivity shake = shakeScreen();
		// the farthest car of the first page comes with an empty speed
		server.alterNextReply("handShackUrl", text -> text.replaceFirst("(.*)\"speed\":\"\\d+\"", "$1\"speed\":\"\""));
		shakePhone(shake);
		assertEquals(20, ((ListView) shake.findViewById(R.id.car_list)).getAdapter().getCount());
	}
}
