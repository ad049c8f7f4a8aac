/*
 * Serializable holder of a unit's string fields and a privilege mode flag, used as the base class
 * of Car. Every string field is public with a matching getter and setter and starts null; the flag
 * starts false.
 */
package com.galrizo.carsafe.bean;

import java.io.Serializable;

public class Cheanunit implements Serializable {
	/**
	 * The serial version is fixed at 1, and subclasses such as Car serialize these inherited
	 * fields under this class's version.
	 */
	private static final long serialVersionUID = 1L;
	public String unit_name;
	public String call_letter;
	public String package_id;
	public String sn;
	public String unit_id;
	public String plate_color;
	public String vehicle_enginno;
	public String vehicle_frameno;
	
	/**
	 * Package-private, unlike the other fields, so outside this package it is reachable only
	 * through isPrivelege_mode and setPrivelege_mode.
	 */
	boolean privelege_mode;
	
	public boolean isPrivelege_mode() {
		return privelege_mode;
	}

	public void setPrivelege_mode(boolean privelege_mode) {
		this.privelege_mode = privelege_mode;
	}

	public String getUnit_name() {
		return unit_name;
	}

	public void setUnit_name(String unit_name) {
		this.unit_name = unit_name;
	}

	public String getCall_letter() {
		return call_letter;
	}

	public void setCall_letter(String call_letter) {
		this.call_letter = call_letter;
	}

	public String getPackage_id() {
		return package_id;
	}

	public void setPackage_id(String package_id) {
		this.package_id = package_id;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getUnit_id() {
		return unit_id;
	}

	public void setUnit_id(String unit_id) {
		this.unit_id = unit_id;
	}

	public String getPlate_color() {
		return plate_color;
	}

	public void setPlate_color(String plate_color) {
		this.plate_color = plate_color;
	}

	public String getVehicle_enginno() {
		return vehicle_enginno;
	}

	public void setVehicle_enginno(String vehicle_enginno) {
		this.vehicle_enginno = vehicle_enginno;
	}

	public String getVehicle_frameno() {
		return vehicle_frameno;
	}

	public void setVehicle_frameno(String vehicle_frameno) {
		this.vehicle_frameno = vehicle_frameno;
	}
}
