/*
 * Holds seven string fields behind plain accessors. It has the same fields as SANInfo, and values
 * are stored unchecked.
 */
package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Serializable record of a fly-screen message. toyue holds BaseConnectActivity.EXCEPTION when the server sent none.
 */
public class SFMInfo implements Serializable {
    private String roomnumber;
    private String msg;
    private String fromid;
    private String fromname;
    private String fromyue;
    /**
     * Kept as a String, so using it as a number needs a parse.
     */
    private String topoint;
    /**
     * Check against BaseConnectActivity.EXCEPTION first, because that marker stands for an absent
     * value instead of null.
     */
    private String toyue;

    public String getRoomnumber() {
        return roomnumber;
    }

    public void setRoomnumber(String roomnumber) {
        this.roomnumber = roomnumber;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getFromid() {
        return fromid;
    }

    public void setFromid(String fromid) {
        this.fromid = fromid;
    }

    public String getFromname() {
        return fromname;
    }

    public void setFromname(String fromname) {
        this.fromname = fromname;
    }

    public String getFromyue() {
        return fromyue;
    }

    public void setFromyue(String fromyue) {
        this.fromyue = fromyue;
    }

    public String getTopoint() {
        return topoint;
    }

    public void setTopoint(String topoint) {
        this.topoint = topoint;
    }

    public String getToyue() {
        return toyue;
    }

    public void setToyue(String toyue) {
        this.toyue = toyue;
    }
}
