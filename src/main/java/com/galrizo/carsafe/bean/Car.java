/*
 * Holds one vehicle's registration, contact, device-setting and status data on top of the unit
 * fields inherited from Cheanunit, and is Serializable so the whole object can be stored or passed
 * as one value. Most members are public fields mirrored by plain getters and setters, so callers
 * may read or write either way. Two getters add behaviour: the plate getter substitutes a fixed
 * placeholder text for null, and the privilege target list getter creates an empty list on first
 * use. The summary string methods read the attached lastGPSInfo, so that object must be set before
 * either of them is called.
 */
package com.galrizo.carsafe.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 车类
 */
public class Car extends Cheanunit implements Serializable {

    /**
     * Fixed serial version; changing it makes previously serialized Car objects fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 7514000884065729395L;
    public String imei;
    public String carPlateLicense;
    public String carEnginNumber;
    public String carMark; // 车辆品牌

    public String carSerie; // 车辆型号
    public String carColor; // 车辆颜色
    public String carTelephone;
    public String carUtilisation;// 车辆用途
    public String carInitMile;
    public String carCampany;
    public String carUserName; // 联系人
    public String carUserTel; // 联系人电话
    public String carID; // 车辆ID
    public String carLastPositionRef;
    /**
     * isDelected and isDeleted are two separate ints with their own accessors; setting one leaves
     * the other unchanged, and toString prints both.
     */
    public int isDelected;//删除标记
    public Unit unit;
    public int isDeleted;//是否删除
    public int isStopserver;//是否停服
    public String edittime;
    public String groupId;

    public AlarmdogBean alarmdog;//报警策略

    /**
     * These device reporting settings are reachable through the accessors below but are not part
     * of toString.
     */
    public boolean vibrationSwitch;
    public int normalFrequency;
    public int dormancyFrequency;
    public int intervalDistance;
    public int privilege;

    public int preventionMessageNo;
    /**
     * Starts null; getPrivilegeTargetObjectBean replaces null with a new empty list before
     * returning it, so callers of that getter never receive null.
     */
    public ArrayList<PrivilegeTargetObjectBean> privilegeTargetObjectBean;
    /**
     * Read by both summary string methods, which dereference it without a null check; it is null
     * until setLastGPSInfo or direct assignment sets it.
     */
    public GPSINFO lastGPSInfo;
    /**
     * Unlike the privilege target list, getDrivers returns this field as it is, so it can return
     * null.
     */
    public ArrayList<Driver> drivers;

    public int getIntervalDistance() {
        return intervalDistance;
    }

    public void setIntervalDistance(int intervalDistance) {
        this.intervalDistance = intervalDistance;
    }

    public int getNormalFrequency() {
        return normalFrequency;
    }

    public void setNormalFrequency(int normalFrequency) {
        this.normalFrequency = normalFrequency;
    }

    public int getDormancyFrequency() {
        return dormancyFrequency;
    }

    public void setDormancyFrequency(int dormancyFrequency) {
        this.dormancyFrequency = dormancyFrequency;
    }

    public boolean getVibrationSwitch() {
        return vibrationSwitch;
    }

    public void setVibrationSwitch(boolean vibrationSwitch) {
        this.vibrationSwitch = vibrationSwitch;
    }

    public int getPrivilege() {
        return privilege;
    }

    public void setPrivilege(int privilege) {
        this.privilege = privilege;
    }

    public int getPreventionMessageNo() {
        return preventionMessageNo;
    }

    public void setPreventionMessageNo(int preventionMessageNo) {
        this.preventionMessageNo = preventionMessageNo;
    }

    public ArrayList<PrivilegeTargetObjectBean> getPrivilegeTargetObjectBean() {

        // The new list is stored through the setter, so the returned list is the stored one and
        // items added to it by the caller stay in this Car.
        if (privilegeTargetObjectBean == null) {
            this.setPrivilegeTargetObjectBean(new ArrayList<PrivilegeTargetObjectBean>());
        }

        return privilegeTargetObjectBean;
    }

    public void setPrivilegeTargetObjectBean(ArrayList<PrivilegeTargetObjectBean> privilegeTargetObjectBean) {
        this.privilegeTargetObjectBean = privilegeTargetObjectBean;
    }

    public AlarmdogBean getAlarmdog() {
        return alarmdog;
    }

    public void setAlarmdog(AlarmdogBean alarmdog) {
        this.alarmdog = alarmdog;
    }

    public GPSINFO getLastGPSInfo() {
        return lastGPSInfo;
    }

    public void setLastGPSInfo(GPSINFO lastGPSInfo) {
        this.lastGPSInfo = lastGPSInfo;
    }

    public int getIsDelected() {
        return isDelected;
    }

    public void setIsDelected(int isDelected) {
        this.isDelected = isDelected;
    }

