/*
 * Shows two paged lists of track-share items: page 0 holds group 0 (the user's own shares) and
 * page 1 holds group 1 (shares assigned to the user), both kept in SysModel.getLocusShareGroups().
 * Page requests and delete requests go out on a NetworkConnectThread with this activity as the
 * callback, and connResultArriv parses each reply by connection type. For page replies it appends
 * the items to the group list, builds that tab's list view and adapter on the first page, and sets
 * the paging flags. An edit bar (select all, cancel, delete) works only on group 0 through each
 * item's check flag and show-checkbox flag, and a redraw always goes through notifyDataChange.
 * onDestroy empties the shared group list.
 */
package com.galrizo.carsafe.activity.sub.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrizo.carsafe.R;
import com.galrizo.carsafe.activity.sub.MainActivity;
import com.galrizo.carsafe.app.NetworkConnectThread;
import com.galrizo.carsafe.bean.Car;
import com.galrizo.carsafe.bean.LocusShareGroup;
import com.galrizo.carsafe.bean.LocusShareItem;
import com.galrizo.carsafe.bean.ShareGroup;
import com.galrizo.carsafe.bean.UserProfile;
import com.galrizo.carsafe.carinterface.IConnection;
import com.galrizo.carsafe.constant.SysConst;
import com.galrizo.carsafe.sysmodel.SysModel;
import com.galrizo.carsafe.tool.NetRequestTools;
import com.galrizo.carsafe.view.ProgressManager;
import com.galrizo.carsafe.view.ToastManager;
import com.galrizo.carsafe.view.adpter.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the IConnection callbacks, only connResultArriv does any work here. Of the gesture callbacks,
 * only onFling does any work. The XListView callbacks page the list of the current tab.
 */
public class CheckLucsShareActivity extends Activity implements View.OnClickListener, IConnection,

