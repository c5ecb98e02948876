/*
 * Wraps VIP offers as Vip rows holding id, name, price and duration strings.
 */
package com.bratetix.iuandroid.star258.pojo.shop.vip;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * VIP offers.
 */
public class VipListResponse extends ResponseResult {
    private ArrayList<Vip> data;

    public ArrayList<Vip> getData() {
        return data;
    }

    /**
     * Serializable with only String fields, so one offer can be passed whole through Java
     * serialization; the outer response does not implement Serializable.
     */
    public static class Vip implements Serializable {
        private String id;
        private String name;
        private String price;
        private String aging;
        private String aging_unit;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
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
