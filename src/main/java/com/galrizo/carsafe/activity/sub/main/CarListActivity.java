/*
 * Shows car groups as an expandable list whose children are each group's loaded cars, ending in a
 * null entry drawn as a load-more row. Expanding a group for the first time, or tapping that row,
 * asks SysModel.connectionService for the next page. When cars arrive, preventionMessageArrive
 * runs loadCarDetails, which sends privilege, unconfirmed-alarm and Alarmdog requests for every
 * car not handled yet, plus one batched last-position request. connResultArriv matches that reply
 * to cars by unit id and redraws. All list data lives in shared SysModel state, which the adapter
 * reads afresh on every redraw.
 */
package com.galrizo.carsafe.activity.sub.main;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.TextView;

import com.galrizo.carsafe.R;
import com.galrizo.carsafe.activity.MainSubActivity;
import com.galrizo.carsafe.app.CheannetApllication;
import com.galrizo.carsafe.app.NetworkConnectThread;
import com.galrizo.carsafe.bean.Car;
import com.galrizo.carsafe.bean.CarGroup;
import com.galrizo.carsafe.bean.GPSINFO;
import com.galrizo.carsafe.carinterface.ICarPrevention;
import com.galrizo.carsafe.carinterface.IConnection;
import com.galrizo.carsafe.constant.MapConst;
import com.galrizo.carsafe.constant.SysConst;
import com.galrizo.carsafe.receiver.CarPreventionMessageBroadCast;
import com.galrizo.carsafe.receiver.CarlistReceiver;
import com.galrizo.carsafe.sysmodel.SysModel;
import com.galrizo.carsafe.tool.BitmapUtil;
import com.galrizo.carsafe.tool.CommonTool;
import com.galrizo.carsafe.tool.NetRequestTools;
import com.galrizo.carsafe.tool.PromptUtil;
import com.galrizo.carsafe.view.MapOperatePopup;
import com.galrizo.carsafe.view.ToastManager;
import com.galrizo.carsafe.view.UnitModifyPoupView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆列表:按车组展开,车辆分页加载(最后一行为"加载更多"),
 * 每辆车显示车牌、未确认警情条数和最后位置的速度、方向、状态。
 */
public class CarListActivity extends MainSubActivity implements IConnection, ICarPrevention {

	ExpandableListView carListView;
	CarListAdapter adapter;
	/**
	 * Both receivers are built with this activity as their callback target, registered in onCreate
	 * and unregistered in onDestroy.
	 */
	CarlistReceiver carlistReceiver;
	CarPreventionMessageBroadCast preventionReceiver;
	/**
	 * 车辆资料修改弹出框;modifeur1 中的 android:onClick 由本Activity转给它
	 */
	UnitModifyPoupView unitModifyPoupView;
	/**
	 * 车辆设置弹出框
	 */
	MapOperatePopup mapOperate;
	/**
	 * 各车组中已查询过车友权限、设防和最后位置的车辆数
	 */
	int[] chargedCarNumber;

