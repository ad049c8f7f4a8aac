/*
 * Wraps a map view, the map SDK's location client and its offline-map service behind one
 * controller. Location state is static and shared by every instance: requestLocation() queues
 * listeners, _onLocation() hands each fix to the queued listeners, and the client is stopped once
 * the queue is empty. Each instance must get its MapView through attachMapView() before any other
 * map method, because they all go through mapView. The inner OfflineMapManager builds a two-page
 * city and download UI from SDK data. It keeps one OfflineMapItem per city id so both pages share
 * download state, and it routes SDK progress back to the views through its Handler.
 */
package com.galrizo.carsafe.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.galrizo.carsafe.tool.CommonTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Instances hold per-map state: mapView, popViewListener, didUserSetMapCenter and
 * offlineMapManager. Location fields and methods are static, so several controllers share one
 * location client.
 */
@SuppressLint("NewApi")
public class BMKMapViewController {
	
	/**
	 * Passes the application context to the SDK's initializer. The map classes used below need
	 * this to have run first.
	 */
	public static void initialize(Context applicationContext) {
		SDKInitializer.initialize(applicationContext);
	}
	
	/**
	 * Last fix delivered by the shared client, returned by getLastLocation(); null until the first
	 * fix arrives.
	 */
	static BDLocation lastLocation = null;
	/**
	 * Set on the first real fix and never cleared. While it is false and the client is already
	 * running, requestLocation() answers a new requester at once with the last known location.
	 */
	static boolean bLocationed = false;
	/**
	 * One client for the whole process. requestLocation() creates it lazily, and _onLocation()
	 * stops it and sets it back to null once no listener is queued.
	 */
	private static LocationClient mLocationClient = null;
	/**
	 * Set by attachMapView(); every instance method that touches the map dereferences it, so
	 * attachMapView() must come first.
	 */
	MapView mapView = null;
	
