/*
 * Holds app-wide session state in static fields that screens and services read and write directly,
 * with no locking. The lazy getters create an empty collection or bean on first use, so callers
 * going through them get a non-null object, while code reading the public fields directly may see
 * null. getLocusShareGroups is the one getter that fills in data, and setCarGroup swaps the whole
 * group list by reference.
 */
package com.galrizo.carsafe.sysmodel;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.widget.RadioGroup;

import com.baidu.mapapi.model.LatLng;
import com.galrizo.carsafe.app.NetworkConnectThread;
import com.galrizo.carsafe.bean.Car;
import com.galrizo.carsafe.bean.CarGroup;
import com.galrizo.carsafe.bean.GPSINFO;
import com.galrizo.carsafe.bean.LocusShareGroup;
import com.galrizo.carsafe.bean.LocusShareItem;
import com.galrizo.carsafe.bean.NeighbourCarListBean;
import com.galrizo.carsafe.bean.OverdueRemindBean;
import com.galrizo.carsafe.bean.User;
import com.galrizo.carsafe.bean.UserProfile;
import com.galrizo.carsafe.service.ConnectionService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysModel {
	/**
	 * Protected and read through getCarGroup, which replaces a null list with an empty one.
	 */
	protected static ArrayList<CarGroup> Sys_groupData = null;

	public static String[] rollData = null;

	public static String serverVersionName = null;

	public static String serverCenterPhone = null;

	public static String violationPwd = null;

	public static String violationUserName = null;

	public static String loginUserName = null;

	public static int usingViolation = 0;

	public static String buyUrl = null;
	// 密码找回短信内容
	public static String retrievePwdOrder = null;
	// 密码找回发送短信电话
	public static String retrievePwdPhoneNo = null;
	// 重置密码或密码生效提示语
	public static String prompting = null;

	// 最后一次获取到的GPS信息
	public static GPSINFO LASTGPSINFO = null;
	// 当前Activity
	public static Activity currentActivity = null;
	// 各车组下的车辆列表
	public static List<List<Car>> Sys_childData = null;
	// app宽度
	public static int width;
	// app 高度
	public static int height;

	public static DisplayMetrics dm = null;

	// 服务器连接超时时长,单位为毫秒
	public static int timeOut = 30 * 1000;

	public static boolean i_scan_sms = true;

	public static long newVerCode = -1l;

	public static String curentCity = "深圳";
	// 地图中心点所在的城市
	public static String currentMapCenterCity = null;
	/**
	 * 用来判断是否需要开启后台服务
	 */
	public static boolean iBackServiceStart = false;
	/**
	 * 用来判断是否保存服务器端密码
	 */
	public static boolean iSaveServerPwd = false;

	public static boolean iExperience = false;

	public static int maxGetLocateNum = 4;

	public static boolean iExperience_realmock = false;

	public static String servicePhone = null;
	// 记录当前选中的组在组列表中的位置
	public static int currentSelectGroup = 0;
	// 记录当前选中的车组中，车辆的位置
	public static int currentSelectGroupCarPosition = 0;

	public static SharedPreferences share = null;

	public static NetworkConnectThread SysConnection = null;

	public static String userId = null;

	public static String currentSelectCity = null;

	public static NetworkConnectThread currentConn = null;

	public static User CURRENT_USER = null;

	public static User USERINFO = null;
	// 地图上是否展现侧边车列表
	public static boolean showCarlist = false;
	// 记录上次车组移动到车组中的最后所在经纬度
	public static LatLng lastPosition = null;

	public static List<List<LocusShareItem>> SYS_LOCUS_SHARE = null;

	public static ArrayList<NetworkConnectThread> connectArrayList = null;
	// 选择的组、车
	public static CarGroup selectCarGroup = null;
	public static Car selectCar = null;
	/**
	 * Starts at -1, unlike the other selection indexes above, which start at 0.
	 */
	public static int selectGroupPosition = -1;

	/**
	 * Private, so only getLocusShareGroups reads it, and that getter refills it when it is null or
	 * empty.
	 */
	private static ArrayList<LocusShareGroup> locusShareGroups = null;

	public static UserProfile sysUserProfile = null;

	public static boolean WEBSOCKETISCONNECTIONET = false;

	public static ConnectionService connectionService = null;
	// 是否处于仿真模式下
	public static boolean isMockMode = false;

	public static boolean debug = false;
	// 手机定位
	public static LatLng Sys_Phone_Location = null;

	public static boolean ifShowGuid = false;

	public static boolean isGuideShowing = false;

	public static boolean iQuitMobileMap = false;

	public static RadioGroup checkRadio = null;

	/*
	 * 用于设置是否采用u传输
	 */
	public static boolean stopU = false;

	public static boolean isRemindPopShowed = false;

	public static boolean remindPopIsShowning = false;

	/**
	 * The only instance field, so unlike the static state it needs a SysModel object to be read.
	 */
	public String TcpCommad;

	/**
	 * Left at the int default of 0 until something assigns it; welcomeWaitTime below behaves the
	 * same.
	 */
	public static int carRefreshIntervale;

	public static HashMap<String, String> unitid_plate = null;
	/* 车辆入围栏消息提醒，带入围栏上下文信息 */
	public static NeighbourCarListBean sys_nCarListBean = null;
	/* 违章查询，记录下已逾期未支付的违章信息 */
	public static OverdueRemindBean overdueBean = null;
	// 记录天气指数
	public static Map<String, String> weatherExponent = null;

	public static int welcomeWaitTime;

	/**
	 * Creates an empty list on the first call or after setCarGroup(null), so groups the caller
	 * adds to the returned list stay in the shared state.
	 */
	public static ArrayList<CarGroup> getCarGroup() {
		if (Sys_groupData == null) {
			Sys_groupData = new ArrayList<CarGroup>();
			Sys_groupData.clear();
		}
		return Sys_groupData;
	}

	/**
	 * Stores the given list itself, so later changes the caller makes to it show through
	 * getCarGroup.
	 */
	public static void setCarGroup(ArrayList<CarGroup> group) {
		Sys_groupData = group;
	}

	/**
	 * Builds two default groups whenever the list is null or empty: locus type 0 named "我的分享" and
	 * type 1 named "车友分享". If a caller empties the returned list, the next call replaces it with a
	 * fresh list holding these two again.
	 */
	public static ArrayList<LocusShareGroup> getLocusShareGroups() {
		if (locusShareGroups == null || locusShareGroups.isEmpty()) {
			locusShareGroups = new ArrayList<LocusShareGroup>();
			LocusShareGroup lsg = new LocusShareGroup();
			lsg.setLocusType(0);
			lsg.setGroupName("我的分享");
			locusShareGroups.add(lsg);
			lsg = new LocusShareGroup();
			lsg.setLocusType(1);
			lsg.setGroupName("车友分享");
			locusShareGroups.add(lsg);
		}
		return locusShareGroups;
	}

	/**
	 * Lazily creates the shared list of NetworkConnectThread entries; later calls return that same
	 * list.
	 */
	public static ArrayList<NetworkConnectThread> getConnectionPool() {
		if (connectArrayList == null) {
			connectArrayList = new ArrayList<NetworkConnectThread>();
		}
		return connectArrayList;
	}

	/**
	 * Creates a default bean on first use; the same object is returned until sys_nCarListBean is
	 * reassigned.
	 */
	public static NeighbourCarListBean getNeighbourCarListBean() {
		if (sys_nCarListBean == null) {
			sys_nCarListBean = new NeighbourCarListBean();
		}
		return sys_nCarListBean;
	}

	/**
	 * Lazily creates the map; the same map is returned until unitid_plate is set to another value
	 * or null.
	 */
	public static HashMap<String, String> getUnitid_plate() {
		if (unitid_plate == null) {
			unitid_plate = new HashMap<String, String>();
		}
		return unitid_plate;
	}
}
