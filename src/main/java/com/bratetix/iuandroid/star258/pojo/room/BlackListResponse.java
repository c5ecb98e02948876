/*
 * Holds a room's bans and kicks as two lists sharing one User type with profile strings and a long
 * vip_util. Either list can be null on its own, so each needs its own check.
 */
package com.bratetix.iuandroid.star258.pojo.room;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Users banned from chat or kicked out of a room (v2/live/{room}/ban/kick/list).
 */
public class BlackListResponse extends ResponseResult {
    private ArrayList<User> bans;
    /**
     * Kept apart from bans; nothing here links the two lists, so a user in both appears twice.
     */
    private ArrayList<User> kicks;

    public ArrayList<User> getBans() {
        return bans;
    }

    public ArrayList<User> getKicks() {
        return kicks;
    }

    public static class User {
        private String id;
        private String nickname;
        private String gender;
        private String update_avatar_time;
        private String rank_id;
        private String summary;
        /**
         * Reads as 0 when absent; the string fields default to null.
         */
        private long vip_util;

        public String getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getGender() {
            return gender;
        }

        public String getUpdate_avatar_time() {
            return update_avatar_time;
        }

        public String getRank_id() {
            return rank_id;
        }

        public String getSummary() {
            return summary;
        }

        public long getVip_util() {
            return vip_util;
        }
    }
}
