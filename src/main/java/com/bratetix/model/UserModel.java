/*
 * Holds one user parsed from a JSON object. The constructor reads every field at once through
 * ApiHandler, parsing online and unreaded as ints and keeping the rest as strings.
 */
package com.bratetix.model;

import com.bratetix.microy.utils.ApiHandler;

import org.json.JSONObject;

public class UserModel {
    public String mUserId;
    public String mNickName;
    public String mAvatar;
    public String mShop;
    public int mOnline;
    public int mUnRead;
    public UserModel(JSONObject src) {
        mUserId = ApiHandler.parseString(src, "userid");
        mNickName = ApiHandler.parseString(src, "nickname");
        mAvatar = ApiHandler.parseString(src, "avatar");
        mShop = ApiHandler.parseString(src, "shop");
        mOnline = ApiHandler.parseInt(src, "online");
        mUnRead = ApiHandler.parseInt(src, "unreaded");
    }
}
