/*
 * Holds the mount shop grouped by category: each HorseGroup has an id, name, type and its own
 * HorseItem list. Items carry server fields plus values that only setters change: the group's
 * type, id and name copied in, a visibility flag, a first-column flag and a position. With the
 * group values copied in, an item can be handled on its own, away from its group.
 */
package com.bratetix.iuandroid.star258.pojo.shop.zuojia;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Mounts for sale by group, from v2/horse/list; the group and layout fields of HorseItem
 * are set on the client.
 */
public class HorseListResponse extends ResponseResult {
    private ArrayList<HorseGroup> data;

    public ArrayList<HorseGroup> getData() {
        return data;
    }

    public static class HorseGroup {
        private String id;
        private String name;
        private String type;
        /**
         * Null when a group has no horses list, so check it before iterating.
         */
        private ArrayList<HorseItem> horses;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public ArrayList<HorseItem> getHorses() {
            return horses;
        }
    }

    /**
     * Serializable with only String, boolean and int fields, so the values set on the client
     * survive serialization along with the server fields.
     */
    public static class HorseItem implements Serializable {
        private String id;
        private String name;
        private String images;
        private String need_exp;
        private String price;
        private String aging;
        private String aging_unit;
        /**
         * Has a setter but no getter, so a value stored with setType can't be read back through
         * this class.
         */
        private String type;
        private String typeid;
        private String typename;
        private boolean inVisible;
        private boolean isfirstcolumn;
        /**
         * 0 until set, which is also a valid first index, so an unset position can't be told apart
         * from index 0.
         */
        private int p_position;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImages() {
            return images;
        }

        public String getNeed_exp() {
            return need_exp;
        }

        public String getPrice() {
            return price;
        }

        public String getAging() {
            return aging;
        }

        public String getAging_unit() {
            return aging_unit;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTypeid() {
            return typeid;
        }

        public void setTypeid(String typeid) {
            this.typeid = typeid;
        }

        public String getTypename() {
            return typename;
        }

        public void setTypename(String typename) {
            this.typename = typename;
        }

        public boolean isInVisible() {
            return inVisible;
        }

        public void setInVisible(boolean inVisible) {
            this.inVisible = inVisible;
        }

        /**
         * Boolean getter named after the field; returns false until setIsfirstcolumn is called.
         */
        public boolean isfirstcolumn() {
            return isfirstcolumn;
        }

        public void setIsfirstcolumn(boolean isfirstcolumn) {
            this.isfirstcolumn = isfirstcolumn;
        }

        public int getP_position() {
            return p_position;
        }

        public void setP_position(int p_position) {
            this.p_position = p_position;
        }
    }
}
