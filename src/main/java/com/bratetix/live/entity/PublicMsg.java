/*
 * Holds four string fields behind plain accessors. Values are stored as given, and each unset
 * field reads back as null.
 */
package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Serializable record of a public chat message in a room.
 */
public class PublicMsg implements Serializable {
    private String content;
    private String fromid;
    private String fromname;
    /**
     * A level kept as text, so using it numerically needs a parse that can fail.
     */
    private String fromlevel;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFromid() {
        return fromid;
    }

    public void setFromid(String fromid) {
        this.fromid = fromid;
    }

    public String getFromname() {
        return fromname;
    }

    public void setFromname(String fromname) {
        this.fromname = fromname;
    }

    public String getFromlevel() {
        return fromlevel;
    }

    public void setFromlevel(String fromlevel) {
        this.fromlevel = fromlevel;
    }
}
