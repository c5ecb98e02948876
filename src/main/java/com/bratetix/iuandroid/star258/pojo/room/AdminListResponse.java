/*
 * Lists a room's managers; each Admin only wraps the guard User, so profile fields are reached
 * through getGuard.
 */
package com.bratetix.iuandroid.star258.pojo.room;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Room managers from v2/live/{room}/guard/list.
 */
public class AdminListResponse extends ResponseResult {
    private ArrayList<Admin> data;

    public ArrayList<Admin> getData() {
        return data;
    }

    public static class Admin {
        /**
         * Null if an entry lacks the nested user, which makes getGuard().getNickname() throw
         * NullPointerException.
         */
        private User guard;

        public User getGuard() {
            return guard;
        }
    }

    /**
     * A type of its own, separate from the same-named nested User types in other responses even
     * though its fields match.
     */
    public static class User {
        private String id;
        private String nickname;
        private String gender;
        private String update_avatar_time;
        private String rank_id;
        private String summary;
        /**
         * A long that reads 0 when absent, while the string fields default to null.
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
