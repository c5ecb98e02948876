/*
 * Holds received-gift records; each Item has a time string, the sending User and the Gift with its
 * icon and name. The list field is named items, not data as in most sibling responses.
 */
package com.bratetix.iuandroid.star258.pojo.personal;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Gifts received, from v2/user/gift/receive/list.
 */
public class ReceiveGiftRecordResponse extends ResponseResult {
    private ArrayList<Item> items;

    public ArrayList<Item> getItems() {
        return items;
    }

    public static class Item {
        private String created_at;
        /**
         * The sender; null when the record lacks a nested user.
         */
        private User consumer;
        /**
         * Holds a Gift despite the field name item.
         */
        private Gift item;

        public String getCreated_at() {
            return created_at;
        }

        public User getConsumer() {
            return consumer;
        }

        public Gift getItem() {
            return item;
        }
    }

    public static class User {
        private String id;
        private String nickname;
        private String update_avatar_time;

        public String getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUpdate_avatar_time() {
            return update_avatar_time;
        }
    }

    public static class Gift {
        private String icon;
        private String name;

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }
    }
}
