// Stand-in for the Tencent Weibo SDK: posting tweets, kept in memory and answered with a JSON echo ("ret" and "errcode" 0).
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TAPI {
	private static final List<String> POSTED = new ArrayList<>();

	private final String oauthVersion;

	public TAPI(String oauthVersion) {
		this.oauthVersion = oauthVersion;
	}

	// The texts posted so far in this process, oldest first.
	public static List<String> posted() {
		synchronized (POSTED) {
			return Collections.unmodifiableList(new ArrayList<>(POSTED));
		}
	}

	/**
	 * oauth, format and clientIp are ignored, and the reply is always successful JSON; the real
	 * SDK sends them with the request.
	 */
	public String add(OAuth oauth, String format, String content, String clientIp) throws Exception {
		return post(content, null);
	}

	public String addPic(OAuth oauth, String format, String content, String clientIp, String picPath) throws Exception {
		return post(content, picPath);
	}

	public void shutdownConnection() {
	}

	private String post(String content, String picPath) throws Exception {
		long id;
		synchronized (POSTED) {
			POSTED.add(content);
			id = POSTED.size();
		}
		JSONObject data = new JSONObject();
		data.put("id", String.valueOf(id));
		data.put("time", System.currentTimeMillis() / 1000);
		data.put("text", content);
		if (picPath != null) data.put("pic", picPath);
		JSONObject reply = new JSONObject();
		reply.put("ret", 0);
		reply.put("errcode", 0);
		reply.put("msg", "ok");
		reply.put("data", data);
		return reply.toString();
	}
}
