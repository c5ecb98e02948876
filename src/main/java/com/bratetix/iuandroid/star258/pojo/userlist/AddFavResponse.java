package com.bratetix.iuandroid.star258.pojo.userlist;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

/**
 * Answer of iumobile action=addfav: fav is "add" when the user is now followed.
 */
public class AddFavResponse extends ResponseResult {
    private String code;
    /**
     * Compare with "add" to tell whether the user is followed after this request.
     */
    private String fav;
    private String userid;

    public String getCode() {
        return code;
    }

    public String getFav() {
        return fav;
    }

    public String getUserid() {
        return userid;
    }
}
