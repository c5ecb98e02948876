/*
 * Models one user's profile in three layers: top-level flags, figures and ids, an Info block of
 * account and profile data, and a Yiren block. The only setter is Info.setIsfav; every other field
 * stays as it was built. Some values appear twice, such as nickname, gender and update_avatar_time
 * at the top and again in Info, and nothing here keeps the two copies equal.
 */
package com.bratetix.iuandroid.star258.pojo.login;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

/**
 * A user's profile (iumobile action=getuserinfo): the account flags and figures at the top,
 * the profile itself in info and the artist details in yiren.
 */
public class UserDetailResponse extends ResponseResult {
    /**
     * id here and Info.userid are separate fields; nothing here checks that they match.
     */
    private String id;
    private String nickname;
    private String gender;
    private String update_avatar_time;
    private String rank_id;
    /**
     * A long that reads 0 when it is not set.
     */
    private long vip_util;
    private String black_level;
    private String is_follow;
    private String piaoshu2;
    /**
     * JF_XNB is a float, which holds about seven significant digits, so 16777217 stored here reads
     * back as 16777216.
     */
    private float JF_XNB;
    /**
     * isblock, isshower and isyiren are String flags, compared with equals.
     */
    private String isblock;
    private String isshower;
    private String isyiren;
    private String xuanxiu_id;
    private String push_video_add;
    /**
     * person_verify and beibei_verify are ints that read 0 when not set.
     * ConfigResponse.Config.person_verify is a String, so comparing the two needs a conversion.
     */
    private int person_verify;
    private int beibei_verify;
    /**
     * info and yiren stay null when they are not set, so each needs a check before its getters are
     * called.
     */
    private Info info;
    private Yiren yiren;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getGender() {
        return gender;
    }

    public String getUpdate_avatar_time() {
        return update_avatar_time;
    }

    public String getRank_id() {
        return rank_id;
    }

    public long getVip_util() {
        return vip_util;
    }

    public String getBlack_level() {
        return black_level;
    }

    public String getIs_follow() {
        return is_follow;
    }

    public String getPiaoshu2() {
        return piaoshu2;
    }

    public float getJF_XNB() {
        return JF_XNB;
    }

    public String getIsblock() {
        return isblock;
    }

    public String getIsshower() {
        return isshower;
    }

    public String getIsyiren() {
        return isyiren;
    }

    public String getXuanxiu_id() {
        return xuanxiu_id;
    }

    public String getPush_video_add() {
        return push_video_add;
    }

    public int getPerson_verify() {
        return person_verify;
    }

    public int getBeibei_verify() {
        return beibei_verify;
    }

    public Info getInfo() {
        return info;
    }

    public Yiren getYiren() {
        return yiren;
    }

    public static class Info {
        private String userid;
        private String username;
        private String usernumber;
        private String nickname;
        private String gender;
        private String update_avatar_time;
        private String birthday;
        private String province;
        private String city;
        private String gxqm;
        private String showcover;
        /**
         * point, balance, totalpoint and totalcost are Strings and must be parsed before any
         * arithmetic, while richlevel is already an int.
         */
        private String point;
        private String balance;
        private String totalpoint;
        private String totalcost;
        private int richlevel;
        /**
         * These counts are longs and read 0 when they are not set.
         */
        private long myfav_num;
        private long favmy_num;
        private String isfav;
        private String mobile;

        public String getUserid() {
            return userid;
        }

        public String getUsername() {
            return username;
        }

        public String getUsernumber() {
            return usernumber;
        }

        public String getNickname() {
            return nickname;
        }

        public String getGender() {
            return gender;
        }

        public String getUpdate_avatar_time() {
            return update_avatar_time;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getGxqm() {
            return gxqm;
        }

        public String getShowcover() {
            return showcover;
        }

        public String getPoint() {
            return point;
        }

        public String getBalance() {
            return balance;
        }

        public String getTotalpoint() {
            return totalpoint;
        }

        public String getTotalcost() {
            return totalcost;
        }

        public int getRichlevel() {
            return richlevel;
        }

        public long getMyfav_num() {
            return myfav_num;
        }

        public long getFavmy_num() {
            return favmy_num;
        }

        public void setIsfav(String isfav) {
            this.isfav = isfav;
        }

        public String getMobile() {
            return mobile;
        }
    }

    /**
     * All four fields are Strings with getters only. This yirenpic is a separate field from the
     * ItemInfo.yirenpic of the ranking classes.
     */
    public static class Yiren {
        private String yirenpic;
        private String shengao;
        private String tizhong;
        private String daibiaozuo;

        public String getYirenpic() {
            return yirenpic;
        }

        public String getShengao() {
            return shengao;
        }

        public String getTizhong() {
            return tizhong;
        }

        public String getDaibiaozuo() {
            return daibiaozuo;
        }
    }
}
