/*
 * Returns help questions and their categories as two separate lists. Grouping matches each
 * Data.type against a Cate.cateid; both are strings, so they compare with equals.
 */
package com.bratetix.iuandroid.star258.pojo.setting;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Help questions from v2/help/list; a question's type is the cateid of its category.
 */
public class QuestionListResponse extends ResponseResult {
    private ArrayList<Data> data;
    /**
     * Can be null independently of data; a question whose type matches no cateid falls in no
     * listed category.
     */
    private ArrayList<Cate> cate;

    public ArrayList<Data> getData() {
        return data;
    }

    public ArrayList<Cate> getCate() {
        return cate;
    }

    public static class Data {
        private String id;
        private String title;
        private String type;
        private String url;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Cate {
        private String cateid;
        private String name;

        public String getCateid() {
            return cateid;
        }

        public String getName() {
            return name;
        }
    }
}
