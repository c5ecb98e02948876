package com.bratetix.iuandroid.star258.entity.event;

/**
 * A user was picked in the room admin list.
 */
public class AdminEvent {
    /**
     * The only thing the event carries.
     */
    private String userId;

    public AdminEvent(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
