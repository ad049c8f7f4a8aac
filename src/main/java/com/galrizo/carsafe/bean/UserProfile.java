/*
 * Holds a user's login, device and vehicle details in public fields with matching accessors, and
 * turns groups of them into labelled multi-line text. Each of the three to...Profile methods
 * builds one block and ends every value with a newline. The class is Serializable and Cloneable,
 * and clone gives a field-by-field copy.
 */
package com.galrizo.carsafe.bean;

import java.io.Serializable;

public class UserProfile implements Serializable, Cloneable {

	private static final long serialVersionUID = -5255092929396836363L;
	public String loginName;

	public String sn;
	public String snPwd;

	public String plateNumber;
	public String plateColor;
	public String enginNo;
	public String frameNo;
	public String userID;
	public String phoneNo;
	public String loginPwd;
	public String mail;
	public String sessionID;

	public int loginflag;

	public int getLoginflag() {
		return loginflag;
	}

	public void setLoginflag(int loginflag) {
		this.loginflag = loginflag;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Declared after its accessors. Java allows fields anywhere in the class body, so this
	 * placement has no effect.
	 */
	public String username;

	public String getLogin_count() {
		return login_count;
	}

	public void setLogin_count(String login_count) {
		this.login_count = login_count;
	}

	/**
	 * 登录时间戳
	 * */
	public String stamp;

	/**
	 * 登录次数
	 * */
	public String login_count;
	/**
	 * 上次登录时间
	 * */
	public String last_logintime;

	public String getStamp() {
		return stamp;
	}

	public void setStamp(String stamp) {
		this.stamp = stamp;
	}

	public String getLast_logintime() {
		return last_logintime;
	}

	public void setLast_logintime(String last_logintime) {
		this.last_logintime = last_logintime;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getSnPwd() {
		return snPwd;
	}

	public void setSnPwd(String snPwd) {
		this.snPwd = snPwd;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public String getPlateColor() {
		return plateColor;
	}

	public void setPlateColor(String plateColor) {
		this.plateColor = plateColor;
	}

	public String getEnginNo() {
		return enginNo;
	}

	public void setEnginNo(String enginNo) {
		this.enginNo = enginNo;
	}

	public String getFrameNo() {
		return frameNo;
	}

	public void setFrameNo(String frameNo) {
		this.frameNo = frameNo;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getLoginPwd() {
		return loginPwd;
	}

	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	/**
	 * Appends a newline after the SN value, and a null sn prints as the text null.
	 */
	public String toSnProfile() {
		String sn = this.sn + "\n";
		return "设备SN号码:" + sn;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	/**
	 * Builds four labelled lines in fixed order: login name, phone, email, then login password,
	 * each value followed by a newline. For a loginName of abc, the first line is its label
	 * followed by abc. Null fields print as null.
	 */
	public String toUserProfile() {
		String loginName = this.loginName + "\n";
		String phoneNo = this.phoneNo + "\n";
		String email = this.mail + "\n";
		String loginPwd = this.loginPwd + "\n";
		return "登陆名:" + loginName + "电话号码:" + phoneNo + "联系人邮箱:" + email + "登陆密码:" + loginPwd;
	}

	/**
	 * Uses the same pattern for the vehicle, with one labelled line each for the plate number,
	 * engine number, frame number and plate colour.
	 */
	public String toVehicleProfile() {
		String plateNumber = this.plateNumber + "\n";
		String enginNo = this.enginNo + "\n";
		String frameNo = this.frameNo + "\n";
		String plateColor = this.plateColor + "\n";
		return "车牌号码:" + plateNumber + "发动机号码:" + enginNo + "车架号码:" + frameNo + "车牌颜色:" + plateColor;
	}

	/**
	 * The covariant return type spares callers a cast. The class implements Cloneable, so
	 * super.clone cannot throw here, and the catch only turns that impossible case into an
	 * AssertionError. The copy shares every String with the original, which is harmless because
	 * Strings are immutable.
	 */
	@Override
	public UserProfile clone() {
		try {
			return (UserProfile) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
