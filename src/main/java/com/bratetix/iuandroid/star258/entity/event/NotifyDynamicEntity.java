/*
 * Event payload carrying a tag constant (delete, refresh or add) and an optional dynamic list
 * item. PublishActivity posts one with the add tag and no item after a successful upload. The
 * static getters just return the three tag constants.
 */
package com.bratetix.iuandroid.star258.entity.event;

import com.bratetix.iuandroid.star258.pojo.dynamic.DynamicListResponse;

import java.io.Serializable;

public class NotifyDynamicEntity implements Serializable {

    public static final int TAG_DELETE = 0;
    public static final int TAG_REFRESH = 1;
    public static final int TAG_ADD = 2;

    public static int getTagDelete() {
        return TAG_DELETE;
    }

    public static int getTagRefresh() {
        return TAG_REFRESH;
    }

    public static int getTagAdd() {
        return TAG_ADD;
    }

    private int tag;//通知标志,0-删除；1-刷新；2-添加

    /**
     * May stay null; the add notice posted by PublishActivity leaves it unset.
     */
    private DynamicListResponse.DynamicItem dynamicItem;

    public NotifyDynamicEntity() {
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public DynamicListResponse.DynamicItem getDynamicItem() {
        return dynamicItem;
    }

    public void setDynamicItem(DynamicListResponse.DynamicItem dynamicItem) {
        this.dynamicItem = dynamicItem;
    }
}
