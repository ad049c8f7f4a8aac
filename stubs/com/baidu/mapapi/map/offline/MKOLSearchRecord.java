// Stand-in for the Baidu map SDK: a catalogue entry of the offline maps (size in bytes).
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	public int size;
	public ArrayList<MKOLSearchRecord> childCities;

	public MKOLSearchRecord() {
	}
}
