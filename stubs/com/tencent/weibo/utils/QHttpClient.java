// Stand-in for the Tencent Weibo SDK: the HTTP client of the sign-in flow (the stand-in opens no connections).
package com.tencent.weibo.utils;

public class QHttpClient {
	public QHttpClient() {
	}

	public void shutdownConnection() {
	}
}
