package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Serializable record of a user the backend cut off from the room.
 */
public class UAAInfo implements Serializable {
    /**
     * userid says who was cut off. nickname is for display and may be null.
     */
    private String userid;
    private String nickname;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
