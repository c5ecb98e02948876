/*
 * Maps one chat message to a row of table_message through the annotations, each field becoming the
 * underscore-prefixed column named beside it. A row stores both parties of the conversation
 * (remote and self id, name and avatar), so MessageTableManager can select a conversation by
 * _remoteid and _selfid alone. The class is Serializable, so an instance can also be written out
 * whole with Java serialization.
 */
package com.bratetix.iuandroid.star258.db.chat;

import java.io.Serializable;

import lib.database.annotation.Column;
import lib.database.annotation.Table;

@Table(name = "table_message")
public class MessageTable implements Serializable {

    /**
     * Left unset for new rows, and used as the lastid cursor when MessageTableManager pages
     * through a conversation.
     */
    @Column(isId = true, name = "_id")
    private long id;  //数据库本地自增id
    @Column(name = "_l_id")
    private long l_id;
    @Column(name = "_remoteid")
    private String remoteid;
    @Column(name = "_remotename")
    private String remotename;
    @Column(name = "_remoteavatar")
    private String remoteavatar;
    /**
     * Together with _remoteid, this is the pair every conversation lookup filters on.
     */
    @Column(name = "_selfid")
    private String selfid;
    @Column(name = "_selfname")
    private String selfname;
    @Column(name = "_selfavatar")
    private String selfavatar;
    /**
     * Paging in MessageTableManager does not sort on this column; it relies on the order rows come
     * back in.
     */
    @Column(name = "_time")
    private long time;
    @Column(name = "_type")
    private int type;
    @Column(name = "_text")
    private String text;
    @Column(name = "_file")
    private String file;
    /**
     * Kept as a single String, so any formatting and parsing of the coordinates happens in the
     * caller.
     */
    @Column(name = "_latlng")
    private String latlng;
    /**
     * isread and issend start as false on a new object until they are set.
     */
    @Column(name = "_isread")
    private boolean isread;
    @Column(name = "_issend")
    private boolean issend;
    @Column(name = "_interval")
    private long interval;
    /**
     * Starts true, so a message built without calling setSuccess is stored as successful.
     */
    @Column(name = "_success")
    private boolean success = true;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getL_id() {
        return l_id;
    }

    public void setL_id(long l_id) {
        this.l_id = l_id;
    }

    public String getRemoteid() {
        return remoteid;
    }

    public void setRemoteid(String remoteid) {
        this.remoteid = remoteid;
    }

    public String getRemotename() {
        return remotename;
    }

    public void setRemotename(String remotename) {
        this.remotename = remotename;
    }

    public String getRemoteavatar() {
        return remoteavatar;
    }

    public void setRemoteavatar(String remoteavatar) {
        this.remoteavatar = remoteavatar;
    }

    public String getSelfid() {
        return selfid;
    }

    public void setSelfid(String selfid) {
        this.selfid = selfid;
    }

    public String getSelfname() {
        return selfname;
    }

    public void setSelfname(String selfname) {
        this.selfname = selfname;
    }

    public String getSelfavatar() {
        return selfavatar;
    }

    public void setSelfavatar(String selfavatar) {
        this.selfavatar = selfavatar;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getLatlng() {
        return latlng;
    }

    public void setLatlng(String latlng) {
        this.latlng = latlng;
    }

    public boolean isread() {
        return isread;
    }

    public void setIsread(boolean isread) {
        this.isread = isread;
    }

    public boolean issend() {
        return issend;
    }

    public void setIssend(boolean issend) {
        this.issend = issend;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
