/*
 * Serializable record of one user in a friend group. It holds an id, a name and a checked marker.
 * The marker is an int rather than a boolean, and the values it takes are set by callers.
 */
package com.galrizo.carsafe.bean;

import java.io.Serializable;

/**
 * 车友组中的车友
 */
public class PrivilegeTargetChildrenBean implements Serializable {

    private static final long serialVersionUID = 6620841297353016478L;
    public int checked;
    public String userID;
    public String userName;

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
