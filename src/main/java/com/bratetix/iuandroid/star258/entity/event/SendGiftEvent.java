package com.bratetix.iuandroid.star258.entity.event;

/**
 * Asks the room to open the gift panel for a user.
 */
public class SendGiftEvent {
    private String userid;

    /**
     * An empty or null userid makes the gift panel address the anchor.
     */
    public SendGiftEvent(String userid) {
        this.userid = userid;
    }

    public String getUserid() {
        return userid;
    }
}
