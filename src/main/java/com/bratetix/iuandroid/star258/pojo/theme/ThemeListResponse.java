/*
 * Gathers every section of a theme page in one reply: two lists of room rows, a preview object and
 * a link block, each nested type with its own getters. Every list and nested object stays null
 * when the reply omits it, so each section needs its own check before display. Only the preview's
 * subscription flag and count have setters, so those two can change in memory without reloading
 * the theme.
 */
package com.bratetix.iuandroid.star258.pojo.theme;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * A theme's live shows, replays, preview and extra page (action=activity_theme_list);
 * code is "200" on success.
 */
public class ThemeListResponse extends ResponseResult {
    /**
     * A string, so success checks use equals, since == on strings tests identity.
     */
    private String code;
    private ArrayList<ShowItem> show;
    private ArrayList<MoreItem> more;
    private Yugao yugao;
    private Extra more_info;

    public String getCode() {
        return code;
    }

    public ArrayList<ShowItem> getShow() {
        return show;
    }

    public ArrayList<MoreItem> getMore() {
        return more;
    }

    public Yugao getYugao() {
        return yugao;
    }

    public Extra getMore_info() {
        return more_info;
    }

    public static class ShowItem {
        private String userid;
        private String roomnumber;
        private String nickname;
        private String update_avatar_time;
        private String showtitle;
        private String showcover;
        private String place;
        /**
         * Viewer count as a string; parse it before numeric use or sorting, since text order puts
         * "100" before "99".
         */
        private String viewernum;

        public String getUserid() {
            return userid;
        }

        public String getRoomnumber() {
            return roomnumber;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUpdate_avatar_time() {
            return update_avatar_time;
        }

        public String getShowtitle() {
            return showtitle;
        }

        public String getShowcover() {
            return showcover;
        }

        public String getPlace() {
            return place;
        }

        public String getViewernum() {
            return viewernum;
        }
    }

    public static class MoreItem {
        private String userid;
        /**
         * Replay play address; the live rows in ShowItem carry a roomnumber instead.
         */
        private String video_add;
        private String nickname;
        private String update_avatar_time;
        private String showtitle;
        private String showcover;
        private String endtime;

        public String getUserid() {
            return userid;
        }

        public String getVideo_add() {
            return video_add;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUpdate_avatar_time() {
            return update_avatar_time;
        }

        public String getShowtitle() {
            return showtitle;
        }

        public String getShowcover() {
            return showcover;
        }

        public String getEndtime() {
            return endtime;
        }
    }

    public static class Yugao {
        private String theme_id;
        private String title;
        private String content;
        private String img;
        private String start_time;
        /**
         * Subscription flag as a string; setIsdingyue changes only this object, and dingyue_num
         * has to be changed separately to keep the count in step.
         */
        private String isdingyue;
        /**
         * Count as a string, so raising it means parsing, adding and formatting back, for example
         * "12" to "13".
         */
        private String dingyue_num;

        public String getTheme_id() {
            return theme_id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getImg() {
            return img;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getIsdingyue() {
            return isdingyue;
        }

        public void setIsdingyue(String isdingyue) {
            this.isdingyue = isdingyue;
        }

        public String getDingyue_num() {
            return dingyue_num;
        }

        public void setDingyue_num(String dingyue_num) {
            this.dingyue_num = dingyue_num;
        }
    }

    /**
     * Link block read from more_info; its name, position and url are strings and null when absent.
     */
    public static class Extra {
        private String name;
        private String position;
        private String url;

        public String getName() {
            return name;
        }

        public String getPosition() {
            return position;
        }

        public String getUrl() {
            return url;
        }
    }
}
