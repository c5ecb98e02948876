/*
 * Holds the backpack as BagItem rows, each pairing an Item with a count and a selected flag. Count
 * and selection have setters, so both can change in memory without reloading the list.
 */
package com.bratetix.iuandroid.star258.pojo.room;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Backpack from v2/user/backpack/list; selected is kept on the client.
 */
public class BagListResponse extends ResponseResult {
    private ArrayList<BagItem> data;

    public ArrayList<BagItem> getData() {
        return data;
    }

    public static class BagItem {
        private Item item;
        /**
         * setItem_num stores any int, including zero or negative values; nothing here limits it.
         */
        private int item_num;
        /**
         * Starts false on every row; setSelected on one row leaves the others unchanged, so single
         * selection needs the previous row cleared.
         */
        private boolean selected;

        public Item getItem() {
            return item;
        }

        public int getItem_num() {
            return item_num;
        }

        public void setItem_num(int item_num) {
            this.item_num = item_num;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    public static class Item {
        private String id;
        private String name;
        private String icon;
        private String desc;
        private int exp;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getDesc() {
            return desc;
        }

        public int getExp() {
            return exp;
        }
    }
}
