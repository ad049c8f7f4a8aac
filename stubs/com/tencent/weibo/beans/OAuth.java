// Stand-in for the Tencent Weibo SDK: base of the sign-in state (status 0 = signed in).
package com.tencent.weibo.beans;

import java.io.Serializable;

public class OAuth implements Serializable {
	private static final long serialVersionUID = 1L;

	private int status = 1;
	private String openid;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}
}
