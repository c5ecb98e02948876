/*
 * Stand-in for the Umeng Social SDK (com.umeng.socialize, 6.0.x API), which no registry serves.
 * Keeps the app keys the app sets; no platform is reached with them.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Setters drop the second argument, which the SDK keeps.
 */
public class PlatformConfig {
    private static final Map<SHARE_MEDIA, String> sAppIds = new HashMap<>();

    public static void setSinaWeibo(String appKey, String appSecret) {
        sAppIds.put(SHARE_MEDIA.SINA, appKey);
    }

    public static void setWeixin(String appId, String appSecret) {
        sAppIds.put(SHARE_MEDIA.WEIXIN, appId);
        sAppIds.put(SHARE_MEDIA.WEIXIN_CIRCLE, appId);
    }

    public static void setQQZone(String appId, String appKey) {
        sAppIds.put(SHARE_MEDIA.QQ, appId);
        sAppIds.put(SHARE_MEDIA.QZONE, appId);
    }

    /** The app id set for the platform, or null: named in the stand-in's "not available" errors. */
    static String getAppId(SHARE_MEDIA platform) {
        return sAppIds.get(platform);
    }
}
