/*
 * Wraps the gift catalogue as Gift rows with id, name, icon, intro text, a long price and an int
 * exp, plus a selected flag that changes only through setSelected.
 */
package com.bratetix.iuandroid.star258.pojo.room;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Gifts from v2/gift/list; selected is kept on the client.
 */
public class GiftListResponse extends ResponseResult {
    private ArrayList<Gift> data;

    public ArrayList<Gift> getData() {
        return data;
    }

    public static class Gift {
        private String id;
        private String name;
        private String icon;
        private String intr;
        /**
         * A long that reads 0 when absent; unlike most prices in these classes it is numeric
         * rather than a string.
         */
        private long price;
        private int exp;
        /**
         * False on every freshly built Gift.
         */
        private boolean selected;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getIntr() {
            return intr;
        }

        public long getPrice() {
            return price;
        }

        public int getExp() {
            return exp;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
