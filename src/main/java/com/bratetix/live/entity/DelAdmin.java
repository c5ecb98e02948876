package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Serializable record of a user the room no longer has as an admin.
 */
public class DelAdmin implements Serializable {
    /**
     * Held as text and null until set, so ids compare as strings.
     */
    private String userid;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
