package com.bratetix.iuandroid.star258.entity.event;

/**
 * Asks the room to address a public message to a user.
 */
public class RoomChatEvent {
    private String userid;
    private String nickname;

    /**
     * Both values go unchanged to the in-room private chat with that user.
     */
    public RoomChatEvent(String userid, String nickname) {
        this.userid = userid;
        this.nickname = nickname;
    }

    public String getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }
}
