package com.bratetix.iuandroid.star258.entity.event;

/**
 * The network became available or was lost.
 */
public class NetWorkChangeEvent {
    /**
     * Stays false, which reads as lost, until setAvailable is called.
     */
    private boolean available;

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
