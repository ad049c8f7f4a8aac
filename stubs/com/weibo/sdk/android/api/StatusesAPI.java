// Stand-in for the Sina Weibo SDK v2: posting statuses, kept in memory and answered with a JSON echo on a background thread.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatusesAPI {
	private static final List<String> POSTED = new ArrayList<>();

	private final Oauth2AccessToken accessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	// The texts posted so far in this process, oldest first.
	public static List<String> posted() {
		synchronized (POSTED) {
			return Collections.unmodifiableList(new ArrayList<>(POSTED));
		}
	}

	public void update(String status, String lat, String lon, RequestListener listener) {
		post(status, null, lat, lon, listener);
	}

	public void upload(String status, String imagePath, String lat, String lon, RequestListener listener) {
		post(status, imagePath, lat, lon, listener);
	}

	private void post(final String status, final String imagePath, final String lat, final String lon, final RequestListener listener) {
		final long id;
		synchronized (POSTED) {
			POSTED.add(status);
			id = POSTED.size();
		}
		// Every post succeeds here: the token is never checked, and onError and onIOException are
		// never called, unlike the SDK, which reports service failures through them.
		new Thread(() -> {
			try {
				JSONObject reply = new JSONObject();
				reply.put("id", id);
				reply.put("text", status);
				if (imagePath != null) reply.put("original_pic", imagePath);
				if (lat != null && !lat.isEmpty()) reply.put("lat", lat);
				if (lon != null && !lon.isEmpty()) reply.put("lon", lon);
				listener.onComplete(reply.toString());
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}, "StatusesAPI").start();
	}
}
