package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Serializable record of a mic slot that was left. index defaults to 0 when it is not set.
 */
public class XiaMaiInfo implements Serializable {
    /**
     * An int, so an unset index reads as 0, the same as slot 0.
     */
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
