package com.bratetix.iuandroid.star258.entity.event;

/**
 * The unread count (notices plus chat) to show.
 */
public class ShowUnreadEvent {
    private int count;

    /**
     * The count is carried as given; no range is checked here.
     */
    public ShowUnreadEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
