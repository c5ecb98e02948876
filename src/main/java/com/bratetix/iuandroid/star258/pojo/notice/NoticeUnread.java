package com.bratetix.iuandroid.star258.pojo.notice;

/**
 * Unread notice count from v2/notice/num.
 */
public class NoticeUnread {
    /**
     * The count is a String, so parse it before comparing it with numbers. This class does not
     * extend ResponseResult.
     */
    private String data;

    public String getData() {
        return data;
    }
}
