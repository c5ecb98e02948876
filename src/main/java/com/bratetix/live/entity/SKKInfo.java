/*
 * Holds four string fields behind plain accessors. No value is validated, and each unset field
 * reads back as null.
 */
package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Serializable record of a like given to the anchor.
 */
public class SKKInfo implements Serializable {
    private String roomnumber;
    private String userid;
    private String name;
    /**
     * Kept as text, so comparing levels needs a parse first.
     */
    private String level;

    public String getRoomnumber() {
        return roomnumber;
    }

    public void setRoomnumber(String roomnumber) {
        this.roomnumber = roomnumber;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
