/*
 * Serializable friend group holding an id, a name and its users. userList starts as an empty list,
 * and getUserList returns that same list. Callers therefore add members through it and never see
 * null unless the public field is reassigned.
 */
package com.galrizo.carsafe.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 可查看车辆的车友组
 */
public class PrivilegeTargetObjectBean implements Serializable {

    private static final long serialVersionUID = -2187452368901145530L;
    public String groupID;
    public String groupName;
    public ArrayList<PrivilegeTargetChildrenBean> userList = new ArrayList<PrivilegeTargetChildrenBean>();

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public ArrayList<PrivilegeTargetChildrenBean> getUserList() {
        return userList;
    }

}