	/**
	 * Pairs a requester's listener with its autoUpdateLocation flag. Because this is an inner,
	 * non-static class, requestLocation() builds a throwaway controller instance just to create an
	 * item.
	 */
	private class BDLocationListenerItem {
		BDLocationListener listener = null;
		boolean autoUpdateLocation = false;
		public BDLocationListenerItem(BDLocationListener l, boolean autoUpdateLocation) {
			this.listener = l;
			this.autoUpdateLocation = autoUpdateLocation;
		}
	}
	/**
	 * Queue of pending location requests, created on first use and shared across instances;
	 * _onLocation() removes an entry after its listener has run without throwing.
	 */
	private static ArrayList<BDLocationListenerItem> listeners = null;
	/**
	 * Queues l and makes sure the shared client is running. The first call configures high
	 * accuracy, bd09ll coordinates, a 1000 ms scan span, address and device direction, and
	 * registers one callback that forwards every fix to _onLocation(). If the client is already
	 * started but no fix has come yet, l is also called at once with the client's last known
	 * location, which may be null, and it stays queued for the next real fix.
	 */
	public static void requestLocation(Context applicationContext, boolean autoUpdateLocation, BDLocationListener l) {
		if (listeners == null) listeners = new ArrayList<>();
		if (!listeners.contains(l)) listeners.add((new BMKMapViewController()).new BDLocationListenerItem(l, autoUpdateLocation));
		if (mLocationClient == null) {
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setCoorType("bd09ll");
			option.setScanSpan(1000);
			option.setIsNeedAddress(true);
			option.setNeedDeviceDirect(true);
			mLocationClient = new LocationClient(applicationContext);
			mLocationClient.setLocOption(option);
			mLocationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation loc) {
					// From here on, requestLocation() stops answering new requesters with the last
					// known location; they wait for the next fix instead.
					if (!bLocationed) bLocationed = true;
					_onLocation(loc);
				}
			});
		}
		// start() reports fixes asynchronously through the callback above, so on this path l is
		// only called once a fix comes in.
		if (!mLocationClient.isStarted()) mLocationClient.start();
		else if (!bLocationed) l.onReceiveLocation(mLocationClient.getLastKnownLocation());
	}
	/**
	 * Stores the fix, then calls each queued listener and removes it once it returns normally. The
	 * loop runs over a copy, so a listener that calls requestLocation() from its callback adds to
	 * the live list without disturbing iteration, and that new request waits for the next fix. A
	 * listener that throws is not removed and is called again on the next fix.
	 */
	private static void _onLocation(BDLocation location) {
		lastLocation = location;
		ArrayList<BDLocationListenerItem> snapshot = new ArrayList<>();snapshot.addAll(listeners);
		for (BDLocationListenerItem item : snapshot) {
			try {
				item.listener.onReceiveLocation(location);
				listeners.remove(item);
			} catch (Exception e) {}
		}
		// When no listener remains, the shared client is stopped and discarded, so the next call
		// to requestLocation() builds and starts a new one.
		if (listeners.size() == 0) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}
	
	/**
	 * Supplies the info-window view for a tapped marker; when it is null or returns null, the tap
	 * is not consumed and the map handles it as usual.
	 */
	PopViewListener popViewListener = null;
	/**
	 * Becomes true once centerAt(), zoomToLevel() or zoomToBounds() moves the camera.
	 * showUserLocation() recenters on a fix only while it is false.
	 */
	boolean didUserSetMapCenter = false;
	/**
	 * Stores the view, hides the built-in zoom buttons, keeps the scale bar, and installs the
	 * marker and map click handlers. Traffic is switched on at the end. Call this before any other
	 * instance method.
	 */
	public void attachMapView(MapView mapView) {
		this.mapView = mapView;
		mapView.showScaleControl(true);
		mapView.showZoomControls(false);
		mapView.setClickable(true);
		mapView.getMap().setOnMarkerClickListener(new OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				boolean ret = false;
				View view = null;
				if (popViewListener != null) view = popViewListener.popViewForMarker(marker);
				// With a view from the listener, the map pans to the marker and shows the view as
				// an info window at the marker with a y offset of 1. Returning true marks the tap
				// as consumed.
				if (view != null) {
					ret = true;
					MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(marker.getPosition());
					mapView.getMap().animateMapStatus(msu);
					InfoWindow mInfoWindow = new InfoWindow(view, marker.getPosition(), 1);
					mapView.getMap().showInfoWindow(mInfoWindow);
				}
				return ret;
			}
		});
		mapView.getMap().setOnMapClickListener(new OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi pos) {
				return false;
			}
			@Override
			public void onMapClick(LatLng position) {
				// A tap on empty map closes any info window that a marker tap opened.
				mapView.getMap().hideInfoWindow();
			}
		});
		mapView.getMap().setTrafficEnabled(true);
	}
	
	/**
	 * Binds the view's click to zoomIn(); attachZoomOutButton() does the same for zoomOut().
	 */
	public void attachZoomInButton(View zoomInButton) {
		zoomInButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomIn();
			}
		});
	}
	
	/**
	 * Each click flips between the normal and satellite layers and swaps the button background to
	 * match. After switching to satellite it shows idSatelliteImage, and after switching back it
	 * shows idNormalImage. Any type other than normal is treated as satellite and switches to
	 * normal.
	 */
	public void attachMapLayerButton(final View layerButton, final int idSatelliteImage, final int idNormalImage) {
		layerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int type = mapView.getMap().getMapType();
				if (type == BaiduMap.MAP_TYPE_NORMAL) {
					mapView.getMap().setMapType(BaiduMap.MAP_TYPE_SATELLITE);
					layerButton.setBackgroundResource(idSatelliteImage);
				}else {
					mapView.getMap().setMapType(BaiduMap.MAP_TYPE_NORMAL);
					layerButton.setBackgroundResource(idNormalImage);
				}
			}
		});
	}
	
	public void attachZoomOutButton(View zoomOutButton) {
		zoomOutButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomOut();
			}
		});
	}
	
	/**
	 * Return the view to show above the tapped marker, or null to let the tap pass to the map.
	 */
	public static interface PopViewListener {
		public View popViewForMarker(Marker marker);
	}
	public void setPopViewListener(PopViewListener popViewListener) {
		this.popViewListener = popViewListener;
	}
	
	/**
	 * Turns the map's my-location layer on or off. When turned on, it uses NORMAL mode with
	 * direction shown and the SDK's default marker, since null is passed, then requests a location
	 * fix. A fix updates the layer data and, while the camera has not been moved through this
	 * controller, centers the map at zoom level 16. Exceptions thrown while applying a fix are
	 * swallowed.
	 */
	public void showUserLocation(Context applicationContext, boolean show, int locaionIcon) {
		mapView.getMap().setMyLocationEnabled(show);
		if (show) {
			BitmapDescriptorFactory.fromResource(locaionIcon);
			MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
			mapView.getMap().setMyLocationConfigeration(config);
			requestLocation(applicationContext, true, new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					if (location != null) {
						try {
							// Accuracy comes from the fix radius; the direction is the fixed value
							// 100, not taken from the fix.
							MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
							mapView.getMap().setMyLocationData(locData);
							// zoomToLevel() sets didUserSetMapCenter itself, so only the first
							// recenter happens here; after that, fixes just move the location
							// marker.
							if (!didUserSetMapCenter) {
								zoomToLevel(new LatLng(location.getLatitude(), location.getLongitude()), 16);
							}
						} catch (Exception e) {}
					}
				}
			});
		}
	}
	
	/**
	 * Replaces the click listener set in attachMapView(), which also drops its
	 * hide-info-window-on-tap behaviour.
	 */
	public void setOnMapClickListener(BaiduMap.OnMapClickListener onMapClickListener) {
		mapView.getMap().setOnMapClickListener(onMapClickListener);
	}

	/**
	 * onDestroy(), onResume() and onPause() forward the host's lifecycle callbacks to the MapView,
	 * which needs them from the owning screen.
	 */
	public void onDestroy() {
		mapView.onDestroy();
	}

	public void onResume() {
		mapView.onResume();
	}

	/**
	 * Removes every overlay from the map, including markers, lines and circles added through this
	 * controller.
	 */
	public void clear() {
		mapView.getMap().clear();
	}

	public void onPause() {
		mapView.onPause();
	}
	
	/**
	 * Animates one zoom step in around the current center; zoomOut() is the mirror image.
	 */
	public void zoomIn() {
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomIn();
		mapView.getMap().animateMapStatus(msu);
	}
	
	public void zoomOut() {
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomOut();
		mapView.getMap().animateMapStatus(msu);
	}

	/**
	 * Adds a marker with the icon from a drawable resource id. When data is given, it is attached
	 * as extra info so tap handlers such as PopViewListener can read it back from the Marker.
	 */
	public Marker addMarker(LatLng pos, int imgResourceId, Bundle data) {
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(imgResourceId);
		OverlayOptions option = new MarkerOptions().position(pos).icon(bitmap);
		Marker aMarker = (Marker) mapView.getMap().addOverlay(option);
		if (data != null) aMarker.setExtraInfo(data);
		return aMarker;
	}
	
	public Overlay addLine(List<LatLng> pts) {
		// Line width 3 in colour 0xAAFF0000, which is red at alpha 0xAA (170 of 255).
		OverlayOptions ooPolyline = new PolylineOptions().width(3).color(0xAAFF0000).points(pts);
		return mapView.getMap().addOverlay(ooPolyline);
	}
	
	public void removeLine() {
		
	}
	
	public void deleteMarker(Marker marker) {
		marker.remove();
	}
	
	/**
	 * radius is passed straight to CircleOptions. The outline is 5 wide in blue at alpha 0x55 and
	 * the fill is the same blue at the lighter alpha 0x33.
	 */
	public Circle addCircle(LatLng center, int radius) {
		OverlayOptions circleOption = new CircleOptions().center(center).radius(radius).stroke(new Stroke(5, 0x550000ff)).fillColor(0x330000ff);
		return (Circle) mapView.getMap().addOverlay(circleOption);
	}
	
	/**
	 * Pans without changing zoom and marks the center as set, which stops showUserLocation() from
	 * recentering on later fixes.
	 */
	public void centerAt(LatLng pos) {
		didUserSetMapCenter = true;
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(pos);
		mapView.getMap().animateMapStatus(msu);
	}
	
	/**
	 * A null center keeps the current map target, so zoomToLevel(null, 14) changes only the zoom.
	 * zoomToLevel(p, 16) animates to p at level 16. Either way didUserSetMapCenter becomes true.
	 */
	public void zoomToLevel(LatLng center, int scale) {
		didUserSetMapCenter = true;
		if (center == null) center = mapView.getMap().getMapStatus().target;
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(center, scale);
		mapView.getMap().animateMapStatus(msu);
	}
	
	/**
	 * Builds the smallest bounds that hold both points and animates the camera to fit them in the
	 * view.
	 */
	public void zoomToBounds(LatLng pos1, LatLng pos2, double padding) {
		didUserSetMapCenter = true;
		LatLngBounds bounds = new LatLngBounds.Builder().include(pos1).include(pos2).build();
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngBounds(bounds);
		mapView.getMap().animateMapStatus(msu);
	}
	public void hideInfoWindow() {
		mapView.getMap().hideInfoWindow();
	}
	
	/**
	 * Returns the last fix handed to any requester, or null before the first one; it does not
	 * start the client.
	 */
	public static BDLocation getLastLocation() {
		return lastLocation;
	}
	public static interface OnPositionParseListener {
		public void onPositionParsed(String address, Object tag);
	}
	/**
	 * Reverse-geocodes pt asynchronously with a new GeoCoder for each call. The listener receives
	 * an empty address on a null or failed result. tag is handed back unchanged so the caller can
	 * match the reply to its request.
	 */
	public void getPosition(LatLng pt, final OnPositionParseListener l, final Object tag) {
		GeoCoder mSearch = GeoCoder.newInstance();
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
			// Only reverseGeoCode() is issued on this GeoCoder, so forward-geocode results are not
			// expected here and nothing is done with them.
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
				}
			}
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					l.onPositionParsed("", tag);
				} else {
					l.onPositionParsed(result.getAddress(), tag);
				}
			}
		};
		
		mSearch.setOnGetGeoCodeResultListener(listener);
		ReverseGeoCodeOption option = new ReverseGeoCodeOption();
		option.location(pt);
		// The answer arrives later on the listener; getPosition() returns right away.
		mSearch.reverseGeoCode(option);
	}
	
	// 离线地图
	OfflineMapManager offlineMapManager = null;
	/**
	 * The manager is created on first use and then reused; every call builds a new view around the
	 * same adapters and data.
	 */
	public View getOfflineMapManagerView(Context context) {
		if (offlineMapManager == null) offlineMapManager = new OfflineMapManager();
		return offlineMapManager.createView(context);
	}
	
	/**
	 * Same lazy creation without building a view, so callers such as checkOfflineMap() can use
	 * hasOfflineMap() without any UI.
	 */
	public OfflineMapManager getOfflineMapManager() {
		if (offlineMapManager == null) offlineMapManager = new OfflineMapManager();
		return offlineMapManager;
	}
	
	public static interface CheckOfflineMapListener {
		public void onCheckFinished(boolean ret);
	}
	/**
	 * Requests one location fix with autoUpdateLocation false and reports whether map data for the
	 * fix's city is stored locally.
	 */
	public void checkOfflineMap(Context context, final CheckOfflineMapListener l) {
		requestLocation(context, false, new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				// requestLocation() may answer at once with no location yet; the next fix answers then.
				if (bdLocation != null) {
					l.onCheckFinished(getOfflineMapManager().hasOfflineMap(bdLocation.getCity()));
				}
			}
		});
	}
	
	/**
	 * When set on the manager, a tap on a finished row in the download list calls this instead of
	 * opening the built-in update, delete and cancel dialog.
	 */
	public static interface OfflineMapItemClickListener {
		public void onDownloadedItemClick(OfflineMapItem item);
	}
	
	/**
	 * Each manager owns one MKOfflineMap, initialised in its constructor with a listener that
	 * feeds updateOfflineMapState(). citiesAdapter backs the city-list page and downloadAdapter
	 * backs the download page. Both read the same OfflineMapItem objects from citys, so a status
	 * change shows in every group that lists the city. Call release() to destroy the SDK object
	 * when done.
	 */
	public class OfflineMapManager {
		
		OfflineMapItemClickListener listener = null;
		/**
		 * Set by createView() from CommonTool.dip2px(context, 5); it is 0 until then and is the
		 * margin unit for the tab page and for every row.
		 */
		private int space;
		Button btCity = null;
		Button btDownload = null;
		ViewPager pager = null;
		ViewPagerAdapter pagerAdapter = null;
		ExpandableListView listViewCities = null;
		ExpandableListView listViewDownload = null;
		int groupBackground = Color.parseColor("#edf5fd");
		
		
		/**
		 * citiesAdapter keeps type 0 for the city-list rows, and downloadAdapter is switched to
		 * type 1 in createView() for the download-manage rows.
		 */
		CitiesAdapter citiesAdapter = new CitiesAdapter();
		CitiesAdapter downloadAdapter = new CitiesAdapter();
		private MKOfflineMap offlineMap = null;
		/**
		 * Maps an SDK city id to its single OfflineMapItem, with province ids included.
		 * updateCitys() and the search box fill it, the shared entries keep state consistent
		 * across groups, and SDK callbacks use it to find an item by id. Every updateCitys() call
		 * empties it first.
		 */
		HashMap<Integer, OfflineMapItem> citys = new HashMap<>();
		
		public OfflineMapManager() {
			
			// offlineMap is always null at construction, so every manager creates and initialises
			// its own SDK object and registers updateOfflineMapState() as the receiver of its
			// state callbacks.
			if (offlineMap == null) {
				offlineMap = new MKOfflineMap();
				offlineMap.init(new MKOfflineMapListener() {
					@Override
					public void onGetOfflineMapState(int type, int state) {
						updateOfflineMapState(type, state);
					}
				});
			}
		}
		
		/**
		 * A null listener keeps the built-in dialog for finished rows.
		 */
		public void setOfflineMapItemClickListener(OfflineMapItemClickListener l) {
			listener = l;
		}
		
		public void setGroupBackgroundColor(int color) {
			groupBackground = color;
		}
		
		/**
		 * Checks the children of the groups citiesAdapter currently holds and returns true at the
		 * first one with isDownloading set. Group items themselves are not checked. The inner
		 * break leaves the city loop, and the check after it leaves the group loop.
		 */
		public boolean isDownloading() {
			boolean ret = false;
			for (OfflineMapItem group : citiesAdapter.groups) {
				if (group.items.size() == 0) continue;
				for (OfflineMapItem city : group.items) {
					if (city.isDownloading) {
						ret = true;  break;
					}
				}
				if (ret) break;
			}
			return ret;
		}
		
		/**
		 * Searches the name, takes the id of the first record, and returns true only if that id
		 * appears among the locally stored maps from getAllUpdateInfo(). A null or empty search
		 * result, or no stored maps, gives false. For example, a first record with id 5 and stored
		 * ids 2 and 5 gives true.
		 */
		public boolean hasOfflineMap(String cityName) {
			boolean ret = false;
			ArrayList<MKOLSearchRecord> records = offlineMap.searchCity(cityName);
			if (records != null && records.size() != 0) {
				ArrayList<MKOLUpdateElement> local = offlineMap.getAllUpdateInfo();
				// The label is on the if block, so break OUT leaves the loop and the block as soon
				// as a match is found.
				OUT:
				if (local != null) {
					ret = false;
					for (MKOLUpdateElement item : local) {
						if (item.cityID == records.get(0).cityID) {
							ret = true; break OUT;
						}
					}
				}
			}
			
			return ret;
		}
		
		/**
		 * After this, offlineMap is null, so the search, download and state paths that use it must
		 * not run again on this manager.
		 */
		public void release() {
			if (offlineMap != null) {
				offlineMap.destroy();
				offlineMap = null;
			}
		}
		/**
		 * Base64 image data for the row and arrow icons; createView() turns this field and the
		 * next two into imageDownload, imageUp and imageDown through GenerateImage().
		 */
		String base64DownloadImage = "iVBORw0KGgoAAAANSUhEUgAAABoAAAAXCAQAAAC/3ZebAAAABGdBTUEAALGPC/xhBQAAACBjSFJNAAB6JgAAgIQAAPoAAACA6AAAdTAAAOpgAAA6mAAAF3CculE8AAAAAmJLR0QA/4ePzL8AAAEOSURBVDjL3dO9SkNBEIbhJ8fEKIaABMT4AyKIhUUabSzF0quw8hK0sRL0DnINWtuIYKlFQBtruyApRbBIPFkLo+ZnQ07tt8WyM/vOzg4zxHTgQxC82Y+5kyi0YBaULWaHwtCeCZqg/wjlB06FXpBCn78Iujp/13J9SNWFKliy1bM9ewVNx1qxV4tOdYTIajsxPS7ZGecRrO2sl+QYldSlA0iqrjSpNBWXA9CVSpaKrrj5RW6txq6UzQ/UEDbcC4IHm0OeRMUcdxp2R0LVPGqojdj3PLkmCA4jGaxbi1iPBJ281FR0bl6i/w1Iv9umm6U+IOWn93a8Z4S2ISeV6I4b7BHlJD7zmpZlH5Ggq/UFwzZa5PxQEaQAAAAldEVYdGRhdGU6Y3JlYXRlADIwMTUtMDctMjVUMjE6NTA6NDkrMDg6MDBMYrw5AAAAJXRFWHRkYXRlOm1vZGlmeQAyMDE0LTA0LTEwVDIyOjAyOjIyKzA4OjAwrIItsgAAAE50RVh0c29mdHdhcmUASW1hZ2VNYWdpY2sgNi44LjgtMTAgUTE2IHg4Nl82NCAyMDE1LTA3LTE5IGh0dHA6Ly93d3cuaW1hZ2VtYWdpY2sub3JnBQycNQAAABh0RVh0VGh1bWI6OkRvY3VtZW50OjpQYWdlcwAxp/+7LwAAABl0RVh0VGh1bWI6OkltYWdlOjpIZWlnaHQAMTAwMjxzHwoAAAAYdEVYdFRodW1iOjpJbWFnZTo6V2lkdGgAMTEwMij4qSQAAAAZdEVYdFRodW1iOjpNaW1ldHlwZQBpbWFnZS9wbmc/slZOAAAAF3RFWHRUaHVtYjo6TVRpbWUAMTM5NzEzODU0MleR+NAAAAATdEVYdFRodW1iOjpTaXplADE1LjZLQkLnywTWAAAAWnRFWHRUaHVtYjo6VVJJAGZpbGU6Ly8vaG9tZS93d3dyb290L3d3dy5lYXN5aWNvbi5uZXQvY2RuLWltZy5lYXN5aWNvbi5jbi9zcmMvMTE0MzgvMTE0MzgyMi5wbmc6kQEVAAAAAElFTkSuQmCC";
		String base64UpImage = "iVBORw0KGgoAAAANSUhEUgAAABkAAAAPCAQAAAC7b6xuAAAABGdBTUEAALGPC/xhBQAAACBjSFJNAAB6JgAAgIQAAPoAAACA6AAAdTAAAOpgAAA6mAAAF3CculE8AAAAAmJLR0QAAKqNIzIAAAAJcEhZcwAAA4QAAAOEAHQCiXcAAACXSURBVCjPldJNCkFhAIbRc+3DBpSISEbG1mRoLxZiQMpvrMBCXhNKuvjuMz+zh/r6Vvoa1LEWa51S0LURERvdEtCze4KInd4/MLB/AxF7g19g6PABIg6G38GxBkQc69HI6QuIOBl9grHzDxBxNn4HE5c/IOJi8gJT1wIQcTWFmVshiLiZsW0AIrYtVZP5UFXmltrF4G7xAHarqoGqtaHLAAAAJXRFWHRkYXRlOmNyZWF0ZQAyMDE1LTA3LTI1VDIxOjUwOjI1KzA4OjAwTa3fygAAACV0RVh0ZGF0ZTptb2RpZnkAMjAxNC0wNS0wMVQyMTozNjozNiswODowMEeIeQAAAABOdEVYdHNvZnR3YXJlAEltYWdlTWFnaWNrIDYuOC44LTEwIFExNiB4ODZfNjQgMjAxNS0wNy0xOSBodHRwOi8vd3d3LmltYWdlbWFnaWNrLm9yZwUMnDUAAAAYdEVYdFRodW1iOjpEb2N1bWVudDo6UGFnZXMAMaf/uy8AAAAYdEVYdFRodW1iOjpJbWFnZTo6SGVpZ2h0ADEwMpGfyhwAAAAXdEVYdFRodW1iOjpJbWFnZTo6V2lkdGgAMTY1ylCoZAAAABl0RVh0VGh1bWI6Ok1pbWV0eXBlAGltYWdlL3BuZz+yVk4AAAAXdEVYdFRodW1iOjpNVGltZQAxMzk4OTUxMzk2CYx2mAAAABN0RVh0VGh1bWI6OlNpemUAMS40NUtCQrY/1kMAAABadEVYdFRodW1iOjpVUkkAZmlsZTovLy9ob21lL3d3d3Jvb3Qvd3d3LmVhc3lpY29uLm5ldC9jZG4taW1nLmVhc3lpY29uLmNuL3NyYy8xMTU4NS8xMTU4NTI3LnBuZ2hYZ8sAAAAASUVORK5CYII=";
		String base64DownImage = "iVBORw0KGgoAAAANSUhEUgAAABoAAAAPCAQAAABQWBdtAAAABGdBTUEAALGPC/xhBQAAACBjSFJNAAB6JgAAgIQAAPoAAACA6AAAdTAAAOpgAAA6mAAAF3CculE8AAAAAmJLR0QAAKqNIzIAAAAJcEhZcwAAA4QAAAOEAHQCiXcAAACvSURBVCjPlZItC4NQFIYfVhVBMBgMFovBuP2MsZ9lFASb0Wa02Swyw7I/ZEMU711ybOOq1/PGw8P5eF+40SOQmhL0XOGhDSy6n3hytF5woTs0p+MMENFqIy3RMjCk0UIawu89A+pdpCb4P8+n2kQqfNVXPMoVxwQl3tozXQoFJihwtzxwyJl/kJkcZ886m4zpg0xk2DqOWySMSCQjCZZuUExiBgZizCP5MkhJMdTNN2NWyZqB9kbCAAAAJXRFWHRkYXRlOmNyZWF0ZQAyMDE1LTA3LTI1VDIxOjUwOjI1KzA4OjAwTa3fygAAACV0RVh0ZGF0ZTptb2RpZnkAMjAxNC0wNS0wMVQyMTozNjozNiswODowMEeIeQAAAABOdEVYdHNvZnR3YXJlAEltYWdlTWFnaWNrIDYuOC44LTEwIFExNiB4ODZfNjQgMjAxNS0wNy0xOSBodHRwOi8vd3d3LmltYWdlbWFnaWNrLm9yZwUMnDUAAAAYdEVYdFRodW1iOjpEb2N1bWVudDo6UGFnZXMAMaf/uy8AAAAYdEVYdFRodW1iOjpJbWFnZTo6SGVpZ2h0ADEwMQiWm6YAAAAXdEVYdFRodW1iOjpJbWFnZTo6V2lkdGgAMTY1ylCoZAAAABl0RVh0VGh1bWI6Ok1pbWV0eXBlAGltYWdlL3BuZz+yVk4AAAAXdEVYdFRodW1iOjpNVGltZQAxMzk4OTUxMzk2CYx2mAAAABJ0RVh0VGh1bWI6OlNpemUAMS41S0JCYYCXLQAAAFp0RVh0VGh1bWI6OlVSSQBmaWxlOi8vL2hvbWUvd3d3cm9vdC93d3cuZWFzeWljb24ubmV0L2Nkbi1pbWcuZWFzeWljb24uY24vc3JjLzExNTg1LzExNTg1MjYucG5nVThOewAAAABJRU5ErkJggg==";
		/**
		 * The no-argument Handler binds to the looper of the thread that builds the manager, so
		 * the manager must be created on the UI thread. The city list is loaded here and SDK
		 * callbacks post here to touch views. 1000 means the full list is ready: refresh, expand
		 * the first two groups and close the progress dialog. 1001 refreshes the city list, 1002
		 * refreshes the download list, and 1003 regroups the download list.
		 */
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1000:
					citiesAdapter.notifyDataSetChanged();
					// Groups 0 and 1 are the stored-cities group and the hot-cities group that
					// updateCitys() always adds first, so both exist at this point.
					listViewCities.expandGroup(0);
					listViewCities.expandGroup(1);
					// Closes the progress dialog that createView() opened before loading.
					ProgressManager.closeProgress();
					
					break;
				case 1001:
					citiesAdapter.notifyDataSetChanged();
					break;
				case 1002:
					
					downloadAdapter.notifyDataSetChanged();
					break;
				case 1003:
					// Rebuilding rather than just refreshing moves a finished city out of the
					// downloading group and into the finished group.
					updateDownloadCitys();
					break;
				default:
					break;
				}
			};
		};
		/**
		 * Builds the whole UI in code: a two-button tab bar over a ViewPager. Page 0 is a search
		 * box above the city list, and page 1 is the download list. The three icons are decoded
		 * once and reused; if decoding throws, they stay null and rows show no icon. While the
		 * city list loads, a progress dialog is shown.
		 */
		public View createView(Context context) {
			try {
				space = CommonTool.dip2px(context, 5);
				if (imageDownload == null) imageDownload = GenerateImage(base64DownloadImage);
				if (imageDown == null) imageDown = GenerateImage(base64DownImage);
				if (imageUp == null) imageUp = GenerateImage(base64UpImage);
			} catch (Exception e) {}
			
			LinearLayout v = new LinearLayout(context);
			v.setBackgroundColor(Color.WHITE);
			v.setOrientation(LinearLayout.VERTICAL);
			// Shared by both tab buttons: zero width with weight 1 splits the bar into two equal
			// halves.
			LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			btCity = new Button(context);
			btCity.setLayoutParams(params);
			btCity.setBackgroundColor(Color.WHITE);
			btCity.setText("城市列表");
			// The labels meet at the middle of the bar: the first is right-aligned and the second
			// left-aligned.
			btCity.setGravity(Gravity.RIGHT | Gravity.CENTER);
			btCity.setTextColor(Color.BLACK);
			btCity.setTextSize(18);
			
			btDownload = new Button(context);
			btDownload.setLayoutParams(params);
			btDownload.setBackgroundColor(Color.WHITE);
			btDownload.setText("下载管理");
			btDownload.setGravity(Gravity.LEFT | Gravity.CENTER);
			// Page 0 is shown first, so the city tab starts black and the download tab grey.
			btDownload.setTextColor(Color.GRAY);
			btDownload.setTextSize(18);
			
			LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			LinearLayout tabBar = new LinearLayout(context);
			tabBar.setOrientation(LinearLayout.HORIZONTAL);
			tabBar.setLayoutParams(params1);
			tabBar.addView(btCity);
			tabBar.addView(btDownload);
			v.addView(tabBar);
			
			LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			pager = new ViewPager(context);
			pagerAdapter = new ViewPagerAdapter();
			pager.setLayoutParams(params2);
			v.addView(pager);
			
			LinearLayout citysl = new LinearLayout(context);
			LayoutParams params3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			citysl.setOrientation(LinearLayout.VERTICAL);
			citysl.setLayoutParams(params3);
			
			LayoutParams params4 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params4.leftMargin = space;
			params4.rightMargin = params4.leftMargin;
			EditText search = new EditText(context);
			search.setHint("请输入城市名称");
			search.addTextChangedListener(new TextWatcher() {
				// While a query is entered, savedGroups holds the full group list and the adapter shows a
				// single result group. Clearing the text restores the saved list. Results reuse
				// objects from citys so their download state stays shared, and newly found cities
				// are added to citys.
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (s == null || s.length() == 0) {
						// The identity check skips work when the full list is already shown.
						// savedGroups is not reset after a restore; it still points at the full
						// list, so the next query keeps using it.
						if (savedGroups != null && citiesAdapter.groups != savedGroups) {
							citiesAdapter.groups = savedGroups;
							citiesAdapter.notifyDataSetChanged();
							listViewCities.expandGroup(0);
							listViewCities.expandGroup(1);
						}
					} else {
						if (savedGroups == null) savedGroups = citiesAdapter.groups;
						citiesAdapter.groups = new ArrayList<>();
						// Each change runs a fresh SDK search on the whole text, and the result
						// group replaces the previous query's.
						ArrayList<MKOLSearchRecord> res = offlineMap.searchCity("" + s);
						OfflineMapItem searchGroup = new OfflineMapItem();
						searchGroup.title = "查找结果";
						citiesAdapter.groups.add(searchGroup);
						if (res != null) {
							for (MKOLSearchRecord item : res) {
								// Reusing the existing item keeps a city's status and
								// isDownloading the same in the result group and the main list.
								if (citys.containsKey(item.cityID)) {
									searchGroup.items.add(citys.get(item.cityID));
								}else {
									OfflineMapItem city = new OfflineMapItem();
									city.title = item.cityName;
									city.status = "";
									city.size = item.size;
									city.searchRecord = item;
									citys.put(item.cityID, city);
									searchGroup.items.add(city);
								}
							}
						}
						citiesAdapter.notifyDataSetChanged();
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {}
			});
			search.setLayoutParams(params4);
			citysl.addView(search);
			LayoutParams params5 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			
			listViewCities = new ExpandableListView(context);
			listViewCities.setLayoutParams(params5);
			// The default indicator is removed because group rows draw their own arrow (type 1) or
			// none.
			listViewCities.setGroupIndicator(null);
			listViewCities.setBackgroundColor(Color.WHITE);
			listViewCities.setCacheColorHint(Color.TRANSPARENT);
			listViewCities.setDividerHeight(0);
			listViewCities.setOnGroupClickListener(new OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					// -1 as the child index tells onItemClick() that a group row was tapped.
					// Returning false leaves expand and collapse to the list.
					onItemClick(groupPosition, -1);
					return false;
				}
			});
			listViewCities.setOnChildClickListener(new OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					onItemClick(groupPosition, childPosition);
					return false;
				}
			});
			listViewCities.setAdapter(citiesAdapter);
			citysl.addView(listViewCities);
			pagerAdapter.pages.add(citysl);
			
			LinearLayout download = new LinearLayout(context);
			LayoutParams params6 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			download.setOrientation(LinearLayout.VERTICAL);
			download.setLayoutParams(params6);
			LayoutParams params7 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			listViewDownload = new ExpandableListView(context);
			listViewDownload.setLayoutParams(params7);
			listViewDownload.setBackgroundColor(Color.WHITE);
			listViewDownload.setCacheColorHint(Color.TRANSPARENT);
			listViewDownload.setDividerHeight(0);
			listViewDownload.setGroupIndicator(null);
			// type 1 switches this adapter to the download-manage row style.
			downloadAdapter.type = 1;
			listViewDownload.setAdapter(downloadAdapter);
			listViewDownload.setOnChildClickListener(new OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					// Child taps on the download page go to the update, delete and cancel
					// handling; group taps keep the list's default behaviour.
					showEditDialog(groupPosition, childPosition);
					return false;
				}
			});
			download.addView(listViewDownload);
			pagerAdapter.pages.add(download);
			
			pager.setAdapter(pagerAdapter);
			pager.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Page 1 is rebuilt from citys, so it shows downloads started on page 0; page
					// 0 only needs a redraw.
					if (position == 1) updateDownloadCitys();
					else citiesAdapter.notifyDataSetChanged();
					btDownload.setTextColor(position == 1 ? Color.BLACK : Color.GRAY);
					btCity.setTextColor(position == 0 ? Color.BLACK : Color.GRAY);
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
			
			OnClickListener tabListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					btDownload.setTextColor(v == btDownload ? Color.BLACK : Color.GRAY);
					btCity.setTextColor(v == btCity ? Color.BLACK : Color.GRAY);
					// When the page changes, setCurrentItem() also triggers onPageSelected()
					// above, which refreshes the lists and sets the same colours again.
					pager.setCurrentItem(v == btCity ? 0 : 1, true);
				}
			};
			btCity.setOnClickListener(tabListener);
			btDownload.setOnClickListener(tabListener);
			ProgressManager.showProgress(context, "正在加载城市列表");
			// Loading waits 500 ms so the progress dialog can appear, and runs on the UI thread,
			// which draws the lists it fills. It reports back through message 1000.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					updateCitys();
				}
			}, 500);
			return v;
		}
		
		/**
		 * Acts only on rows of the group titled "下载完成", which updateDownloadCitys() fills with
		 * cities whose status is "已下载" or "可更新"; taps in the downloading group do nothing. With a
		 * listener set, the tapped item is passed to it. Otherwise a dialog built in code offers
		 * update, delete and cancel.
		 */
		public void showEditDialog(int group, int child) {
			
			OfflineMapItem mapGroup = downloadAdapter.groups.get(group);
			if (mapGroup.title.equalsIgnoreCase("下载完成")) {
				final OfflineMapItem item = mapGroup.items.get(child);
				if (listener != null) {
					listener.onDownloadedItemClick(item);
				}else {
					final Context context = listViewDownload.getContext();
					// show() comes first because an AlertDialog installs its own content when it
					// is first shown; the custom layout set on its window afterwards replaces that
					// content.
					final AlertDialog alertDialog = new AlertDialog.Builder(listViewDownload.getContext()).create();
					alertDialog.show();
					Window window = alertDialog.getWindow();
					LinearLayout v = new LinearLayout(context);
					v.setBackgroundColor(Color.WHITE);
					v.setOrientation(LinearLayout.VERTICAL);
					LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,CommonTool.dip2px(context, 44.0f));
					TextView title = new TextView(context);
					title.setText("提示");
					title.setTextColor(Color.BLACK);
					title.getPaint().setFakeBoldText(true);
					title.setLayoutParams(params);
					title.setGravity(Gravity.CENTER);
					v.addView(title);
					
					LayoutParams params1 = new LayoutParams(LayoutParams.FILL_PARENT,CommonTool.dip2px(context, 1.0f));
					View line = new View(context);
					line.setBackgroundColor(Color.LTGRAY);
					line.setLayoutParams(params1);
					v.addView(line);
					
					LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT,CommonTool.dip2px(context, 40.0f));
					params2.leftMargin = space * 2;
					params2.rightMargin = params2.leftMargin;
					params2.topMargin = CommonTool.dip2px(context, 8.0f);
					Button updateButton = new Button(context);
					updateButton.setLayoutParams(params2);
					updateButton.setText("更新");
					// The item travels as each button's tag and is read back in the click handlers
					// below.
					updateButton.setTag(item);
					// Update is enabled only for cities that updateCitys() marked "可更新" from the
					// SDK's update flag.
					updateButton.setEnabled(item.status.equalsIgnoreCase("可更新"));
					v.addView(updateButton);
					Button deleteButton = new Button(context);
					deleteButton.setLayoutParams(params2);
					deleteButton.setText("删除");
					deleteButton.setTag(item);
					v.addView(deleteButton);
					
					LayoutParams params3 = new LayoutParams(LayoutParams.MATCH_PARENT,CommonTool.dip2px(context, 40.0f));
					params3.bottomMargin = space * 2;
					params3.leftMargin = space * 2;
					params3.topMargin = CommonTool.dip2px(context, 8.0f);
					params3.rightMargin = params3.leftMargin;
					Button cancelButton = new Button(context);
					cancelButton.setLayoutParams(params3);
					cancelButton.setText("取消");
					v.addView(cancelButton);
					
					window.setContentView(v);
					
					updateButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							OfflineMapItem item = (OfflineMapItem) v.getTag();
							updateOfflineMapItem(item);
							alertDialog.dismiss();
						}
					});
					deleteButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							OfflineMapItem item = (OfflineMapItem) v.getTag();
							deleteOfflineMapItem(item);
							alertDialog.dismiss();
						}
					});
					cancelButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					});
				}
			}
		}
		
		/**
		 * Passes the item to doDownload(), which tries update() and then start() for a stored
		 * city. Only a thrown exception shows the toast; a refused request shows up in the item's
		 * status instead.
		 */
		public void updateOfflineMapItem(OfflineMapItem item) {
			try {
				doDownload(item);
			} catch (Exception e) {
				ToastManager.showToastInShort(listViewDownload.getContext(), "更新出错");
			}
		}
		
		/**
		 * Removes the city's data from the SDK by the id of its stored element, then resets the
		 * item in the city list and rebuilds the download page. In the "当前城市" group the row is
		 * removed; elsewhere only the status is cleared, which also brings the icon back to full
		 * opacity. The item needs an updateElement; without one, the thrown exception ends in the
		 * toast.
		 */
		public void deleteOfflineMapItem(OfflineMapItem item) {
			try {
				offlineMap.remove(item.updateElement.cityID);
				for (OfflineMapItem group : citiesAdapter.groups) {
					if (group.items.size() == 0) continue; 
					// Walking backwards keeps indexes still to be checked valid after a removal;
					// the break stops at the first match in each group.
					for (int i = group.items.size() - 1; i >= 0; i --) {
						OfflineMapItem city = group.items.get(i);
						if (city == item) {
							if (group.title.equalsIgnoreCase("当前城市")) group.items.remove(i);
							city.status = "";
							break;
						}
					}
				}
				updateDownloadCitys();
			}catch (Exception e) {
				ToastManager.showToastInShort(listViewDownload.getContext(), "删除出错");
			}
		}
		
		/**
		 * Receives SDK state callbacks, and for download updates state carries the city id. It
		 * refreshes that city's item in citys and posts the handler message that redraws whichever
		 * page is showing. Nothing happens until createView() has built listViewCities.
		 */
		public void updateOfflineMapState(int type, int state) {
			if (listViewCities != null) {
				switch (type) {
				case MKOfflineMap.TYPE_DOWNLOAD_UPDATE:
					{
						// A null answer means the SDK has no update info for this id, and the
						// callback is ignored.
						MKOLUpdateElement update = offlineMap.getUpdateInfo(state);
						if (update != null) {
							// The city must already be in citys; the item is used without a null
							// check.
							OfflineMapItem item = citys.get(update.cityID);
							item.percent = update.ratio;
							// For example, a ratio of 42 gives "正在下载42%"; the checks below may
							// overwrite this status.
							item.status = "正在下载" + item.percent + "%";
							// SDK status values 7, 5 and 9 are all handled as failures: the status
							// shows an error, the partial data is removed, and clearing
							// isDownloading lets the row be tapped again.
							if (update.status == 7 || update.status == 5 || update.status == 9) {
								item.status = "下载出错!";
								item.isDownloading = false;
								offlineMap.remove(update.cityID);
							}
							if (update.status == MKOLUpdateElement.WAITING) {
								item.status = "等待下载";
							}
							// Either a ratio of 100 or a FINISHED status counts as done. Storing
							// the element gives later update and delete calls a city id to work
							// with.
							if (item.percent == 100 || update.status == MKOLUpdateElement.FINISHED) {
								item.status = "已下载";
								item.isDownloading = false;
								item.updateElement = update;
							}
							// Page 0 only needs a redraw (1001). On page 1 a finished city must
							// move groups (1003), while progress needs only a redraw (1002). Going
							// through the handler keeps view work on the UI thread.
							if (pager.getCurrentItem() == 0) {
								handler.sendEmptyMessage(1001);
							}else {
								if (item.percent == 100 || update.status == MKOLUpdateElement.FINISHED) {
									handler.sendEmptyMessage(1003);
								}else{
									handler.sendEmptyMessage(1002);
								}
							}
						}
						break;
					}
				case MKOfflineMap.TYPE_NEW_OFFLINE:
					{
						@SuppressWarnings("unused")
						MKOLUpdateElement update = offlineMap.getUpdateInfo(state);
						break;
					}
				}
			}
		}
		
		/**
		 * A child index of -1 means a group row. Type 0 headers and groups already "已下载" do
		 * nothing beyond the list's own expand and collapse, type 1 provinces only expand, and
		 * type 2 groups download as a whole. A child row downloads unless its status is "已下载".
		 */
		public void onItemClick(int group, int child) {
			if (child == -1) {
				OfflineMapItem item = citiesAdapter.groups.get(group);
				if (item.type == 0 || item.status.equalsIgnoreCase("已下载")) {
					//展开
				}else if (item.type == 1){
					//分组
				}else if (item.type == 2) {
					doDownload(item);
				}
			}else {
				OfflineMapItem item = citiesAdapter.groups.get(group).items.get(child);
				if (!item.status.equalsIgnoreCase("已下载")) {
					doDownload(item);
				}
			}
		}
		
		/**
		 * Does nothing while the item is downloading, or for the "无" placeholder, which has no
		 * city. Items with an updateElement are already stored locally and are updated (or
		 * downloaded again once deleted); the others start a download from their searchRecord id.
		 * An item that starts neither shows an error and may be tapped again.
		 */
		public void doDownload(OfflineMapItem item) {
			// 下载
			if (!item.isDownloading && (item.updateElement != null || item.searchRecord != null)) {
				item.status = "准备下载";
				item.isDownloading = true;
				// The list redraws at once, so the row shows the preparing status before the SDK
				// reports any progress.
				citiesAdapter.notifyDataSetChanged();
				
				MKOLUpdateElement updateElement = item.updateElement;
				MKOLSearchRecord recordInfo = item.searchRecord;
				int cityID = 0;
				if (updateElement != null) {
					cityID = updateElement.cityID;
				}else {
					cityID = recordInfo.cityID;
				}
				
				// A city taken from a hot list with only a searchRecord tries start(id) alone. A
				// stored city, for example one marked "可更新", tries update(id) and falls back to
				// start(id) if that returns false.
				if (updateElement == null && offlineMap.start(cityID)) {
				}else {
					if (updateElement != null && (offlineMap.update(cityID) || offlineMap.start(cityID))) {
					} else {
						item.status = "下载出错!";
						item.isDownloading = false;
					}
				}
			}
		}
		/**
		 * Full group list held aside while a search result is shown; updateCitys() resets it to
		 * null.
		 */
		ArrayList<OfflineMapItem> savedGroups = null;
		/**
		 * Rebuilds citys and the city groups from the SDK in a fixed order: group 0 lists locally
		 * stored cities, group 1 lists hot cities, then each province gets its own group. The
		 * first item created for an id is reused whenever that id appears again, so a stored city
		 * in the hot or province lists shares its status. It ends by sending 1000 so the Handler
		 * refreshes, expands groups 0 and 1, and closes the progress dialog.
		 */
		public void updateCitys() {
			// Any search state is dropped because the group list is rebuilt from scratch below.
			savedGroups = null;
			citiesAdapter.groups.clear();
			citys.clear();
			ArrayList<MKOLUpdateElement> updated = offlineMap.getAllUpdateInfo();
			// A null answer is treated as no stored maps.
			if (updated == null) updated = new ArrayList<>();
			OfflineMapItem updatedGroup = new OfflineMapItem();
			updatedGroup.title = "当前城市";
			
			citiesAdapter.groups.add(updatedGroup);
			for (MKOLUpdateElement item : updated) {
				OfflineMapItem city = new OfflineMapItem();
				city.title = item.cityName;
				// The element's update flag marks a stored city that the SDK can update.
				city.status = item.update ? "可更新" : "已下载";
				city.size = item.size;
				city.updateElement = item;
				citys.put(item.cityID, city);
				updatedGroup.items.add(city);
			}
			// The "无" placeholder keeps the group from being empty. It has neither updateElement
			// nor searchRecord, so doDownload() ignores taps on it.
			if (updatedGroup.items.size() == 0) {
				OfflineMapItem city = new OfflineMapItem();
				city.title = "无";
				city.status = "";
				updatedGroup.items.add(city);
			}
			
			ArrayList<MKOLSearchRecord> hot = offlineMap.getHotCityList();
			OfflineMapItem hotGroup = new OfflineMapItem();
			hotGroup.title = "热门城市";
			citiesAdapter.groups.add(hotGroup);
			for (MKOLSearchRecord item : hot) {
				// A hot city that is already stored reuses its item from group 0.
				if (citys.containsKey(item.cityID)) {
					hotGroup.items.add(citys.get(item.cityID));
				}else {
					OfflineMapItem city = new OfflineMapItem();
					city.title = item.cityName;
					city.status = "";
					city.size = item.size;
					city.searchRecord = item;
					citys.put(item.cityID, city);
					hotGroup.items.add(city);
				}
			}
			
			// Each top-level record becomes a group. A province id already in citys reuses that
			// item and keeps its type unless it is set to 2 here. A record with children counts
			// how many child ids were already listed; it turns type 2 when all were, so with 3
			// children and count 3 it becomes type 2, but with count 1 it keeps its type. A record
			// without children is type 2 and downloads as a whole.
			ArrayList<MKOLSearchRecord> provinces = offlineMap.getOfflineCityList();
			OfflineMapItem provinceGroup = new OfflineMapItem();
			provinceGroup.title = "按省份查找";
			citiesAdapter.groups.add(provinceGroup);
			for (MKOLSearchRecord item : provinces) {
				OfflineMapItem province = null;
				if (citys.containsKey(item.cityID)) province = citys.get(item.cityID);
				else {
					province = new OfflineMapItem();
					province.title = item.cityName;
					province.status = "";
					province.size = item.size;
					province.searchRecord = item;
					province.type = 1;
					citys.put(item.cityID, province);
				}
				int count = 0;
				if (item.childCities != null && item.childCities.size() != 0) {
					for (MKOLSearchRecord child : item.childCities) {
						if (citys.containsKey(child.cityID)) {
							count ++;
							province.items.add(citys.get(child.cityID));
						}else {
							OfflineMapItem city = new OfflineMapItem();
							city.title = child.cityName;
							city.status = "";
							city.size = child.size;
							city.searchRecord = child;
							city.type = 1;
							citys.put(child.cityID, city);
							province.items.add(city);
						}
					}
					if (count == item.childCities.size()) province.type = 2;
				}else {
					province.type = 2;
				}
				citiesAdapter.groups.add(province);
			}
			// Without a built view there is nothing to refresh; the adapter still holds the new
			// groups for when a view is attached.
			if (listViewCities != null) handler.sendEmptyMessage(1000);
		}
		
		/**
		 * Rebuilds the download page from citys. A "正在下载" group of items with isDownloading set is
		 * added only when it is non-empty. It is followed by a "下载完成" group of items whose status
		 * is "已下载" or "可更新", which gets a "无" row when empty. Row order follows the HashMap's key
		 * order. This touches listViewDownload, so createView() must have run and the call must be
		 * on the UI thread.
		 */
		public void updateDownloadCitys() {
			downloadAdapter.groups.clear();
			OfflineMapItem downloadingGroup = new OfflineMapItem();
			downloadingGroup.title = "正在下载";
			OfflineMapItem downloadedGroup = new OfflineMapItem();
			downloadedGroup.title = "下载完成";
			for (Integer cityId : citys.keySet().toArray(new Integer[citys.size()])) {
				OfflineMapItem item = citys.get(cityId);
				if (item.isDownloading) {
					downloadingGroup.items.add(item);
				}
				if (item.status.equalsIgnoreCase("已下载") || item.status.equalsIgnoreCase("可更新")) {
					downloadedGroup.items.add(item);
				}
			}
			if (downloadingGroup.items.size() > 0) 
				downloadAdapter.groups.add(downloadingGroup);
			if (downloadedGroup.items.size() == 0) {
				OfflineMapItem city = new OfflineMapItem();
				city.title = "无";
				city.status = "";
				downloadedGroup.items.add(city);
			}
			downloadAdapter.groups.add(downloadedGroup);
			downloadAdapter.notifyDataSetChanged();
			listViewDownload.expandGroup(0);
			// Index 1 exists only when the downloading group was added, which makes the finished
			// group the second one.
			if (downloadAdapter.groups.size() > 1) listViewDownload.expandGroup(1);
		}
		
		/**
		 * Decoded once by createView() and shared by every row; each stays null if its decoding
		 * failed.
		 */
		Bitmap imageDownload = null;
		Bitmap imageDown = null;
		Bitmap imageUp = null;
		/**
		 * Decodes a Base64 string into a Bitmap. It returns null for null input, for data the
		 * Base64 decoder rejects with an exception, or when BitmapFactory cannot read the bytes.
		 */
		public Bitmap GenerateImage(String imgStr) {
	        Bitmap bitmap = null;  
	        if (imgStr == null){  
	            return null;  
	        }
	        try {  
	            byte[] bytes = Base64.decode(imgStr.getBytes(),Base64.DEFAULT);
	            for (int i = 0; i < bytes.length; ++i) {  
	                if (bytes[i] < 0) {
	                    bytes[i] += 256;  
	                }  
	            }  
	            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	        } catch (Exception e) {}
	        return bitmap;  
	    }
		
		/**
		 * Formats a byte count as whole kilobytes below 1 MiB, using integer division, and
		 * otherwise as megabytes with one decimal in the default locale's format. For example,
		 * 524288 gives "512K", 1000 gives "0K", and 3670016 gives "3.5M".
		 */
		public String formatDataSize(int size) {
			String ret = "";
			if (size < 1024 * 1024) ret = String.format("%dK", size / 1024);
			else ret = String.format("%.1fM", ((double)size) / (1024.0 * 1024));
			return ret;
		}
		
		/**
		 * Serves a fixed list of prebuilt pages. instantiateItem() adds the stored view itself and
		 * returns it as the page key, which is why isViewFromObject() compares by identity. The
		 * pages must be added before setAdapter().
		 */
		class ViewPagerAdapter extends PagerAdapter {
			ArrayList<View> pages = new ArrayList<>();
			@Override
			public int getCount() {
				return pages.size();
			}
			
			@Override
			public boolean isViewFromObject(View v, Object obj) {
				return v == obj;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(pages.get(position));
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}
		}
		
		/**
		 * Exposes groups as the list's group rows and each group's items as their children. type 0
		 * draws full rows for choosing cities, and type 1 draws the compact download-manage rows.
		 */
		class CitiesAdapter extends BaseExpandableListAdapter {
			int type = 0;//0表示选择城市下载,1表示下载管理
			ArrayList<OfflineMapItem> groups = new ArrayList<>();
			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return groups.get(groupPosition).items.get(childPosition);
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				
				return childPosition;
			}

			@Override
			public View getChildView(int groupPosition, int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				OfflineMapItem cityItem = (OfflineMapItem) getChild(groupPosition, childPosition);
				
				// Download-manage rows that are not downloading use a compact layout without size
				// or icon. All other rows use the full layout. A recycled row of the other layout
				// is not reused.
				if (type != 0 && !cityItem.isDownloading) {
					ViewHolder h = null; 
					if (convertView == null || ((ViewHolder) convertView.getTag()).imag != null) {
						Context context = parent.getContext();
						LinearLayout v = new LinearLayout(context);
						v.setFocusable(false);
						v.setLayoutParams(new AbsListView.LayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, CommonTool.dip2px(context, 44.0f))));
						v.setOrientation(LinearLayout.HORIZONTAL);
						v.setPadding(CommonTool.dip2px(context, 8.0f), 0, 0, 0);
						LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
						params.weight = 1;
						TextView title = new TextView(context);
						title.setTextColor(Color.BLACK);
						title.setGravity(Gravity.CENTER_VERTICAL);
						title.setLayoutParams(params);
						v.addView(title);
						
						LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
						params1.leftMargin = space;
						params1.rightMargin = space;
						TextView status = new TextView(context);
						status.setTextColor(Color.BLACK);
						status.setGravity(Gravity.CENTER_VERTICAL);
						status.setLayoutParams(params1);
						v.addView(status);
						
						LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
						params2.rightMargin = space;
						TextView size = new TextView(context);
						size.setTextColor(Color.GRAY);
						size.setGravity(Gravity.CENTER_VERTICAL);
						size.setLayoutParams(params2);
						// The size column is built but hidden and never bound, so h.size and
						// h.imag stay null in this layout; the null imag is what identifies it on
						// reuse.
						size.setVisibility(View.GONE);
						v.addView(size);
						
						convertView = v;
						h = new ViewHolder();
						h.title = title;
						h.status = status;
						convertView.setTag(h);
					}
					h = (ViewHolder) convertView.getTag();
					h.title.setText(cityItem.title);
					// Shows "完成" in place of "已下载"; other statuses, such as "可更新", are shown as
					// they are.
					h.status.setText((cityItem.status.equalsIgnoreCase("已下载") ? "完成" : cityItem.status));
				}else {
					ViewHolder h = null; 
					if (convertView == null || ((ViewHolder) convertView.getTag()).imag == null) {
						Context context = parent.getContext();
						LinearLayout v = new LinearLayout(context);
						v.setFocusable(false);
						v.setLayoutParams(new AbsListView.LayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, CommonTool.dip2px(context, 44.0f))));
						v.setOrientation(LinearLayout.HORIZONTAL);
						v.setPadding(CommonTool.dip2px(context, 8.0f), 0, 0, 0);
						
						LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
						params.weight = 1;
						TextView title = new TextView(context);
						title.setTextColor(Color.BLACK);
						title.setGravity(Gravity.CENTER_VERTICAL);
						title.setLayoutParams(params);
						v.addView(title);
						
						LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
						params1.leftMargin = space;
						params1.rightMargin = space;
						TextView status = new TextView(context);
						status.setTextColor(Color.GRAY);
						status.setGravity(Gravity.CENTER_VERTICAL);
						status.setLayoutParams(params1);
						v.addView(status);
						
						LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
						params2.rightMargin = space;
						TextView size = new TextView(context);
						size.setTextColor(Color.GRAY);
						size.setGravity(Gravity.CENTER_VERTICAL);
						size.setLayoutParams(params2);
						v.addView(size);
						
						LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
						params3.gravity = Gravity.CENTER_VERTICAL;
						params3.rightMargin = space;
						ImageView imageView = new ImageView(context);
						imageView.setImageBitmap(imageDownload);
						imageView.setLayoutParams(params3);
						v.addView(imageView);
						convertView = v;
						h = new ViewHolder();
						h.title = title;
						h.status = status;
						h.size = size;
						h.imag = imageView;
						convertView.setTag(h);
					}
					
					
					
					// Children of groups after the first two, which are province cities, get a
					// faint 0x44-alpha tint; stored and hot city rows stay transparent.
					convertView.setBackgroundColor(groupPosition > 1 ? 0x44ecf0f3 : Color.TRANSPARENT);
					h = (ViewHolder) convertView.getTag();
					h.title.setText(cityItem.title);
					h.status.setText(cityItem.status);
					h.size.setText(formatDataSize(cityItem.size));
					// A downloaded city's icon is dimmed to alpha 100 of 255; all other rows show
					// it fully opaque.
					h.imag.setImageAlpha(cityItem.status.equalsIgnoreCase("已下载") ? 100 : 255);
				}
				return convertView;
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				return groups.get(groupPosition).items.size();
			}

			@Override
			public Object getGroup(int groupPosition) {
				return groups.get(groupPosition);
			}

			@Override
			public int getGroupCount() {
				return groups.size();
			}

			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			/**
			 * Builds a new view on every call without using convertView, in one of three styles
			 * picked by the group. Type 0 is a grey header. Type 1, unless already "已下载", is a
			 * province row whose arrow follows isExpanded. Everything else is a downloadable row
			 * with status, size and icon.
			 */
			@Override
			public View getGroupView(final int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				OfflineMapItem group = (OfflineMapItem) getGroup(groupPosition);
				View view = null;
				if (group.type == 0) {
					ViewGroup.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, CommonTool.dip2px(parent.getContext(), 30.0f));
					TextView title = new TextView(parent.getContext());
					title.setTextColor(Color.BLACK);
					title.setLayoutParams(params);
					title.setGravity(Gravity.CENTER_VERTICAL);
					title.setBackgroundColor(Color.LTGRAY);
					title.setPadding(CommonTool.dip2px(parent.getContext(), 8.0f), 0, 0, 0);
					// The empty click listener consumes taps on the header itself, so the list's
					// group click handling does not run for it and the header cannot be collapsed.
					title.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
					title.setText(group.title);
					view = title;
				}else if (group.type == 1 && !group.status.equalsIgnoreCase("已下载")) {
					Context context = parent.getContext();
					LinearLayout v = new LinearLayout(context);
					view = v;
					v.setLayoutParams(new AbsListView.LayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, CommonTool.dip2px(context, 44.0f))));
					v.setOrientation(LinearLayout.HORIZONTAL);
					v.setPadding(CommonTool.dip2px(context, 8.0f), 0, 0, 0);
					
					LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
					params.weight = 1;
					TextView title = new TextView(context);
					title.setTextColor(Color.BLACK);
					title.setGravity(Gravity.CENTER_VERTICAL);
					title.setLayoutParams(params);
					v.addView(title);

					LayoutParams params3 = new LayoutParams(CommonTool.dip2px(context, 8.0f), CommonTool.dip2px(context, 8.0f));
					params3.gravity = Gravity.CENTER_VERTICAL;
					params3.rightMargin = space * 3;
					ImageView imageView = new ImageView(context);
					// isExpanded picks the arrow: imageUp while the group is open, imageDown while
					// it is closed.
					imageView.setImageBitmap((isExpanded ? imageUp : imageDown));
					imageView.setLayoutParams(params3);
					v.addView(imageView);
					title.setText(group.title);
				}else {
					Context context = parent.getContext();
					LinearLayout v = new LinearLayout(context);
					view = v;
					v.setLayoutParams(new AbsListView.LayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, CommonTool.dip2px(context, 44.0f))));
					v.setOrientation(LinearLayout.HORIZONTAL);
					v.setPadding(CommonTool.dip2px(context, 8.0f), 0, 0, 0);
					LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
					params.weight = 1;
					LinearLayout textColumn = new LinearLayout(context);
					textColumn.setOrientation(LinearLayout.VERTICAL);
					textColumn.setLayoutParams(params);
					// params was already handed to textColumn, but layout params are read at
					// layout time, so setting gravity afterwards still takes effect.
					params.gravity = Gravity.CENTER_VERTICAL;
					textColumn.setGravity(Gravity.CENTER_VERTICAL);
					v.addView(textColumn);

					LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params1.gravity = Gravity.CENTER_VERTICAL;
					TextView title = new TextView(context);
					title.setTextColor(Color.BLACK);
					title.setGravity(Gravity.CENTER_VERTICAL);
					title.setLayoutParams(params1);
					textColumn.addView(title);
					// The record with city id 1 gets an extra grey remark line under its name.
					if (group.searchRecord != null && group.searchRecord.cityID == 1) {
						TextView remark = new TextView(context);
						remark.setTextColor(Color.GRAY);
						remark.setText("离线搜索必备包");
						remark.setTextSize(12);
						remark.setGravity(Gravity.CENTER_VERTICAL);
						remark.setLayoutParams(params1);
						textColumn.addView(remark);
					}
					LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
					params2.leftMargin = space;
					params2.rightMargin = space;
					TextView status = new TextView(context);
					status.setTextColor(Color.GRAY);
					status.setGravity(Gravity.CENTER_VERTICAL);
					status.setLayoutParams(params2);
					v.addView(status);
					
					LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
					params3.rightMargin = space;
					TextView size = new TextView(context);
					size.setTextColor(Color.GRAY);
					size.setGravity(Gravity.CENTER_VERTICAL);
					size.setLayoutParams(params3);
					v.addView(size);
					
					LayoutParams params4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
					params4.gravity = Gravity.CENTER_VERTICAL;
					params4.rightMargin = space;
					ImageView imageView = new ImageView(context);
					imageView.setImageBitmap(imageDownload);
					imageView.setLayoutParams(params4);
					v.addView(imageView);
					
					title.setText(group.title);
					status.setText(group.status);
					size.setText(formatDataSize(group.size));
					imageView.setImageAlpha(group.status.equalsIgnoreCase("已下载") ? 100 : 255);
				}
				return view;
			}

			@Override
			public boolean hasStableIds() {
				return true;
			}

			/**
			 * Children must be selectable; otherwise the list would not call the child click
			 * listeners set in createView().
			 */
			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}
		};
		/**
		 * Holds the views of a child row in the row's tag so they can be rebound on reuse; a null
		 * imag marks the compact download-manage layout.
		 */
		class ViewHolder {
			TextView title;
			TextView status;
			TextView size;
			ImageView imag;
		}
	}
	
	/**
	 * One node type serves as a header group, a province or a city. Status text drives behaviour:
	 * "已下载" blocks downloads and dims icons, and "可更新" enables update. Header groups leave status
	 * null and rely on type 0, so their status is never read. updateElement is set for locally
	 * stored cities and searchRecord for cities from SDK lists; the "无" placeholder has neither.
	 */
	class OfflineMapItem {
		int type = 0;//0表示分组标题或城市，1表示省份或其子城市，2表示可直接下载的省份
		String title;
		String status;
		/**
		 * Last download ratio from the SDK, from 0 to 100; 100 also marks completion.
		 */
		int percent;
		int size;
		MKOLUpdateElement updateElement;
		MKOLSearchRecord searchRecord;
		boolean isDownloading = false;
		/**
		 * Children of a group or province; plain cities leave it empty.
		 */
		ArrayList<OfflineMapItem> items = new ArrayList<>();
	}
}
