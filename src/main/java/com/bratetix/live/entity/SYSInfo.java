package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Serializable record of a system message in a room.
 */
public class SYSInfo implements Serializable {
    /**
     * The only field; it is null until set, so check before showing.
     */
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
