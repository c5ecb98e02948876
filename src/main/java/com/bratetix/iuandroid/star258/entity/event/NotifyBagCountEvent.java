package com.bratetix.iuandroid.star258.entity.event;

/**
 * count items of the bag item id were used.
 */
public class NotifyBagCountEvent {
    private String id;
    /**
     * The number used, not the number left.
     */
    private int count;

    public NotifyBagCountEvent(String id, int count) {
        this.id = id;
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public int getCount() {
        return count;
    }
}
