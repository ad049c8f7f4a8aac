// Stand-in for the Baidu map SDK: base of the options that describe an overlay to add.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay createOverlay();
}
