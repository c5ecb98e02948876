/*
 * Serializable value object with no logic: each private field has a plain getter and setter that
 * read or write it directly. Fields fall into from, to, gift and reward groups by prefix, plus
 * update_avatar_time. Every field is a String except time, which is a long.
 */
package com.bratetix.live.entity;

import java.io.Serializable;

public class SGGInfo implements Serializable {
    /**
     * String fields stay null until set, so callers must check for null before parsing or
     * comparing.
     */
    private String reward_money;

    public String getReward_money() {
        return reward_money;
    }

    public void setReward_money(String reward_money) {
        this.reward_money = reward_money;
    }

    public String getReward_multiple() {
        return reward_multiple;
    }

    public void setReward_multiple(String reward_multiple) {
        this.reward_multiple = reward_multiple;
    }

    public String getUpdate_avatar_time() {
        return update_avatar_time;
    }

    public void setUpdate_avatar_time(String update_avatar_time) {
        this.update_avatar_time = update_avatar_time;
    }

    /**
     * These are declared after their accessors. Field order has no effect on the accessors, and
     * Java serialization matches fields by name, not by position.
     */
    private String reward_multiple;
    private String update_avatar_time;

    private String giftname;

    public String getGiftname() {
        return giftname;
    }

    public void setGiftname(String giftname) {
        this.giftname = giftname;
    }

    /**
     * The only primitive field, so it defaults to 0 rather than null when never set.
     */
    private long time;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    private String fromlevel;

    public String getFromlevel() {
        return fromlevel;
    }

    public void setFromlevel(String fromlevel) {
        this.fromlevel = fromlevel;
    }

    private String giftflash;

    public String getGiftflash() {
        return giftflash;
    }

    public void setGiftflash(String giftflash) {
        this.giftflash = giftflash;
    }

    private String giftid;
    private String giftimg;
    /**
     * giftcount is kept as a String, so any count arithmetic needs parsing by the caller.
     */
    private String giftcount;

    public String getGiftid() {
        return giftid;
    }

    public void setGiftid(String giftid) {
        this.giftid = giftid;
    }

    public String getGiftimg() {
        return giftimg;
    }

    public void setGiftimg(String giftimg) {
        this.giftimg = giftimg;
    }

    public String getGiftcount() {
        return giftcount;
    }

    public void setGiftcount(String giftcount) {
        this.giftcount = giftcount;
    }

    /**
     * The setters store each value exactly as given, with no validation, trimming or parsing.
     */
    private String toid;
    private String toname;
    private String fromid;
    private String fromname;
    private String fromyue;
    private String topoint;
    private String toyueadd;
    private String toyue;

    public String getToid() {
        return toid;
    }

    public void setToid(String toid) {
        this.toid = toid;
    }

    public String getToname() {
        return toname;
    }

    public void setToname(String toname) {
        this.toname = toname;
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

    public String getToyueadd() {
        return toyueadd;
    }

    public void setToyueadd(String toyueadd) {
        this.toyueadd = toyueadd;
    }

    public String getToyue() {
        return toyue;
    }

    public void setToyue(String toyue) {
        this.toyue = toyue;
    }
}
