/*
 * Holds a flat list of users, unlike FanFavListResponse, whose entries wrap each User in a
 * ListItem. This User has the same fields as FanFavListResponse.User but is its own type, so code
 * that shows both lists has to handle each type separately.
 */
package com.bratetix.iuandroid.star258.pojo.fanfav;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Users found by v2/filter, v2/search (type=person) and v2/search-friend.
 */
public class UserListResponse extends ResponseResult {
    private ArrayList<User> data;

    public ArrayList<User> getData() {
        return data;
    }

    public static class User {
        private String id;
        private String nickname;
        private String gender;
        private String update_avatar_time;
        private String rank_id;
        private String summary;
        /**
         * is_follow is the only field with a setter, so a follow or unfollow can be written onto
         * the loaded entry. It is a String and is compared with equals.
         */
        private String is_follow;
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

        public String getIs_follow() {
            return is_follow;
        }

        public void setIs_follow(String is_follow) {
            this.is_follow = is_follow;
        }

        public long getVip_util() {
            return vip_util;
        }
    }
}
