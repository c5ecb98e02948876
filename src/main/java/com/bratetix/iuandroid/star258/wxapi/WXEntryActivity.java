/*
 * Empty subclass whose behaviour comes entirely from the Umeng WeChat callback activity it
 * extends.
 */
package com.bratetix.iuandroid.star258.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
