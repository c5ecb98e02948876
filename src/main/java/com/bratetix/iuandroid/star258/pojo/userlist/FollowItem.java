package com.bratetix.iuandroid.star258.pojo.userlist;

/**
 * One followed user from iumobile action=follow (the body is a bare list).
 */
public class FollowItem {
    /**
     * The only field kept from each element of the list.
     */
    private String userid;

    public String getUserid() {
        return userid;
    }
}
