/*
 * Tests track shares. A share is created from the history date dialog of the map, with an optional
 * weibo post, and shares are listed on the two pages of CheckLucsShareActivity, one for the user's
 * own and one for friends'. Further tests cover replay, refresh, paging and deletion. Besides
 * driving the screens, the helpers call Connect directly to add shares on the server and to read
 * back what it holds, so the results are checked on the server too. Each list is an XListView
 * where position 0 is the header and the last position is the footer.
 */
package com.galrizo.carsafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrizo.carsafe.activity.sub.MainActivity;
import com.galrizo.carsafe.activity.sub.main.CheckLucsShareActivity;
import com.galrizo.carsafe.network.Connect;
import com.galrizo.carsafe.sysmodel.SysModel;
import com.galrizo.carsafe.view.ProgressManager;
import com.galrizo.carsafe.view.adpter.XListView;
import com.galrizo.carsafe.view.dialog.timer.DateTimeSlider;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.api.StatusesAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sinaweibo.AccessTokenKeeper;

/** Track shares: created from the history dialog of the map, listed, replayed and deleted. */
public class ShareTest extends AppTest {

	@Test
	public void createsATrackShareForTheFriendsOfTheCarAndOnWeibo() throws Exception {
		// A stored Sina token makes the weibo option work, and StatusesAPI keeps the statuses it
		// posts.
		AccessTokenKeeper.keepAccessToken(app(), new Oauth2AccessToken("sina-token", "0"));
		history();
		Dialog dates = ShadowDialog.getLatestDialog();
		// A 20-minute window of the seed track, which holds 241 points.
		pickTime(dates.findViewById(R.id.from), "2026-12-01 08:00");
		pickTime(dates.findViewById(R.id.to), "2026-12-01 08:20");
		AlertDialog confirm = share(dates);
		assertEquals("此轨迹共包含241个位置.点击确认继续完善分享内容", shadowOf(confirm).getMessage());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The form needs the share groups, so the test waits for them to load.
		waitUntil(() -> SysModel.getLocusShareGroups().get(0).getShareGroup() != null);
		Dialog form = ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.locus_addtitile)).setText("上班路上");
		((EditText) form.findViewById(R.id.locus_addcontent)).setText("长安街");
		// Ticking Sina makes sending also post a status.
		form.findViewById(R.id.locus_sina_checkview).performClick();
		form.findViewById(R.id.locus_send_butn).performClick();
		assertFalse(form.isShowing());
		String posted = StatusesAPI.posted().get(StatusesAPI.posted().size() - 1);
		// Only the start is checked, because more parameters follow `unit_id`.
		assertTrue(posted, posted.startsWith("我在车安网分享了2026-12-01 08:00至2026-12-01 08:20的历史轨迹，分享的内容是”长安街“,快点去查看吧"
				+ app().getString(R.string.shareNetAddress) + "unit_id=1001&"));
		// zhangsan's friends (lisi, wangwu, experience) find it among the shares to them
		waitUntil(() -> shareNames("4", 2).contains("上班路上"));
		assertTrue(shareNames("2", 2).contains("上班路上"));
		assertTrue(shareNames("1", 1).contains("上班路上"));
	}

	@Test
	public void aPeriodWithoutPointsCannotBeShared() throws Exception {
		history();
		// With no times picked, the period holds no points and sharing is refused.
		AlertDialog refused = share(ShadowDialog.getLatestDialog());
		assertEquals("分享失败:此段旅程未包含任何轨迹。", shadowOf(refused).getMessage());
		refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(200);
		assertFalse(refused.isShowing());
		// Confirming the refusal opens no further dialog.
		assertTrue(ShadowDialog.getLatestDialog() == refused);
	}

	@Test
	public void listsMineAndFriendsSharesAndReplaysOne() throws Exception {
		MainActivity main = mainScreen();
		carList(main, 0);
		CheckLucsShareActivity shares = shareScreen(main);
		List<String> mine = rowTexts(list(shares, 0), "早上去公司");
		// A row reads as title, labels with their values, and the replay button.
		assertEquals(List.of("早上去公司", "介绍:", "长安街上班路线", "开始时间:", "2026-12-01 08:00", "结束时间:", "2026-12-01 08:20",
				"发布时间:", "2026-12-01 20:00", "回放"), mine);
		assertEquals("体验路线", rowTexts(list(shares, 1), "体验路线").get(0));

		// a friend's share of a car that is not in the user's list cannot be replayed
		row(list(shares, 1), "体验路线").findViewById(R.id.play_locus).performClick();
		// This friend's share belongs to a car that is not in the user's list.
		assertEquals("抱歉,您无法查看该分享", ShadowToast.getTextOfLatestToast());

		row(list(shares, 0), "早上去公司").findViewById(R.id.play_locus).performClick();
		Activity map = next();
		assertEquals("我的轨迹分享", ((TextView) map.findViewById(R.id.title)).getText().toString());
		SeekBar seek = (SeekBar) map.findViewById(R.id.seekbar);
		// 241 points give a seek bar range of 0 to 240.
		waitUntil(() -> seek.getMax() == 240);
		assertEquals(View.VISIBLE, map.findViewById(R.id.playCtrl).getVisibility());
	}

	@Test
	public void anErrorPageInsteadOfTheSharesIsPassedOver() throws Exception {
		MainActivity main = mainScreen();
		carList(main, 0);
		CheckLucsShareActivity shares = shareScreen(main);
		// Only the next list reply is replaced with an error page. The first refresh gets it and
		// is passed over, and the second refresh gets the real data.
		server.alterNextReply("lucusOperate", text -> "<html><body>500 Internal Server Error</body></html>");
		shares.onRefresh(); // the list pulled down
		idle(500);
		shares.onRefresh();
		waitUntil(() -> "早上去公司".equals(title(list(shares, 0), 1)));
	}

	@Test
	public void loadsMoreSharesAndRefreshesTheList() throws Exception {
		// The 16 new shares come on top of the seed share. The first page shows 15 of them, newest
		// first.
		for (int i = 1; i <= 16; i++) {
			addShare("3", "3001", "路线" + i);
		}
		CheckLucsShareActivity shares = shareScreen(
				(MainActivity) next(logIn(loginScreen(), "experience", "123456", false)));
		XListView mine = list(shares, 0);
		assertEquals(15, SysModel.getLocusShareGroups().get(0).getLoucItemList().size());
		assertEquals("路线16", title(mine, 1));
		addShare("3", "3001", "拉新路线");
		shares.onRefresh(); // the list pulled down
		// After the refresh the newest share is at the top.
		waitUntil(() -> "拉新路线".equals(title(mine, 1)));
		footer(mine).performClick();
		// The footer loads the rest: 16 + 1 + the seed share = 18. The oldest share, the seed,
		// comes last at position 18.
		waitUntil(() -> SysModel.getLocusShareGroups().get(0).getLoucItemList().size() == 18);
		assertEquals("体验路线", title(mine, 18));
		// the last page is loaded: no more loading
		footer(mine).performClick();
		idle(200);
		assertEquals(18, SysModel.getLocusShareGroups().get(0).getLoucItemList().size());

		addShare("3", "3001", "新路线");
		// Menu item 0 reloads from the first page, which holds 15 again.
		shadowOf(shares).clickMenuItem(0);
		waitUntil(() -> "新路线".equals(title(mine, 1)));
		assertEquals(15, SysModel.getLocusShareGroups().get(0).getLoucItemList().size());
	}

	@Test
	public void deletesCheckedOrAllOwnShares() throws Exception {
		for (String name : new String[] {"甲", "乙", "丙"}) {
			// Newest first, so the list reads 丙, 乙, 甲.
			addShare("2", "4001", name);
		}
		CheckLucsShareActivity shares = shareScreen((MainActivity) next(logIn(loginScreen(), "lisi", "654321", false)));
		XListView mine = list(shares, 0);
		// The right button turns on edit mode, which shows the operation bar.
		shares.findViewById(R.id.right_btn).performClick();
		assertEquals(View.VISIBLE, shares.findViewById(R.id.locus_oper_view).getVisibility());
		// Deleting with nothing checked only shows a toast.
		shares.findViewById(R.id.locus_delete_butn).performClick();
		assertEquals("未选择...", ShadowToast.getTextOfLatestToast());

		CheckBox check = (CheckBox) row(mine, "乙").findViewById(R.id.locus_item_sele_butn);
		assertEquals(View.VISIBLE, check.getVisibility());
		// The box is checked directly, without a click.
		check.setChecked(true);
		shares.findViewById(R.id.locus_delete_butn).performClick();
		waitUntil(() -> "成功删除".equals(ShadowToast.getTextOfLatestToast()));
		// The server keeps the other two, newest first, and the operation bar closes afterwards.
		assertEquals(List.of("丙", "甲"), shareNames("2", 1));
		assertEquals("丙", title(mine, 1));
		assertEquals(View.GONE, shares.findViewById(R.id.locus_oper_view).getVisibility());

		shares.findViewById(R.id.right_btn).performClick();
		shares.findViewById(R.id.locus_select_all_butn).performClick();
		// Select all toggles its label to cancel select all.
		assertEquals("取消全选", ((TextView) shares.findViewById(R.id.locus_select_all_butn)).getText().toString());
		shares.findViewById(R.id.locus_delete_butn).performClick();
		waitUntil(() -> SysModel.getLocusShareGroups().get(0).getLoucItemList().isEmpty());
		assertEquals(List.of(), shareNames("2", 1));
	}

	private Activity next(Activity login) {
		// The next activity starts only once the login screen finishes.
		waitUntil(login::isFinishing);
		return next();
	}

	/** Opens the history of 京A12345 from the car list, as zhangsan. */
	private void history() {
		// Opens the car list tab. Clicking the history handle of the plate starts the map, and
		// `next()` takes that activity.
		ExpandableListView cars = carList(mainScreen(), 0).findViewById(R.id.carListView);
		listRow(cars, "京A12345").findViewById(R.id.child_handle_his).performClick();
		next();
	}

	/** Taps 分享 in the date dialog; the points are counted off the main thread, while the progress shows. */
	private AlertDialog share(Dialog dates) {
		dates.findViewById(R.id.shareButton).performClick();
		// The progress shows as soon as the button is tapped and hides when the counting ends.
		assertTrue(ProgressManager.isProgressShowing());
		waitUntil(() -> !ProgressManager.isProgressShowing());
		return latestDialog();
	}

	/** Opens the share list from the main screen's tab bar (on the car list tab, unless one is open), and waits for both pages. */
	private CheckLucsShareActivity shareScreen(MainActivity main) {
		// With no tab open yet, one is opened first.
		if (main.getCurrentActivity() == null) {
			currentTab(main);
		}
		((RadioButton) main.findViewById(R.id.mshare_list)).performClick();
		CheckLucsShareActivity shares = (CheckLucsShareActivity) next();
		// Both pages have to become visible before the screen is used.
		waitUntil(() -> list(shares, 0).getVisibility() == View.VISIBLE && list(shares, 1).getVisibility() == View.VISIBLE);
		return shares;
	}

	/** The list of a page: 0 my shares, 1 friends' shares. */
	private static XListView list(Activity shares, int page) {
		// Each page is a child of the pager, taken by its index.
		return (XListView) ((ViewGroup) shares.findViewById(R.id.tabpager)).getChildAt(page).findViewById(R.id.locus_share_list);
	}

	/** The row of the share with this title, as the list builds it. */
	private static View row(XListView list, String title) {
		ListAdapter adapter = list.getAdapter();
		// Skips the header at 0 and the footer at the last position.
		for (int i = 1; i < adapter.getCount() - 1; i++) {
			if (title.equals(title(list, i))) {
				return adapter.getView(i, null, list);
			}
		}
		throw new AssertionError("no share " + title);
	}

	private static List<String> rowTexts(XListView list, String title) {
		return texts(row(list, title));
	}

	/** Title of the row at a list position (the header is position 0), null for the footer. */
	private static String title(XListView list, int position) {
		TextView title = (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.locus_sharetitle);
		// The footer has no title view, so null is returned for it.
		return title == null ? null : title.getText().toString();
	}

	private static View footer(XListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter.getView(adapter.getCount() - 1, null, list);
	}

	/** Picks a time ("yyyy-MM-dd HH:mm") in the time slider the button opens, as a person turns its wheels. */
	private void pickTime(View button, String time) {
		button.performClick();
		Dialog slider = ShadowDialog.getLatestDialog();
		// Splitting on dash, space and colon turns "yyyy-MM-dd HH:mm" into 5 fields. The minute is
		// divided by MINUTEINTERVAL because its wheel counts intervals: with an interval of 10,
		// minute 20 becomes 2.
		String[] f = time.split("[- :]");
		int[] values = {Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]),
				Integer.parseInt(f[4]) / DateTimeSlider.MINUTEINTERVAL};
		List<NumberPicker> pickers = new ArrayList<NumberPicker>();
		ViewGroup wheels = (ViewGroup) slider.findViewById(R.id.dateSliderMainLayout);
		// Values are matched to the pickers in layout order.
		for (int i = 0; i < wheels.getChildCount(); i++) {
			if (wheels.getChildAt(i) instanceof NumberPicker) {
				pickers.add((NumberPicker) wheels.getChildAt(i));
			}
		}
		for (int i = 0; i < values.length; i++) {
			NumberPicker picker = pickers.get(i);
			int old = picker.getValue();
			picker.setValue(values[i]);
			// `setValue` does not notify the listener, so it is called by hand to update the
			// slider's time.
			shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, values[i]);
		}
		// The OK button commits the picked time.
		slider.findViewById(R.id.dateSliderOkButton).performClick();
	}

	/** Adds a share on the server as the user (user_id) would. */
	private void addShare(String userId, String unitId, String name) throws JSONException {
		// Type 2 adds a share. A flag of 0 means the server accepted it.
		JSONObject reply = new JSONObject(Connect.getFromCipherConnectionSession(app().getString(R.string.addLucus),
				new JSONObject().put("type", 2).put("user_id", userId).put("unit_id", unitId)
						.put("start_time", "2026-12-01 09:00").put("end_time", "2026-12-01 09:10").put("share_name", name)
						.put("share_introduce", "").toString(), null));
		assertEquals(0, reply.getInt("flag"));
	}

	/** Names of the user's own shares (isMy 1) or of the shares to the user (isMy 2), on the server. */
	private List<String> shareNames(String userId, int isMy) {
		try {
			// Type 1 lists shares. A page size of 100 brings back every share in a single reply.
			JSONArray data = new JSONObject(Connect.getFromCipherConnectionSession(app().getString(R.string.lucusOperate),
					new JSONObject().put("type", 1).put("isMy", isMy).put("user_id", userId).put("pageSize", 100).toString(),
					null)).getJSONArray("data");
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < data.length(); i++) {
				names.add(data.getJSONObject(i).getString("share_name"));
			}
			return names;
		} catch (JSONException e) {
			// A bad reply fails the test instead of throwing a checked exception.
			throw new AssertionError(e);
		}
	}
}
