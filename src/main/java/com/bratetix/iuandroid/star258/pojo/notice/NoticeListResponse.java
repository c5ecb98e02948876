/*
 * Holds one page of notices parsed from a reply, adding a list of NoticeItem entries to the shared
 * result type. Each item nests up to three User records and a Post, reached only through getters.
 * No field has a setter, so values are written from outside the normal call path, and any part
 * missing from the reply keeps its Java default.
 */
package com.bratetix.iuandroid.star258.pojo.notice;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Notices from v2/notice/list: type 1 follow, 2 comment, 3 like.
 */
public class NoticeListResponse extends ResponseResult {
    /**
     * Stays null when the reply has no list, so callers check it before iterating.
     */
    private ArrayList<NoticeItem> data;

    public ArrayList<NoticeItem> getData() {
        return data;
    }

    public static class NoticeItem {
        /**
         * Reads as 0 when absent, a value outside the documented notice types.
         */
        private int type;
        private long created_at;
        private String comment_content;
        /**
         * Each item has three separate user slots; any slot not present in the reply stays null.
         */
        private User follow_user;
        private User comment_user;
        private User like_user;
        private Post post;

        public int getType() {
            return type;
        }

        public long getCreated_at() {
            return created_at;
        }

        public String getComment_content() {
            return comment_content;
        }

        public User getFollow_user() {
            return follow_user;
        }

        public User getComment_user() {
            return comment_user;
        }

        public User getLike_user() {
            return like_user;
        }

        public Post getPost() {
            return post;
        }
    }

    public static class User {
        private String id;
        private String nickname;
        private String update_avatar_time;
        private long vip_util;

        public String getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUpdate_avatar_time() {
            return update_avatar_time;
        }

        public long getVip_util() {
            return vip_util;
        }
    }

    public static class Post {
        private String id;
        private ArrayList<String> imgs;

        public String getId() {
            return id;
        }

        public ArrayList<String> getImgs() {
            return imgs;
        }
    }
}
