/*
 * Holds sent-gift records plus a count; each Item has a time, the receiving User, which here
 * carries only a nickname, and the Gift.
 */
package com.bratetix.iuandroid.star258.pojo.personal;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Gifts sent, from v2/user/gift/send/list; bullet_count is the flying messages sent.
 */
public class SendGiftRecordResponse extends ResponseResult {
    /**
     * Reads as 0 when the reply omits it, the same as a real count of zero.
     */
    private int bullet_count;
    private ArrayList<Item> items;

    public int getBullet_count() {
        return bullet_count;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public static class Item {
        private String created_at;
        private User receiver;
        private Gift item;

        public String getCreated_at() {
            return created_at;
        }

        public User getReceiver() {
            return receiver;
        }

        public Gift getItem() {
            return item;
        }
    }

    public static class User {
        /**
         * Only the nickname is kept, so no id or avatar time is available for the receiver.
         */
        private String nickname;

        public String getNickname() {
            return nickname;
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
