/*
 * Describes one group of cars for list display: paging counters, car count, expand and update
 * flags, a type, contact details and the list of Car objects. The current page starts at -1 until
 * a caller sets it. Only the update flag accessors are synchronized; all other state is read and
 * written directly.
 */
package com.galrizo.carsafe.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 车组类
 */
public class CarGroup implements Serializable {


    private static final long serialVersionUID = 3202242570188206928L;
    /**
     * Starts at -1 rather than the int default 0, until setCurrentCarPage or direct assignment
     * changes it.
     */
    public int currentCarPage = -1;// 当前车辆页
    public int totolCarPage;
    public int carNumber;
    public boolean isNullGroup = false;
    public boolean isLastGpsInfoCharged = false;

    public boolean isUpadating = false;
    public boolean isExpandle = false;
    public int type;
    public ArrayList<Cheanunit> cheanList;

    public boolean isLastGpsInfoCharged() {
        return isLastGpsInfoCharged;
    }

    public void setLastGpsInfoCharged(boolean isLastGpsInfoCharged) {
        this.isLastGpsInfoCharged = isLastGpsInfoCharged;
    }

    public boolean isNullGroup() {
        return isNullGroup;
    }

    public void setNullGroup(boolean isNullGroup) {
        this.isNullGroup = isNullGroup;
    }

    public int getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(int carNumber) {
        this.carNumber = carNumber;
    }

    public boolean isExpandle() {
        return isExpandle;
    }

    public void setExpandle(boolean isExpandle) {
        this.isExpandle = isExpandle;
    }

    /**
     * Synchronized on the group instance, so reads and writes through these two methods take the
     * same lock; the public field can still be read or written directly without it.
     */
    public synchronized boolean isUpadating() {
        return isUpadating;
    }

    public synchronized void setUpadating(boolean isUpadating) {
        this.isUpadating = isUpadating;
    }

    public int getCurrentCarPage() {
        return currentCarPage;
    }

    public void setCurrentCarPage(int currentCarPage) {
        this.currentCarPage = currentCarPage;
    }

    public int getTotolCarPage() {
        return totolCarPage;
    }

    public void setTotolCarPage(int totolCarPage) {
        this.totolCarPage = totolCarPage;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }


    /**
     * Appends each car's toString followed by a newline; an empty list gives an empty string, and
     * a null list set through setCarList throws NullPointerException at the loop.
     */
    public String getCarListContentString() {
        String s = "";
        for (Car car : carList) {
            s += car.toString() + "\n";
        }

        return s;
    }

    public String contactName;
    public String contactPhone;
    /**
     * Field initializers run before the constructor body even though they are declared after these
     * methods, so the list already exists when the constructor runs.
     */
    public ArrayList<Car> carList = new ArrayList<Car>();
    public String groupName;
    public String groupID;

    public ArrayList<Car> getCarList() {
        return carList;
    }

    public void setCarList(ArrayList<Car> carList) {
        this.carList = carList;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Clearing the just-created list leaves it empty, as it already was.
     */
    public CarGroup() {
        carList.clear();
    }

}
