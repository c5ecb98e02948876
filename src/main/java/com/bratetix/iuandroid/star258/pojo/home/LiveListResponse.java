/*
 * Lists live rooms: each LiveItem carries its location, end time, address and people count, plus
 * the anchor User. Every field is read-only. These classes share names with classes nested in
 * hjxl.HjxlResponse but have more fields (location here; gender, rank_id and vip_util on User), so
 * the types are not interchangeable.
 */
package com.bratetix.iuandroid.star258.pojo.home;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Live rooms from v2/live/list/hot, v2/live/list/new and v2/live/list/nearby/{city}.
 */
public class LiveListResponse extends ResponseResult {
    private ArrayList<LiveItem> data;

    public ArrayList<LiveItem> getData() {
        return data;
    }

    public static class LiveItem {
        private User anchor;
        private String location;
        private String endtime;
        private String download_video_add;
        /**
         * people_num is a String, so it is parsed before sorting or summing, because in string
         * order "9" comes after "10".
         */
        private String people_num;

        public User getAnchor() {
            return anchor;
        }

        public String getLocation() {
            return location;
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

    public static class User {
        private String id;
        private String haoma;
        private String nickname;
        private String gender;
        private String live_banner;
        private String update_avatar_time;
        private String rank_id;
        /**
         * A long that reads 0 when it is not set.
         */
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

        public String getLive_banner() {
            return live_banner;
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
