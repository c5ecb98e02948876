/*
 * Defines ThemeItem, the element of the theme list; the outer class adds no field beyond
 * ResponseResult's api_code and api_msg.
 */
package com.bratetix.iuandroid.star258.pojo.home;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

/**
 * Themes of iumobile action=activity_theme; the body is a bare list of ThemeItem.
 */
public class ThemeResponse extends ResponseResult {

    /**
     * All six fields are Strings, including start_time and end_time, so the times must be parsed
     * before they can be compared.
     */
    public static class ThemeItem {
        private String theme_id;
        private String title;
        private String place;
        private String start_time;
        private String end_time;
        private String img;

        public String getTheme_id() {
            return theme_id;
        }

        public String getTitle() {
            return title;
        }

        public String getPlace() {
            return place;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getImg() {
            return img;
        }
    }
}
