/*
 * Plain serializable record of one alarm fence. Every field is public, so the partial set of
 * getters and setters are only optional ways to reach the same values.
 */
package com.galrizo.carsafe.bean;

import java.io.Serializable;

/**
 * 电子围栏(报警策略)
 */
public class AlarmdogBean implements Serializable {

    /**
     * Keep this value unchanged so previously serialized instances still deserialize.
     */
    private static final long serialVersionUID = 4316902571836504917L;
    public String uinit_id;
    public boolean if_start;
    public boolean is_exist;
    public String area_id;
    public String area_name;
    public int atype;
    public int area_shape;// 1 圆形 2 矩形 3 多边形
    public double lat;
    public double lon;
    public double lat1;
    public double lon1;
    /**
     * Stored as a whole number, unlike the double coordinates.
     */
    public int radius;
    public int type;

    public void setUinit_id(String uinit_id) {
        this.uinit_id = uinit_id;
    }

    public boolean isIf_start() {
        return if_start;
    }

    public void setIf_start(boolean if_start) {
        this.if_start = if_start;
    }

    public boolean isIs_exist() {
        return is_exist;
    }

    public void setIs_exist(boolean is_exist) {
        this.is_exist = is_exist;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public int getAtype() {
        return atype;
    }

    public void setAtype(int atype) {
        this.atype = atype;
    }

    public int getArea_shape() {
        return area_shape;
    }

    public void setArea_shape(int area_shape) {
        this.area_shape = area_shape;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setLat1(double lat1) {
        this.lat1 = lat1;
    }

    public void setLon1(double lon1) {
        this.lon1 = lon1;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
