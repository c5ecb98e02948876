/*
 * Wraps a list of Tag entries, each pairing a gift id with its name; the list is null when the
 * reply omits it.
 */
package com.bratetix.iuandroid.star258.pojo.ranklist;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Gifts ranked by v2/rankinglist/activitygiftlist and giftstarlist.
 */
public class TagListResponse extends ResponseResult {
    private ArrayList<Tag> data;

    public ArrayList<Tag> getData() {
        return data;
    }

    public static class Tag {
        /**
         * Both values are strings, so ids compare with equals, not ==.
         */
        private String gift_id;
        private String gift_name;

        public String getGift_id() {
            return gift_id;
        }

        public String getGift_name() {
            return gift_name;
        }
    }
}
