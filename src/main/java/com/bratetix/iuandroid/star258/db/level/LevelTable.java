/*
 * Maps one level row to table_level. Rankid and type can only be set, while the image, level,
 * bounds and name can also be read back.
 */
package com.bratetix.iuandroid.star258.db.level;

import lib.database.annotation.Column;
import lib.database.annotation.Table;

/**
 * One user level from the server's config, looked up by _rankid. Min and max are the level's
 * experience bounds, kept as the server's strings.
 */
@Table(name = "table_level")
public class LevelTable {

    /**
     * The row key; it has no accessor here.
     */
    @Column(isId = true, name = "_id")
    private long id;
    @Column(name = "_rankid")
    private String rankid;
    @Column(name = "_img")
    private String img;
    @Column(name = "_level")
    private String level;
    @Column(name = "_max")
    private String max;
    @Column(name = "_min")
    private String min;
    @Column(name = "_name")
    private String name;
    @Column(name = "_type")
    private String type;

    public void setRankid(String rankid) {
        this.rankid = rankid;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * Parse before comparing, since as strings "10" sorts before "9".
     */
    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }
}
