/*
 * Holds the user's charge history as a list of RecordItem rows, each with a numeric status and
 * strings for time and amounts.
 */
package com.bratetix.iuandroid.star258.pojo.personal;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Charge records from v2/usercharge; status 1 is a successful charge.
 */
public class ChargeRecordResponse extends ResponseResult {
    private ArrayList<RecordItem> data;

    public ArrayList<RecordItem> getData() {
        return data;
    }

    public static class RecordItem {
        /**
         * An absent status reads as 0, which is not the success value 1.
         */
        private int status;
        private String created_at;
        /**
         * Amount and balance change are strings, so they must be parsed before any arithmetic.
         */
        private String amount;
        private String balanceadd;

        public int getStatus() {
            return status;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getAmount() {
            return amount;
        }

        public String getBalanceadd() {
            return balanceadd;
        }
    }
}
