package com.bratetix.iuandroid.star258.util;

import android.text.TextUtils;

import lib.util.StringUtil;

/**
 * Turns a count held as a string into a short label with 亿, 万 or 百万 units. The unit is chosen by
 * string length, not by value, and any string that fails Long.parseLong is returned as given.
 */
public class NumberFixUtil {

    //处理成万
    public static final String fixWan(String n) {
        if (TextUtils.isEmpty(n)) {
            n = "0";
        } else if (n.length() > 8) {// 超过亿
            try {
                // Non-digit text, or digits too long for a long, throw here and the catch leaves n
                // unchanged.
                long l = Long.parseLong(n);
                double fix = l / 100000000.0;
                n = StringUtil.formatDecimal(fix, "0.00") + "亿";
            } catch (Exception e) {

            }
        } else if (n.length() > 4) {// 超过万
            try {
                long l = Long.parseLong(n);
                double fix = l / 10000.0;
                n = StringUtil.formatDecimal(fix, "0.00") + "万";
            } catch (Exception e) {

            }
        }
        return n;
    }

    //处理成百万
    public static final String fixBaiwan(String n) {
        if (TextUtils.isEmpty(n)) {
            n = "0";
        } else if (n.length() > 8) {
            try {
                long l = Long.parseLong(n);
                double fix = l / 100000000.0;
                n = StringUtil.formatDecimal(fix, "0.00") + "亿";
            } catch (Exception e) {

            }
        } else if (n.length() > 6) {
            try {
                long l = Long.parseLong(n);
                double fix = l / 1000000.0;
                n = StringUtil.formatDecimal(fix, "0.00") + "百万";
            } catch (Exception e) {

            }
        }
        return n;
    }
}
