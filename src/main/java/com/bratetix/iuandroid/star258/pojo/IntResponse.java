package com.bratetix.iuandroid.star258.pojo;

/**
 * Body whose data is a single number (v2/auto-match, v2/post/isstar).
 */
public class IntResponse extends ResponseResult {
    /**
     * Stays 0 when the body carries no data, which reads the same as a real zero.
     */
    private int data;

    public int getData() {
        return data;
    }
}
