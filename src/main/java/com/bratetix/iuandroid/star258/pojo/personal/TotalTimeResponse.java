package com.bratetix.iuandroid.star258.pojo.personal;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

/**
 * Live time in seconds over a period, from v2/live_anytime.
 */
public class TotalTimeResponse extends ResponseResult {
    /**
     * data is a single object here, not a list as in LiveTimeResponse, and it stays null unless
     * filled in.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String total_time;

        public String getTotal_time() {
            return total_time;
        }
    }
}
