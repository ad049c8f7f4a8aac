/*
 * Holds one GPS report for a vehicle and turns it into map coordinates and display text. Latitude
 * and longitude are converted lazily to a cached Baidu LatLng, which either coordinate setter
 * discards. Report times pass through CommonTool.cutMiniseconde when set and are later parsed to
 * decide whether the report is recent. The summary string methods pick their format from static
 * SysModel flags and combine position, speed, decoded state text, recency and report time.
 */
package com.galrizo.carsafe.bean;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.galrizo.carsafe.sysmodel.SysModel;
import com.galrizo.carsafe.tool.CommonTool;
import com.galrizo.carsafe.tool.PromptUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * 车辆定位信息
 */
public class GPSINFO implements Serializable {

    /**
     * Fixed serial version; changing it breaks deserialization of previously stored reports.
     */
    private static final long serialVersionUID = -7303760668953933421L;
    private String callLetter;
    private double lon;
    private double lat;
    /**
     * Transient, so it is not serialized and is rebuilt by getBaiduGeoPoint after deserialization.
     */
    private transient LatLng baiduGeoPoint;
    private double course;// 方向
    private int speed;// 千米
    private String gpstime;
    private String stamp;
    private String ref_position;
    private String state;
    private String temperature; //温度
    private String numberplate; //车牌
    private String oilstatus;
    private String direct;
    private String gpsip;
    private long gpsport;
    private long isLogon;
    private String unit_id;
    private String location_state;

    private String distance;

    /**
     * Speed text used by toCheanRealOneCarString, separate from the int speed used by
     * toSEGRealOneCarString; setting one never updates the other.
     */
    private String sppedString;

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * 速度
     */
    public String getSppedString() {
        return sppedString;
    }

    public void setSppedString(String sppedString) {
        this.sppedString = sppedString;
    }


    public String getLocation_state() {
        return location_state;
    }

    public void setLocation_state(String location_state) {
        this.location_state = location_state;
    }


