/*
 * Holds one vehicle's expiry details as plain fields with unchecked getters and setters, and no
 * value here is derived from another.
 */
package com.galrizo.carsafe.bean;

public class OverdueCarInfoBean {

	private String address;
	private String imei;
	private String unitId;
	/**
	 * The expiry state is kept as a String, not a boolean, so callers compare text values, and it
	 * stays null until set.
	 */
	private String isMature;
	private String matureDate;
	private String plateNumber;
	/**
	 * This is the only numeric field, and it reads 0 when never set.
	 */
	private int matureCount;

	

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public String getIsMature() {
		return isMature;
	}

	public void setIsMature(String isMature) {
		this.isMature = isMature;
	}

	public String getMatureDate() {
		return matureDate;
	}

	public void setMatureDate(String matureDate) {
		this.matureDate = matureDate;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public int getMatureCount() {
		return matureCount;
	}

	public void setMatureCount(int matureCount) {
		this.matureCount = matureCount;
	}

}
