/*
 * Carries a user id and a follow flag, both fixed in the constructor; the class has no setters.
 */
package com.bratetix.iuandroid.star258.entity.event;

/**
 * A user was followed (follow true) or unfollowed.
 */
public class FollowEvent {
    private String userid;
    private boolean follow;

    public FollowEvent(String userid, boolean follow) {
        this.userid = userid;
        this.follow = follow;
    }

    public String getUserid() {
        return userid;
    }

    public boolean isfollow() {
        return follow;
    }
}
