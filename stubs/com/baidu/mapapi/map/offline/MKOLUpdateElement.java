// Stand-in for the Baidu map SDK: the state of one locally stored offline map (ratio 0..100, size in bytes).
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {
	public static final int DOWNLOADING = 1;
	public static final int WAITING = 2;
	public static final int SUSPENDED = 3;
	public static final int FINISHED = 4;

	public int cityID;
	public String cityName;
	public int ratio;
	public int status;
	public boolean update;
	public int size;

	public MKOLUpdateElement() {
	}

	MKOLUpdateElement copy() {
		MKOLUpdateElement c = new MKOLUpdateElement();
		c.cityID = cityID;
		c.cityName = cityName;
		c.ratio = ratio;
		c.status = status;
		c.update = update;
		c.size = size;
		return c;
	}
}
