/*
 * Holds the list of exchange records from the v2/exchange/list answer, each with its creation time
 * and the amounts exchanged and received, all kept as strings; the fields are only read through
 * getters and nothing here sets them.
 */
package com.bratetix.iuandroid.star258.pojo.withdraw;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Exchange records from v2/exchange/list.
 */
public class ExchangeRecordResponse extends ResponseResult {
    private ArrayList<Item> data;

    public ArrayList<Item> getData() {
        return data;
    }

    public static class Item {
        private String created_at;
        private String exchange_amount;
        private String receive_amount;

        public String getCreated_at() {
            return created_at;
        }

        public String getExchange_amount() {
            return exchange_amount;
        }

        public String getReceive_amount() {
            return receive_amount;
        }
    }
}
