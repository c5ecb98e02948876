/*
 * Combines the app config and the level table in one body: config holds a rate, currency names and
 * prices, and data holds the list of Level rows. Nothing here has a setter.
 */
package com.bratetix.iuandroid.star258.pojo.level;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * App settings and the level table from v2/config.
 */
public class ConfigResponse extends ResponseResult {
    private Config config;
    private ArrayList<Level> data;

    public Config getConfig() {
        return config;
    }

    public ArrayList<Level> getData() {
        return data;
    }

    public static class Config {
        /**
         * The only numeric field of Config: a double that reads 0.0 when it is not set, so
         * multiplying by it then gives 0 rather than failing.
         */
        private double RMB_XNB;
        private String money_name;
        private String money_name2;
        private String person_verify;
        /**
         * The prices are Strings and must be parsed before use; Integer.parseInt throws
         * NumberFormatException when a price is null or not a number.
         */
        private String quanfu_hongbao_price;
        private String flymsg_price;
        private String announce_price;

        public double getRMB_XNB() {
            return RMB_XNB;
        }

        public String getMoney_name() {
            return money_name;
        }

        public String getMoney_name2() {
            return money_name2;
        }

        public String getPerson_verify() {
            return person_verify;
        }

        public String getQuanfu_hongbao_price() {
            return quanfu_hongbao_price;
        }

        public String getFlymsg_price() {
            return flymsg_price;
        }

        public String getAnnounce_price() {
            return announce_price;
        }
    }

    public static class Level {
        private String id;
        private String img;
        private String level;
        /**
         * min and max are Strings, so they are compared as numbers: as strings, "900" sorts after
         * "1000".
         */
        private String max;
        private String min;
        private String name;
        private String type;

        public String getId() {
            return id;
        }

        public String getImg() {
            return img;
        }

        public String getLevel() {
            return level;
        }

        public String getMax() {
            return max;
        }

        public String getMin() {
            return min;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }
}
