/*
 * Holds one plaza entry parsed from a JSON object. The constructor reads every field at once
 * through the ApiHandler helpers. The getters mostly return those values as stored. The exceptions
 * are the avatar URL, which is derived from the user id, and the cost type, which is turned into
 * display text.
 */
package com.bratetix.model;

import com.bratetix.microy.utils.ApiHandler;

import org.json.JSONObject;

public class PlazeModel {
    /**
     * The protected fields can be reached from subclasses and from classes in the same package.
     * The private fields can only be reached through the getters.
     */
    protected String mNickName;
    protected String mId;
    private String mAddress;
    private String mDate;
    private String mCostType;
    private String mMale;
    private String mFemale;
    private String mEndTime;
    protected String mUserId;
    protected boolean isFav;
    protected int mUnRead;
    public PlazeModel(JSONObject src) {
        mNickName = ApiHandler.parseString(src, "nickname");
        mId = ApiHandler.parseString(src, "id");
        mAddress = ApiHandler.parseString(src, "address");
        // The male and female counts are kept as raw strings and are not parsed as numbers.
        mMale = ApiHandler.parseString(src, "male");
        mFemale= ApiHandler.parseString(src, "female");
        mEndTime= ApiHandler.parseString(src, "endtime");
        mDate = ApiHandler.parseString(src, "actiondate");
        mCostType = ApiHandler.parseString(src, "cost");
        mUserId = ApiHandler.parseString(src, "userid");
        // isfav is read as a boolean and unreaded as an int; every other field stays a string.
        isFav = ApiHandler.parseBoolean(src, "isfav");
        mUnRead = ApiHandler.parseInt(src, "unreaded");

    }

    public String getNickName() {
        return mNickName;
    }

    public String getUserid() {
        return mUserId;
    }

    public boolean getIsFav() {
        return isFav;
    }

    public String getId() {
        return mId;
    }

    /**
     * The avatar URL is not stored; ApiHandler.getAvatar builds it from mUserId on each call.
     */
    public String getUrl() {
        return ApiHandler.getAvatar(mUserId);
    }

    public String getAddress() {
        return mAddress;
    }

    public String getTime() {
        return mDate;
    }

    public String getMaleCount() {
        return mMale;
    }
    public String getFemaleCount() {
        return mFemale;
    }

    public String getCostType() {
        // Only the exact string "1" maps to 免费 (free); any other value, such as "0", maps to AA制
        // (split cost).
        return mCostType.equals("1") ? "免费" : "AA制";
    }

    public String getEndTime() {
        return mEndTime;
    }
}
