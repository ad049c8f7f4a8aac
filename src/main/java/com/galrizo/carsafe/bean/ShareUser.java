/*
 * Serializable share contact with an id, a name and a checked flag; only id has a getter, so the
 * other fields are read directly.
 */
package com.galrizo.carsafe.bean;

import java.io.Serializable;

/**
 * 轨迹分享的好友
 */
public class ShareUser implements Serializable {

    private static final long serialVersionUID = 2749138865207714863L;
    public String id;
    public String name;
    public boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
