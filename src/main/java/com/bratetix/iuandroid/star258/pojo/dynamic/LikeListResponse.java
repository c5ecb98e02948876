/*
 * Gives the likers of a post: likepeople holds the entries, and each entry wraps a User that has
 * only id and update_avatar_time.
 */
package com.bratetix.iuandroid.star258.pojo.dynamic;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Likers of a post (v2/post/likelist/{id}); number is the total count.
 */
public class LikeListResponse extends ResponseResult {
    /**
     * A String, so it must be parsed before any arithmetic; nothing here ties it to the size of
     * likepeople.
     */
    private String number;
    private ArrayList<LikeItem> likepeople;

    public String getNumber() {
        return number;
    }

    public ArrayList<LikeItem> getLikepeople() {
        return likepeople;
    }

    public static class LikeItem {
        private User user;

        public User getUser() {
            return user;
        }
    }

    public static class User {
        private String id;
        private String update_avatar_time;

        public String getId() {
            return id;
        }

        public String getUpdate_avatar_time() {
            return update_avatar_time;
        }
    }
}
