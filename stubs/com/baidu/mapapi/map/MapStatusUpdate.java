// Stand-in for the Baidu map SDK: a camera change (new target and/or zoom, or a zoom step).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
	private final LatLng target;
	private final float zoom;
	private final int zoomBy;

	MapStatusUpdate(LatLng target, float zoom, int zoomBy) {
		this.target = target;
		this.zoom = zoom;
		this.zoomBy = zoomBy;
	}

	MapStatus applyTo(MapStatus status) {
		LatLng newTarget = target != null ? target : status.target;
		float newZoom = Float.isNaN(zoom) ? status.zoom + zoomBy : zoom;
		return new MapStatus(newTarget, newZoom);
	}
}
