/*
 * Holds ranking rows, each with a consumer User, a receiver User and a total. One User type serves
 * both sides, and setIs_follow is its only setter, so follow state can change in memory without
 * reloading the list.
 */
package com.bratetix.iuandroid.star258.pojo.ranklist;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Ranking rows from the v2/rankinglist/* calls.
 */
public class ContributionResponse extends ResponseResult {
    private ArrayList<ContributionItem> data;

    public ArrayList<ContributionItem> getData() {
        return data;
    }

    public static class ContributionItem {
        private User consumer;
        private User receiver;
        /**
         * A string, so it must be parsed before numeric sorting or summing; compared as text, "10"
         * sorts before "9".
         */
        private String total;

        public User getConsumer() {
            return consumer;
        }

        public User getReceiver() {
            return receiver;
        }

        public String getTotal() {
            return total;
        }
    }

    public static class User {
        private String id;
        private String nickname;
        private String gender;
        private String update_avatar_time;
        private String rank_id;
        /**
         * Follow state as a string; setIs_follow changes only this object, so the same user in
         * other rows keeps the old value.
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
