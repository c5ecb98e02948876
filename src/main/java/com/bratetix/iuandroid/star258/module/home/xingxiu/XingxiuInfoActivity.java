package com.bratetix.iuandroid.star258.module.home.xingxiu;

import com.bratetix.iuandroid.star258.module.user.UserInfoDetailActivity;

/**
 * The user profile page under the name its callers start: UserInfoDetailActivity, reading the
 * "userid" extra. The "xuanxiuid" and "picpath" extras some callers add are not read.
 */
public class XingxiuInfoActivity extends UserInfoDetailActivity {
}
