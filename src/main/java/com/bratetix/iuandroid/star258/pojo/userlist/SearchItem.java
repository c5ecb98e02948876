package com.bratetix.iuandroid.star258.pojo.userlist;

/**
 * One user found by iumobile action=search (the body is a bare list); isshow "0" is an artist.
 */
public class SearchItem {
    private String userid;
    private String usernumber;
    private String nickname;
    private String yiming;
    private String gxqm;
    /**
     * A string, not a number: test "0".equals(isshow) to pick out artists.
     */
    private String isshow;
    /**
     * Spelled like the answer's key, which is why it keeps its underscores.
     */
    private String update_avatar_time;

    public String getUserid() {
        return userid;
    }

    public String getUsernumber() {
        return usernumber;
    }

    public String getNickname() {
        return nickname;
    }

    public String getYiming() {
        return yiming;
    }

    public String getGxqm() {
        return gxqm;
    }

    public String getIsshow() {
        return isshow;
    }

    public String getUpdate_avatar_time() {
        return update_avatar_time;
    }
}
