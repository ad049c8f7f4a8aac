/*
 * Describes one device using public fields that also have getters and setters, so code can reach
 * the values either way. It implements Serializable with a fixed version id.
 */
package com.galrizo.carsafe.bean;

import java.io.Serializable;

public class Unit implements Serializable {
	private static final long serialVersionUID = -7496844951237836191L;
	public String unitid;
	public String callLetter;

	// 设备停止服务标记
	public int isStopserver;

	// 编辑时间
	public String edittime;

	// 在线状态
	public String isOnline;
	/**
	 * Held as a long, while the online status above is a String. The setters take exactly these
	 * types, so callers must convert to match.
	 */
	public long isLogin;

	public String getUnitid() {
		return unitid;
	}

	public void setUnitid(String unitid) {
		this.unitid = unitid;
	}

	public String getCallLetter() {
		return callLetter;
	}

	public void setCallLetter(String callLetter) {
		this.callLetter = callLetter;
	}

	public int getIsStopserver() {
		return isStopserver;
	}

	public void setIsStopserver(int isStopserver) {
		this.isStopserver = isStopserver;
	}

	public String getEdittime() {
		return edittime;
	}

	public void setEdittime(String edittime) {
		this.edittime = edittime;
	}

	public String getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(String isOnline) {
		this.isOnline = isOnline;
	}

	public long getIsLogin() {
		return isLogin;
	}

	public void setIsLogin(long isLogin) {
		this.isLogin = isLogin;
	}

}
