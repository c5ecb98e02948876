package com.bratetix.iuandroid.star258.entity.event;

/**
 * Opens the room chat with a user.
 */
public class SwitchChatEvent {
    private String userid;

    /**
     * The room toggles this user's mute in the current room.
     */
    public SwitchChatEvent(String userid) {
        this.userid = userid;
    }

    public String getUserid() {
        return userid;
    }
}
