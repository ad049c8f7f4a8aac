// Stand-in for the Tencent Weibo SDK: holds the shared HTTP client of the OAuth2 flow.
package com.tencent.weibo.oauthv2;

import com.tencent.weibo.utils.QHttpClient;

public class OAuthV2Client {
	private static final QHttpClient Q_HTTP_CLIENT = new QHttpClient();

	public static QHttpClient getQHttpClient() {
		return Q_HTTP_CLIENT;
	}
}