    public String getUnit_id() {
        return unit_id;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    public long getIsLogon() {
        return isLogon;
    }

    public void setIsLogon(long isLogon) {
        this.isLogon = isLogon;
    }

    public long getGpsport() {
        return gpsport;
    }

    public void setGpsport(long gpsport) {
        this.gpsport = gpsport;
    }

    public String getGpsip() {
        return gpsip;
    }

    public void setGpsip(String gpsip) {
        this.gpsip = gpsip;
    }

    public String getCallLetter() {
        return callLetter;
    }

    public void setCallLetter(String callLetter) {
        this.callLetter = callLetter;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
        // Dropping the cached point makes the next getBaiduGeoPoint call convert the new
        // coordinates.
        baiduGeoPoint = null;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
        baiduGeoPoint = null;
    }

    public double getCourse() {
        return course;
    }

    public void setCourse(double course) {
        this.course = course;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public String getGpstime() {
        return gpstime;
    }

    public void setGpstime(String gpstime) {
        // The stored value is the result of CommonTool.cutMiniseconde, and isRealOnline parses
        // this stored value rather than the raw input.
        this.gpstime = CommonTool.cutMiniseconde(gpstime);
    }

    public String getStamp() {
        return stamp;
    }

    public void setStamp(String stamp) {
        this.stamp = CommonTool.cutMiniseconde(stamp);
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getRef_position() {
        return ref_position;
    }

    public void setRef_position(String ref_position) {
        this.ref_position = ref_position;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getNumberplate() {
        return numberplate;
    }

    public void setNumberplate(String numberplate) {
        this.numberplate = numberplate;
    }

    public String getOilstatus() {
        return oilstatus;
    }

    public void setOilstatus(String oilstatus) {
        this.oilstatus = oilstatus;
    }

    public String getDirect() {
        return direct;
    }

    public void setDirect(String direct) {
        this.direct = direct;
    }

    public GPSINFO() {

    }

    /**
     * Converts from GPS coordinates once and returns the cached point until lat or lon is set
     * again.
     */
    public LatLng getBaiduGeoPoint() {
        if (baiduGeoPoint == null) {
            try {
                //将GPS坐标转换成百度坐标
                CoordinateConverter converter = new CoordinateConverter();
                converter.from(CoordinateConverter.CoordType.GPS);
                // 待转换坐标
                converter.coord(new LatLng(lat, lon));
                baiduGeoPoint = converter.convert();
                return baiduGeoPoint;
            } catch (Exception e) {
                // On any conversion exception the point (1, 1) is cached and returned, and it
                // stays until setLat or setLon clears it.
                baiduGeoPoint = new LatLng(1, 1);
            }
        }


        return baiduGeoPoint;
    }

    /**
     * 判断该车是不是实时（定位时间在20分钟内）
     */
    public boolean isRealOnline() {

        // Starts false, so any exception, such as an unparsable or null time, makes the method
        // return false.
        boolean result = false;
        try {
            Date dateNow = new Date();
            Date dateGPS = CommonTool.convertStr2Date(getGpstime());

            // Integer division truncates to whole minutes: a report 19 min 59 s old gives 19 and
            // counts as online, one exactly 20 min old gives 20 and does not, and a time in the
            // future gives a negative value that counts as online.
            long minutes = (dateNow.getTime() - dateGPS.getTime()) / (1000 * 60);
            if (minutes < 20) {
                result = true;
            }
        } catch (Exception e) {

        }
        return result;
    }

    public String toRealOneCarString() {

        // Mock mode uses the format with the int speed and the raw state string; otherwise the
        // format with the speed text and the decoded state.
        if (SysModel.isMockMode) {
            return toSEGRealOneCarString();
        } else {
            return toCheanRealOneCarString();

        }
    }

    public String toSEGRealOneCarString() {

        StringBuilder sBuilder = new StringBuilder();

        if (getRef_position() != null) {
            sBuilder.append(getRef_position());
        }
        sBuilder.append(" 行驶速度" + getSpeed() + "KM/H");

        // When iExperience is set, a fixed text replaces the real state.
        if (SysModel.iExperience) {
            sBuilder.append(" 车辆熄火,已设防");
        } else {
            sBuilder.append(" " + getState());
        }
        if (isRealOnline()) {
            sBuilder.append(" 实时监控模式:开");
        } else {
            sBuilder.append(" 实时监控模式:关");
        }
        sBuilder.append(" 报告时间:" + getGpstime());
        // Removes every null substring, so a missing position, state or time leaves a gap instead
        // of the word null.
        return sBuilder.toString().replace("null", "");
    }

    public String toCheanRealOneCarString() {

        StringBuilder sBuilder = new StringBuilder();

        if (getRef_position() != null) {
            sBuilder.append(getRef_position());
        }
        sBuilder.append(" 行驶速度" + getSppedString() + "公里/小时");

        if (SysModel.iExperience) {
            sBuilder.append(" 车辆熄火,已设防");
        } else {
            sBuilder.append(" " + getStateText());
        }

        sBuilder.append(isRealOnline() ? " 实时监控模式:开" : " 实时监控模式:关");

        sBuilder.append(" 报告时间:" + getGpstime());
        return sBuilder.toString().replace("null", "");
    }


    public String getStateText() {
        StringBuilder sb = new StringBuilder();
        try {

            // A null state throws here, the outer catch leaves the builder empty, and the method
            // then returns null.
            String[] status = getState().split(",");

            if (status != null && status.length > 0) {

                for (int i = 0; i < status.length; i++) {
                    try {

                        // Each comma-separated code is parsed as an Integer and mapped by
                        // PromptUtil.statePrompt; an entry that fails is skipped with no
                        // separator, so "3,x" gives the prompt for 3 and a comma but no closing
                        // period.
                        sb.append(PromptUtil.statePrompt(Integer.valueOf(status[i])));
                        // Each entry except the last is followed by a comma and the last by a
                        // period, so "3,5" gives the prompt for 3, a comma, the prompt for 5 and a
                        // period.
                        if (i < status.length - 1) {
                            sb.append(",");
                        } else {
                            sb.append(".");
                        }

                    } catch (Exception e) {
                    }

                }

            }
        } catch (Exception e) {
        }

        // Results of two characters or fewer count as no state and give null, which the callers'
        // replace of null then removes from their text.
        if (sb.toString().length() > 2) {
            return sb.toString();
        } else {
            return null;
        }
    }

}
