/*
 * Mutable record of one alarm entry, with every field public and also reachable through a getter
 * and setter pair. id is the only numeric field; coordinates, speed, direction, time and
 * confirmation state are all kept as strings, so callers parse or compare them as text. Unlike the
 * other beans here, it does not implement Serializable, so it cannot be passed where a
 * Serializable is required.
 */
package com.galrizo.carsafe.bean;

/**
 * 报警记录(表 ptb 的一行)
 */
public class PreventionBean {

    public int id;
    public String alarm_id;
    public String unit_id;
    public String plate_number;
    public String alarm_type_id;
    public String alarm_type_name;
    /**
     * lon and lat are strings, so they must be parsed before any numeric or map use.
     */
    public String lon;
    public String lat;
    /**
     * speed is text as well, so any comparison against a number needs parsing first.
     */
    public String speed;
    public String directionString;
    public String gps_time;
    public String loginName;
    /**
     * A String rather than a boolean, so its value is compared as text, not tested as a flag.
     */
    public String isConfirmed;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAlarm_id() {
        return alarm_id;
    }

    public void setAlarm_id(String alarm_id) {
        this.alarm_id = alarm_id;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    public String getPlate_number() {
        return plate_number;
    }

    public void setPlate_number(String plate_number) {
        this.plate_number = plate_number;
    }

    public String getAlarm_type_id() {
        return alarm_type_id;
    }

    public void setAlarm_type_id(String alarm_type_id) {
        this.alarm_type_id = alarm_type_id;
    }

    public String getAlarm_type_name() {
        return alarm_type_name;
    }

    public void setAlarm_type_name(String alarm_type_name) {
        this.alarm_type_name = alarm_type_name;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getDirectionString() {
        return directionString;
    }

    public void setDirectionString(String directionString) {
        this.directionString = directionString;
    }

    public String getGps_time() {
        return gps_time;
    }

    public void setGps_time(String gps_time) {
        this.gps_time = gps_time;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getIsConfirmed() {
        return isConfirmed;
    }

    public void setIsConfirmed(String isConfirmed) {
        this.isConfirmed = isConfirmed;
    }

}
