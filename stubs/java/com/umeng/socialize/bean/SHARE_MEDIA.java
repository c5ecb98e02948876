/*
 * Stand-in for the Umeng Social SDK (com.umeng.socialize, 6.0.x API), which no registry serves.
 * The share and sign-in platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA
}
