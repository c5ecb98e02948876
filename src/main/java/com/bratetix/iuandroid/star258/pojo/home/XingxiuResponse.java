/*
 * Holds the contest ranking: response is a list of XingxiuItem groups, and each group holds
 * ItemInfo entries that can carry a User. Two setters, on ItemInfo.xuanxiu_id and on
 * User.is_follow, let a loaded entry be changed on the client; every other field is read-only.
 */
package com.bratetix.iuandroid.star258.pojo.home;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Contest ranking from iumobile action=xingxiu_list; code is "200" on success.
 */
public class XingxiuResponse extends ResponseResult {
    /**
     * Kept apart from the inherited api_code; nothing here links the two.
     */
    private String code;
    private ArrayList<XingxiuItem> response;

    public String getCode() {
        return code;
    }

    public ArrayList<XingxiuItem> getResponse() {
        return response;
    }

    public static class XingxiuItem {
        private String title;
        private String xuanxiu_id;
        private ArrayList<ItemInfo> data;

        public String getTitle() {
            return title;
        }

        public String getXuanxiu_id() {
            return xuanxiu_id;
        }

        public ArrayList<ItemInfo> getData() {
            return data;
        }
    }

    public static class ItemInfo {
        private String userid;
        private String nickname;
        private String yiming;
        private String piaoshu2;
        private String yirenpic;
        /**
         * xuanxiu_id is on both the group and each entry. Nothing here copies the group's value
         * down to the entries, so setXuanxiu_id is the only way in this class to fill an entry's
         * copy.
         */
        private String xuanxiu_id;
        private User user;

        public String getUserid() {
            return userid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getYiming() {
            return yiming;
        }

        public String getPiaoshu2() {
            return piaoshu2;
        }

        public String getYirenpic() {
            return yirenpic;
        }

        public String getXuanxiu_id() {
            return xuanxiu_id;
        }

        public void setXuanxiu_id(String xuanxiu_id) {
            this.xuanxiu_id = xuanxiu_id;
        }

        public User getUser() {
            return user;
        }
    }

    /**
     * Holds only is_follow. An ItemInfo's user stays null when it is not set, so it needs a check
     * before is_follow is read.
     */
    public static class User {
        private String is_follow;

        public String getIs_follow() {
            return is_follow;
        }

        public void setIs_follow(String is_follow) {
            this.is_follow = is_follow;
        }
    }
}
