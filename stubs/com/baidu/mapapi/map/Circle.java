// Stand-in for the Baidu map SDK: a circle overlay.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Circle extends Overlay {
	private final LatLng center;
	private final int radius;
	private final Stroke stroke;
	private final int fillColor;

	Circle(LatLng center, int radius, Stroke stroke, int fillColor) {
		this.center = center;
		this.radius = radius;
		this.stroke = stroke;
		this.fillColor = fillColor;
	}
}
