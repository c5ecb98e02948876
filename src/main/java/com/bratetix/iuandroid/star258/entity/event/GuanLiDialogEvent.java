/*
 * Event carrying a user id and a ban flag. Its only constructor sets both through the setters, so
 * every instance starts with both values given.
 */
package com.bratetix.iuandroid.star258.entity.event;

import java.io.Serializable;

public class GuanLiDialogEvent implements Serializable {
    private String userid;
    private boolean isban;

    public boolean isban() {
        return isban;
    }

    public void setIsban(boolean isban) {
        this.isban = isban;
    }

    public GuanLiDialogEvent(String userid, boolean isban) {
        setUserid(userid);
        setIsban(isban);
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
