/*
 * Shared map state kept in public static fields that any class reads and writes directly, with no
 * accessors or locking; mapConfig holds four layer switches as the strings "0" or "1".
 */
package com.galrizo.carsafe.sysmodel;

import android.os.Handler;

import com.baidu.mapapi.model.LatLng;

public class MapModel {

	public static int startFlag = 0; // 百度地图定位已启动

	public static Handler handler = null;

	public static int destinationLatitude = 0;

	public static int destinationLongitude = 0;

	public static String shareAddress = null;

	public static LatLng currentMapCenterPoint = null;

	public static LatLng locatePoint = null;

	/*
	 * [0]是否显示坐标图层，0为不显示，1为显示；[1]是否显示车辆指示图层，0为不显示，1为显示；
	 * [2]是否显示电子围栏图层，0为不显示，1为显示；[3]是否显示附近车辆图层，0为不显示，1为显示；
	 */
	public static String[] mapConfig = { "1", "0", "0", "1" };

	public static boolean isSatelliteView = false;

}
