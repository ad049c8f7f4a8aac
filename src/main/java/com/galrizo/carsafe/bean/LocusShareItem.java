/*
 * Holds one shared track record as plain string fields, two int share switches and two boolean
 * flags, each read and written through its own getter and setter with no checks. It implements
 * Serializable, so the whole object can be passed or stored in serialized form.
 */
package com.galrizo.carsafe.bean;

import java.io.Serializable;

public class LocusShareItem implements Serializable{

	/**
	 * The fixed version id keeps serialized copies readable across builds while the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = -7384836855006978642L;
	private String unitId;
	private String shareId;
	private String shareName;
	private String shareIntroduce;
	private String startTime;
	private String endTime;
	private String shareTime;
	private String userId;
	private String userIds;
	/**
	 * Both share switches are ints that start at 0, and the setters put no range on them, so any
	 * int set here is kept as is.
	 */
	private int ifShareSina = 0;
	private int ifShareFriend = 0;
	/**
	 * These two booleans start false and are kept apart from the record data, because toString
	 * does not print them.
	 */
	private boolean isShowDeleButn = false;
	
	private boolean checkFlag = false;
	
	
	/**
	 * The getter and setter follow the boolean bean pattern, so introspection sees this property
	 * as showDeleButn.
	 */
	public boolean isShowDeleButn() {
		return isShowDeleButn;
	}
	public void setShowDeleButn(boolean isShowDeleButn) {
		this.isShowDeleButn = isShowDeleButn;
	}
	public boolean isCheckFlag() {
		return checkFlag;
	}
	public void setCheckFlag(boolean checkFlag) {
		this.checkFlag = checkFlag;
	}
	public String getUnitId() {
		return unitId;
	}
	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}
	public String getShareId() {
		return shareId;
	}
	public void setShareId(String shareId) {
		this.shareId = shareId;
	}
	public String getShareName() {
		return shareName;
	}
	public void setShareName(String shareName) {
		this.shareName = shareName;
	}
	public String getShareIntroduce() {
		return shareIntroduce;
	}
	public void setShareIntroduce(String shareIntroduce) {
		this.shareIntroduce = shareIntroduce;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getShareTime() {
		return shareTime;
	}
	public void setShareTime(String shareTime) {
		this.shareTime = shareTime;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserIds() {
		return userIds;
	}
	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}
	public int getIfShareSina() {
		return ifShareSina;
	}
	public void setIfShareSina(int ifShareSina) {
		this.ifShareSina = ifShareSina;
	}
	public int getIfShareFriend() {
		return ifShareFriend;
	}
	public void setIfShareFriend(int ifShareFriend) {
		this.ifShareFriend = ifShareFriend;
	}
	/**
	 * Prints the eleven record fields in declaration order, and null strings appear as the text
	 * null.
	 */
	@Override
	public String toString() {
		return "LocusShareItem [unitId=" + unitId + ", shareId=" + shareId
				+ ", shareName=" + shareName + ", shareIntroduce="
				+ shareIntroduce + ", startTime=" + startTime + ", endTime="
				+ endTime + ", shareTime=" + shareTime + ", userId=" + userId
				+ ", userIds=" + userIds + ", ifShareSina=" + ifShareSina
				+ ", ifShareFriend=" + ifShareFriend + "]";
	}	
	
	
}
