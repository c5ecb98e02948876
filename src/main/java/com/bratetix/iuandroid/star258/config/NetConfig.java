package com.bratetix.iuandroid.star258.config;

import com.bratetix.iuandroid.star258.entity.UserInfo;

/**
 * Server addresses. They are not final: SettingActivity switches them at run time. Their defaults
 * come from the settings (Java system properties) star258.host, star258.image, star258.chat and
 * star258.room, and point at this machine when none is given.
 */
public class NetConfig {
    public static boolean DEBUG = false;
    /** The API root; it ends with "/" so "v2/..." and "iumobile/apis/..." can be appended. */
    public static String HOST = System.getProperty("star258.host", "http://127.0.0.1:8080/");
    /**
     * Read once when the class loads, so a later change to HOST does not move IMAGE.
     */
    public static String IMAGE = System.getProperty("star258.image", HOST);
    /** The XMPP host, also the service name of the chat addresses (userid@CHAT_SERVER). */
    public static String CHAT_SERVER = System.getProperty("star258.chat", "localhost");
    public static String ROOM_SERVER = System.getProperty("star258.room", "rtmp://127.0.0.1/Chat_live12345/");

    /**
     * A path relative to the image root, e.g. "img/logo.png"; a full address is kept as it is.
     */
    public static String getImageUrl(String path) {
        // null gives an empty address, not the image root.
        if (path == null) {
            return "";
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // One leading slash is dropped so the default IMAGE, which ends in "/", gets no double
        // slash. E.g. "/img/a.png" gives IMAGE + "img/a.png".
        return IMAGE + (path.startsWith("/") ? path.substring(1) : path);
    }

    /**
     * The avatar of a user; the time of its last change makes a new address after each change.
     */
    public static String getAvatar(String userId, String updateAvatarTime) {
        // A null time leaves _t empty.
        return IMAGE + "apis/avatar.php?uid=" + userId + "&_t=" + (updateAvatarTime == null ? "" : updateAvatarTime);
    }

    public static String getAvatar(UserInfo user) {
        // user must not be null.
        return getAvatar(user.getUserid(), user.getUpdate_avatar_time());
    }

    public static String getXingxiuPic(String path) {
        // The path is appended as given, so a null path becomes the text "null".
        return getImageUrl("static_data/showcover/" + path);
    }

    public static String getThemePic(String path) {
        return getImageUrl("static_data/theme/" + path);
    }

    public static String getGift(String path) {
        return getImageUrl("static_data/gift/" + path);
    }

    public static String getCover(String uploadCover) {
        return getImageUrl("static_data/cover/" + uploadCover);
    }
}
