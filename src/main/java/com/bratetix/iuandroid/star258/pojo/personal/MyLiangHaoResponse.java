/*
 * Lists the pretty numbers the user owns; each Item pairs the number string and expiry with an
 * active flag and a HaomaInfo holding price and duration. setActive lets the in-use mark move in
 * memory without a new request.
 */
package com.bratetix.iuandroid.star258.pojo.personal;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * The user's pretty numbers; active 1 marks the one in use.
 */
public class MyLiangHaoResponse extends ResponseResult {
    private ArrayList<Item> data;

    public ArrayList<Item> getData() {
        return data;
    }

    public static class Item {
        private String id;
        private String haoma;
        /**
         * Setting it on one item does not touch the others, so switching numbers needs the old
         * item cleared separately to keep a single 1.
         */
        private int active;
        private String expiration;
        private HaomaInfo haoma_info;

        public String getId() {
            return id;
        }

        public String getHaoma() {
            return haoma;
        }

        public int getActive() {
            return active;
        }

        public void setActive(int active) {
            this.active = active;
        }

        public String getExpiration() {
            return expiration;
        }

        public HaomaInfo getHaoma_info() {
            return haoma_info;
        }
    }

    public static class HaomaInfo {
        /**
         * An int here, unlike the string prices in the other shop and mount classes.
         */
        private int price;
        private String aging;
        private String aging_unit;

        public int getPrice() {
            return price;
        }

        public String getAging() {
            return aging;
        }

        public String getAging_unit() {
            return aging_unit;
        }
    }
}
