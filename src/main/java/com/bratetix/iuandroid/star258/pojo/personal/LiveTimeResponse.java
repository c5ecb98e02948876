/*
 * Wraps a list of Item rows, each holding one total time; total_time is a string and must be
 * parsed before it is used as a number, and the list is null if the reply lacks it.
 */
package com.bratetix.iuandroid.star258.pojo.personal;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Live time in seconds from v2/total_time_today and v2/live_time_all.
 */
public class LiveTimeResponse extends ResponseResult {
    private ArrayList<Item> data;

    public ArrayList<Item> getData() {
        return data;
    }

    public static class Item {
        private String total_time;

        public String getTotal_time() {
            return total_time;
        }
    }
}
