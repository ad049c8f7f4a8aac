// Stand-in for the Baidu location SDK: reads Android's last known position (GPS, then network) and delivers one fix per start() on the main Looper.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started = false;
	private BDLocation lastLocation = null;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) return;
			BDLocation location = locate();
			lastLocation = location;
			ArrayList<BDLocationListener> copy;
			synchronized (listeners) {
				copy = new ArrayList<>(listeners);
			}
			for (BDLocationListener l : copy) l.onReceiveLocation(location);
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * This stub delivers one fix per call, whereas the SDK keeps locating at the option's scan
	 * span when it is 1000 ms or more.
	 */
	public void start() {
		started = true;
		handler.post(deliver);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	// Never null: before the first fix it reads the phone's position now, or gives a default BDLocation.
	public BDLocation getLastKnownLocation() {
		BDLocation location = lastLocation;
		return location != null ? location : locate();
	}

	// Android gives WGS-84; it is converted to BD-09 when the option asks for "bd09ll", otherwise passed on as it is.
	private BDLocation locate() {
		BDLocation bd = new BDLocation();
		Location location = null;
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (manager != null) {
				location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location == null) location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			location = null;
		}
		if (location != null) {
			LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
			if ("bd09ll".equalsIgnoreCase(option.coorType)) {
				point = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(point).convert();
			}
			// City stays null even when an address is requested, whereas the SDK fills it in.
			bd.setLatitude(point.latitude);
			bd.setLongitude(point.longitude);
			bd.setRadius(location.getAccuracy());
		}
		return bd;
	}
}
