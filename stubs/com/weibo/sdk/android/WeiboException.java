// Stand-in for the Sina Weibo SDK v2: an error reported by the service (its message is the service's JSON reply).
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
