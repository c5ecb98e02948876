/*
 * Maps a chat file's address, type and voice length to and from its XML extension element. The
 * extension uses the same namespace as UserInfoXML.
 */
package com.bratetix.iuandroid.star258.entity.chat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * A file sent in a chat message (its address, its message type, and for voice its length in ms),
 * as &lt;fileinfo&gt;&lt;filename/&gt;&lt;type/&gt;&lt;time/&gt;&lt;/fileinfo&gt;.
 */
public class FileXML implements ExtensionElement {
    private String filename;
    private int type;
    private long time;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String getNamespace() {
        return UserInfoXML.NAMESPACE;
    }

    @Override
    public String getElementName() {
        return "fileinfo";
    }

    @Override
    public CharSequence toXML() {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.rightAngleBracket();
        // optElement leaves out <filename> when filename is null.
        xml.optElement("filename", filename);
        // Type and time are always written; unset values come out as "0".
        xml.element("type", String.valueOf(type));
        xml.element("time", String.valueOf(time));
        xml.closeElement(this);
        return xml;
    }
}
