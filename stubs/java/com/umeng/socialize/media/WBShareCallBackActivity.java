/*
 * Stand-in for the Umeng Social SDK (com.umeng.socialize, 6.0.x API), which no registry serves.
 * The activity Weibo calls back into after a share; with no platform here it has nothing to
 * deliver and closes.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
