/*
 * Tests the overdue reminder on the main screen, running the app under Robolectric against the
 * `server` inherited from AppTest. The start pop-up shows the user and the car counts, and each of
 * its two buttons opens an OverduDetailActivity whose XListView loads cars in pages. The helpers
 * read text views, wait for a car count that leaves out the header and footer rows, tap the footer
 * to get the next page, and send a pull-down gesture. The second test moves the server clock
 * forward, and it must move the clock back in `finally` so later tests see the seed data.
 */
package com.galrizo.carsafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galrizo.carsafe.activity.sub.MainActivity;
import com.galrizo.carsafe.activity.sub.main.OverduDetailActivity;
import com.galrizo.carsafe.bean.OverdueCarInfoBean;
import com.galrizo.carsafe.view.adpter.XListView;

import java.util.Arrays;

import org.junit.Test;

public class OverdueTest extends AppTest {

	@Test
	public void reminderOpensTheExpiredAndExpiringLists() {
		MainActivity main = mainScreen();
		View pop = main.findViewById(R.id.start_pop_view);
		// The pop-up appears only after the data arrives, so the test polls instead of asserting
		// at once.
		waitUntil(() -> pop.getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("张三", "42", "1", "1"), Arrays.asList(text(main, R.id.userName), text(main, R.id.vehicleCount),
				text(main, R.id.overdueCount), text(main, R.id.overdue10dayCount)));
		main.findViewById(R.id.overdueBtn).performClick();
		OverduDetailActivity expired = (OverduDetailActivity) next();
		assertEquals("已过期车辆", text(expired, R.id.overdueTitle));
		XListView list = waitForRows(expired, 1);
		// Position 1 is the first car, because position 0 of the adapter is the list header.
		OverdueCarInfoBean car = (OverdueCarInfoBean) list.getAdapter().getItem(1);
		assertEquals("京A12345", car.getPlateNumber());
		assertEquals(5, car.getMatureCount());
		// With a single car the footer content is hidden, so there is no further page to ask for.
		assertEquals(View.GONE, expired.findViewById(R.id.xlistview_footer_content).getVisibility());
		main.findViewById(R.id.overdue10dayBtn).performClick();
		OverduDetailActivity expiring = (OverduDetailActivity) next();
		assertEquals("10天内将过期车辆", text(expiring, R.id.overdueTitle));
		car = (OverdueCarInfoBean) waitForRows(expiring, 1).getAdapter().getItem(1);
		assertEquals("京A54321", car.getPlateNumber());
		assertEquals(7, car.getMatureCount());
		main.findViewById(R.id.pop_close_butn).performClick();
		// Closing is not immediate, so 600 ms pass before the visibility is read.
		idle(600);
		assertEquals(View.GONE, pop.getVisibility());
	}

	/** Three weeks on, all 42 cars of zhangsan have expired: three pages of at most 20. */
	@Test
	public void expiredListPagesAndRefreshes() {
		// 21 × 24 × 3600 × 1000 = 1,814,400,000 ms. The L makes the product a long. The same
		// product for 28 days, 2,419,200,000, would overflow an int.
		long threeWeeks = 21L * 24 * 3600 * 1000;
		server.advanceClock(threeWeeks);
		try {
			MainActivity main = mainScreen();
			waitUntil(() -> main.findViewById(R.id.start_pop_view).getVisibility() == View.VISIBLE);
			assertEquals("42", text(main, R.id.overdueCount));
			// Every car has already expired, so none is due within ten days and that row is
			// hidden.
			assertEquals(View.GONE, main.findViewById(R.id.overdue10dayLay).getVisibility());
			main.findViewById(R.id.overdueBtn).performClick();
			Activity expired = next();
			// Pages hold at most 20 cars: 20 at first, then 40, then the last 2 make 42.
			XListView list = waitForRows(expired, 20);
			loadMore(list);
			waitForRows(expired, 40);
			loadMore(list);
			waitForRows(expired, 42);
			assertEquals(View.GONE, expired.findViewById(R.id.xlistview_footer_content).getVisibility());
			// A refresh goes back to the first page of 20, and the footer shows again because more
			// pages remain.
			pull(list);
			waitForRows(expired, 20);
			assertEquals(View.VISIBLE, expired.findViewById(R.id.xlistview_footer_content).getVisibility());
		} finally {
			// The clock is restored even when an assertion fails, otherwise the other tests would
			// run three weeks late.
			server.advanceClock(-threeWeeks);
		}
	}

	private static String text(Activity activity, int id) {
		// The cast fails if the id does not belong to a TextView.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The list once it holds the given number of cars (header and footer are rows too). */
	private XListView waitForRows(Activity activity, int cars) {
		XListView list = (XListView) activity.findViewById(R.id.locus_share_list);
		// The adapter also counts the header and footer, so 22 items mean 20 cars. The progress
		// bar must also be gone, so a count read in the middle of a load does not pass.
		waitUntil(() -> list.getAdapter().getCount() - 2 == cars
				&& activity.findViewById(R.id.title_progress_bar).getVisibility() == View.GONE);
		return list;
	}

	/** Taps the footer, as the user asks for the next page. */
	private static void loadMore(XListView list) {
		ListAdapter adapter = list.getAdapter();
		// The last adapter position is the footer. Its view is built by the adapter and clicked,
		// as a tap on it would be.
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
	}

	/** Pulls the list down from its top and lets go. */
	private static void pull(XListView list) {
		// All four events share `now` as their down time. The finger goes down at y 10, moves to
		// 200 and then 400, and lifts at 400 after 150 ms: a drag of 390 px from the top.
		long now = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 10, 400, 0));
	}
}
