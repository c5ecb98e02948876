/*
 * Names the keys under which gift list, config, user info, version and login type are cached
 * locally.
 */
package com.bratetix.iuandroid.star258.config;

/**
 * 本地缓存实体类
 */

public class Preferences {
    public static final String GIFTLIST = "giftlist";
    public static final String CONFIGINFO = "configinfo";
    public static final String USERINFO = "userinfo";
    public static final String VERSION = "version";
    public static final String LOGINTYPE = "logintype";


}
