/*
 * Lists contests, each with a title, a url and an entry flag, all held as strings and read only
 * through getters.
 */
package com.bratetix.iuandroid.star258.pojo.xingxiu;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Contests from iumobile action=xuanxiu_list; baoming "1" means the user has entered.
 */
public class XuanXiuListResponse extends ResponseResult {
    private ArrayList<Item> data;

    public ArrayList<Item> getData() {
        return data;
    }

    public static class Item {
        private String title;
        private String url;
        private String baoming;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getBaoming() {
            return baoming;
        }
    }
}
