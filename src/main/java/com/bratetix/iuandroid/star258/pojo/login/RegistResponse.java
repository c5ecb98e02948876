package com.bratetix.iuandroid.star258.pojo.login;

/**
 * Answer of iumobile action=phone_register: r is "OK" on success, then token and userid
 * are those of the new account.
 */
public class RegistResponse extends LoginResponse {
    /**
     * Read token and userid only once r equals "OK". r is a string, so compare it with equals.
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