	/**
	 * 2:未确认警情条数已更新(ConnectionService、PushMessageService);
	 * 13:车辆资料修改结果(CarlistReceiver)
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				notifyCarListChanged();
				break;
			case 13:
				int flag;
				try {
					// Catching Exception means a reply that is not a String, is not JSON or has no
					// int flag becomes -1 and shows the prompt for -1; the list is redrawn
					// whatever the outcome.
					flag = new JSONObject((String) msg.obj).getInt("flag");
				} catch (Exception e) {
					flag = -1;
				}
				if (flag == 0) {
					ToastManager.showToastInLong(CarListActivity.this, "修改成功");
				} else {
					ToastManager.showToastInLong(CarListActivity.this, PromptUtil.valideSNPrompt(flag));
				}
				notifyCarListChanged();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_list);
		// Joining activityList lets SysManager.quitSys finish this screen; onDestroy removes it
		// again.
		CheannetApllication.sysApp.activityList.add(this);

		// ConnectionService 把到达的车辆也加入各车组对应的列表
		SysModel.Sys_childData = new ArrayList<List<Car>>();
		// One empty list per group replaces any previous Sys_childData, so its indices line up
		// with SysModel.getCarGroup(). chargedCarNumber gets the same length and starts at all
		// zeros, meaning no car has been queried yet.
		for (int i = 0; i < SysModel.getCarGroup().size(); i++) {
			SysModel.Sys_childData.add(new ArrayList<Car>());
		}
		chargedCarNumber = new int[SysModel.getCarGroup().size()];

		carListView = (ExpandableListView) findViewById(R.id.carListView);
		carListView.setEmptyView(findViewById(R.id.nonMessage));
		// The default arrow is removed because getGroupView draws its own open or closed
		// indicator.
		carListView.setGroupIndicator(null);
		adapter = new CarListAdapter();
		carListView.setAdapter(adapter);
		carListView.setOnGroupExpandListener(new OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				CarGroup group = SysModel.getCarGroup().get(groupPosition);
				// Every expansion, not just the first, makes this group the selected one.
				SysModel.selectCarGroup = group;
				// 第一次展开时加载第一页车辆
				if (group.getCurrentCarPage() == -1) {
					loadCars(groupPosition);
				}
			}
		});
		carListView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// getChild returns null for the trailing load-more entry and also for the single
				// progress row of an empty group that is still loading, so a tap on either calls
				// loadCars.
				if (adapter.getChild(groupPosition, childPosition) == null) {
					loadCars(groupPosition);
				} else {
					showCarOperate(v, groupPosition, childPosition);
				}
				return true;
			}
		});

		unitModifyPoupView = new UnitModifyPoupView(this, this);

		carlistReceiver = new CarlistReceiver(this);
		registerReceiver(carlistReceiver, new IntentFilter(CarlistReceiver.SEG_CARLIST));
		preventionReceiver = new CarPreventionMessageBroadCast(this);
		registerReceiver(preventionReceiver, new IntentFilter(CarPreventionMessageBroadCast.SG_STATE_PREVENTION));

		// expandGroup fires onGroupExpand, so expanding every group also loads the first page of
		// each group not loaded yet and leaves selectCarGroup on the last group.
		if (getIntent().getBooleanExtra("isExpandle", false)) {
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				carListView.expandGroup(i);
			}
		} else {
			// 展开第一个有车辆的车组:主界面的"监控"显示这个车组的车辆
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				if (SysModel.getCarGroup().get(i).getCarNumber() > 0) {
					carListView.expandGroup(i);
					break;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(carlistReceiver);
		unregisterReceiver(preventionReceiver);
		CheannetApllication.sysApp.activityList.remove(this);
		super.onDestroy();
	}

	/**
	 * 刷新列表
	 */
	public void notifyCarListChanged() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * 加载车组的下一页车辆
	 */
	void loadCars(int groupPosition) {
		SysModel.connectionService.getCheanCarByGroup(groupPosition);
		// Redrawn at once so the group's updating state, if already set, shows as the progress
		// row; the cars themselves arrive later and trigger preventionMessageArrive.
		notifyCarListChanged();
	}

	/**
	 * Both showCarOperate and showMap call this first, so the selection in SysModel is the tapped
	 * row. childPosition must index a loaded car, and both callers are reached only from non-null
	 * rows.
	 */
	void selectCar(int groupPosition, int childPosition) {
		SysModel.selectCarGroup = SysModel.getCarGroup().get(groupPosition);
		SysModel.selectCar = SysModel.selectCarGroup.getCarList().get(childPosition);
	}

