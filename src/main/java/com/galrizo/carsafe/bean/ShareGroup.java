/*
 * Serializable share group with an id, a name and its users. shareUsers starts empty, and
 * setShareUsers replaces the list reference itself, so a list passed in is shared, not copied.
 */
package com.galrizo.carsafe.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 轨迹分享的好友组
 */
public class ShareGroup implements Serializable {

    private static final long serialVersionUID = -3954006621871390172L;
    public String id;
    public String name;
    public ArrayList<ShareUser> shareUsers = new ArrayList<ShareUser>();

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<ShareUser> getShareUsers() {
        return shareUsers;
    }

    public void setShareUsers(ArrayList<ShareUser> shareUsers) {
        this.shareUsers = shareUsers;
    }

}
