package com.bratetix.iuandroid.star258.entity.event;

/**
 * Asks for the mount purchase page; step tells the caller.
 */
public class SkipToHorseBuyEvent {
    private int step;

    /**
     * The step is carried unchanged; only the receiver gives it meaning.
     */
    public SkipToHorseBuyEvent(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }
}
