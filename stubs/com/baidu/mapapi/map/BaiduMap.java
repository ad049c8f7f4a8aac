// Stand-in for the Baidu map SDK: the map state (overlays, info window, camera, layers, listeners).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final List<Overlay> overlays = new ArrayList<>();
	private InfoWindow infoWindow = null;
	private MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
	private int mapType = MAP_TYPE_NORMAL;
	private boolean trafficEnabled = false;
	private boolean myLocationEnabled = false;
	private MyLocationConfiguration myLocationConfiguration = null;
	private MyLocationData myLocationData = null;
	private OnMarkerClickListener onMarkerClickListener = null;
	private OnMapClickListener onMapClickListener = null;

	BaiduMap() {
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	/**
	 * These listeners are only stored and nothing here calls them, whereas the SDK calls them when
	 * the user taps.
	 */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	/**
	 * The new camera takes effect at once, whereas the SDK moves to it through an animation.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
	}

	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(new ArrayList<>(overlays));
	}

	public void clear() {
		for (Overlay overlay : overlays) overlay.map = null;
		overlays.clear();
		infoWindow = null;
	}
}
