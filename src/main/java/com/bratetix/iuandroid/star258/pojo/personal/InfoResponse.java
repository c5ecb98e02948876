package com.bratetix.iuandroid.star258.pojo.personal;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

/**
 * Answer of userinfo_edit and feedback: code is "200" on success, info the message.
 */
public class InfoResponse extends ResponseResult {
    /**
     * code is a String, so test it with equals("200"), not ==.
     */
    private String code;
    private String info;

    public String getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }
}
