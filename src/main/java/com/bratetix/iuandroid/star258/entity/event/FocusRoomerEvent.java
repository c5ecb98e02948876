package com.bratetix.iuandroid.star258.entity.event;

/**
 * From a user card about the room's anchor: 0 asks the room to follow the anchor, 1 tells it the
 * anchor was unfollowed.
 */
public class FocusRoomerEvent {
    /**
     * 0 asks for a follow and 1 reports an unfollow. If never set it stays 0 and reads as a follow
     * request.
     */
    private int event;

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }
}
