/*
 * Carries the sender's name and avatar as an XML extension to a chat message. NAMESPACE is also
 * used by FileXML.
 */
package com.bratetix.iuandroid.star258.entity.chat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * The sender's name and avatar, sent with each chat message as
 * &lt;userinfo&gt;&lt;name/&gt;&lt;avatar/&gt;&lt;/userinfo&gt;.
 */
public class UserInfoXML implements ExtensionElement {
    /**
     * Both this element and FileXML are tagged with this namespace.
     */
    public static final String NAMESPACE = "star258:chat";
    private String name;
    private String avatar;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String getElementName() {
        return "userinfo";
    }

    @Override
    public CharSequence toXML() {
        // The builder opens <userinfo> with this namespace as its xmlns attribute.
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.rightAngleBracket();
        // optElement leaves out <name> or <avatar> when the value is null, so a message may carry
        // an empty <userinfo/>.
        xml.optElement("name", name);
        xml.optElement("avatar", avatar);
        xml.closeElement(this);
        return xml;
    }
}
