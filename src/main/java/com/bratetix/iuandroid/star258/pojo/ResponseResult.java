package com.bratetix.iuandroid.star258.pojo;

/**
 * Common body of the v2 API: api_code is "200" on success, api_msg the message to show.
 */
public class ResponseResult {
    /**
     * This is a string, so test success with "200".equals(api_code). A missing field leaves it
     * null.
     */
    private String api_code;
    private String api_msg;

    public String getApi_code() {
        return api_code;
    }

    public String getApi_msg() {
        return api_msg;
    }
}
