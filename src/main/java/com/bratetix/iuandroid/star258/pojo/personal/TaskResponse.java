/*
 * Wraps a list of Task rows, each with an id, a name, a button text and an int status.
 */
package com.bratetix.iuandroid.star258.pojo.personal;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Tasks from v2/task/list: status 0 open, 1 done, 2 reward taken.
 */
public class TaskResponse extends ResponseResult {
    private ArrayList<Task> data;

    public ArrayList<Task> getData() {
        return data;
    }

    public static class Task {
        private String id;
        private String name;
        private String btntxt;
        /**
         * A missing status reads as 0, the same value as an open task.
         */
        private int status;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getBtntxt() {
            return btntxt;
        }

        public int getStatus() {
            return status;
        }
    }
}
