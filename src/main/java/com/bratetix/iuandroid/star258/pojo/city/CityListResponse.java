/*
 * Holds the region list: data is a list of City entries, each a flat set of strings. City gives
 * every field a setter as well as a getter, so an entry can be filled or changed on the client as
 * well as read from a body.
 */
package com.bratetix.iuandroid.star258.pojo.city;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Regions from v2/region/cities, v2/region/province and v2/region/city/{id}.
 */
public class CityListResponse extends ResponseResult {
    /**
     * Has no initializer, so data stays null until it is set, and iterating it needs a null check.
     */
    private ArrayList<City> data;

    public ArrayList<City> getData() {
        return data;
    }

    /**
     * Every field, including id, code and parent_id, is a String, so ids are compared with equals,
     * not ==.
     */
    public static class City {
        private String id;
        private String code;
        private String region_name;
        private String parent_id;
        private String pinyin;
        private String region_type;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getRegion_name() {
            return region_name;
        }

        public void setRegion_name(String region_name) {
            this.region_name = region_name;
        }

        public String getParent_id() {
            return parent_id;
        }

        public void setParent_id(String parent_id) {
            this.parent_id = parent_id;
        }

        public String getPinyin() {
            return pinyin;
        }

        public void setPinyin(String pinyin) {
            this.pinyin = pinyin;
        }

        public String getRegion_type() {
            return region_type;
        }

        public void setRegion_type(String region_type) {
            this.region_type = region_type;
        }
    }
}
