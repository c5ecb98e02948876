package com.bratetix.iuandroid.star258.pojo.login;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

/**
 * Answer of the SMS calls (phone_message, Retrieve_getcode, Retrieve_password): r is the
 * result marker, txt the message.
 */
public class GetCodeResponse extends ResponseResult {
    /**
     * r and txt, not api_code and api_msg, carry the result of these calls.
     */
    private String r;
    private String txt;

    public String getR() {
        return r;
    }

    public String getTxt() {
        return txt;
    }
}
