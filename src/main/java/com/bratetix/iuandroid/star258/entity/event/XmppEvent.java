/*
 * Event holding a type code and a room number. Type stays 0, which is WATCHLIVE, unless setType
 * changes it. The one-argument constructor sets only the room number.
 */
package com.bratetix.iuandroid.star258.entity.event;

import java.io.Serializable;

/**
 * 从此类可以获取观看直播间
 */
public class XmppEvent implements Serializable {

    public static final int WATCHLIVE = 0;//在看直播
    public static final int NOTICELIST = 1;//通知列表
    private int Type;
    private String roomnumber;

    public XmppEvent() {
    }

    public XmppEvent(String roomnumber) {
        setRoomnumber(roomnumber);
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getRoomnumber() {
        return roomnumber;
    }

    public void setRoomnumber(String roomnumber) {
        this.roomnumber = roomnumber;
    }
}
