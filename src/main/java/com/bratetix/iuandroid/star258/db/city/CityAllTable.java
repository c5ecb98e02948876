/*
 * Maps one region row to table_city_all, each field in the column of its name with a leading
 * underscore. Every column except the _id key has both a getter and a setter.
 */
package com.bratetix.iuandroid.star258.db.city;

import lib.database.annotation.Column;
import lib.database.annotation.Table;

/**
 * One city of the full list shown by the city picker.
 */
@Table(name = "table_city_all")
public class CityAllTable {

    /**
     * The row key; it has no accessor here.
     */
    @Column(isId = true, name = "_id")
    private long id;
    /**
     * The region id that other rows' parent_id values can refer to.
     */
    @Column(name = "_s_id")
    private String s_id;
    @Column(name = "_code")
    private String code;
    @Column(name = "_region_name")
    private String region_name;
    /**
     * The s_id of the region this one belongs to.
     */
    @Column(name = "_parent_id")
    private String parent_id;
    /**
     * The region name's pinyin spelling, usable as a sort or index key.
     */
    @Column(name = "_pinyin")
    private String pinyin;
    @Column(name = "_region_type")
    private String region_type;

    public String getS_id() {
        return s_id;
    }

    public void setS_id(String s_id) {
        this.s_id = s_id;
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
