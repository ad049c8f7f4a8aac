// Stand-in for the Baidu map SDK: describes a circle.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class CircleOptions extends OverlayOptions {
	private LatLng center;
	private int radius;
	private Stroke stroke;
	private int fillColor = 0xFF000000;

	public CircleOptions() {
	}

	/**
	 * A null center is stored as given, unlike the Baidu SDK, which throws
	 * IllegalArgumentException.
	 */
	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(int radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions stroke(Stroke stroke) {
		this.stroke = stroke;
		return this;
	}

	public CircleOptions fillColor(int fillColor) {
		this.fillColor = fillColor;
		return this;
	}

	@Override
	Overlay createOverlay() {
		return new Circle(center, radius, stroke, fillColor);
	}
}
