// Stand-in for the Baidu map SDK: builds camera changes.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(latLng, Float.NaN, 0);
	}

	public static MapStatusUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new MapStatusUpdate(latLng, zoom, 0);
	}

	public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
		// This keeps the current zoom, whereas the SDK also zooms to fit the bounds.
		return new MapStatusUpdate(bounds.getCenter(), Float.NaN, 0);
	}

	public static MapStatusUpdate zoomIn() {
		return new MapStatusUpdate(null, Float.NaN, 1);
	}

	public static MapStatusUpdate zoomOut() {
		return new MapStatusUpdate(null, Float.NaN, -1);
	}
}
