/*
 * Stand-in for the Umeng Social SDK (com.umeng.socialize, 6.0.x API), which no registry serves.
 * The activity WeChat calls back into after a sign-in or share; with no platform here it has
 * nothing to deliver and closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
