package com.bratetix.iuandroid.star258.entity.event;

/**
 * Asks MainActivity to show the live page; step selects the tab.
 */
public class SkipToLiveEvent {
    private int step;

    /**
     * The step is carried unchanged; only the receiver gives it meaning.
     */
    public SkipToLiveEvent(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }
}
