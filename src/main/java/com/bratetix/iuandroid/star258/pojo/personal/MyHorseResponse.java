/*
 * Lists the mounts the user owns; each Item links an ownership id, an active flag, an expiry
 * string and a nested Horse with the mount's display and price fields. Only active has a setter,
 * so the in-use mark can be changed in memory without fetching the list again.
 */
package com.bratetix.iuandroid.star258.pojo.personal;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * The user's mounts; active 1 marks the one in use.
 */
public class MyHorseResponse extends ResponseResult {
    private ArrayList<Item> data;

    public ArrayList<Item> getData() {
        return data;
    }

    public static class Item {
        private String id;
        /**
         * Reads as 0 when absent; setActive writes only this item, so marking a new one leaves an
         * earlier active item at 1 unless that item is reset too.
         */
        private int active;
        private String expiration;
        private Horse horse;

        public String getId() {
            return id;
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

        public Horse getHorse() {
            return horse;
        }
    }

    public static class Horse {
        private String name;
        private String images;
        private String aging;
        private String aging_unit;
        private String price;

        public String getName() {
            return name;
        }

        public String getImages() {
            return images;
        }

        public String getAging() {
            return aging;
        }

        public String getAging_unit() {
            return aging_unit;
        }

        public String getPrice() {
            return price;
        }
    }
}
