/*
 * Groups four overdue-related counts as ints with plain accessors. Each defaults to 0, so an unset
 * count reads as zero rather than missing.
 */
package com.galrizo.carsafe.bean;

public class OverdueRemindBean {

	private int overdue;
	private int overdue10day;
	private int overdue30day;
	/**
	 * No rule ties this total to the three overdue counts, which are stored independently.
	 */
	private int vehicleCount;
	public int getOverdue() {
		return overdue;
	}
	public void setOverdue(int overdue) {
		this.overdue = overdue;
	}
	public int getOverdue10day() {
		return overdue10day;
	}
	public void setOverdue10day(int overdue10day) {
		this.overdue10day = overdue10day;
	}
	public int getOverdue30day() {
		return overdue30day;
	}
	public void setOverdue30day(int overdue30day) {
		this.overdue30day = overdue30day;
	}
	public int getVehicleCount() {
		return vehicleCount;
	}
	public void setVehicleCount(int vehicleCount) {
		this.vehicleCount = vehicleCount;
	}
	
}
