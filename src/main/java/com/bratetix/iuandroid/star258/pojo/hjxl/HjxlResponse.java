/*
 * Gathers the contest home page in one body: top-level strings, the response list of XingxiuItem
 * groups that each hold ItemInfo entries, and the show_list of LiveItem rooms with their anchor
 * User. These nested classes share names with classes in home.XingxiuResponse and
 * home.LiveListResponse, but they are separate types with different fields, so each is referred to
 * by its outer class name.
 */
package com.bratetix.iuandroid.star258.pojo.hjxl;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Home page of the contest (iumobile action=homeapi_hjxl); code is "200" on success.
 */
public class HjxlResponse extends ResponseResult {
    /**
     * Kept apart from the inherited api_code; the class holds both, and nothing here links one to
     * the other.
     */
    private String code;
    private String start_day;
    private String baoming_url;
    private String xuanxiu_tip;
    private ArrayList<XingxiuItem> response;
    /**
     * response and show_list have no initializer and stay null unless set, so each needs a null
     * check before iterating.
     */
    private ArrayList<LiveItem> show_list;

    public String getCode() {
        return code;
    }

    public String getStart_day() {
        return start_day;
    }

    public String getBaoming_url() {
        return baoming_url;
    }

    public String getXuanxiu_tip() {
        return xuanxiu_tip;
    }

    public ArrayList<XingxiuItem> getResponse() {
        return response;
    }

    public ArrayList<LiveItem> getShow_list() {
        return show_list;
    }

    public static class XingxiuItem {
        private String title;
        private String xuanxiu_id;
        private String xuanxiu_tip;
        private ArrayList<ItemInfo> data;

        public String getTitle() {
            return title;
        }

        public String getXuanxiu_id() {
            return xuanxiu_id;
        }

        public String getXuanxiu_tip() {
            return xuanxiu_tip;
        }

        /**
         * xuanxiu_tip exists both at the top level and on each XingxiuItem. Only the item's copy
         * has a setter, so changing it never alters the top-level value.
         */
        public void setXuanxiu_tip(String xuanxiu_tip) {
            this.xuanxiu_tip = xuanxiu_tip;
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
    }

    /**
     * endtime and people_num are Strings, so they must be parsed before any numeric use.
     */
    public static class LiveItem {
        private User anchor;
        private String endtime;
        private String download_video_add;
        private String people_num;

        public User getAnchor() {
            return anchor;
        }

        public String getEndtime() {
            return endtime;
        }

        public String getDownload_video_add() {
            return download_video_add;
        }

        public String getPeople_num() {
            return people_num;
        }
    }

    /**
     * Has only five fields; unlike LiveListResponse.User, it has no gender, rank_id or vip_util.
     */
    public static class User {
        private String id;
        private String haoma;
        private String nickname;
        private String live_banner;
        private String update_avatar_time;

        public String getId() {
            return id;
        }

        public String getHaoma() {
            return haoma;
        }

        public String getNickname() {
            return nickname;
        }

        public String getLive_banner() {
            return live_banner;
        }

        public String getUpdate_avatar_time() {
            return update_avatar_time;
        }
    }
}
