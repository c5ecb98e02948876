/*
 * Wraps the tag list; each Data entry pairs an id and a name with a selection flag that the client
 * sets.
 */
package com.bratetix.iuandroid.star258.pojo.home;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Tags from v2/post/cate and v2/tags/anchor; isselected is kept on the client.
 */
public class HomeTagsResponse extends ResponseResult {
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    public static class Data {
        private String id;
        private String name;
        /**
         * False unless it is set, so every tag starts unselected until setIsselected marks it;
         * that is the only setter here.
         */
        private boolean isselected;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isselected() {
            return isselected;
        }

        public void setIsselected(boolean isselected) {
            this.isselected = isselected;
        }
    }
}
