/*
 * Lists news entries, each with a title, a picture, a date, an address and a number; all of them
 * are read-only.
 */
package com.bratetix.iuandroid.star258.pojo.hjxl;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * News from v2/news/list.
 */
public class NewsListResponse extends ResponseResult {
    private ArrayList<NewsItem> data;

    public ArrayList<NewsItem> getData() {
        return data;
    }

    public static class NewsItem {
        private String title;
        private String pic;
        private String date;
        private String http_address;
        /**
         * num is an int that defaults to 0, while date stays a String and must be parsed before
         * any date arithmetic.
         */
        private int num;

        public String getTitle() {
            return title;
        }

        public String getPic() {
            return pic;
        }

        public String getDate() {
            return date;
        }

        public String getHttp_address() {
            return http_address;
        }

        public int getNum() {
            return num;
        }
    }
}