    public ArrayList<Driver> getDrivers() {
        return drivers;
    }

    public void setDrivers(ArrayList<Driver> drivers) {
        this.drivers = drivers;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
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

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getCarPlateLicense() {
        // Only null is replaced by the placeholder text; an empty string is returned unchanged,
        // and the public field itself still holds null.
        if (carPlateLicense == null) {
            return "车牌暂未设定";
        }
        return carPlateLicense;
    }

    public void setCarPlateLicense(String carPlateLicense) {
        this.carPlateLicense = carPlateLicense;
    }

    public String getCarEnginNumber() {
        return carEnginNumber;
    }

    public String getCarID() {
        return carID;
    }

    public void setCarID(String carID) {
        this.carID = carID;
    }

    public String getCarLastPositionRef() {
        return carLastPositionRef;
    }

    public void setCarLastPositionRef(String carLastPositionRef) {
        this.carLastPositionRef = carLastPositionRef;
    }

    public void setCarEnginNumber(String carEnginNumber) {
        this.carEnginNumber = carEnginNumber;
    }

    public String getCarMark() {
        return carMark;
    }

    public void setCarMark(String carMark) {
        this.carMark = carMark;
    }

    public String getCarSerie() {
        return carSerie;
    }

    public void setCarSerie(String carSerie) {
        this.carSerie = carSerie;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public String getCarTelephone() {
        return carTelephone;
    }

    public void setCarTelephone(String carTelephone) {
        this.carTelephone = carTelephone;
    }

    public String getCarUtilisation() {
        return carUtilisation;
    }

    public void setCarUtilisation(String carUtilisation) {
        this.carUtilisation = carUtilisation;
    }

    public String getCarInitMile() {
        return carInitMile;
    }

    public void setCarInitMile(String carInitMile) {
        this.carInitMile = carInitMile;
    }

    public String getCarCampany() {
        return carCampany;
    }

    public void setCarCampany(String carCampany) {
        this.carCampany = carCampany;
    }

    public String getCarUserName() {
        return carUserName;
    }

    public void setCarUserName(String carUserName) {
        this.carUserName = carUserName;
    }

    public String getCarUserTel() {
        return carUserTel;
    }

    public void setCarUserTel(String carUserTel) {
        this.carUserTel = carUserTel;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    @Override
    public String toString() {
        // Nested objects appear through their own toString; imei, vibrationSwitch, the three
        // frequency and distance ints and all inherited Cheanunit fields are left out.
        return "Car [carPlateLicense=" + carPlateLicense + ", carEnginNumber="
                + carEnginNumber + ", carMark=" + carMark + ", carSerie="
                + carSerie + ", carColor=" + carColor + ", carTelephone="
                + carTelephone + ", carUtilisation=" + carUtilisation
                + ", carInitMile=" + carInitMile + ", carCampany="
                + carCampany + ", carUserName=" + carUserName
                + ", carUserTel=" + carUserTel + ", carID=" + carID
                + ", carLastPositionRef=" + carLastPositionRef
                + ", isDelected=" + isDelected + ", unit=" + unit
                + ", isDeleted=" + isDeleted + ", isStopserver="
                + isStopserver + ", edittime=" + edittime + ", alarmdog="
                + alarmdog + ", groupId=" + groupId
                + ", privilegeTargetObjectBean=" + privilegeTargetObjectBean
                + ", privilege=" + privilege + ", preventionMessageNo="
                + preventionMessageNo + ", lastGPSInfo=" + lastGPSInfo
                + ", drivers=" + drivers + "]";
    }

    /**
     * Delegates, so both method names produce identical text.
     */
    public String toRealOneCarString() {
        return toCheanRealOneCarString();
    }

    /**
     * Joins position, speed, state text and GPS time, with the time on its own line; unlike the
     * GPSINFO method of the same name it uses the int speed and adds no monitoring-mode part.
     */
    public String toCheanRealOneCarString() {
        StringBuilder sBuilder = new StringBuilder();

        // The position is appended only when present, so with no position the text starts with the
        // space before the speed label.
        if (lastGPSInfo.getRef_position() != null) {
            sBuilder.append(lastGPSInfo.getRef_position());
        }
        sBuilder.append(" 行驶速度" + lastGPSInfo.getSpeed() + "公里/小时");

        // getStateText returns null when no state decodes, which concatenates as the text null and
        // is removed by the final replace.
        sBuilder.append(" " + lastGPSInfo.getStateText());
        sBuilder.append(" \n" + lastGPSInfo.getGpstime());
        // Every occurrence of the substring null is removed, so null values vanish from the text;
        // for example a null GPS time leaves the result ending in a space and a newline.
        return sBuilder.toString().replace("null", "");
    }

}
