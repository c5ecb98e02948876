/*
 * Lists past withdrawals, each with an int status and with the amount and creation time as
 * strings; status is an int, so any value other than 1 or 0 counts as failed.
 */
package com.bratetix.iuandroid.star258.pojo.withdraw;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Withdrawal records: status 1 done, 0 in progress, other failed.
 */
public class WithDrawRecordResponse extends ResponseResult {
    private ArrayList<Item> data;

    public ArrayList<Item> getData() {
        return data;
    }

    public static class Item {
        private int status;
        private String amount;
        private String created_at;

        public int getStatus() {
            return status;
        }

        public String getAmount() {
            return amount;
        }

        public String getCreated_at() {
            return created_at;
        }
    }
}
