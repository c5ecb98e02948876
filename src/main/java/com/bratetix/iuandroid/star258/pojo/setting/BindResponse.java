/*
 * Wraps the profile returned after binding in a UserDetailResponse under data, which stays null
 * when the reply omits it.
 */
package com.bratetix.iuandroid.star258.pojo.setting;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;
import com.bratetix.iuandroid.star258.pojo.login.UserDetailResponse;

/**
 * Answer of v2/users/bind: the updated profile.
 */
public class BindResponse extends ResponseResult {
    private UserDetailResponse data;

    public UserDetailResponse getData() {
        return data;
    }
}
