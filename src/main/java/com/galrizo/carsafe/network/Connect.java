/*
 * Blocking HTTP helpers that return the response body decoded as UTF-8. The POST methods send JSON
 * with the session as cookies, and getContent sends a plain request to a URL. All of them share
 * read, which uses the error stream for status 400 and above, so error bodies are returned like
 * normal ones. Any IOException becomes an empty string. Connect and read timeouts both come from
 * SysModel.timeOut, and Android rejects network calls on the main thread, so callers must run
 * these elsewhere.
 */
package com.galrizo.carsafe.network;

import com.galrizo.carsafe.sysmodel.SysModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 与服务器的同步连接：POST JSON文本，返回服务器的应答文本，失败时返回空串，从不返回null
 */
public class Connect {

	/**
	 * 带会话的请求，会话以cookie发送（与WebSocket相同）
	 */
	public static String getFromCipherConnectionSession(String url, String json, String session) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(SysModel.timeOut);
			conn.setReadTimeout(SysModel.timeOut);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			if (session != null) {
				conn.setRequestProperty("Cookie", "J_SESSIONID=" + session + ";JSESSIONID=" + session);
			}
			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			return read(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Identical to getFromCipherConnectionSession.
	 */
	public static String getFromCipherConnection(String url, String json, String session) {
		return getFromCipherConnectionSession(url, json, session);
	}

	public static String getContent(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(SysModel.timeOut);
			conn.setReadTimeout(SysModel.timeOut);
			return read(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String read(HttpURLConnection conn) throws IOException {
		// Picks the stream by status, so a 404 body is read from getErrorStream instead of making
		// getInputStream throw.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[4096];
			int n;
			// Stops at -1; read with a non-empty buffer blocks until at least one byte arrives, so
			// 0 does not occur.
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			in.close();
		}
		conn.disconnect();
		return bytes.toString("UTF-8");
	}
}
