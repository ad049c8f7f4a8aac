package com.galrizo.carsafe.activity.sub.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.galrizo.carsafe.R;
import com.galrizo.carsafe.activity.sub.MainActivity;
import com.galrizo.carsafe.app.CheannetApllication;
import com.galrizo.carsafe.app.NetworkConnectThread;
import com.galrizo.carsafe.bean.Car;
import com.galrizo.carsafe.bean.CarGroup;
import com.galrizo.carsafe.bean.GPSINFO;
import com.galrizo.carsafe.bean.ShareGroup;
import com.galrizo.carsafe.bean.ShareUser;
import com.galrizo.carsafe.carinterface.IConnection;
import com.galrizo.carsafe.constant.SysConst;
import com.galrizo.carsafe.network.Connect;
import com.galrizo.carsafe.receiver.ScreenReceiver;
import com.galrizo.carsafe.sysmodel.MapModel;
import com.galrizo.carsafe.sysmodel.SysModel;
import com.galrizo.carsafe.tool.BitmapUtil;
import com.galrizo.carsafe.tool.CommonTool;
import com.galrizo.carsafe.tool.NetRequestTools;
import com.galrizo.carsafe.tool.PromptUtil;
import com.galrizo.carsafe.view.BMKMapViewController;
import com.galrizo.carsafe.view.MapOperatePopup;
import com.galrizo.carsafe.view.ProgressManager;
import com.galrizo.carsafe.view.ToastManager;
import com.galrizo.carsafe.view.dialog.CustomDateAndTimeDialog;
import com.galrizo.carsafe.view.dialog.timer.DateSlider;
import com.galrizo.carsafe.view.dialog.timer.DateTimeSlider;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sinaweibo.AccessTokenKeeper;

import tencentweibo.OAuthV2Keeper;

import weixin.WeiXinMethod;

/**
 * baidu map activity  for real-time car monitor or history car monitor
 * <br />
 */
public class MobileMapActivity extends Activity implements IConnection {

	public static final String TAG = "mobileActivity";
	/**
	 * The what code set on the Message that is built when the user releases the seek bar.
	 */
	public static final int HANLE_SEEK_PROGRESS = 1020;
	/**
	 * current show page, for show car's running state  by page
	 * */
	public int currentshowPage = 1;
	/**
	 * need show  which  page, for show car's running state  by page
	 * */
	public int targetpage = 1;
	/**
	 * current show dialog , for avoid repeat create dialog instance when
	 *  user activity clicked   dialog create button
	 */
	public boolean isShowingBuilder = false;

	/**
	 * current  is offline map , for network state detect
	 */
	public boolean needResume = false;

	/**
	 * mode selector for the worker threads (see the THREAD_* constants);
	 * quitRealSur sets it to -1000
	 * */
	public int thread_chooser = 1;
	/**
	 * play state flag,  0 for stop , 1 play
	 *  */
	public int play_state = 1;
	public static final int THREAD_REAL_GROUP_RUNNING = 1;
	public static final int THREAD_REAL_CAR_RUNNING = 2;
	public static final int THREAD_HIS_CAR_RUNNING = 3;
	/**
	 * Sentinel for play_memory_position meaning that playback starts from the first point rather
	 * than from a dragged position.
	 */
	public static final int  PLAY_HIS_FROM_BEGIN = -1;
	private TextView freshpositionText;
	private TextView freshText;
	private Button zoomDown;
	private Button zoomUp;
	public static final int map_Real_Mode = 1;
	public static final int map_His_Mode = 2;
	/**
	 * Static, so one mode value is shared by every instance of this activity and survives
	 * re-creation within the same process.
	 */
	public static int map_His_Real_Mode = map_Real_Mode;
	/**
	 * drag play position ,current play step change by this variable
	 * */
	public int play_memory_position = PLAY_HIS_FROM_BEGIN;
	/**
	 * play view control
	 * */
	private View hPlayerCtl;
	private Button play;
	private Button back;
	private Button avance;
	private SeekBar hProgress;
	Drawable car_real_show;

	/**
	 * overlays record the all created car's marker , and you can use this two
	 * key car's unit id ,the value is the current car ,this map contain two
	 * different list for the differet thread function
	 * */

	public MapView mapView;
	/**
	 * Marker per car unit id. updateCar removes the old marker and stores the new one under the
	 * same key, so each car keeps exactly one entry here.
	 */
	HashMap<String, Marker> carOverLays = new HashMap<String, Marker>();
	/**
	 * Cars the live view tracks, by unit id. resetMapOverlays refills it with actuelCar alone, and
	 * updateCar and showCarInfoAtBottomBar ignore any id that is not in it.
	 */
	HashMap<String, Car> cars = new HashMap<String, Car>();
	/**
	 * Wraps the map view for markers, lines, zoom and geocoding. It is attached in onCreate and
	 * released and set to null in onDestroy.
	 */
	BMKMapViewController bmkMapViewController = new BMKMapViewController();
	/**
	 * popView display in the half of  screem   when user long click a car's marker
	 */
	private View popView = null;
	/**
	 * select CarText display the current select car information
	 */
	private TextView selectCarText;

	/**
	 * Static flag that resetMapOverlays sets back to true on every reset.
	 */
	static boolean isFirstUptemapExtent = true;
	private Button layer;
	private TextView desc;
	public MapOperatePopup mapOperate;
	private LatLng poiPoint;
	private ImageButton popBtn;
	/**
	 * for map ,the current select mode ,normal  or  by area or by conflict
	 */
	public int fencemode;
	public int reconnectioTimes;
	/**
	 * flag is activity from otter activity
	 */
	public static boolean quitSansIntent = true;
	Bitmap carDirection;
	public LatLng startPoint;
	Timer taskTimer;
	long tcpClientTime;

	public int carThreadID;
	public int groupThreadID;
	public String command;

	Bitmap rotatedBMP;
	private View jumpCtrl;
	Marker carMarker;
	public String onMessageString;

	/**
	 * Screen mode from the intent's "type" extra, default 1: 1 is a history query, 3 is live
	 * tracking of one car, 9 is viewing a shared track, and 5 adds nothing. Any other value gives
	 * live tracking with group paging. queryCarsLastPosition also sends the unit id for 4.
	 */
	public int type;
	/**
	 * Latest request started by queryCarsLastPosition, queryCarHistoryTrace or
	 * getSEGHistoryStepCommand. Each new request overwrites it, so onDestroy and a new history
	 * query can cancel only the most recent one.
	 */
	NetworkConnectThread networkConnectThread;
	private TextView histroyBtn;
	private TextView realSurvBtn;

	public String focusePlate;
	/**
	 * Date dialog builder, created on first use and then reused. The share flow and the
	 * confirmation dialog reopen its dialog.
	 */
	CustomDateAndTimeDialog.Builder builder;
	private int fromType = 0;
	/**
	 * Title-bar button that opens the time dialog. It is hidden in live and share modes.
	 */
	private ImageView hisDialog;
	boolean imWaitingfor = false;
	public boolean isfirst = true;
	/**
	 * Car that is shown and queried. It starts as SysModel.selectCar and can be replaced by the
	 * group or share lookup in onCreate, by the switch buttons, or by oneCarRealSurTask.
	 */
	Car actuelCar;

	/**
	 * when user click empty position in map 隐藏小车弹出窗
	 */
	public void shortPressHandler() {
		popView.setOnClickListener(null);
		popView.setOnClickListener(null);
		popView.setVisibility(View.GONE);
		mapView.invalidate();
		focusePlate = null;
	}

	public void longPressHandler(int x, int y) {
		if (type == 1) {
		}
	}

	/**
	 * clear map
	 */
	public void clearMap() {

	}

	public void layerHandler(View view) {
	}

	@Override
	public boolean onSearchRequested() {
		// Opens the system search with no preset text; returning true tells the framework that the
		// request was handled.
		startSearch(null, false, null, false);
		return true;
	}

	/**
	 * direction between two points; currently always 0
	 */
	public double getDegree(LatLng gpoint1, LatLng gpoint2) {
		return 0.0;
	}

	/**
	 * availMem >> 10 divides the byte count by 1024 and >> 20 divides it by 1048576, so 3145728
	 * available bytes read as 3072k and 3M in the buffer.
	 */
	private void getMemoryInfo() {

		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();

		am.getMemoryInfo(outInfo);

		StringBuilder buffer = new StringBuilder();

		buffer.append("\n剩余内存:---->").append(outInfo.availMem >> 10)
				.append("k");

		buffer.append("\n剩余内存:---->").append(outInfo.availMem >> 20)
				.append("M");

		buffer.append("\n是否处于低内存状态:----->").append(outInfo.lowMemory);

	}

