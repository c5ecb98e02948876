/*
 * Holds sign-in times as boxed Long values plus a message; the list is null if absent, and because
 * elements are boxed, any one of them can be null.
 */
package com.bratetix.iuandroid.star258.pojo.personal;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Sign-in days (seconds) from v2/see-signin and v2/signin.
 */
public class SignInListResponse extends ResponseResult {
    private ArrayList<Long> usersign_time;
    private String message;

    public ArrayList<Long> getUsersign_time() {
        return usersign_time;
    }

    public String getMessage() {
        return message;
    }
}
