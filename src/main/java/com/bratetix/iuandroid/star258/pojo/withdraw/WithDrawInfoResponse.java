/*
 * Carries the withdrawal settings and the user's counts for a withdrawal, together with the name,
 * image and text of the gift the payout is made in. The three upper-case limits are ints, while
 * the counts and the tax rate stay strings, so callers must parse those themselves.
 */
package com.bratetix.iuandroid.star258.pojo.withdraw;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

/**
 * Withdrawal limits and counts, and the gift a withdrawal is paid in.
 */
public class WithDrawInfoResponse extends ResponseResult {
    private int JF_TIXIAN;
    private int XNB_TI_MAX;
    private int XNB_TI_MIN;
    private String count;
    private String remain;
    private String tax_rate;
    private String tixian_gift_count;
    private String last_tixian_count;
    private Giftinfo giftinfo;

    public int getJF_TIXIAN() {
        return JF_TIXIAN;
    }

    public int getXNB_TI_MAX() {
        return XNB_TI_MAX;
    }

    public int getXNB_TI_MIN() {
        return XNB_TI_MIN;
    }

    public String getCount() {
        return count;
    }

    public String getRemain() {
        return remain;
    }

    public String getTax_rate() {
        return tax_rate;
    }

    public String getTixian_gift_count() {
        return tixian_gift_count;
    }

    public String getLast_tixian_count() {
        return last_tixian_count;
    }

    public Giftinfo getGiftinfo() {
        return giftinfo;
    }

    /**
     * Gift details nested under giftinfo; getGiftinfo returns null unless that field was set.
     */
    public static class Giftinfo {
        private String giftname;
        private String giftimage;
        private String intr;

        public String getGiftname() {
            return giftname;
        }

        public String getGiftimage() {
            return giftimage;
        }

        public String getIntr() {
            return intr;
        }
    }
}