	/**
	 * Binds the playback bar once. The null check on hPlayerCtl stops a later call, or the same
	 * binding in restPlayerView, from attaching the listeners a second time.
	 */
	private void initPlayerView() {
		if (hPlayerCtl == null) {
			hPlayerCtl = findViewById(R.id.playCtrl);
			hPlayerCtl.setVisibility(View.VISIBLE);
			play = (Button) findViewById(R.id.palyBtn);
			play.setOnClickListener(playerViewListener);
			back = (Button) findViewById(R.id.backBtn);
			back.setOnClickListener(playerViewListener);
			avance = (Button) findViewById(R.id.avanceBtn);
			avance.setOnClickListener(playerViewListener);
			hProgress = (SeekBar) findViewById(R.id.seekbar);

			hProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onStartTrackingTouch(SeekBar seekBar) {
					// Starting a drag resets the throttle clock to 0, so the first user change in
					// the drag passes the 250 ms test below.
					mLastSeekEventTime = 0;
					mFromTouch = false;
				}

				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					if (!fromUser) {
						// We're not interested in programmatically generated
						// changes to
						// the progress bar's position.
						return;
					}

					long now = SystemClock.elapsedRealtime();
					// Throttle: a user change is stored in seek only when more than 250 ms have
					// passed since mLastSeekEventTime. With that value at 0, any change made
					// during a drag counts.
					if ((now - mLastSeekEventTime) > 250) {
						seek = progress;
					}

					// If we're not tracking a seek from the user, we shouldn't
					// send
					// another seek event.
					if (!mFromTouch) {
						return;
					}

					return;
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
					// Builds a HANLE_SEEK_PROGRESS message and sets mFromTouch, so later progress
					// changes pass the tracking check above.
					Message seekmsgMessage = new Message();
					seekmsgMessage.what = HANLE_SEEK_PROGRESS;
					mFromTouch = true;
				}
			});
		}
	}

	private void generateRealData1(String result, boolean isInited) {

	}

	private void generateCheanRealData1(String result, boolean isInited) {

	}

	/**
	 * -1000 lies outside the THREAD_* values 1 to 3, so it selects none of the worker modes.
	 */
	public synchronized void quitRealSur() {
		thread_chooser = -1000;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, so this call must stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the display awake for as long as this window is in front.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.map_view);
		// Registers this screen in the application's activity list; onDestroy removes it.
		CheannetApllication.sysApp.activityList.add(this);

		// The offline map check reports asynchronously. A toast asks the user to download the
		// city's offline map when none exists, and the controller's offline manager is released
		// once the check ends.
		bmkMapViewController.checkOfflineMap(this,
				new BMKMapViewController.CheckOfflineMapListener() {

					@Override
					public void onCheckFinished(boolean hasMap) {
						if (!hasMap) {
							ToastManager
									.showToastInLong(
											MobileMapActivity.this,
											"为节省流量，请在设置中下载本市离线地图");
						}
						bmkMapViewController.getOfflineMapManager().release();
					}
				});
		// Starts from the globally selected car; the mode branches below may replace it.
		actuelCar = SysModel.selectCar;
		// A missing extra counts as 1, the history query.
		type = getIntent().getIntExtra("type", 1);
		zoomUp = (Button) findViewById(R.id.zoomUp);
		zoomDown = (Button) findViewById(R.id.zoomDown);
		freshText = (TextView) findViewById(R.id.freshText);
		freshpositionText = (TextView) findViewById(R.id.freshPositionText);
		// The bottom bar describes the car shown: its text is the one shared and the one naming the selected car.
		desc = freshpositionText;
		selectCarText = freshpositionText;
		// Hidden here; only the group-paging branch below makes it visible again.
		jumpCtrl = findViewById(R.id.jumpCtrl);
		jumpCtrl.setVisibility(View.INVISIBLE);
		// Steps to the previous car in carGroup, found by reference equality. On the first car, or
		// when the car is not in the list and the index stays 0, it reselects the car at index 0.
		findViewById(R.id.switchBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = 0;
				// Compares with == rather than equals, so only the same Car object in the list
				// matches.
				for (int i = 0; i < carGroup.getCarList().size(); i++) {
					if (carGroup.getCarList().get(i) == actuelCar) {
						index = i;
						break;
					}
				}

				// Example: with cars [A, B, C] and B shown, index is 1 and A becomes current; with
				// A shown, A stays current.
				if (index > 0) {
					index--;
					actuelCar = carGroup.getCarList().get(index);
				} else {
					actuelCar = carGroup.getCarList().get(index);
				}

				mapView.getMap().clear();
				carMarker = bmkMapViewController
						.addMarker(
								actuelCar.getLastGPSInfo().getBaiduGeoPoint(),
								R.drawable.icon_nav_car, null);
				bmkMapViewController.centerAt(carMarker.getPosition());
				// startRefreshTimer calls resetMapOverlays, which clears the map again and redraws
				// the new car's marker into carOverLays, then queries that car's position at once.
				startRefreshTimer();
			}
		});
		// Mirror of switchBack: moves to the next car in carGroup by the same identity search.
		findViewById(R.id.switchAvance).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = 0;
				for (int i = 0; i < carGroup.getCarList().size(); i++) {
					if (carGroup.getCarList().get(i) == actuelCar) {
						index = i;
						break;
					}
				}

				// At the last loaded car the selection stays put; it does not wrap, nor step onto
				// the null "load more" entry that ends a group with more pages.
				if (index < carGroup.getCarList().size() - 1
						&& carGroup.getCarList().get(index + 1) != null) {
					// Example: with [A, B, null] and B shown, index is 1 and the next entry is
					// null, so B stays; with [A, B, C] and B shown, C becomes current.
					index++;
					actuelCar = carGroup.getCarList().get(index);
				} else {
					actuelCar = carGroup.getCarList().get(index);
				}

				mapView.getMap().clear();
				carMarker = bmkMapViewController
						.addMarker(
								actuelCar.getLastGPSInfo().getBaiduGeoPoint(),
								R.drawable.icon_nav_car, null);
				bmkMapViewController.centerAt(carMarker.getPosition());
				startRefreshTimer();
			}
		});
		// Sets the shared showCarlist flag before closing this screen.
		findViewById(R.id.shake_title_rightbutn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						SysModel.showCarlist = true;
						finish();
					}
				});
		// Kept so that each mode branch can show or hide the time-dialog button.
		hisDialog = (ImageView) findViewById(R.id.title_leftbutn);
		findViewById(R.id.title_leftbutn)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						initDateTimeSlideDialog();
					}
				});

		layer = (Button) findViewById(R.id.layer);
		CheannetApllication application = (CheannetApllication) getApplication();

		mapView = (MapView) findViewById(R.id.map_view);
		// Runs before any restPlayerView call, so hPlayerCtl and the playback buttons are already
		// bound when the branches below use them.
		initPlayerView();
		bmkMapViewController.attachMapView((MapView) findViewById(R.id.map_view));
		bmkMapViewController.attachZoomInButton(findViewById(R.id.zoomUp));
		bmkMapViewController.attachZoomOutButton(findViewById(R.id.zoomDown));
		bmkMapViewController.attachMapLayerButton(findViewById(R.id.layer),
				R.drawable.map_main_layer, R.drawable.map_main_layer1);
		// Must follow the mapView assignment, because resetMapOverlays clears mapView's map and
		// draws actuelCar's marker.
		resetMapOverlays();// display all the car on map
		// The countdown text and the playback bar stay hidden until a mode branch decides to show
		// them.
		freshText.setVisibility(View.INVISIBLE);
		findViewById(R.id.playCtrl).setVisibility(View.GONE);
		// Live tracking of one car: the timer queries its last position at once and then
		// periodically.
		if (type == 3) {//实时
			hisDialog.setVisibility(View.GONE);
			startRefreshTimer();
		} else if (type == 1) {//历史
			hisDialog.setVisibility(View.VISIBLE);
			restPlayerView();
			initDateTimeSlideDialog();
		} else if (type == 5) {//我的关注

		} else if (type == 9) {//查看分享
			// A fromType of 112, which is also the default, gives the title for the user's own
			// track share; any other value gives the title for a friend's share.
			int fromType = getIntent().getIntExtra("fromType", 112);//mineshare
			((TextView) findViewById(R.id.title)).setText(fromType == 112 ? "我的轨迹分享"
					: "好友的轨迹分享");
			hisDialog.setVisibility(View.GONE);
			restPlayerView();

			// The shared track's range comes from the intent. queryCarHistoryTrace appends ":00"
			// to both values when it builds its request.
			String unit_id = this.getIntent().getStringExtra("unit_id");
			endTime = this.getIntent().getStringExtra("endDate");
			startTime = this.getIntent().getStringExtra("beginDate");
			// Looks for the shared car across every group by unit id, skipping null slots. The
			// break leaves only the inner loop, so the outer loop keeps scanning and a match in a
			// later group replaces an earlier one.
			for (int i = 0; i < SysModel.getCarGroup().size(); i++) {
				for (int j = 0; j < SysModel.getCarGroup().get(i).getCarList()
						.size(); j++) {
					if (SysModel.getCarGroup().get(i).getCarList().get(j) != null
							&& SysModel.getCarGroup().get(i).getCarList()
							.get(j).getUnit_id().equals(unit_id)) {
						actuelCar = SysModel.getCarGroup().get(i).getCarList()
								.get(j);
						carGroup = SysModel.getCarGroup().get(i);
						break;
					}
				}
			}
			// Same reset as a new query from the time dialog: page 1, an empty trace list, and a
			// single marker at the car's last known fix, with the player hidden until pages
			// arrive.
			targetpage = 1;
			carHisTraceData.clear();
			bmkMapViewController.clear();
			carOverLays.clear();
			carMarker = bmkMapViewController
					.addMarker(actuelCar.getLastGPSInfo().getBaiduGeoPoint(),
							R.drawable.icon_nav_car, null);
			carOverLays.put(actuelCar.getUnit_id(), carMarker);
			bmkMapViewController.centerAt(carMarker.getPosition());
			hPlayerCtl.setVisibility(View.GONE);
			queryCarHistoryTrace(targetpage);
		} else {
			// Group paging: uses the selected group or, failing that, the first group, starts at
			// its first car, and shows the switch controls.
			hisDialog.setVisibility(View.GONE);
			carGroup = SysModel.selectCarGroup;
			if(carGroup==null){
				carGroup = SysModel.getCarGroup().get(0);
			}
			actuelCar = carGroup.getCarList().get(0);
			jumpCtrl.setVisibility(View.VISIBLE);
			startRefreshTimer();
		}
		// The car's one marker: resetMapOverlays (or the share's branch) has added it for a car with a
		// unit id, which the refresh moves; a car without one (a shaken neighbour) gets it here.
		carMarker = carOverLays.get(actuelCar.getUnit_id());
		if (carMarker == null) {
			carMarker = bmkMapViewController.addMarker(actuelCar.getLastGPSInfo()
					.getBaiduGeoPoint(), R.drawable.icon_nav_car, null);
		}
		// Zoom level 16, centred on the car's last known fix.
		bmkMapViewController.zoomToLevel(actuelCar.getLastGPSInfo()
				.getBaiduGeoPoint(), 16);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	// ///////////////////////////////////lifer cycles///
	BroadcastReceiver mReceiver;

	/**
	 * Routes screen-on and screen-off broadcasts to a ScreenReceiver that is kept in mReceiver.
	 */
	public void registerReceiver() {

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mReceiver = new ScreenReceiver();
		registerReceiver(mReceiver, filter);
	}

	/**
	 * set one car for real survillance
	 *
	 * @param car
	 */
	public void oneCarRealSurTask(Car car) {
		// Needs hPlayerCtl to be bound, which initPlayerView does in onCreate.
		actuelCar = car;
		hPlayerCtl.setVisibility(View.GONE);
		selectCarText.setText(actuelCar.getCarPlateLicense());
	}

	/**
	 * Seek state shared by both seek bar listeners; seek holds the last user position that passed
	 * the throttle.
	 */
	boolean mFromTouch = false;
	long mLastSeekEventTime = 0;
	int seek;

	public synchronized void getCarHistroyStep(int page, int interval,
											   final int CommandType) {

	}

	/**
	 * True only when the page is neither cached nor already requested. A page that maps to null in
	 * cach counts as not cached.
	 */
	public boolean needSendCoomand(int pagereq) {
		return !isRequestInCach(pagereq) && !isRequestInCachCommand(pagereq);
	}

	public boolean isRequestInCach(int pagereq) {
		return cach.containsKey(pagereq) && cach.get(pagereq) != null;
	}

	/**
	 * Any key counts as requested, whatever its Boolean value.
	 */
	public boolean isRequestInCachCommand(int pagereq) {
		return cachInter.containsKey(pagereq);
	}

	/**
	 * Forwards only in mock mode; otherwise the call does nothing.
	 */
	public void getHistoryStepCommand(int pagereq, boolean waiting) {
		if (SysModel.isMockMode) {
			getSEGHistoryStepCommand(pagereq, waiting);
		}

	}

	/**
	 * Marks the page as requested before sending, so needSendCoomand refuses to repeat it until
	 * onStop clears cachInter.
	 */
	public void getSEGHistoryStepCommand(int pagereq, boolean waiting) {
		cachInter.put(pagereq, true);
		String carHisUrl = getString(R.string.carHistroryStepPosition);
		if (SysModel.iExperience) {
			carHisUrl = getString(R.string.carHistroryStepPositionExperience);
		}
		JSONObject jsonAction = new JSONObject();
		try {
			if (SysModel.iExperience) {
				jsonAction.put("begin", "2012-04-01 00:00:00");
				jsonAction.put("end", "2012-10-01 00:00:00");
				jsonAction.put("unitid", 1);
			} else {

				jsonAction.put("begin", beginDate);
				jsonAction.put("end", endDate);
				jsonAction.put("unitid", actuelCar.getUnit_id());
			}
			// Requests 150 points per page in ascending stamp order, the same paging that
			// queryCarHistoryTrace uses.
			jsonAction.put("pageSize", 150);
			jsonAction.put("curPageNo", pagereq);
			jsonAction.put("sortInfos", "stamp asc");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// forpage tags the reply with the page it answers.
		networkConnectThread = new NetworkConnectThread();
		networkConnectThread.forpage = pagereq;
		networkConnectThread.onPreprocess(this,
				SysConst.CAR_HISTROTY_STEP_ACTION, actuelCar);
		networkConnectThread.execute(carHisUrl, jsonAction.toString(),
				SysModel.CURRENT_USER.getSessionID());

		// Pooled so that onStop can cancel the request.
		SysModel.getConnectionPool().add(networkConnectThread);
	}

	@Override
	public void onResume() {
		// The map view's lifecycle follows the activity: resume here, pause in onPause, destroy in
		// onDestroy.
		bmkMapViewController.onResume();
		super.onResume();

	}

	@Override
	public void onAttachedToWindow() {
		// The window is already added here: only platforms before 4.0 let its type change.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			this.getWindow().setType(
					WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
		}
		super.onAttachedToWindow();
	}



	/**
	 * Range sent by getSEGHistoryStepCommand; queryCarHistoryTrace uses startTime and endTime
	 * instead.
	 */
	String beginDate;
	String endDate;

	@Override
	protected void onStop() {
		// quitSansIntent is static and starts true. Only when it is false does stopping drop the
		// page caches, close the progress dialog and cancel pooled requests.
		if (!quitSansIntent) {
			cach.clear();
			cachInter.clear();
			ProgressManager.closeProgress();
			imWaitingfor = false;
			// Cancels every request in the shared pool, including those added by other screens.
			for (int i = 0; i < SysModel.getConnectionPool().size(); i++) {
				SysModel.getConnectionPool().get(i).cancel(true);
			}
			System.gc();
		}
		super.onStop();
		// Cleared after super.onStop, so the shared MapModel handler no longer points anywhere
		// once this screen stops.
		MapModel.handler = null;
	}

	@Override
	public void onPause() {
		// Leaving the foreground stops the playback timer, so no further steps run while the
		// screen is paused.
		bmkMapViewController.onPause();
		releasePlayerViewTimer();
		super.onPause();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);

	}


	@Override
	protected void onDestroy() {

		// Stops the one-second live tick, so nothing more is posted to timerHandler.
		if ( taskTimer != null) {
			taskTimer.cancel();
			taskTimer = null;
		}
		// A reply still on its way would reach the map controller released below.
		if (networkConnectThread != null) {
			networkConnectThread.cancel(true);
		}
		CheannetApllication.sysApp.activityList.remove(this);
		if (bmkMapViewController != null) {
			bmkMapViewController.onDestroy();
			bmkMapViewController = null;
		}
		System.gc();
		super.onDestroy();
	}

	// //////////////////////////////////////////////////////////
	private String generateRealData() {
		// Builds a one-car position reply for actuelCar at fixed coordinates, stamped with the
		// current time.
		GPSINFO gpsInf = new GPSINFO();
		Random rand = new Random();
		JSONObject jObj = new JSONObject();

		Car aCar = actuelCar;
		gpsInf.setCallLetter(aCar.getCall_letter());
		gpsInf.setNumberplate(aCar.getCarPlateLicense());
		// Math.random() * 0.0 is always 0, so auincreat and auincreat1 stay at 0 and every call
		// returns the same point.
		auincreat += Math.random() * 0.0;
		gpsInf.setLat(22.556222 + auincreat);
		auincreat1 += Math.random() * 0.0;
		String state = "车辆未熄火,车辆正常行驶";
		gpsInf.setLon(114.126552 + auincreat1);
		try {
			jObj.put("callLetter", gpsInf.getCallLetter());
			jObj.put("lon", gpsInf.getLon());
			jObj.put("lat", gpsInf.getLat());
			jObj.put("state", state);
			jObj.put("numberplate", gpsInf.getNumberplate());
			jObj.put("referpos", "深圳");
			jObj.put("speed", 35);
			jObj.put("gpstime", CommonTool.convertDate2String(new Date()));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj.toString();
	}

	@Override
	public int commonConectResult(String result) {

		return 0;
	}

	@Override
	public int thirdpartyConectResult(String result) {

		return 0;
	}

	@Override
	public int containFileUploadConectResult(String result) {

		return 0;
	}

	@Override
	public int getCarByGroupResultArrive(String result, int groupReq) {

		return 0;
	}



	@Override
	public int getCarHistroyResultArrive(String result, int CommandType) {
		return 0;
	}

	@Override
	public int sendCarCommadeResultArrive(String result) {
		return 0;
	}

	public synchronized int getCheanCarHistroyStepResultArrive(String result,
															   Car aCar) {

		return 0;
	}

	public synchronized int getSEGCarHistroyStepResultArrive(String result,
															 Car aCar) {

		return 0;
	}

	// //////////////////分享相关操作///////////////////////////////////////////////////////////////////////
	public void showSecondaryPopupwindow() {
		if (mapOperate == null) {
			mapOperate = new MapOperatePopup(MobileMapActivity.this,
					this, 1, -1, -1);
		}
		mapOperate.showPopupWindow(popView,
				BitmapUtil.getMapViewBitmap(mapView), desc.getText().toString(),
				desc.getText().toString().contains("公里/"), type);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap= CommonTool.ActivityResultCallback(this, requestCode, resultCode, data);
		if(bitmap!=null){
			mapOperate.setBitmap(bitmap);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void connResultArriv(String result, int info) {
		// Any reply closes the progress dialog before it is dispatched.
		ProgressManager.closeProgress();
		switch (info) {
			// Live reply: a JSON array of position objects, each keyed by "unit_id".
			case SysConst.CAR_REAL_MONIT_ACTION:
				JSONArray jArr = null;
				try {
					jArr = new JSONArray(result);
				} catch (JSONException e) {
					e.printStackTrace();
					// A failed reply also restarts the countdown, so the timer asks again.
					timerLast = System.currentTimeMillis();
					return;
				}
				if (jArr.length() == 0) {
					if (freshpositionText != null) {
					}

				}
				// If the tracked set was emptied, it is rebuilt from actuelCar first, so that
				// updateCar finds the id.
				if (cars == null || cars.size() == 0) {
					resetMapOverlays();
				}
				// A malformed entry is logged and skipped; the remaining entries are still
				// applied.
				for (int i = 0; i < jArr.length(); i++) {
					try {
						JSONObject jObj = jArr.getJSONObject(i);
						updateCar(jObj.getString("unit_id") + "", jObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Resetting timerLast to now restarts the countdown. Until this point the timer
				// task is idle, because timerLast holds -1000 while the query is out.
				upateViews();
				timerLast = System.currentTimeMillis();
				break;
			case SysConst.LOCUS_SHARELIST_QUERY_ACTION:
				// The friend groups asked for by sendQueryShareList; sendLocusShareRequest shares
				// the track with their users.
				try {
					JSONObject jObj = new JSONObject(result);
					// Only a reply whose flag is 0 replaces the friend groups of the first locus
					// share group.
					if (jObj.getInt("flag") == 0) {
						SysModel.getLocusShareGroups().get(0)
								.setShareGroup(NetRequestTools.parseShareGroups(jObj.getJSONArray("data")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * Clears every marker and tracked car, then tracks only actuelCar, provided it has a unit id,
	 * and draws it from its stored fix. The set therefore holds zero cars or one car afterwards.
	 */
	public void resetMapOverlays() {
		isFirstUptemapExtent = true;
		if (carOverLays == null) {
			carOverLays = new HashMap<String, Marker>();
		}
		carOverLays.clear();
		if (cars == null) {
			cars = new HashMap<String, Car>();
		}
		cars.clear();
		// Clearing the map removes the markers themselves, which is why carOverLays is emptied
		// above to match.
		mapView.getMap().clear();
		if(actuelCar!=null&&actuelCar.getUnit_id()!=null){
		cars.put(actuelCar.getUnit_id(),actuelCar);
		}
		// Calls updateCar with no JSON, so it redraws the stored fix without changing it. With a
		// single car the map also centres on it.
		for (Car aCar : cars.values()) {
			updateCar(aCar.getUnit_id(), null);
			if (cars.values().size() == 1) {
				bmkMapViewController.centerAt(aCar.getLastGPSInfo()
						.getBaiduGeoPoint());
			}
		}
	}

	/**
	 * Ignores any id that is not in cars. With JSON it overwrites the car's last fix and starts an
	 * address lookup; with null it only redraws. In both cases the marker is replaced by a new one
	 * at the fix, with the unit id in its Bundle.
	 */
	public void updateCar(String carID, JSONObject js) {

		try {
			if (cars.containsKey(carID)) {
				// "" + carID is the same string as carID, so this reads the entry that containsKey
				// just found.
				Car aCar = cars.get("" + carID);
				// Placeholder address shown until the asynchronous lookup below answers.
				if (aCar.getLastGPSInfo().getRef_position() == null) {
					aCar.getLastGPSInfo().setRef_position("正在解析位置....");
				}
				// All five fields are read before any is stored, so a reply that lacks one throws
				// before the car changes, and its marker is then not redrawn.
				if (js != null) {
					double lat = js.getDouble("lat");
					double lon = js.getDouble("lon");
					String time = js.getString("gps_time");
					double speed = js.getDouble("speed");
					String state = js.getString("vehicle_state");
					aCar.getLastGPSInfo().setSpeed((int) speed);
					aCar.getLastGPSInfo().setLat(lat);
					aCar.getLastGPSInfo().setLon(lon);
					aCar.getLastGPSInfo().setState(state);
					aCar.getLastGPSInfo().setGpstime(time);

					// Reverse geocodes the new fix asynchronously. The car travels through as
					// objtemp, so the callback updates the right car and refreshes the bottom bar.
					bmkMapViewController.getPosition(aCar.getLastGPSInfo()
									.getBaiduGeoPoint(), new BMKMapViewController.OnPositionParseListener() {

								@Override
								public void onPositionParsed(String postion,
															 Object objtemp) {
									try {
										Car aCar = (Car) objtemp;
										// An empty lookup result is shown as a failed-lookup text
										// instead of a blank address.
										if (postion.length() == 0) {
											postion = "位置解析失败";
										}
										aCar.getLastGPSInfo()
												.setRef_position(postion);
										showCarInfoAtBottomBar(aCar.getUnit_id());

									} catch (Exception e) {
									}
								}
							}, aCar);

				}
				// Removes the old marker before adding the new one, so the car never shows two
				// markers.
				LatLng aPoint = aCar.getLastGPSInfo().getBaiduGeoPoint();
				Marker carMarker;
				if (carOverLays.containsKey(carID)) {
					carMarker = carOverLays.get(carID);
					carMarker.remove();
				}
				Bundle data = new Bundle();
				data.putString("unitId", carID);
				carMarker = bmkMapViewController.addMarker(aPoint, R.drawable.icon_nav_car, data);
				carOverLays.put(carID, carMarker);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on the main thread, so the timer thread's messages are handled where views may be
	 * touched.
	 */
	Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Countdown text. Example: with refreshInterVale 10000 and 3400 ms elapsed, 6600
				// remain; 6600 / 1000 is 6, plus 1 shows 7 seconds.
				case 1000:
					long dif = System.currentTimeMillis() - timerLast;// 距离上次刷新已过时间
					dif = refreshInterVale - dif;
					dif = (dif / 1000) + 1;
					freshText.setText("    " + dif + " 秒后刷新    ");
					break;
				// Time is up: starts the query and shows a loading text until the reply arrives.
				case 2000:
					queryCarsLastPosition();
					freshText.setText("正在加载数据...");
					break;
				default:
					break;
			}

		}
	};
	/**
	 * Finish time of the last live reply, or -1000 while a query is out. The timer task acts only
	 * when this value is zero or more.
	 */
	long timerLast;
	/**
	 * Overwritten by startRefreshTimer from the preferences, with a floor of 10000 ms.
	 */
	public int refreshInterVale = 10000;
	public int histroryIntervale = 1500;

	/**
	 * Restarts live tracking: lastPosition is cleared so that the next reply zooms instead of
	 * drawing a segment, the overlays are rebuilt for actuelCar, and a fresh timer and query
	 * start.
	 */
	public void startRefreshTimer() {
		lastPosition = null;
		resetMapOverlays();
		class RealTimerTask extends TimerTask {
			@Override
			public void run() {
				// Runs on the Timer thread and only reads the clock and posts messages; all view
				// work happens in timerHandler.
				if (timerLast >= 0) {
					long dif = System.currentTimeMillis() - timerLast;
					if (dif >= refreshInterVale) {
						// Setting -1000 before posting makes the following ticks idle until
						// connResultArriv stores a new time, so only one query is out at once.
						timerLast = -1000;
						timerHandler.sendEmptyMessage(2000);
					} else {
						timerHandler.sendEmptyMessage(1000);
					}
				}
			}
		}
		// Cancels any earlier timer, so only one tick runs per second.
		if (taskTimer != null) {
			taskTimer.cancel();
			taskTimer = null;
		}
		freshText.setVisibility(View.VISIBLE);
		freshpositionText.setVisibility(View.VISIBLE);
		RealTimerTask realTask = new RealTimerTask();
		// The interval chosen in the settings (REMIND_REFRESH_INTERVALE, seconds) is the one followed.
		refreshInterVale = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getInt("REMIND_REFRESH_INTERVALE", SysModel.carRefreshIntervale / 1000) * 1000;
		// Ten-second floor: a stored 5 gives 5000 and is raised to 10000, while a stored 30 gives
		// 30000 and is kept.
		if (refreshInterVale <= 10000) {
			refreshInterVale = 10000;
		}
		taskTimer = new Timer();
		// The task ticks every second from now on, but idles because of the -1000; the 2000
		// message queries straight away.
		timerLast = -1000;
		taskTimer.schedule(realTask, 0, 1000);
		timerHandler.sendEmptyMessage(2000);
	}

	/**
	 * Asks for the last position of the tracked car. The reply goes to connResultArriv as
	 * CAR_REAL_MONIT_ACTION.
	 */
	public void queryCarsLastPosition() {
		String moniUrl = getString(R.string.cheanCarLastPosition);
		JSONObject queryJson = new JSONObject();
		// Only types 3 and 4 put the car's id in the body; for other types the body is an empty
		// JSON object.
		if (type == 3 || type == 4) {
			if (actuelCar != null && actuelCar.getUnit_id() != null) {
				try {
					queryJson.put("unitids", actuelCar.getUnit_id());
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
			}
		}
		networkConnectThread = new NetworkConnectThread();
		networkConnectThread.onPreprocess(this,
				SysConst.CAR_REAL_MONIT_ACTION, actuelCar);
		// The session comes from sysUserProfile.
		networkConnectThread.execute(moniUrl, queryJson.toString(),
				SysModel.sysUserProfile.getSessionID());
		SysModel.getConnectionPool().add(networkConnectThread);
	}

	/**
	 * Previous point of the live trail; null means the next reply starts a new trail.
	 */
	LatLng lastPosition = null;

	/**
	 * Moves the view to the newest fix. The first reply zooms to level 16, and later replies draw
	 * a segment from the previous point to the new one.
	 */
	public void upateViews() {
		if (carOverLays == null || carOverLays.size() == 0) {
			return;
		}
		// After resetMapOverlays there is at most one marker, so the first value is the tracked
		// car's marker.
		Marker carMarker = (Marker) carOverLays.values().toArray()[0];
		LatLng now = carMarker.getPosition();
		showCarInfoAtBottomBar(actuelCar.getUnit_id());
		// The first fix after a reset only zooms and remembers the point.
		if (lastPosition == null) {
			lastPosition = carMarker.getPosition();
			bmkMapViewController.zoomToLevel(lastPosition, 16);
		} else {
			// A segment is drawn, and lastPosition advanced, only when both latitude and longitude
			// differ; a fix that changes just one of them adds no segment.
			if (now.latitude != lastPosition.latitude
					&& now.longitude != lastPosition.longitude) {
				List<LatLng> pts = new ArrayList<LatLng>();
				pts.add(lastPosition);
				pts.add(now);
				bmkMapViewController.addLine(pts);
				lastPosition = now;
			}

		}
		bmkMapViewController.centerAt(now);
	}

	/**
	 * Writes five lines to the bottom bar: plate, address, state, speed and report time. An
	 * unknown id leaves the text as it is.
	 */
	public void showCarInfoAtBottomBar(String carID) {
		if (cars.containsKey(carID)) {
			Car aCar = cars.get(carID);
			String carInfo = "车台:" + aCar.getCarPlateLicense() + "\n";
			carInfo += "地址:" + aCar.getLastGPSInfo().getRef_position() + "\n";
			// Experience mode prefixes a fixed parked-and-armed state text.
			carInfo += "状态:" + (SysModel.iExperience ? "车辆熄火，已经设防," : "")
					+ aCar.getLastGPSInfo().getStateText() + "\n";
			carInfo += "速度:" + aCar.getLastGPSInfo().getSpeed() + " km/h\n";
			carInfo += "上报时间:" + aCar.getLastGPSInfo().getGpstime();
			freshpositionText.setText(carInfo);
		}
	}


	/**
	 * Group the switch buttons page through; set by the share branch and the group-paging branch
	 * of onCreate.
	 */
	CarGroup carGroup;

//player control

	// ///////////////////////////////////////////////////////////////////////
	Timer playViewTimer;
	/**
	 * playback step interval in milliseconds
	 */
	int speed = 0;
	double auincreat1 = 0;
	double auincreat = 0;

	/**
	 * Thread-safe cache of loaded point pages, keyed by page number. onStop clears it.
	 */
	ConcurrentHashMap<Integer, GPSINFO[]> cach = new ConcurrentHashMap<Integer, GPSINFO[]>();
	/**
	 * false (not in cach command request queue ), true(in cach command request
	 * queue)
	 */
	HashMap<Integer, Boolean> cachInter = new HashMap<Integer, Boolean>();
	/**
	 * cach data
	 */
	HashMap<Integer, SoftReference<GPSINFO[]>> cach1 = new HashMap<Integer, SoftReference<GPSINFO[]>>();

	/**
	 * Stops playback and rewinds the bar to the first point, sizing it to the loaded trace.
	 */
	private void restPlayerView() {
		hisDialog.setVisibility(type == 9 ? View.INVISIBLE : View.VISIBLE);
		// Same one-time binding as in initPlayerView; skipped when that has already run.
		if (hPlayerCtl == null) {
			hPlayerCtl = findViewById(R.id.playCtrl);
			hPlayerCtl.setVisibility(View.VISIBLE);
			play = (Button) findViewById(R.id.palyBtn);
			play.setOnClickListener(playerViewListener);
			back = (Button) findViewById(R.id.backBtn);
			back.setOnClickListener(playerViewListener);
			avance = (Button) findViewById(R.id.avanceBtn);
			avance.setOnClickListener(playerViewListener);
			hProgress = (SeekBar) findViewById(R.id.seekbar);
			hProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onStartTrackingTouch(SeekBar seekBar) {
					mLastSeekEventTime = 0;
					mFromTouch = false;
				}

				public void onProgressChanged(SeekBar seekBar, int progress,
											  boolean fromUser) {
					if (!fromUser) {
						// We're not interested in programmatically generated
						// changes to
						// the progress bar's position.
						return;
					}

					long now = SystemClock.elapsedRealtime();
					if ((now - mLastSeekEventTime) > 250) {
						seek = progress;
					}

					// If we're not tracking a seek from the user, we shouldn't
					// send
					// another seek event.
					if (!mFromTouch) {
						return;
					}

					return;
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
					Message seekmsgMessage = new Message();
					seekmsgMessage.what = HANLE_SEEK_PROGRESS;
					mFromTouch = true;
				}
			});
		}
		// Shows the bar when points exist, but leaves its visibility unchanged when none do.
		if (carHisTraceData.size() > 0) {
			hPlayerCtl.setVisibility(View.VISIBLE);
		}

		speed = 0;
		freshpositionText.setText("");
		freshText.setText("");
		play.setTag(1);
		play.setBackgroundResource(R.color.state_play_button);
		// The bar's positions are point indexes: 300 loaded points give a maximum of 299, and an
		// empty trace gives 0.
		hProgress.setMax(carHisTraceData.size() > 0 ? carHisTraceData.size() - 1
				: 0);
		hProgress.setProgress(0);
		releasePlayerViewTimer();

	}

	/**
	 * Play toggles playback, avance halves the step interval to play faster, and back doubles it.
	 * From 500, avance gives 250 and then 125, and back gives 1000. Halving down to 0, as 1 / 2
	 * does, or doubling 0, makes resetTimer restore 500.
	 */
	View.OnClickListener playerViewListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int tag;
			switch (v.getId()) {
				case R.id.palyBtn:
					// The old timer is stopped first, so toggling never leaves two timers
					// stepping.
					releasePlayerViewTimer();
					tag = (Integer) play.getTag();
					// tag 1: paused, play button shown; tag 0: playing
					if (tag == 1) {
						play.setTag(0);
						play.setBackgroundResource(R.drawable.stop);
						resetTimer();
					} else {
						play.setTag(1);
						play.setBackgroundResource(R.color.state_play_button);
					}
					break;
				// Integer halving, so odd intervals round down; for example 125 becomes 62.
				case R.id.avanceBtn:
					speed /= 2;
					resetTimer();
					break;
				case R.id.backBtn:
					speed *= 2;
					resetTimer();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Restarts the step timer at the current interval. Without loaded points it only stops it.
	 */
	public void resetTimer() {
		releasePlayerViewTimer();

		if (carHisTraceData == null || carHisTraceData.size() == 0) {
			return;
		}
		// The tick only posts to playViewHandler, so the marker and bar are updated on the main
		// thread.
		class RealTimerTask extends TimerTask {
			@Override
			public void run() {
				playViewHandler.sendEmptyMessage(1000);
			}
		}
		RealTimerTask realTask = new RealTimerTask();
		playViewTimer = new Timer();
		// An interval of 0, as left by restPlayerView, means the default of 500 ms; the first step
		// runs at once.
		if (speed == 0) {
			speed = 500;
		}
		playViewTimer.schedule(realTask, 0, speed);
	}

	/**
	 * An index past the last point or below 0 resets the player, which stops the timer and rewinds
	 * to 0, so playback ends at the end of the track.
	 */
	public void setCurStep(int progress) {
		if (progress > hProgress.getMax() || progress < 0) {
			restPlayerView();
		} else {
			// Progress is set before the point is read, so the next tick still advances past a
			// point that fails to parse.
			hProgress.setProgress(progress);
			try {
				Car aCar = actuelCar;
				String carID = aCar.getUnit_id();
				// The stored lat and lon were already converted to map coordinates when the page
				// arrived, so they are used as they are.
				JSONObject position = carHisTraceData.get(progress);
				LatLng aPoint = new LatLng(position.getDouble("lat"),
						position.getDouble("lon"));
				Marker carMarker;
				if (carOverLays.containsKey(carID)) {
					carMarker = carOverLays.get(carID);
					carMarker.setPosition(aPoint);
				} else {
					Bundle data = new Bundle();
					data.putString("unitId", carID);
					carMarker = bmkMapViewController.addMarker(aPoint, R.drawable.icon_nav_car, data);
					carOverLays.put(carID, carMarker);
				}
				double dlat = position.getDouble("lat");
				double dlon = position.getDouble("lon");
				String gps_time = position.getString("gps_time");
				double speed = position.getDouble("speed");
				String carInfo = "车台:" + aCar.getCarPlateLicense() + "\n";
				carInfo += "速度:" + speed + " km/h\n";
				carInfo += "上报时间:" + gps_time;
				freshpositionText.setText(carInfo);
				bmkMapViewController.centerAt(carMarker.getPosition());
				mapView.invalidate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each tick steps one past the bar's current position, so a position the user dragged to is
	 * where playback continues.
	 */
	Handler playViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int progress = hProgress.getProgress() + 1;
			setCurStep(progress);
		}
	};

	/**
	 * The field is cleared in finally even if cancel throws, so the method can be called any
	 * number of times.
	 */
	public void releasePlayerViewTimer() {
		if (playViewTimer != null) {
			try {
				playViewTimer.cancel();
			} catch (Exception e) {
				return;
			} finally {
				// Dropping the reference lets resetTimer and the null check above see that no
				// timer is running.
				playViewTimer = null;
			}
		}
	}

	/**
	 * Handles one page of history, shaped as {"data": [points]}. It converts the points, draws
	 * them as one line, appends them to carHisTraceData and requests the next page; an empty page
	 * or a failed parse ends the chain.
	 */
	@Override
	public synchronized int getCarHistroyStepResultArrive(String result, Car car) {
		JSONArray results;
		try {
			JSONObject reply = new JSONObject(result);
			results = reply.getJSONArray("data");

			if (results.length() > 0) {
				List<LatLng> pts = new ArrayList<LatLng>();
				for (int i = 0; i < results.length(); i++) {

					try {
						JSONObject position = results.getJSONObject(i);
						GPSINFO gpsInfo = new GPSINFO();
						gpsInfo.setLat(position.getDouble("lat"));
						gpsInfo.setLon(position.getDouble("lon"));
						// Converts the raw fix to map coordinates through GPSINFO.
						LatLng p = gpsInfo.getBaiduGeoPoint();
						pts.add(p);
						// Writes the converted coordinates back into the point, so playback and
						// setCurStep need no further conversion.
						position.put("lat", p.latitude);
						position.put("lon", p.longitude);
						carHisTraceData.add(position);
						// The size is 1 only right after the first point of the whole query is
						// added, because the list is cleared before page 1; that point places the
						// marker and centres the map.
						if (carHisTraceData.size() == 1) {
							if (carOverLays.containsKey(actuelCar.getUnit_id())) {
								carMarker = carOverLays.get(actuelCar
										.getUnit_id());
								carMarker.setPosition(p);
							} else {
								carMarker = bmkMapViewController.addMarker(p, R.drawable.icon_nav_car,
										null);
								carOverLays.put(actuelCar.getUnit_id(),
										carMarker);
							}
							//设置初试路径
							bmkMapViewController.centerAt(pts.get(0));
						}
					} catch (Exception e) {
						// A malformed point is skipped; the rest of the page is still used.
						continue;
					}
				}
				bmkMapViewController.addLine(pts);
				//继续查询下一页面数据
				targetpage++;
				queryCarHistoryTrace(targetpage);
			} else {
				freshText.setVisibility(View.INVISIBLE);
				ProgressManager.closeProgress();
				// No points over the whole query hides the refresh bar and player and shows a
				// no-records toast; otherwise both are shown.
				if (carHisTraceData.size() == 0) {
					findViewById(R.id.mapRefreshBar).setVisibility(View.GONE);
					hPlayerCtl.setVisibility(View.GONE);

					ToastManager.showToastInLong(this, "该时间段内没有历史用记录");
				} else {
					findViewById(R.id.mapRefreshBar).setVisibility(View.VISIBLE);
					hPlayerCtl.setVisibility(View.VISIBLE);
				}
				// Sizes the seek bar to the full trace and rewinds it, ready to play.
				restPlayerView();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			// A page without points (an error reply) ends the query as the empty page does.
			freshText.setVisibility(View.INVISIBLE);
			ProgressManager.closeProgress();
			restPlayerView();
		}
		return 0;
	}

	/**
	 * Every point of the current query in ascending time order, with converted coordinates. A seek
	 * bar position is an index into this list.
	 */
	List<JSONObject> carHisTraceData = new ArrayList<JSONObject>();
	/**
	 * Maximum span in whole days. The check uses >=, so exactly 7 days is rejected while 6 days
	 * and 23 hours passes.
	 */
	int intervaleofday = 7;
	final int defaultInterval = 4;
	int pointInterval = 4;
	boolean isOneCarMode = true;
	int hisPosistion = 0;

	/**
	 * Builds a full-screen dialog in which the user names the share, writes its text and picks one
	 * network. Send posts to that network and registers the share with the server; the dialog
	 * closes only when the server request was started.
	 */
	public void popShareWindow(final Context context, final String unitID,
							   final String startTime, final String endTime) {
		LayoutInflater inflater = LayoutInflater.from(context);
		final Dialog dialog = new Dialog(context, R.style.locuDialoStyle);
		final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LinearLayout1);
		View mViewLayout = inflater.inflate(R.layout.locus_addshare_layout,
				linearLayout);
		Button backButn = (Button) mViewLayout.findViewById(R.id.right_btn);
		final EditText tittleEdit = (EditText) mViewLayout
				.findViewById(R.id.locus_addtitile);
		final EditText contentEdit = (EditText) mViewLayout
				.findViewById(R.id.locus_addcontent);

		final View sinaCheck = mViewLayout
				.findViewById(R.id.locus_sina_checkview);

		final CheckBox sinaChBox = (CheckBox) mViewLayout
				.findViewById(R.id.locus_sina_checkbox);
		final ImageView sinaImg = (ImageView) mViewLayout
				.findViewById(R.id.locus_sina_ico);

		final View tenWeiView = mViewLayout
				.findViewById(R.id.locus_tenweibo_checkview);
		final CheckBox tenChBox = (CheckBox) mViewLayout
				.findViewById(R.id.locus_tenweibo_checkbox);
		final ImageView tenImg = (ImageView) mViewLayout
				.findViewById(R.id.locus_tenweibo_ico);

		final View weiXView = mViewLayout
				.findViewById(R.id.locus_wxin_checkview);
		final CheckBox weiXChBox = (CheckBox) mViewLayout
				.findViewById(R.id.locus_wxin_checkbox);
		final ImageView weiXImg = (ImageView) mViewLayout
				.findViewById(R.id.locus_wxin_ico);
		Button sendButn = (Button) mViewLayout
				.findViewById(R.id.locus_send_butn);
		View.OnClickListener clickListener = new View.OnClickListener() {
			// Clears all three choices, so that at most one network is selected at a time.
			private void resetCheckView() {
				sinaChBox.setChecked(false);
				sinaImg.setImageDrawable(getResources().getDrawable(
						R.drawable.share_xinlan));
				tenChBox.setChecked(false);
				tenImg.setImageDrawable(getResources().getDrawable(
						R.drawable.share_tence_weibo));
				weiXChBox.setChecked(false);
				weiXImg.setImageDrawable(getResources().getDrawable(
						R.drawable.share_wxfriend));
			}

			@Override
			public void onClick(View v) {
				boolean actionFlag;
				switch (v.getId()) {
					case R.id.right_btn:
						dialog.dismiss();
						break;
					case R.id.locus_sina_checkview:
						resetCheckView();
						// After resetCheckView the box is always unchecked, so a tap always
						// selects its network; tapping it again does not deselect it.
						if (!sinaChBox.isChecked()) {
							sinaChBox.setChecked(true);
							sinaImg.setImageDrawable(getResources()
									.getDrawable(R.drawable.share_xinlan_green));
						}
						break;
					case R.id.locus_tenweibo_checkview:
						resetCheckView();
						if (!tenChBox.isChecked()) {
							tenChBox.setChecked(true);
							tenImg.setImageDrawable(getResources()
									.getDrawable(R.drawable.share_tence_weibo_green));
						}
						break;
					case R.id.locus_wxin_checkview:
						resetCheckView();
						if (!weiXChBox.isChecked()) {
							weiXChBox.setChecked(true);
							weiXImg.setImageDrawable(getResources()
									.getDrawable(R.drawable.share_wxfriend_green));
						}
						break;
					case R.id.locus_send_butn:
						// The title must have text once trimmed. The content is only checked for
						// emptiness, so content made of spaces passes.
						if (tittleEdit.getText() == null
								|| tittleEdit.getText().toString().trim()
								.equals("")
								|| contentEdit.getText() == null
								|| contentEdit.getText().toString().equals("")) {
							ToastManager.showToastInShort(MobileMapActivity.this,
									"分享内容不能为空哦...");
							break;
						}
						String shareTitile = tittleEdit.getText().toString();
						String sharStringContent = contentEdit.getText()
								.toString();

						// The posted text names the range and the user's text, followed by the
						// link text built by CommonTool.getCheanShareAdd.
						String shareContent = "我在车安网分享了" + startTime + "至"
								+ endTime + "的历史轨迹，分享的内容是”"
								+ sharStringContent + "“,快点去查看吧"
								+ CommonTool.getCheanShareAdd(unitID, startTime,
								endTime, shareTitile, sharStringContent);

						// Records whether any network was chosen. sendLocusShareRequest uses it to
						// go on even when no friend group can receive the share.
						boolean shareCheck = false;
						if (weiXChBox.isChecked()) {
							shareCheck = true;
							send2WeixinMethod(context, shareContent);
						}
						if (sinaChBox.isChecked()) {
							shareCheck = true;
							send2Sina(context, shareContent);
						}
						if (tenChBox.isChecked()) {
							shareCheck = true;
							send2TenWeibo(context, shareContent);
						}
						// Returns false, keeping the dialog open, when there are no friends and no
						// network was chosen, or when building the request fails.
						actionFlag = sendLocusShareRequest(shareTitile,
								sharStringContent, startTime, endTime,
								shareCheck);
						if (actionFlag) {
							dialog.dismiss();
						}
						break;
				}
			}
		};
		backButn.setOnClickListener(clickListener);
		tenWeiView.setOnClickListener(clickListener);
		sinaCheck.setOnClickListener(clickListener);
		weiXView.setOnClickListener(clickListener);
		sendButn.setOnClickListener(clickListener);
		dialog.setContentView(mViewLayout);
		// setParms changes this attribute object: full screen width, and height below the top of
		// the visible frame.
		ViewGroup.LayoutParams lp = dialog.getWindow()
				.getAttributes();
		setParms(lp);
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Registers the track share with the server for the selected car and its friends. It returns
	 * true once the request is started, not when the server accepts it.
	 */
	public boolean sendLocusShareRequest(String title, String content,
										 String startTime, String endTime, boolean shared) {
		Log.e("seg", "shareLocs send");
		int action = 2;
		// Also makes actuelCar the globally selected car, whose unit id is sent.
		if (actuelCar != null) {
			SysModel.selectCar = actuelCar;
		}
		String unitId = SysModel.selectCar.getUnit_id();

		Log.i("seg", "addlocus action send");
		String moniUrl = CheannetApllication.sysApp.getResources().getString(
				R.string.addLucus);
		JSONObject jsonObject = new JSONObject();

		// Gathers the ids of every user in every group of the first locus share group, the groups
		// set by the share-list reply, as a comma list; users 7 and 9 give "7,9".
		StringBuilder userIds = new StringBuilder();
		List<ShareGroup> groups = SysModel.getLocusShareGroups().get(0)
				.getShareGroup();

		if (groups != null && !groups.isEmpty()) {
			for (ShareGroup group : groups) {
				ArrayList<ShareUser> cUser = group.getShareUsers();
				if (!cUser.isEmpty()) {
					for (ShareUser user : cUser) {
						userIds.append(user.getId() + ",");
					}
				}
			}
			// Drops the trailing comma left by the loop above.
			if (userIds.toString().length() > 0
					&& userIds.toString().trim() != "") {
				userIds.deleteCharAt(userIds.length() - 1);
			}

		}
		String usersString = userIds.toString();
		try {
			if (usersString.length() > 0 && !usersString.trim().equals("")) {
				jsonObject.put("user_ids", usersString);
			} else {
				// No friends to share with: the request is refused unless a network was also
				// chosen, in which case it goes ahead with a warning toast.
				if (!shared) {
					ToastManager.showToastInShort(MobileMapActivity.this,
							"该车可能没有加入车友群,请选择微博或微信分享");
					return false;
				} else {
					ToastManager.showToastInShort(MobileMapActivity.this,
							"该车可能没有加入车友群,将只能在微博或微信分享中查看到");
				}
			}
			jsonObject.put("type", action);
			jsonObject.put("unit_id", unitId);
			jsonObject.put("user_id", SysModel.sysUserProfile.getUserID());
			jsonObject.put("start_time", startTime);
			jsonObject.put("end_time", endTime);
			jsonObject.put("share_name", title);
			jsonObject.put("share_introduce", content);
			jsonObject.put("if_share_friend", 0);
			jsonObject.put("if_share_sina", 0);
		} catch (JSONException e1) {
			e1.printStackTrace();
			ToastManager.showToastInShort(MobileMapActivity.this, "抱歉，分享轨迹失败....");
			return false;
		}
		String request = jsonObject.toString();
		// This request is not added to the connection pool, so onStop's cancel loop does not reach
		// it.
		NetworkConnectThread connectThd = new NetworkConnectThread();
		connectThd.onPreprocess(MobileMapActivity.this,
				SysConst.LOCUS_SHARE_ACTION);
		connectThd.execute(moniUrl, request,
				SysModel.sysUserProfile.getSessionID());
		return true;

	}

	/**
	 * Example: a 1920-pixel screen with the visible frame starting at 75 gives a height of 1845 at
	 * full width.
	 */
	public void setParms(ViewGroup.LayoutParams lp) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		Rect rect = new Rect();
		View view = getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);

		// rect.top is where the visible frame starts, below the status bar.
		lp.height = dm.heightPixels - rect.top;
		lp.width = dm.widthPixels;
	}

	/**
	 * Only logs failed and interrupted posts; a successful post is not acted on.
	 */
	protected class SinaRequestListener implements RequestListener {

		public SinaRequestListener() {
			super();
		}

		@Override
		public void onComplete(final String response) {

		}

		@Override
		public void onError(WeiboException e) {
			Log.i("seg", "----------发送失败--------------" + e.getMessage());

		}

		@Override
		public void onIOException(IOException e) {
			Log.i("seg", "----------发送异常--------------" + e.getMessage());
		}

	}

	/**
	 * Posts the text with the stored access token. With no valid session it shows a toast and
	 * opens the binding screen.
	 */
	public void send2Sina(Context context, String content) {

		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(
				context);
		StatusesAPI mStatusesAPI = new StatusesAPI(accessToken);

		// Both a missing token and an expired session send the user to bind the account again.
		if (accessToken != null && accessToken.isSessionValid()) {
			mStatusesAPI.update(content, "", "",
					new SinaRequestListener());

		} else {
			ToastManager.showToastInShort(context, "您还没有绑定新浪微博，请绑定后重试");
			intentToLogin(context);
		}
	}

	/**
	 * Sends only when the client is installed and the registration succeeded; otherwise a toast
	 * asks the user to check the client.
	 */
	private void send2WeixinMethod(Context context, String content) {
		WeiXinMethod weiXinMethod = new WeiXinMethod(context);
		if (weiXinMethod.getWeixinInstalled() && weiXinMethod.getHasReg()) {
			weiXinMethod.sendTextWX(content, true);
		} else {
			ToastManager.showToastInShort(context, "注册到微信失败，请检查微信客户端是否正常");

		}
	}

	/**
	 * Posts on its own thread, because the network call blocks.
	 */
	private class TWeiboRunnable implements Runnable {

		OAuthV2 oAuthV2;
		String ipString;
		TAPI tAPI;
		String content;
		String response;

		public TWeiboRunnable(Context context, String ipString, TAPI tAPI,
							  OAuthV2 oAuthV2, String content) {
			super();
			this.oAuthV2 = oAuthV2;
			this.ipString = ipString;
			this.tAPI = tAPI;
			this.content = content;
		}

		@Override
		public void run() {
			try {
				response = tAPI.add(oAuthV2, "json", content, ipString);

			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				JSONObject jObject = new JSONObject(response);
				int errcode = jObject.getInt("errcode");
				int ret = jObject.getInt("ret");

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after both try blocks, so the connection is shut down even when the post or the
			// parse fails.
			tAPI.shutdownConnection();
		}

	}

	/**
	 * Needs a stored access token and a non-loopback local IP address; otherwise it shows a toast
	 * and opens the binding screen.
	 */
	public void send2TenWeibo(Context context, String content) {
		String ipString = getLocalIpAddress();
		OAuthV2 oAuthV2 = OAuthV2Keeper.readOAuthV2(
				context);
		TAPI tAPI = new TAPI("2.a");
		if (oAuthV2.getAccessToken() != null && ipString != null) {
			// The 17-character suffix is added only while the total stays under 140: 100
			// characters become 117, while 130 characters would reach 147 and are sent without it.
			if ((content.length() + 17) < 140) {
				content = content + "-分享自【车安网（车辆安全专家）】";
			}
			TWeiboRunnable weiboRunnable = new TWeiboRunnable(context,
					ipString, tAPI, oAuthV2, content);
			Thread weiboThead = new Thread(weiboRunnable);
			weiboThead.start();
		} else {
			ToastManager.showToastInShort(context, "您还没有绑定腾讯微博，请绑定后重试");
			intentToLogin(context);
		}
	}

	/**
	 * Opens MainActivity with extras fromlocus=true and intent=4, started through the given
	 * context.
	 */
	private void intentToLogin(Context context) {
		Intent intent = new Intent();
		intent.setClass(MobileMapActivity.this, MainActivity.class);
		intent.putExtra("fromlocus", true);
		intent.putExtra("intent", 4);
		context.startActivity(intent);
	}

	/**
	 * Returns the first non-loopback address of any interface in enumeration order, IPv4 or IPv6,
	 * or null when there is none or enumeration fails.
	 */
	private String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// The first non-loopback address wins; every later address and interface is
					// ignored.
					if (!inetAddress.isLoopbackAddress())
						return inetAddress.getHostAddress().toString();
				}
			}
		} catch (SocketException ex) {

		}
		return null;
	}

	DateTimeSlider dateTimeChoser = null;
	/**
	 * Captured once when the activity is constructed; the default range in the time dialog is
	 * built from it.
	 */
	Calendar openedAt = Calendar.getInstance(Locale.CHINA);
	/**
	 * Formats to the hour. Callers add ":mm" to it, giving the minute-precision text that
	 * startTime and endTime hold.
	 */
	public SimpleDateFormat hourFormat = new SimpleDateFormat("yyyy-MM-dd HH",
			Locale.CHINA);
	/**
	 * Tells onDateSet whether the slider fills the start or the end.
	 */
	boolean isStartTime;
	/**
	 * Range of the history query and of the share, as hour text plus ":mm"; queryCarHistoryTrace
	 * adds ":00" when sending.
	 */
	String startTime, endTime;
	CustomDateAndTimeDialog dateTimeDialog;

	/**
	 * Builds and shows the time dialog only when it is not already showing, keeping the chosen
	 * range between openings.
	 */
	public void initDateTimeSlideDialog() {
		if (dateTimeDialog == null || !dateTimeDialog.isShowing()) {
			if (builder == null) {
				builder = new CustomDateAndTimeDialog.Builder(MobileMapActivity.this);
			}
			dateTimeChoser = new DateTimeSlider(MobileMapActivity.this,
					mDateTimeSetListener, openedAt);
			builder.setTitle("选择查询时间[" + actuelCar.getCarPlateLicense() + "]");
			// Landscape gets a 400-pixel-wide dialog. In portrait, screens taller than 480 pixels
			// use two thirds of the height (1280 gives 853) and smaller screens use the height
			// minus 50.
			int hei = getWindowManager().getDefaultDisplay().getHeight();
			int width = getWindowManager().getDefaultDisplay().getWidth();
			if (width > hei) {
				builder.width = 400;
				builder.height = hei - 50;
			} else {
				if (hei > 480) {
					builder.height = hei * 2 / 3;
					builder.width = width - 10;
				} else {
					builder.height = getWindowManager().getDefaultDisplay()
							.getHeight() - 50;
					builder.width = width - 10;
				}

			}
			builder.setPositiveButton("查询",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Fallbacks for a missing start or end; normally both are set when the
							// dialog is built.
							if (startTime == null) {
								Date date = new Date();
								date.setTime(date.getTime() - 60 * 60 * 1000);
								startTime = CommonTool
										.convertDate2String(date);
							}
							if (endTime == null) {
								endTime = CommonTool
										.convertDate2String(new Date());
							}
							// ":00" adds the seconds to the minute-precision text before it is
							// parsed.
							String begin = startTime + ":00";
							String end = endTime + ":00";
							Date date1 = CommonTool.convertStr2Date(begin);
							Date date2 = CommonTool.convertStr2Date(end);
							long dif = date2.getTime() - date1.getTime();
							// Whole days by integer division: a span of 6 days and 23 hours gives
							// 6 and passes, while exactly 7 days gives 7 and is refused.
							int days = (int) (((dif / 1000) / 60) / 60 / 24);
							if (dif < 0) {
								ToastManager.showToastInLong(
										MobileMapActivity.this,
										"对不起，开始时间不能晚于结束时间，请重新选择查询时间！");
							} else if (days >= intervaleofday) {
								ToastManager.showToastInLong(
										MobileMapActivity.this, "对不起，查询跨度不能超过"
												+ intervaleofday + "天，请重新选择查询时间！");
							} else {

								if (days < 0) {
									ToastManager.showToastInLong(
											MobileMapActivity.this,
											"对不起，开始时间不能晚于结束时间，请重新选择查询时间！");
								} else {
									// A new query resets the trace, overlays and page counter,
									// puts one marker at the car's last known fix, and hides the
									// player until pages arrive.
									targetpage = 1;
									carHisTraceData.clear();
									bmkMapViewController.clear();
									carOverLays.clear();
									carMarker = bmkMapViewController
											.addMarker(actuelCar.getLastGPSInfo().getBaiduGeoPoint(),
													R.drawable.icon_nav_car, null);
									carOverLays.put(actuelCar.getUnit_id(), carMarker);
									bmkMapViewController.centerAt(carMarker.getPosition());
									hPlayerCtl.setVisibility(View.GONE);
									// The page of an earlier query still on its way is dropped,
									// so its chain ends there.
									if (networkConnectThread != null) {
										networkConnectThread.cancel(true);
									}
									queryCarHistoryTrace(targetpage);
									dialog.dismiss();
								}
							}
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			// The default start is one hour before openedAt, which is fixed when the activity is created,
			// not when the dialog opens.
			if (startTime == null) {
				startTime = hourFormat.format(new Date(openedAt.getTimeInMillis() - 60 * 60
						* 1000))
						+ ":00";
			}
			// The slider reports through mDateTimeSetListener after the user picks, by which time
			// isStartTime is set.
			builder.setFromTextButton(startTime, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dateTimeChoser.show();
					isStartTime = true;
				}
			});

			// Example: opened at 14:37, the defaults are 13:00 for the start and 14:00 for the end
			// of that day, because hour formatting drops the minutes.
			if (endTime == null) {
				endTime = hourFormat.format(new Date(openedAt.getTimeInMillis())) + ":00";
			}
			builder.setToTextButton(endTime, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dateTimeChoser.show();
					isStartTime = false;
				}
			});
			// Same range checks as the query button; on success it closes the date dialog and
			// counts the range's points off the main thread before the share can continue.
			builder.getShareButton().setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (startTime == null) {
								Date date = new Date();
								date.setTime(date.getTime() - 60 * 60 * 1000);
								startTime = CommonTool
										.convertDate2String(date);
							}
							if (endTime == null) {
								endTime = CommonTool
										.convertDate2String(new Date());
							}
							String begin = startTime + ":00";
							String end = endTime + ":00";
							Date date1 = CommonTool.convertStr2Date(begin);
							Date date2 = CommonTool.convertStr2Date(end);
							long dif = date2.getTime() - date1.getTime();
							// Same day count as the query check, compared with a literal 7.
							int days = (int) (((dif / 1000) / 60) / 60 / 24);
							if (dif < 0) {
								ToastManager.showToastInLong(
										MobileMapActivity.this,
										"对不起，开始时间不能晚于结束时间，请重新选择查询时间！");
							} else if (days >= 7) {
								ToastManager.showToastInLong(
										MobileMapActivity.this, "对不起，查询跨度不能超过"
												+ intervaleofday + "天，请重新选择查询时间！");
							} else {
								if (days < 0) {
									ToastManager.showToastInLong(
											MobileMapActivity.this,
											"对不起，开始时间不能晚于结束时间，请重新选择查询时间！");
								} else {
									// The date dialog is closed first; it is reopened if the count
									// fails or the user asks to pick a new time.
									builder.dismissDialog();
									ProgressManager.showProgress(
											MobileMapActivity.this,
											"正在获取分享信息...");
									// The count request runs on a worker thread; its reply closes
									// the progress dialog on the UI thread.
									new AsyncTask<Void, Void, Integer>() {
										@Override
										protected Integer doInBackground(Void... params) {
											return getSharePointsCount(
													startTime + ":00", endTime + ":00");
										}

										@Override
										protected void onPostExecute(Integer count) {
											ProgressManager.closeProgress();
											// A map closed meanwhile shows no dialog.
											if (isFinishing()) {
												return;
											}
											// -1 means the count request failed, and the date
											// dialog comes back. 0 leads to the no-points message,
											// and any other count to the confirmation.
											if (count == -1) {// 失败
												builder.createDialog().show();
											} else if (count == 0) { // no points
												shareComfirmedDialog(0);
											} else {
												shareComfirmedDialog(count);
											}
										}
									}.execute();
								}
							}
						}

					});
			builder.createDialog().show();
		}
	}

	/**
	 * Confirms the share with the point count. Both choices let the user go back to the time
	 * dialog; only a non-zero count goes on to the share window.
	 */
	private void shareComfirmedDialog(int pointCount) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("分享提示");
		String messageString;
		String negativeText;
		String positiveText;
		if (pointCount == 0) {
			messageString = "分享失败:此段旅程未包含任何轨迹。";
			negativeText = "重新选择时间";
			positiveText = "取消";
		} else {
			messageString = "此轨迹共包含" + pointCount + "个位置.点击确认继续完善分享内容";
			negativeText = "重新选择时间";
			positiveText = "确认";
		}
		builder.setMessage(messageString);
		builder.setIcon(R.drawable.help_set_car);
		builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The dialog is only reopened here; a builder created in this branch has none of
				// the setup from initDateTimeSlideDialog.
				if (MobileMapActivity.this.builder == null) {
					MobileMapActivity.this.builder = new CustomDateAndTimeDialog.Builder(MobileMapActivity.this);
				}
				MobileMapActivity.this.builder.createDialog().show();
			}
		});
		final int fpointCount = pointCount;
		builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The share-list query and the share window start together. sendLocusShareRequest
				// reads the friend groups set by that reply, so the reply has to arrive before
				// Send is pressed.
				if (fpointCount != 0) {
					sendQueryShareList();
					popShareWindow(MobileMapActivity.this,
							SysModel.selectCar.getUnit_id(), startTime,
							endTime);
				}

			}
		});
		builder.create().show();

	}

	/**
	 * Asks for the friend groups of the selected car. The reply goes to connResultArriv as
	 * LOCUS_SHARELIST_QUERY_ACTION.
	 */
	public void sendQueryShareList() {
		final String url = CheannetApllication.sysApp.getResources().getString(
				R.string.lucusShareList);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("unit_id", SysModel.selectCar.getUnit_id());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String content = jsonObject.toString();

		NetworkConnectThread nct = new NetworkConnectThread();
		nct.onPreprocess(MobileMapActivity.this,
				SysConst.LOCUS_SHARELIST_QUERY_ACTION);
		nct.execute(url, content, SysModel.sysUserProfile.getSessionID());

	}

	/**
	 * Stores the slider's pick as the start or the end, as isStartTime says, and shows it on the
	 * matching dialog button.
	 */
	private DateSlider.OnDateSetListener mDateTimeSetListener = new DateSlider.OnDateSetListener() {

		@Override
		public void onDateSet(DateSlider view, Calendar selectedDate) {
			// Integer division then multiplication rounds the minute down to a multiple of
			// DateTimeSlider.MINUTEINTERVAL.
			int minute = selectedDate.get(Calendar.MINUTE)
					/ DateTimeSlider.MINUTEINTERVAL
					* DateTimeSlider.MINUTEINTERVAL;
			if (isStartTime) {
				startTime = hourFormat.format(new Date(selectedDate.getTimeInMillis()))
						+ ":" + minute;
				// A zero minute gives ":0" and is padded to ":00".
				if (startTime.endsWith(":0")) {
					startTime = startTime + "0";
				}
				builder.setFromText(startTime);
			} else {
				endTime = hourFormat.format(new Date(selectedDate.getTimeInMillis()))
						+ ":" + minute;
				if (endTime.endsWith(":0")) {
					endTime = endTime + "0";
				}
				builder.setToText(endTime);
			}
		}
	};
	int tcpClientThread = -1;
	int sw, sh;

	//get the points count by car unit_id and  start time and  end time
	public int getSharePointsCount(String startTime, String endTime) {
		// Blocking request, run on the AsyncTask worker. It returns the number of points in the
		// range, or -1 when the reply's flag is not 0, and makes actuelCar the selected car first.
		if (actuelCar != null) {
			SysModel.selectCar = actuelCar;
		}
		String moniUrl = CheannetApllication.sysApp.getResources().getString(
				R.string.lucusSharePointsCount);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("unit_id", SysModel.selectCar.getUnit_id());
			jsonObject.put("start_time", startTime);
			jsonObject.put("end_time", endTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String res = Connect.getFromCipherConnectionSession(moniUrl,
				jsonObject.toString(), SysModel.sysUserProfile.getSessionID());
		// The parsed result holds the flag at index 0 and the count at index 1.
		int[] mres = NetRequestTools.parsecountHistoryGpsResult(res);
		int count;
		// A non-zero flag becomes -1, and its prompt text is shown as a toast on the UI thread.
		if (mres[0] != 0) {
			count = -1;
			// This runs on the count's worker thread, so the message is shown on the UI thread.
			final String prompt = PromptUtil.promptFlag(mres[0]);
			runOnUiThread(new Runnable() {
				public void run() {
					ToastManager.showToastInLong(MobileMapActivity.this,
							prompt);
				}
			});
		} else {
			count = mres[1];
		}
		return count;
	}

	/**
	 * Requests one page of the track between startTime and endTime. The reply goes to
	 * getCarHistroyStepResultArrive, which calls back here for the next page.
	 */
	public void queryCarHistoryTrace(int pagereq) {
		String carHisUrl = getString(R.string.cheanCarHistroryStepPosition);
		JSONObject jsonAction = new JSONObject();
		try {
			// Experience mode asks for a fixed range of unit 1 instead of the chosen car and
			// dates.
			if (SysModel.iExperience) {
				jsonAction.put("begin", "2012-04-01 00:00:00");
				jsonAction.put("end", "2012-10-01 00:00:00");
				jsonAction.put("unit_id", 1);

			} else {

				jsonAction.put("begin", startTime + ":00");
				jsonAction.put("end", endTime + ":00");
				jsonAction.put("unit_id", actuelCar.getUnit_id());
			}
			jsonAction.put("pageSize", 150);
			jsonAction.put("curPageNo", pagereq);
			jsonAction.put("sortInfos", "stamp asc");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Shows the refresh bar with the range being loaded; the last, empty page hides the text
		// again.
		findViewById(R.id.mapRefreshBar).setVisibility(View.VISIBLE);
		freshText.setVisibility(View.VISIBLE);
		freshText.setText("正在查询" + startTime + "至" + endTime + "的数据,请稍后");
		networkConnectThread = new NetworkConnectThread();
		// forpage tags the reply with the page it answers.
		networkConnectThread.forpage = pagereq;
		networkConnectThread.onPreprocess(this,
				SysConst.CAR_HISTROTY_STEP_ACTION, actuelCar);

		networkConnectThread.execute(carHisUrl, jsonAction.toString(),
				SysModel.sysUserProfile.getSessionID());
		SysModel.getConnectionPool().add(networkConnectThread);
	}

	class HisUpateThread extends Thread {
		GPSINFO gpsInfs;

		public HisUpateThread(GPSINFO info) {
			super();
			gpsInfs = info;
		}

		@Override
		public void run() {
		}
	}

	/**
	 * Inflates the popup layout once and returns that same view for every marker.
	 */
	public class MarkerPopViewListner implements BMKMapViewController.PopViewListener {

		@Override
		public View popViewForMarker(Marker marker) {
			if (popView == null) {
				popView = getLayoutInflater().inflate(
						R.layout.map_overlay_popup, null);
			}
			return popView;
		}
	}


}
