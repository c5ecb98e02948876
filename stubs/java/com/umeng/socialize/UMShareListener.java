/*
 * Stand-in for the Umeng Social SDK (com.umeng.socialize, 6.0.x API), which no registry serves.
 * Callback of a share; the stand-in always calls onError (platform not available).
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
