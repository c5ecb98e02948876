package com.bratetix.iuandroid.star258.entity.event;

/**
 * Asks for the VIP purchase page; step tells the caller.
 */
public class SkipToVipBuyEvent {
    private int step;

    /**
     * The step is carried unchanged; only the receiver gives it meaning.
     */
    public SkipToVipBuyEvent(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }
}
