/*
 * Adds nothing to WBShareCallBackActivity; it only gives this package its own subclass of it.
 */
package com.bratetix.iuandroid.star258;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {


}
