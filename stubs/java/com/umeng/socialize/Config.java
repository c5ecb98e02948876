/*
 * Stand-in for the Umeng Social SDK (com.umeng.socialize, 6.0.x API), which no registry serves.
 * The static settings the app assigns before a sign-in or share.
 */
package com.umeng.socialize;

import android.app.Dialog;

public class Config {
    public static String REDIRECT_URL;
    public static Dialog dialog;
    public static Dialog wxdialog;
}
