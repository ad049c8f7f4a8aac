/*
 * Process-wide holder of the signed-in user's type, ids, names, password and session id, reached
 * through one shared instance.
 */
package com.galrizo.carsafe.bean;

import java.io.Serializable;

/**
 * 当前登录用户(体验模式)
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1598235087461920374L;
    private static User userInstance;

    public int type;
    public String userID;
    public String memberName;
    public String loginName;
    public String password;
    public String sessionID;

    /**
     * Creates the instance lazily on first use; synchronized so two threads arriving first cannot
     * each create one. Fields stay null or 0 until set, and nothing here resets them.
     */
    public static synchronized User getUserInstance() {
        if (userInstance == null) {
            userInstance = new User();
        }
        return userInstance;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

}
