/*
 * Lists games, each with a name, an icon, an address and an online figure; no field has a setter.
 */
package com.bratetix.iuandroid.star258.pojo.game;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Games from v2/game/list.
 */
public class GameListResponse extends ResponseResult {
    private ArrayList<GameItem> data;

    public ArrayList<GameItem> getData() {
        return data;
    }

    public static class GameItem {
        private String name;
        private String icon;
        private String http_address;
        /**
         * An int, so it reads 0 when it is not set and can be shown without parsing.
         */
        private int online;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getHttp_address() {
            return http_address;
        }

        public int getOnline() {
            return online;
        }
    }
}
