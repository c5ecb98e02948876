/*
 * Models a user's posts: data holds DynamicItem entries, each with its text, counts, image lists
 * and author User. DynamicItem extends ResponseResult, so a single item can also stand as a whole
 * body with its own api_code and api_msg. Only the like and comment counts have setters, so they
 * are the only fields of an item that can change after it is built.
 */
package com.bratetix.iuandroid.star258.pojo.dynamic;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Posts of a user (v2/post/list/{id}); an item alone is the body of v2/post/detail/{id}.
 */
public class DynamicListResponse extends ResponseResult {
    private ArrayList<DynamicItem> data;

    public ArrayList<DynamicItem> getData() {
        return data;
    }

    /**
     * Java serialization skips the fields of ResponseResult, which is not Serializable. After an
     * item is deserialized, api_code and api_msg are left as ResponseResult's no-arg constructor
     * sets them, which is null.
     */
    public static class DynamicItem extends ResponseResult implements Serializable {
        private String id;
        private String vod_id;
        private String content;
        private String view_num;
        private long created_at;
        private int like_num;
        private int comment_num;
        /**
         * imgs and imgs_thumb are separate lists, and nothing here keeps their lengths equal, so
         * each is indexed only within its own size.
         */
        private ArrayList<String> imgs;
        private ArrayList<String> imgs_thumb;
        private User user;

        public String getId() {
            return id;
        }

        public String getVod_id() {
            return vod_id;
        }

        public String getContent() {
            return content;
        }

        public String getView_num() {
            return view_num;
        }

        public long getCreated_at() {
            return created_at;
        }

        public int getLike_num() {
            return like_num;
        }

        /**
         * The like and comment counts are ints and read 0 when they are not set.
         */
        public void setLike_num(int like_num) {
            this.like_num = like_num;
        }

        public int getComment_num() {
            return comment_num;
        }

        public void setComment_num(int comment_num) {
            this.comment_num = comment_num;
        }

        public ArrayList<String> getImgs() {
            return imgs;
        }

        public ArrayList<String> getImgs_thumb() {
            return imgs_thumb;
        }

        public User getUser() {
            return user;
        }
    }

    /**
     * Must stay Serializable: DynamicItem holds a User, and serializing an item whose user is not
     * Serializable throws NotSerializableException.
     */
    public static class User implements Serializable {
        private String id;
        private String haoma;
        private String nickname;
        private String gender;
        private String update_avatar_time;
        private String rank_id;
        private String live_banner;
        private long vip_util;

        public String getId() {
            return id;
        }

        public String getHaoma() {
            return haoma;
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

        public String getLive_banner() {
            return live_banner;
        }

        public long getVip_util() {
            return vip_util;
        }
    }
}