	/**
	 * 车辆设置弹出框:上传频率、上传距离、快速设防、震动报警、车友权限、分享
	 */
	void showCarOperate(View v, int groupPosition, int childPosition) {
		selectCar(groupPosition, childPosition);
		// Kept in a field because onActivityResult hands a photo chosen for sharing to the most
		// recently opened popup.
		mapOperate = new MapOperatePopup(this, this, 2, groupPosition, childPosition);
		mapOperate.showPopupWindow(v, BitmapUtil.getScreenShot(this),
				SysModel.selectCar.getCarPlateLicense());
	}

	/**
	 * 地图:type 3 实时监控,1 历史轨迹
	 */
	void showMap(int groupPosition, int childPosition, int type) {
		selectCar(groupPosition, childPosition);
		Intent intent = new Intent(this, MobileMapActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	/**
	 * 新到达的车辆:查询车友权限、设防状态和最后位置
	 */
	void loadCarDetails() {
		StringBuilder unitids = new StringBuilder();
		// Stops at the shorter of the group list and chargedCarNumber, since chargedCarNumber was
		// sized only once, in onCreate.
		for (int i = 0; i < SysModel.getCarGroup().size() && i < chargedCarNumber.length; i++) {
			CarGroup group = SysModel.getCarGroup().get(i);
			int number = group.getCarList().size();
			// 最后一个null为"加载更多"
			if (number > 0 && group.getCarList().get(number - 1) == null) {
				number--;
			}
			// Only cars past the handled count are queried. For example, with 10 handled and 15
			// loaded, j runs from 10 to 14 and chargedCarNumber becomes 15; a later call with
			// nothing new then skips the group.
			if (number <= chargedCarNumber[i]) {
				continue;
			}
			for (int j = chargedCarNumber[i]; j < number; j++) {
				Car car = group.getCarList().get(j);
				NetRequestTools.sendGetPrivilegeObjectRequst(car.getUnit_id(), i, j);
				// 未确认警情条数:ConnectionService 的首次查询早于车辆到达
				SysModel.connectionService.chargDBPreventionMessage(i, j, car.getCarPlateLicense());
				unitids.append(car.getUnit_id());
				unitids.append(",");
			}
			chargedCarNumber[i] = number;
			// Sent once per group that gained cars; groups with no new cars never reach this line.
			NetRequestTools.sendAlarmdogAction(i);
		}
		// All new cars across all groups share one last-position request. substring drops the
		// trailing comma, so ids a and b are sent as "a,b".
		if (unitids.length() > 0) {
			JSONObject json = new JSONObject();
			try {
				json.put("unitids", unitids.substring(0, unitids.length() - 1));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			NetworkConnectThread connectThd = new NetworkConnectThread();
			// connResultArriv switches on the action code set here, so the reply lands in its
			// CAR_REAL_MONIT_ACTION case.
			connectThd.onPreprocess(this, SysConst.CAR_REAL_MONIT_ACTION);
			connectThd.execute(getString(R.string.cheanCarLastPosition), json.toString(),
					SysModel.sysUserProfile.getSessionID());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 分享时拍照或选择的图片
		Bitmap bitmap = CommonTool.ActivityResultCallback(this, requestCode, resultCode, data);
		// A null bitmap means the result was not an image for sharing, and the popup is left
		// alone.
		if (bitmap != null) {
			mapOperate.setBitmap(bitmap);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 车辆资料修改弹出框(modifeur1)的 android:onClick
	public void showProvincePopupWindow(View v) {
		unitModifyPoupView.showProvincePopupWindow(v);
	}

	public void vehicleBackHandler(View v) {
		unitModifyPoupView.vehicleBackHandler(v);
	}

	public void vehicleNextHandler(View v) {
		unitModifyPoupView.vehicleNextHandler(v);
	}

	/**
	 * 车辆到达(ConnectionService)或新的警情
	 */
	@Override
	public void preventionMessageArrive() {
		// This runs on every arrival, but loadCarDetails only queries cars past chargedCarNumber,
		// so cars already handled are not requested again.
		loadCarDetails();
		notifyCarListChanged();
	}

	@Override
	public void fenceMessageArrive() {
	}

	@Override
	public void connResultArriv(String result, int action) {
		switch (action) {
		case SysConst.CAR_REAL_MONIT_ACTION:// 最后位置
			JSONArray jArr;
			try {
				// A reply that is not a JSON array is dropped without a redraw.
				jArr = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			for (int i = 0; i < jArr.length(); i++) {
				GPSINFO gps;
				try {
					gps = MapConst.parsCheanGPSINFO(jArr.getJSONObject(i).toString());
				} catch (JSONException e) {
					// A malformed entry is skipped without losing the rest.
					continue;
				}
				// Every car with the matching unit id gets the position, in whichever groups it
				// appears. Null load-more entries and cars without a unit id are passed over.
				for (CarGroup group : SysModel.getCarGroup()) {
					for (Car car : group.getCarList()) {
						if (car != null && car.getUnit_id() != null
								&& car.getUnit_id().equals(gps.getUnit_id())) {
							car.setLastGPSInfo(gps);
						}
					}
				}
			}
			notifyCarListChanged();
			break;
		// Both settings replies share one path. Flag 0 means success; anything else, including -1
		// for a reply that is not a JSON object with a flag, goes to PromptUtil.promptFlag.
		case SysConst.REPORT_RATE:// 上传频率
		case SysConst.REPORT_DISTANCE:// 上传距离
			int flag;
			try {
				flag = new JSONObject(result).getInt("flag");
			} catch (JSONException e) {
				flag = -1;
			}
			if (flag == 0) {
				ToastManager.showToastInShort(this, "设置成功");
			} else {
				ToastManager.showToastInShort(this, PromptUtil.promptFlag(flag));
			}
			break;
		}
	}

	/**
	 * This and the callbacks below are not used by this screen and only return 0.
	 */
	@Override
	public int commonConectResult(String response) {
		return 0;
	}

	@Override
	public int thirdpartyConectResult(String response) {
		return 0;
	}

	@Override
	public int containFileUploadConectResult(String response) {
		return 0;
	}

	@Override
	public int getCarHistroyResultArrive(String response, int select) {
		return 0;
	}

	@Override
	public int getCarByGroupResultArrive(String response, int select) {
		return 0;
	}

	@Override
	public int getCarHistroyStepResultArrive(String response, Car car) {
		return 0;
	}

	@Override
	public int sendCarCommadeResultArrive(String response) {
		return 0;
	}

	/**
	 * 车组为组,车辆为子项;车辆列表中的null为"加载更多"
	 */
	class CarListAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			// Reads SysModel on every call, so notifyDataSetChanged is all it takes to show
			// changes made elsewhere.
			return SysModel.getCarGroup().size();
		}

		@Override
		public CarGroup getGroup(int groupPosition) {
			return SysModel.getCarGroup().get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			CarGroup group = getGroup(groupPosition);
			// 第一页加载中时显示一行进度
			if (group.getCarList().isEmpty() && group.isUpadating()) {
				return 1;
			}
			// Otherwise the count includes any trailing null, which is shown as the load-more row.
			// An empty group that is not loading has no children.
			return group.getCarList().size();
		}

		@Override
		public Car getChild(int groupPosition, int childPosition) {
			ArrayList<Car> cars = getGroup(groupPosition).getCarList();
			// A position past the end, such as the lone progress row at position 0 of an empty
			// loading group, returns null.
			if (childPosition < cars.size()) {
				return cars.get(childPosition);
			}
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildTypeCount() {
			// Two row types, car (0) and progress or load-more (1), so the list only offers a
			// recycled view to a row of the same type.
			return 2;
		}

		@Override
		public int getChildType(int groupPosition, int childPosition) {
			return getChild(groupPosition, childPosition) == null ? 1 : 0;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, which shift as pages load.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(CarListActivity.this).inflate(R.layout.group_view, parent, false);
			}
			CarGroup group = getGroup(groupPosition);
			((TextView) view.findViewById(R.id.group_text)).setText(group.getGroupName());
			((TextView) view.findViewById(R.id.group_text_quantity)).setText("[" + group.getCarNumber() + "]");
			view.findViewById(R.id.group_indicator).setBackgroundResource(
					isExpanded ? R.drawable.el_open : R.drawable.el_close);
			return view;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			final Car car = getChild(groupPosition, childPosition);
			View view = convertView;
			if (car == null) {
				// The widget check inflates a new view whenever the recycled one lacks this
				// layout's views.
				if (view == null || view.findViewById(R.id.childprogress) == null) {
					view = LayoutInflater.from(CarListActivity.this).inflate(R.layout.child_progress, parent, false);
				}
				// While the group loads, the spinner shows. Otherwise the spinner is hidden and
				// the row invites a tap, which onChildClick turns into loadCars.
				boolean loading = getGroup(groupPosition).isUpadating();
				view.findViewById(R.id.childprogress).setVisibility(loading ? View.VISIBLE : View.GONE);
				((TextView) view.findViewById(R.id.progressText)).setText(loading ? "正在加载..." : "点击加载更多");
				return view;
			}
			if (view == null || view.findViewById(R.id.child_text1) == null) {
				view = LayoutInflater.from(CarListActivity.this).inflate(R.layout.child_view, parent, false);
			}
			((TextView) view.findViewById(R.id.child_text1)).setText(car.getCarPlateLicense());
			view.findViewById(R.id.preventionshow).setVisibility(
					car.getPreventionMessageNo() > 0 ? View.VISIBLE : View.GONE);
			((TextView) view.findViewById(R.id.preventionnumber)).setText("" + car.getPreventionMessageNo());
			GPSINFO gps = car.getLastGPSInfo();
			TextView speed = (TextView) view.findViewById(R.id.child_speedvalue);
			TextView direction = (TextView) view.findViewById(R.id.child_directionValue);
			TextView state = (TextView) view.findViewById(R.id.child_state);
			TextView time = (TextView) view.findViewById(R.id.child_text4);
			// Every field is cleared when there is no position, since a recycled view may still
			// show another car's values.
			if (gps != null) {
				speed.setText(gps.getSppedString() + "公里/小时");
				direction.setText(CommonTool.degreeToDirection(gps.getCourse()));
				state.setText(gps.getStateText() == null ? "" : gps.getStateText());
				time.setText(gps.getGpstime());
			} else {
				speed.setText("");
				direction.setText("");
				state.setText("");
				time.setText("");
			}
			// Listeners are set on every bind, replacing those of whichever car this view showed
			// before, and they capture the positions as of this bind.
			view.findViewById(R.id.title_zone).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					unitModifyPoupView.showPopupWindow(v, car);
				}
			});
			view.findViewById(R.id.child_handle).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showMap(groupPosition, childPosition, 3);
				}
			});
			view.findViewById(R.id.child_handle_his).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showMap(groupPosition, childPosition, 1);
				}
			});
			return view;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so a guide requested from settings appears when the user comes
		// back here.
		showGuide();
	}

	/**
	 * 操作指南:设置里点了"操作指南"(SysModel.ifShowGuid)后回到车辆列表,盖上一层指南,点击关闭。
	 * 显示期间 SysModel.isGuideShowing 为 true,MainActivity 据此屏蔽按键。
	 */
	private void showGuide() {
		if (!SysModel.ifShowGuid) {
			return;
		}
		// Clearing the flag first means each request shows the guide once, even if onResume runs
		// again while the guide is up.
		SysModel.ifShowGuid = false;
		SysModel.isGuideShowing = true;
		final View guide = getLayoutInflater().inflate(R.layout.action_guide_layout, null);
		guide.findViewById(R.id.guid_image).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((ViewGroup) guide.getParent()).removeView(guide);
				SysModel.isGuideShowing = false;
			}
		});
		addContentView(guide, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
