// Stand-in for the Baidu map SDK: offline maps over a small built-in catalogue; downloads advance on a timer and are shared by all instances.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;
	public static final int TYPE_NEW_OFFLINE = 6;

	/**
	 * Progress rises by a fixed 25 points every 200 ms whatever the size, so any download finishes
	 * after four ticks (about 0.8 s), while the SDK's downloads move with the network.
	 */
	private static final int STEP_PERCENT = 25;
	private static final long STEP_MILLIS = 200;

	private static final Object LOCK = new Object();
	private static final ArrayList<MKOLSearchRecord> CATALOGUE = new ArrayList<>();
	private static final LinkedHashMap<Integer, MKOLSearchRecord> BY_ID = new LinkedHashMap<>();
	private static final int[] HOT_CITY_IDS = {131, 289, 257, 340};
	private static final LinkedHashMap<Integer, MKOLUpdateElement> ELEMENTS = new LinkedHashMap<>();
	private static final HashMap<Integer, TimerTask> TASKS = new HashMap<>();
	private static final List<MKOfflineMapListener> LISTENERS = new CopyOnWriteArrayList<>();
	private static Timer timer = null;

	static {
		CATALOGUE.add(record(1, "全国基础包", 3612482));
		CATALOGUE.add(record(131, "北京市", 38574080));
		CATALOGUE.add(record(289, "上海市", 31265792));
		CATALOGUE.add(record(7, "广东省", 0, record(257, "广州市", 24117248), record(340, "深圳市", 19398656)));
		CATALOGUE.add(record(16, "江苏省", 0, record(315, "南京市", 16234496), record(224, "苏州市", 15335424)));
		CATALOGUE.add(record(15, "浙江省", 0, record(179, "杭州市", 18874368), record(180, "宁波市", 12582912)));
	}

	private MKOfflineMapListener listener = null;

	public MKOfflineMap() {
	}

	// A province's size is the sum of its cities.
	private static MKOLSearchRecord record(int cityID, String cityName, int size, MKOLSearchRecord... children) {
		MKOLSearchRecord r = new MKOLSearchRecord();
		r.cityID = cityID;
		r.cityName = cityName;
		r.size = size;
		if (children.length > 0) {
			r.childCities = new ArrayList<>();
			for (MKOLSearchRecord child : children) {
				r.childCities.add(child);
				r.size += child.size;
			}
		}
		BY_ID.put(cityID, r);
		return r;
	}

	private static MKOLSearchRecord copy(MKOLSearchRecord r) {
		MKOLSearchRecord c = new MKOLSearchRecord();
		c.cityID = r.cityID;
		c.cityName = r.cityName;
		c.size = r.size;
		if (r.childCities != null) {
			c.childCities = new ArrayList<>();
			for (MKOLSearchRecord child : r.childCities) c.childCities.add(copy(child));
		}
		return c;
	}

	public boolean init(MKOfflineMapListener listener) {
		if (this.listener != null) LISTENERS.remove(this.listener);
		this.listener = listener;
		if (listener != null) LISTENERS.add(listener);
		return true;
	}

	public void destroy() {
		if (listener != null) LISTENERS.remove(listener);
		listener = null;
	}

	public ArrayList<MKOLSearchRecord> getHotCityList() {
		ArrayList<MKOLSearchRecord> list = new ArrayList<>();
		for (int id : HOT_CITY_IDS) list.add(copy(BY_ID.get(id)));
		return list;
	}

	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		ArrayList<MKOLSearchRecord> list = new ArrayList<>();
		for (MKOLSearchRecord r : CATALOGUE) list.add(copy(r));
		return list;
	}

	// Matches names containing the text, with or without a trailing "市".
	public ArrayList<MKOLSearchRecord> searchCity(String cityName) {
		ArrayList<MKOLSearchRecord> list = new ArrayList<>();
		if (cityName == null) return list;
		String key = cityName.trim();
		if (key.length() > 1 && key.endsWith("市")) key = key.substring(0, key.length() - 1);
		if (key.isEmpty()) return list;
		for (MKOLSearchRecord r : BY_ID.values()) {
			if (r.cityName.contains(key)) list.add(copy(r));
		}
		return list;
	}

	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		synchronized (LOCK) {
			if (ELEMENTS.isEmpty()) return null;
			ArrayList<MKOLUpdateElement> list = new ArrayList<>();
			for (MKOLUpdateElement e : ELEMENTS.values()) list.add(e.copy());
			return list;
		}
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		synchronized (LOCK) {
			MKOLUpdateElement e = ELEMENTS.get(cityID);
			return e == null ? null : e.copy();
		}
	}

	// Starts a new download or resumes a paused one.
	public boolean start(int cityID) {
		synchronized (LOCK) {
			MKOLSearchRecord r = BY_ID.get(cityID);
			if (r == null) return false;
			MKOLUpdateElement e = ELEMENTS.get(cityID);
			if (e == null) {
				e = new MKOLUpdateElement();
				e.cityID = cityID;
				e.cityName = r.cityName;
				e.size = r.size;
				ELEMENTS.put(cityID, e);
			} else if (e.status == MKOLUpdateElement.FINISHED) {
				return false;
			}
			e.status = MKOLUpdateElement.DOWNLOADING;
			schedule(cityID);
			return true;
		}
	}

	// Downloads a stored map again from the start.
	public boolean update(int cityID) {
		synchronized (LOCK) {
			MKOLUpdateElement e = ELEMENTS.get(cityID);
			if (e == null) return false;
			cancel(cityID);
			e.ratio = 0;
			// The update flag is never set to true in this stub, so no stored map is ever reported
			// as having a newer package, unlike the SDK.
			e.update = false;
			e.status = MKOLUpdateElement.DOWNLOADING;
			schedule(cityID);
			return true;
		}
	}

	public boolean pause(int cityID) {
		synchronized (LOCK) {
			MKOLUpdateElement e = ELEMENTS.get(cityID);
			if (e == null || e.status != MKOLUpdateElement.DOWNLOADING) return false;
			cancel(cityID);
			e.status = MKOLUpdateElement.SUSPENDED;
			return true;
		}
	}

	public boolean remove(int cityID) {
		synchronized (LOCK) {
			cancel(cityID);
			return ELEMENTS.remove(cityID) != null;
		}
	}

	// The stand-in has no packages on external storage to import.
	public int importOfflineData() {
		return 0;
	}

	private static void schedule(final int cityID) {
		if (TASKS.containsKey(cityID)) return;
		if (timer == null) timer = new Timer("MKOfflineMap", true);
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				step(cityID, this);
			}
		};
		TASKS.put(cityID, task);
		timer.schedule(task, STEP_MILLIS, STEP_MILLIS);
	}

	private static void cancel(int cityID) {
		TimerTask task = TASKS.remove(cityID);
		if (task != null) task.cancel();
	}

	private static void step(int cityID, TimerTask task) {
		synchronized (LOCK) {
			if (TASKS.get(cityID) != task) return;
			MKOLUpdateElement e = ELEMENTS.get(cityID);
			e.ratio = Math.min(100, e.ratio + STEP_PERCENT);
			if (e.ratio == 100) {
				e.status = MKOLUpdateElement.FINISHED;
				cancel(cityID);
			}
		}
		notifyState(TYPE_DOWNLOAD_UPDATE, cityID);
	}

	private static void notifyState(final int type, final int state) {
		new Handler(Looper.getMainLooper()).post(() -> {
			for (MKOfflineMapListener l : LISTENERS) l.onGetOfflineMapState(type, state);
		});
	}
}
