/*
 * Serializable value object pairing an int index with two text fields, videourl and usernumber,
 * each accessed through plain getters and setters; index defaults to 0 and the strings to null.
 */
package com.bratetix.live.entity;

import java.io.Serializable;

public class ShangMaiInfo implements Serializable {
    private int index;
    private String videourl;
    private String usernumber;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getVideourl() {
        return videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public String getUsernumber() {
        return usernumber;
    }

    public void setUsernumber(String usernumber) {
        this.usernumber = usernumber;
    }
}
