/*
 * Wraps pretty numbers for sale as LianghaoItem rows holding number, price and duration strings.
 */
package com.bratetix.iuandroid.star258.pojo.shop.lianghao;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Pretty numbers for sale (v2/haoma/list, v2/search type=haoma).
 */
public class LianghaoListResponse extends ResponseResult {
    private ArrayList<LianghaoItem> data;

    public ArrayList<LianghaoItem> getData() {
        return data;
    }

    /**
     * Implements Serializable with only String fields, so a row can be written whole by Java
     * object serialization, while the outer response is not Serializable.
     */
    public static class LianghaoItem implements Serializable {
        private String haoma;
        private String price;
        private String aging;
        private String aging_unit;

        public String getHaoma() {
            return haoma;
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
