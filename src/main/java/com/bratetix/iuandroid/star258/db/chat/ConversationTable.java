package com.bratetix.iuandroid.star258.db.chat;

import com.bratetix.iuandroid.star258.pojo.login.UserDetailResponse;

import lib.database.annotation.Column;
import lib.database.annotation.Table;

/**
 * The latest message and unread count of one chat, keyed by the auto-increment _id and looked up
 * by the remote and self ids.
 */
@Table(name = "table_conversation")
public class ConversationTable {

    /**
     * _id is filled in by the database on insert. There is no setter.
     */
    @Column(isId = true, name = "_id")
    private long id;
    @Column(name = "_remoteid")
    private String remoteid;
    /**
     * The name and avatar are stored with the chat so the lists can show them while userDetail is
     * null.
     */
    @Column(name = "_remotename")
    private String remotename;
    @Column(name = "_remoteavatar")
    private String remoteavatar;
    /**
     * Together with _remoteid, this is the key a chat is found by. The same remote id under
     * another self id is a separate chat.
     */
    @Column(name = "_selfid")
    private String selfid;
    @Column(name = "_time")
    private long time;
    @Column(name = "_type")
    private int type;
    @Column(name = "_text")
    private String text;
    @Column(name = "_file")
    private String file;
    /**
     * Replaced whole by setUnreadcount. Callers work out the new count themselves.
     */
    @Column(name = "_unreadcount")
    private int unreadcount;
    /**
     * Not a column. Nothing in the app sets it, so it stays null and the lists fall back to the
     * stored remote name and avatar.
     */
    private UserDetailResponse userDetail;

    public long getId() {
        return id;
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

    public void setSelfid(String selfid) {
        this.selfid = selfid;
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

    public void setFile(String file) {
        this.file = file;
    }

    public int getUnreadcount() {
        return unreadcount;
    }

    public void setUnreadcount(int unreadcount) {
        this.unreadcount = unreadcount;
    }

    public UserDetailResponse getUserDetail() {
        return userDetail;
    }
}
