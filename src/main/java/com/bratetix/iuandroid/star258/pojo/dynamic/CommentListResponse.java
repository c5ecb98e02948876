/*
 * Carries a post's comment list: data holds CommentItem entries, and each entry nests the User who
 * wrote it. No class here has a setter, so every field stays as it was built. This User is a
 * separate class from DynamicListResponse.User in the same package and has fewer fields, so each
 * is referred to by its outer class name.
 */
package com.bratetix.iuandroid.star258.pojo.dynamic;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Comments of a post (v2/comment/list/post/{id}, v2/comment/add/post/{id}).
 */
public class CommentListResponse extends ResponseResult {
    /**
     * Stays null unless set, so iterating it needs a null check.
     */
    private ArrayList<CommentItem> data;

    public ArrayList<CommentItem> getData() {
        return data;
    }

    public static class CommentItem {
        private String id;
        private String content;
        /**
         * created_at is a long and reads 0 when it is not set.
         */
        private long created_at;
        private User user;

        public String getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public long getCreated_at() {
            return created_at;
        }

        public User getUser() {
            return user;
        }
    }

    public static class User {
        private String id;
        private String nickname;
        private String gender;
        private String update_avatar_time;
        private String rank_id;
        /**
         * vip_util is a long and reads 0 when it is not set.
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

        public long getVip_util() {
            return vip_util;
        }
    }
}
