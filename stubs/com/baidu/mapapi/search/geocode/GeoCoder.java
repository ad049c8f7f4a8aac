// Stand-in for the Baidu map SDK: reverse geocoding that answers, on the main Looper, with an address made from the coordinates.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final OnGetGeoCoderResultListener l = listener;
		if (l == null) return false;
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		if (option == null || option.location == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.address = String.format(Locale.US, "%.6f,%.6f", option.location.latitude, option.location.longitude);
		}
		new Handler(Looper.getMainLooper()).post(() -> l.onGetReverseGeoCodeResult(result));
		return true;
	}
}
