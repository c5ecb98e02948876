/*
 * Carries a session's token and userid, both read-only. RegistResponse extends this class, so the
 * same two fields hold a new account's session there.
 */
package com.bratetix.iuandroid.star258.pojo.login;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

/**
 * Session from iumobile action=login / loginbysns and v2/users/login.
 */
public class LoginResponse extends ResponseResult {
    private String token;
    private String userid;

    public String getToken() {
        return token;
    }

    public String getUserid() {
        return userid;
    }
}