GestureDetector.OnGestureListener, XListView.IXListViewListener {

	/**
	 * Assigned in initAllTabLayout and used by MyAdapter.getView to inflate every row.
	 */
	LayoutInflater mInflater;

	/**
	 * Built in initAllTabLayout with this activity as its listener. Its fling handling switches
	 * between the two pages.
	 */
	GestureDetector mGestureDetector;

	ImageView image1, infoback;
	View fsDetail;
	/**
	 * Index of the selected page, set at the end of onPageSelected. It also picks the group for
	 * refresh and load-more, and it is passed to getCarHistroryAction to choose the fromType code.
	 */
	private int currIndex = 0;// 页卡标号

	private ImageView cursor;
	private final int TABPage0 = 0;
	private final int TABPage1 = 1;

	/**
	 * Cursor bitmap width and left margin, both computed in InitImageView. MyOnPageChangeListener
	 * reads them in its field initialisers, so InitImageView has to run before initAllTabLayout
	 * creates that listener, as onCreate does.
	 */
	private int bmpW;
	private int offset = 0;

	// 页卡视图 1
	private View mTabMyShare;
	private View mTabFriShare;

	private ViewPager mTabPager;
	// tab视图的集合
	private View myShareView;
	private View friShareView;
	/**
	 * The list views and adapters stay null until the first page for their tab arrives in
	 * connResultArriv. notifyDataChange checks the adapters for null for this reason.
	 */
	XListView mySharelistview;
	XListView friShareListview;
	private MyAdapter mAdapter;
	private MyAdapter frdAdapter;

	/**
	 * Sent as pageSize in every page request.
	 */
	private final int PAGESIZE = 15;
	RadioGroup radioGroup;

	private View locusOperView;
	private View rightButn;
	private View cancelButn;
	private Button seleAllButn;
	private View deleButn;
	/**
	 * Make sure each tab's list view and adapter are set up once. Later page replies only notify
	 * the adapter.
	 */
	private boolean isMyInited = false;
	private boolean isFrInited = false;
	private View rightButnView;

	/**
	 * Items picked by the last delete press. They are kept until the delete reply arrives, so the
	 * success branch removes exactly these items from group 0.
	 */
	private ArrayList<LocusShareItem> deleBuffLocuItem;
	/**
	 * Read once when the activity object is built, so it is always group 0. The edit-bar buttons
	 * and the delete branch all act on this object.
	 */
	LocusShareGroup lsg = SysModel.getLocusShareGroups().get(0);

	/**
	 * Set when a delete request is sent and cleared when any reply arrives. The delete button
	 * sends nothing while it is set.
	 */
	private boolean deleting = false;
	private RadioButton rbMuCar;

	private RadioButton rbCarLi;

	private RadioButton rbShake;

	private RadioButton rbHelp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_list);

		Intent intent = getIntent();
		if (intent.hasExtra("user_profile"))
			SysModel.sysUserProfile = (UserProfile) intent
					.getSerializableExtra("user_profile");

		InitImageView();
		initAllTabLayout();
		initView();
	}

	private void initView() {
		locusOperView = this.findViewById(R.id.locus_oper_view);
		rightButn = this.findViewById(R.id.right_btn);
		cancelButn = this.findViewById(R.id.locus_cancel_butn);
		seleAllButn = (Button) this.findViewById(R.id.locus_select_all_butn);
		deleButn = this.findViewById(R.id.locus_delete_butn);
		rightButn.setOnClickListener(this);
		cancelButn.setOnClickListener(this);
		seleAllButn.setOnClickListener(this);
		deleButn.setOnClickListener(this);

		rightButnView = this.findViewById(R.id.right_btn_group);
		radioGroup = (RadioGroup) this.findViewById(R.id.main_tab);
		// Each bottom-tab choice starts MainActivity with fromlocus set and an "intent" index:
		// radio_button0→0, radio_button1→1, mshake→2, mshare_list→3, radio_button2→4. Any other id
		// leaves the index at 0.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Intent intent = new Intent();
				intent.setClass(CheckLucsShareActivity.this,
						MainActivity.class);
				intent.putExtra("fromlocus", true);
				int intentIdx = 0;
				switch (checkedId) {
				case R.id.radio_button0:
					intentIdx = 0;
					break;

				case R.id.radio_button1:
					intentIdx = 1;
					break;
				case R.id.mshake:
					intentIdx = 2;
					break;
				case R.id.mshare_list:
					intentIdx = 3;
					break;
				case R.id.radio_button2:
					intentIdx = 4;
					break;
				}
				intent.putExtra("intent", intentIdx);
				startActivity(intent);
			}
		});
	}

	/**
	 * Centres the cursor under the first half of the screen. For example, a 720 px wide screen
	 * with a 120 px cursor gives offset = (360 - 120) / 2 = 120, so the cursor spans pixels 120 to
	 * 240.
	 */
	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.acursor)
				.getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		offset = (screenW / 2 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * Both pages inflate the same list layout. The pager adapter adds and removes views by
	 * position from a fixed two-view list, and a view matches its object only by identity. A
	 * first-page request goes out only for a group whose item list is null or empty, so items left
	 * from an earlier visit are shown without a new request. The progress dialog is opened only
	 * alongside the group 1 request.
	 */
	public void initAllTabLayout() {
		mTabPager = (ViewPager) findViewById(R.id.tabpager);
		mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());

		mTabMyShare = findViewById(R.id.text1);
		mTabFriShare = findViewById(R.id.text2);
		mTabMyShare.setOnClickListener(new MyOnClickListener(0));
		mTabFriShare.setOnClickListener(new MyOnClickListener(1));

		LayoutInflater mLi = LayoutInflater.from(this);

		myShareView = mLi.inflate(R.layout.locus_sharelist_layout, null);
		friShareView = mLi.inflate(R.layout.locus_sharelist_layout, null);

		final ArrayList<View> views = new ArrayList<View>();
		views.add(myShareView);
		views.add(friShareView);

		PagerAdapter mPagerAdapter;

		mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};

		mTabPager.setAdapter(mPagerAdapter);
		mTabPager.setCurrentItem(0);

		mInflater = this.getLayoutInflater();

		mGestureDetector = new GestureDetector(this);

		if (SysModel.getLocusShareGroups().get(0).getLoucItemList() == null
				|| SysModel.getLocusShareGroups().get(0).getLoucItemList()
						.isEmpty())
			sendLucsShareItemRequestByType(0, false);
		if (SysModel.getLocusShareGroups().get(1).getLoucItemList() == null
				|| SysModel.getLocusShareGroups().get(1).getLoucItemList()
						.isEmpty()) {
			sendLucsShareItemRequestByType(1, false);
			ProgressManager.showProgress(CheckLucsShareActivity.this,
					"正在请求数据..");
		}

	}

	/**
	 * Turns on both pull modes and sets this activity as the XListView listener. onRefresh and
	 * onLoadMore therefore act on the group of currIndex, not on the list that called them.
	 */
	public void initShareListContent(XListView xListView, final int type,
			MyAdapter adapter) {
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(this);
		xListView.setItemsCanFocus(false);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (type == 0) {
					mAdapter.getItem(position - 1);
				} else if (type == 1) {
					frdAdapter.getItem(position - 1);
				}

			}
		});
	}

	/**
	 * Each getView call builds a new holder. The row's listeners capture it, so the play button
	 * reads the unit id and times bound to that row.
	 */
	static class ViewHolder {
		public View playButn;
		public TextView contentDes;
		public TextView startTime;
		public TextView endTime;
		public TextView shareTitle;
		public TextView pubTime;
		public String unitId;

		public CheckBox deleCheBox;
		public boolean isShowDeleButn;

	}

	/**
	 * Type 0 reads group 0's item list and type 1 reads group 1's. Any other type leaves mList
	 * null. Paging and delete change the group lists and then call notifyDataSetChanged to redraw.
	 */
	class MyAdapter extends BaseAdapter {
		List<LocusShareItem> mList;

		public List<LocusShareItem> getDataList() {
			return mList;
		}

		public MyAdapter(int type) {
			if (type == 0)
				mList = SysModel.getLocusShareGroups().get(0).getLoucItemList();
			else if (type == 1)
				mList = SysModel.getLocusShareGroups().get(1).getLoucItemList();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Every call inflates a new row and ignores convertView. All row state therefore comes
			// from the item flags, and flag changes show only after a notify.
			final LocusShareItem item = mList.get(position);
			final ViewHolder holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.locus_childview, null);
			holder.shareTitle = (TextView) convertView
					.findViewById(R.id.locus_sharetitle);
			holder.contentDes = (TextView) convertView
					.findViewById(R.id.child_contentvalue);
			holder.startTime = (TextView) convertView
					.findViewById(R.id.child_starttimeValue);
			holder.endTime = (TextView) convertView
					.findViewById(R.id.child_endtime_value);
			holder.pubTime = (TextView) convertView
					.findViewById(R.id.child_pubtime_value);
			holder.playButn = convertView.findViewById(R.id.play_locus);
			holder.deleCheBox = (CheckBox) convertView
					.findViewById(R.id.locus_item_sele_butn);
			holder.playButn.setFocusable(true);
			holder.playButn.setClickable(true);

			convertView.setTag(holder);
			holder.unitId = item.getUnitId();
			// A name that is null, or that is the literal text "null" in any letter case, shows
			// the placeholder. Group 1 items keep the raw server values, so for them the fallback
			// is applied here.
			holder.shareTitle
					.setText((item.getShareName() != null && !item
							.getShareName().equalsIgnoreCase("null")) ? item
							.getShareName() : "未命名分享");
			holder.contentDes
					.setText((item.getShareIntroduce() != null && !item
							.getShareIntroduce().equalsIgnoreCase("null")) ? item
							.getShareIntroduce() : "暂无介绍");
			holder.startTime.setText(item.getStartTime());
			holder.endTime.setText(item.getEndTime());
			holder.pubTime.setText(item.getShareTime());

			// Checkbox visibility follows the item's show flag. setIfShowLocusItemCheckBox
			// followed by a notify is what shows or hides the boxes.
			holder.isShowDeleButn = item.isShowDeleButn();

			if (holder.isShowDeleButn)
				holder.deleCheBox.setVisibility(View.VISIBLE);
			else
				holder.deleCheBox.setVisibility(View.GONE);

			// The checked state is set before the listener is attached, so restoring the saved
			// flag does not write back to the item.
			if (item.isCheckFlag())
				holder.deleCheBox.setChecked(true);
			else
				holder.deleCheBox.setChecked(false);

			// Writes each tick back to the item. The selection then survives row rebuilding, and
			// the delete button reads it from the items, not from the views.
			holder.deleCheBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							if (buttonView.isChecked())
								item.setCheckFlag(true);
							else
								item.setCheckFlag(false);
						}
					});

			// Start and end times come from the row's own text views, which hold the item's
			// values. currIndex tells getCarHistroryAction which tab the request came from.
			holder.playButn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (holder.unitId == null)
						ToastManager.showToastInShort(
								CheckLucsShareActivity.this, "车辆unitId为空，不能查看");
					else
						getCarHistroryAction(holder.startTime.getText()
								.toString(), holder.endTime.getText()
								.toString(), holder.unitId, currIndex);
				}
			});

			return convertView;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// fromType 113 is the code getCarHistroryAction sends for page 1. When this activity's own
		// intent carries it, the friend page is reopened. Without the extra the default is 112,
		// which keeps page 0.
		if (this.getIntent().getIntExtra("fromType", 112) == 113)
			mTabPager.setCurrentItem(1);

		((RadioButton) CheckLucsShareActivity.this
				.findViewById(R.id.mshare_list)).setChecked(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Empties the list of groups shared through SysModel before the activity is torn down.
		SysModel.getLocusShareGroups().clear();
		super.onDestroy();
	}

	/* 页卡按钮监听类 */
	public class MyOnClickListener implements View.OnClickListener {

		private int index = 0;

		public MyOnClickListener(int index) {
			this.index = index;

		}

		@Override
		public void onClick(View v) {
			mTabPager.setCurrentItem(index);
		}
	};

	/* 页卡切换监听类 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * The distance between two tab slots. With the 720 px example, one = 120 * 2 + 120 = 360
		 * (half the screen) and two = 720. These values are fixed when the listener is created.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Leaving a page in edit mode closes the bar, clears the check flags and hides the
			// checkboxes. currIndex still names the page being left, so the reset hits that page's
			// group.
			if (locusOperView.getVisibility() == View.VISIBLE) {
				locusOperView.setVisibility(View.GONE);
				LocusShareGroup lsg = SysModel.getLocusShareGroups().get(
						currIndex);
				if (lsg != null) {
					setLocusItemCheckState(lsg, false);
					setIfShowLocusItemCheckBox(lsg, false);
					notifyDataChange(currIndex);
				}
			}

			Animation animation = null;
			switch (arg0) {
			case 0:
				// The edit button group is shown only on page 0, because the edit bar works on
				// group 0.
				rightButnView.setVisibility(View.VISIBLE);
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			case 1:
				rightButnView.setVisibility(View.GONE);
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				break;
			}
			// currIndex is updated before the animation runs, so the next page change computes its
			// start point from this page.
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}

	/**
	 * Stops both the refresh and the load-more indicators. A null list, whose tab has had no first
	 * page yet, is skipped.
	 */
	protected void onLoad(XListView listView) {
		if (listView != null) {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime("刚刚");
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads page 1 of the current tab, as the options menu does.
		sendLucsShareItemRequestByType(currIndex, true);
	}

	@Override
	public void onLoadMore() {

		// With no more pages, only the indicator is stopped. Otherwise the next page is requested.
		// The page number is worked out from the group's current page in
		// sendLucsShareItemRequestByType.
		if (!SysModel.getLocusShareGroups().get(currIndex).isHasMore()) {
			onLoad(currIndex == 0 ? mySharelistview : friShareListview);
		} else {
			new Thread() {
				public void run() {
					sendLucsShareItemRequestByType(currIndex, false);
					super.run();
				}
			}.start();
		}

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * These IConnection callbacks are not used by this screen and return 0.
	 */
	@Override
	public int commonConectResult(String response) {
		return 0;
	}

	@Override
	public int thirdpartyConectResult(String result) {
		return 0;
	}

	@Override
	public int containFileUploadConectResult(String responseContent) {
		return 0;
	}

	@Override
	public int getCarHistroyResultArrive(String result, int type) {
		return 0;
	}

	@Override
	public int sendCarCommadeResultArrive(String result) {
		return 0;
	}

	@Override
	public int getCarByGroupResultArrive(String result, int type) {
		return 0;
	}

	@Override
	public int getCarHistroyStepResultArrive(String result, Car vehicle) {
		return 0;
	}

	/**
	 * Blank or missing times or unit id stop the request with a toast. After that the car is
	 * looked up by unit id across every car group.
	 */
	public void getCarHistroryAction(String startTime, String endTime,
			String unitId, int currPage) {

		if (startTime == null || startTime.trim().equals("")
				|| endTime == null || endTime.trim().equals("")
				|| unitId == null || unitId.trim().equals("")) {
			ToastManager.showToastInShort(this, "抱歉,该分享参数有误,不能查看...");
			return;
		}

		Car shareCar = null;

		for (int i = 0; i < SysModel.getCarGroup().size(); i++) {
			// The break ends only the inner loop, so a match in a later car group replaces an
			// earlier one.
			for (int j = 0; j < SysModel.getCarGroup().get(i).getCarList()
					.size(); j++) {
				if (SysModel.getCarGroup().get(i).getCarList().get(j) != null)
					if (SysModel.getCarGroup().get(i).getCarList().get(j)
							.getUnit_id().equals(unitId)) {
						shareCar = SysModel.getCarGroup().get(i).getCarList()
								.get(j);
						break;
					}
			}
		}

		// Only a car found in the user's own car groups can be viewed. The map screen gets type 9,
		// the time range, the unit id, and fromType 113 for page 1 or 112 otherwise.
		if (shareCar == null)
			ToastManager.showToastInShort(this, "抱歉,您无法查看该分享");
		else {
			Intent intent = new Intent();
			intent.setClass(CheckLucsShareActivity.this, MobileMapActivity.class);
			intent.putExtra("type", 9);
			if (currPage == 1)
				intent.putExtra("fromType", 113);
			else
				intent.putExtra("fromType", 112);
			intent.putExtra("unit_id", unitId);
			intent.putExtra("endDate", endTime);
			intent.putExtra("beginDate", startTime);
			intent.putExtra("fromoutside", true);
			startActivity(intent);
		}
	}

	/**
	 * Changes only the item flags and sends no notify. Callers redraw through notifyDataChange
	 * afterwards.
	 */
	public void setLocusItemCheckState(LocusShareGroup lsg, boolean flag) {
		for (int i = 0; i < lsg.getLoucItemList().size(); i++) {
			lsg.getLoucItemList().get(i).setCheckFlag(flag);
		}
	}

	public void setIfShowLocusItemCheckBox(LocusShareGroup lsg, boolean flag) {
		for (int i = 0; i < lsg.getLoucItemList().size(); i++) {
			lsg.getLoucItemList().get(i).setShowDeleButn(flag);
		}
	}

	/**
	 * Dispatches each reply by the connType given to NetworkConnectThread.onPreprocess. The page
	 * branches clear the group's updating flag, and the delete branch finishes the edit bar.
	 */
	@Override
	public void connResultArriv(String result, int connType) {
		// Closed first, so the dialog goes away for every response, an empty one included. Any
		// response, a failed one too, also lets the delete button send again.
		ProgressManager.closeProgress();
		deleting = false;
		System.out.println("connType==" + connType + " ,lucsResult-------->"
				+ result);

		JSONObject JsonObj = null;
		try {
			if (result != null && !result.trim().equals(""))
				JsonObj = new JSONObject(result);
			else {
				Log.e("seg", "网络错误，请重试");
				return;
			}
		} catch (JSONException e1) {
			// A body that is not JSON (an error page) is passed over as an empty one is.
			e1.printStackTrace();
			return;
		}

		switch (connType) {
		// curPageNo, pageCount and rowsCount are each read in their own try block, so a missing
		// field keeps that value's earlier state while the rest still apply. Parsed items are
		// appended to the list and never replace it. A refresh clears the list before the request
		// is sent.
		case SysConst.LOCUS_QUERY_ACTION_MY: {
			SysModel.getLocusShareGroups().get(0).setUpadating(false);
			try {
				SysModel.getLocusShareGroups().get(0)
						.setCurrentItemPage(JsonObj.getInt("curPageNo"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			try {
				SysModel.getLocusShareGroups().get(0)
						.setTotolItemPage(JsonObj.getInt("pageCount"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			try {
				SysModel.getLocusShareGroups().get(0)
						.setLocusNumber(JsonObj.getInt("rowsCount"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			JSONArray dataArr = null;
			try {
				dataArr = JsonObj.getJSONArray("data");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (dataArr != null) {
				for (int i = 0; i < dataArr.length(); i++) {
					JSONObject job = null;
					try {
						job = dataArr.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Each field is read in its own try block, so a missing key leaves that field
					// unset and the item is still added.
					LocusShareItem lsi = new LocusShareItem();

					try {
						lsi.setUserId(job.getString("user_id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						lsi.setUnitId(job.getString("unit_id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						lsi.setIfShareSina(job.getInt("if_share_sina"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						lsi.setIfShareFriend(job.getInt("if_share_friend"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						lsi.setShareId(job.getString("share_id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Group 0 gets its placeholders here, for a value of "null" or a blank value.
					// The row view applies the same fallback again.
					try {
						lsi.setShareName((!job.getString("share_name").equals(
								"null") && !job.getString("share_name").trim()
								.equals("")) ? job.getString("share_name")
								: "未命名分享");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						lsi.setShareIntroduce((!job.getString(
								"share_introduce").equals("null") && !job
								.getString("share_introduce").trim()
								.equals("")) ? job.getString("share_introduce")
								: "暂无介绍");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						lsi.setShareTime(job.getString("share_time"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						lsi.setStartTime(job.getString("start_time"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						lsi.setEndTime(job.getString("end_time"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						lsi.setUserIds(job.getString("user_ids"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					SysModel.getLocusShareGroups().get(0).getLoucItemList()
							.add(lsi);

				}

				// The first page, before setup, finds the list view, hides the hint and creates
				// the adapter. Later pages, and refreshes after setup, only notify the adapter and
				// stop the indicators.
				if (SysModel.getLocusShareGroups().get(0).getCurrentItemPage() == 1
						&& !isMyInited) {
					mySharelistview = (XListView) myShareView
							.findViewById(R.id.locus_share_list);
					mySharelistview.setVisibility(View.VISIBLE);
					myShareView.findViewById(R.id.locus_hint).setVisibility(
							View.GONE);
					mAdapter = new MyAdapter(0);
					initShareListContent(mySharelistview, 0, mAdapter);
					isMyInited = true;
				} else {
					// While the edit bar is open, newly loaded items get their checkboxes shown as
					// well, so the whole list matches edit mode.
					if (locusOperView.getVisibility() == View.VISIBLE)
						setIfShowLocusItemCheckBox(lsg, true);
					mAdapter.notifyDataSetChanged();
					onLoad(mySharelistview);
				}

				if (SysModel.getLocusShareGroups().get(0).getLoucItemList()
						.size() >= 0) {
					// Once the current page reaches the total, hasMore is cleared and both pull
					// modes are turned off. For example, curPageNo 3 with pageCount 3 turns them
					// off, while 1 of 3 keeps them on.
					if (SysModel.getLocusShareGroups().get(0)
							.getCurrentItemPage() >= SysModel
							.getLocusShareGroups().get(0).getTotolItemPage()) {
						SysModel.getLocusShareGroups().get(0)
								.setHasMore(false);
						mySharelistview.setPullRefreshEnable(false);
						mySharelistview.setPullLoadEnable(false);
					} else {
						SysModel.getLocusShareGroups().get(0).setHasMore(true);
						mySharelistview.setPullRefreshEnable(true);
						mySharelistview.setPullLoadEnable(true);
					}
				}
			}
			break;
		}

		case SysConst.LOCUS_DELETE_ACTION:
			deleting = false;
			try {
				// A missing flag or type field throws into the catch below, so neither branch runs
				// and the edit bar stays open.
				int flag = JsonObj.getInt("flag");
				JsonObj.getInt("type");
				switch (flag) {
				// On success the buffered items are removed from group 0, the bar is closed, and
				// the remaining rows are redrawn without checkboxes.
				case 0:
					ToastManager.showToastInShort(getApplicationContext(),
							"成功删除");
					lsg.getLoucItemList().removeAll(deleBuffLocuItem);
					locusOperView.setVisibility(View.GONE);
					setIfShowLocusItemCheckBox(SysModel.getLocusShareGroups()
							.get(0), false);
					notifyDataChange(0);
					deleBuffLocuItem.clear();
					break;
				// On failure the items stay in the list and keep their check flags, but the bar is
				// closed and the checkboxes are hidden.
				default:
					ToastManager.showToastInShort(getApplicationContext(),
							"删除失败,请重新删除或取消");
					locusOperView.setVisibility(View.GONE);
					setIfShowLocusItemCheckBox(SysModel.getLocusShareGroups()
							.get(0), false);
					Log.e("seg", "分享删除失败");
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		// Only reports the result with a toast. No list changes here.
		case SysConst.LOCUS_UPDATE_ACTION:
			try {
				int flag = JsonObj.getInt("flag");
				JsonObj.getInt("type");
				switch (flag) {
				case 0:
					ToastManager.showToastInShort(getApplicationContext(),
							"修改成功");
					break;
				default:
					ToastManager.showToastInShort(getApplicationContext(),
							"修改失败");
					Log.e("seg", "分享修改失败");
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case SysConst.LOCUS_SHARELIST_QUERY_ACTION:
			try {
				int flag = JsonObj.getInt("flag");
				if (flag == 0) {
					ArrayList<ShareGroup> sgs = NetRequestTools.parseShareGroups(JsonObj.getJSONArray("data"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// Works like the group 0 branch, except that null array entries are skipped and the name
		// and introduction keep the raw server text.
		case SysConst.LOCUS_QUERY_ACTION_Fri: {
			SysModel.getLocusShareGroups().get(1).setUpadating(false);

			try {
				SysModel.getLocusShareGroups().get(1)
						.setCurrentItemPage(JsonObj.getInt("curPageNo"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			try {
				SysModel.getLocusShareGroups().get(1)
						.setTotolItemPage(JsonObj.getInt("pageCount"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			try {
				SysModel.getLocusShareGroups().get(1)
						.setLocusNumber(JsonObj.getInt("rowsCount"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			JSONArray dataArr = null;
			try {
				dataArr = JsonObj.getJSONArray("data");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (dataArr != null) {
				for (int i = 0; i < dataArr.length(); i++) {
					JSONObject job = null;
					try {
						job = dataArr.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					LocusShareItem lsi = new LocusShareItem();
					if (job != null) {
						try {
							lsi.setUserId(job.getString("user_id"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							lsi.setUnitId(job.getString("unit_id"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							lsi.setIfShareSina(job.getInt("if_share_sina"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							lsi.setIfShareFriend(job.getInt("if_share_friend"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							lsi.setShareId(job.getString("share_id"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							lsi.setShareName(job.getString("share_name"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							lsi.setShareIntroduce(job
									.getString("share_introduce"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							lsi.setShareTime(job.getString("share_time"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							lsi.setStartTime(job.getString("start_time"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							lsi.setEndTime(job.getString("end_time"));
						} catch (JSONException e) {
							e.printStackTrace();
						}

						try {
							lsi.setUserIds(job.getString("user_ids"));
						} catch (JSONException e) {
							e.printStackTrace();
						}

						SysModel.getLocusShareGroups().get(1)
								.getLoucItemList().add(lsi);
					}
				}

				if ((SysModel.getLocusShareGroups().get(1).getCurrentItemPage() == 1)
						&& !isFrInited) {

					friShareListview = (XListView) friShareView
							.findViewById(R.id.locus_share_list);
					friShareListview.setVisibility(View.VISIBLE);
					friShareView.findViewById(R.id.locus_hint).setVisibility(
							View.GONE);
					frdAdapter = new MyAdapter(1);
					initShareListContent(friShareListview, 1, frdAdapter);
					isFrInited = true;
				} else {
					// There is no edit-mode handling here, because the edit bar only ever covers
					// group 0.
					frdAdapter.notifyDataSetChanged();
					onLoad(friShareListview);
				}

				if (SysModel.getLocusShareGroups().get(1).getLoucItemList()
						.size() >= 0) {
					if (SysModel.getLocusShareGroups().get(1)
							.getCurrentItemPage() >= SysModel
							.getLocusShareGroups().get(1).getTotolItemPage()) {
						SysModel.getLocusShareGroups().get(1)
								.setHasMore(false);
						friShareListview.setPullRefreshEnable(false);
						friShareListview.setPullLoadEnable(false);
					} else {
						SysModel.getLocusShareGroups().get(1).setHasMore(true);
						friShareListview.setPullRefreshEnable(true);
						friShareListview.setPullLoadEnable(true);
					}
				}
			}
			break;
		}
		}
	}

	/**
	 * Type 0 redraws the own-share list, and any other value redraws the friend list. A tab whose
	 * first page has not arrived has no adapter and is skipped.
	 */
	private void notifyDataChange(int type) {
		if (type == 0) {
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
		} else {
			if (frdAdapter != null)
				frdAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The page index is taken before the switch. The notify at the end redraws the checkbox
	 * changes. The two early returns in the delete case skip that notify.
	 */
	@Override
	public void onClick(View v) {
		int index = currIndex;
		switch (v.getId()) {
		case R.id.right_btn:
			// Opening edit mode resets the select-all label, clears all checks and shows every
			// checkbox.
			locusOperView.setVisibility(View.VISIBLE);
			seleAllButn.setText("全选");
			setLocusItemCheckState(lsg, false);
			setIfShowLocusItemCheckBox(lsg, true);
			break;

		case R.id.locus_cancel_butn:
			locusOperView.setVisibility(View.GONE);
			setLocusItemCheckState(lsg, false);
			setIfShowLocusItemCheckBox(lsg, false);
			break;

		case R.id.locus_select_all_butn:
			// The current label decides which way the toggle goes, and the label is swapped along
			// with the check flags.
			if (seleAllButn.getText().toString().equals("全选")) {
				setLocusItemCheckState(lsg, true);
				seleAllButn.setText("取消全选");
			} else {
				setLocusItemCheckState(lsg, false);
				seleAllButn.setText("全选");
			}
			break;
		case R.id.locus_delete_butn:
			// Collects the checked items and joins their share ids with commas. For example, ids a
			// and b give "a,b," and the trailing comma is then removed, leaving "a,b".
			deleBuffLocuItem = new ArrayList<LocusShareItem>();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < lsg.getLoucItemList().size(); i++) {
				if (lsg.getLoucItemList().get(i).isCheckFlag()) {
					deleBuffLocuItem.add(lsg.getLoucItemList().get(i));
					sb.append(lsg.getLoucItemList().get(i).getShareId() + ",");
				}
			}
			if (deleBuffLocuItem.size() == 0) {
				ToastManager.showToastInShort(getApplicationContext(), "未选择...");
				return;
			}
			if (sb.lastIndexOf(",") == sb.length() - 1)
				sb.deleteCharAt(sb.lastIndexOf(","));

			// While an earlier delete is still pending, this press does nothing and the selection
			// is kept.
			if (sb.length() > 0 && !deleting) {
				sendLucsItemDeleRequset(sb.toString());
			} else {
				return;
			}
			break;

		}
		notifyDataChange(index);
	}

	/*
	 * @param queryType 查询类型 =0按用户查询(isMy=1) =1查询分配给用户的轨迹分享数据(isMy=2)
	 */
	public int sendLucsShareItemRequestByType(int queryType, boolean isRefresh) {
		String url = getString(R.string.lucusOperate);
		LocusShareGroup group = null;
		try {
			group = SysModel.getLocusShareGroups().get(queryType);
		} catch (Exception e) {
			e.printStackTrace();
			return -2;
		}
		group.setUpadating(true);
		JSONObject jo = new JSONObject();
		try {
			jo.put("type", 1);
			jo.put("pageSize", PAGESIZE);
			if (queryType == 0)
				jo.put("isMy", 1);
			else if (queryType == 1)
				jo.put("isMy", 2);

			// A refresh resets the page to 0 and empties the list, so the next lines ask for page
			// 1 and the reply rebuilds the list.
			if (isRefresh)// 刷新
			{
				group.setCurrentItemPage(0);
				group.getLoucItemList().clear();
				group.setTotolItemPage(0);
				group.setHasMore(false);
			}

			// Page 0 or -1 means nothing is loaded yet, so page 1 is requested. For example,
			// current page 2 of 5 requests page 3, while 5 of 5 returns 0 without sending.
			if (group.getCurrentItemPage() == -1
					|| group.getCurrentItemPage() == 0)
				jo.put("curPageNo", 1);
			else if (group.getCurrentItemPage() == group.getTotolItemPage())
				return 0;
			else
				jo.put("curPageNo", group.getCurrentItemPage() + 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String content = jo.toString();
		NetworkConnectThread connectThd = new NetworkConnectThread();
		// The group position and connection type let the reply be matched back to group 0 or group
		// 1.
		connectThd.setGroupPosition(queryType);
		if (queryType == 0)
			connectThd.onPreprocess(this, SysConst.LOCUS_QUERY_ACTION_MY);
		else if (queryType == 1)
			connectThd.onPreprocess(this, SysConst.LOCUS_QUERY_ACTION_Fri);

		// The thread receives the URL, the JSON body and the session id of the current user
		// profile, in that order.
		connectThd.execute(new String[] { url, content,
				SysModel.sysUserProfile.getSessionID() });

		return 1;
	}

	/**
	 * Sends type 4 with the comma-joined share ids. The progress dialog and the deleting flag set
	 * here are both cleared when any reply reaches connResultArriv.
	 */
	public int sendLucsItemDeleRequset(String ShareId) {
		ProgressManager.showProgress(this, "正在删除...");
		deleting = true;
		String url = getString(R.string.lucusOperate);
		JSONObject jo = new JSONObject();
		try {
			jo.put("type", 4);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			jo.put("share_id", ShareId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String content = jo.toString();
		NetworkConnectThread connectThd = new NetworkConnectThread();
		connectThd.onPreprocess(this, SysConst.LOCUS_DELETE_ACTION);

		connectThd.execute(new String[] { url, content,
				SysModel.sysUserProfile.getSessionID() });

		return 1;
	}

	/**
	 * A fling has to travel more than 50 px horizontally at any horizontal speed other than zero.
	 */
	private static final int FLING_MIN_DISTANCE = 50;
	private static final int FLING_MIN_VELOCITY = 0;

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.e("view", "onFling");
		// With only two pages, both directions switch to the other page, so the direction itself
		// makes no difference.
		if ((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			Log.e("fling", "left");
			if (currIndex == 0)
				mTabPager.setCurrentItem(1);
			else
				mTabPager.setCurrentItem(0);
		} else if ((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			Log.e("fling", "right");
			if (currIndex == 0)
				mTabPager.setCurrentItem(1);
			else
				mTabPager.setCurrentItem(0);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The item id 0 added here is the case handled in onOptionsItemSelected.
		menu.add(0, 0, 0, "刷新列表");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 0:
			// A refresh is skipped while a request for the same group is still pending.
			if (!SysModel.getLocusShareGroups().get(currIndex).isUpadating) {
				ProgressManager.showProgress(this, "正在请求数据...");
				sendLucsShareItemRequestByType(currIndex, true);
			}
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back goes to MainActivity with index 0 and fromlocus set, and returns true so the key
		// counts as handled. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent inte = new Intent();
			inte.setClass(CheckLucsShareActivity.this, MainActivity.class);
			inte.putExtra("fromlocus", true);
			inte.putExtra("intent", 0);
			startActivity(inte);
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}

}
