/*
 * Carries one user's profile, balances and flags as a Serializable bean, so an instance can be
 * written out and restored whole. Most accessors read or write a single field directly. A few
 * getters derive their result instead: balance, point and totalpoint fall back to "0" when empty,
 * rankid falls back to level, the second push address falls back to the first, and the
 * constellation code is turned into a sign name. The nested WXOAuth object holds the data used for
 * third-party sign-in.
 */
package com.bratetix.iuandroid.star258.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Every field must stay Serializable as well, including the nested WXOAuth, or serializing an
 * instance fails at runtime.
 */
public class UserInfo implements Serializable {
    private String userid;
    private String userNumber;
    private String nickName;
    private String balance;//金币
    private String point;//积分
    /**
     * The accessors for these isX booleans drop the prefix in the setter: isMan is written through
     * setMan, isYiren through setYiren, and so on.
     */
    private boolean isMan;
    private String rankid;//等级ID
    private String token;//token
    private String unique_id;//账户
    private String totalcost;//消费多少R币
    private String summary;//简介
    private String shenggao;//身高
    private String tizhong;//体重
    private String daibiaozuo;//代表作
    /**
     * Counts are longs, unlike balance and point, which are kept as strings.
     */
    private long fannum;//粉丝数量
    private long favnum;//关注数量
    private boolean isLianghao;//是否是靓号
    private long exp;//经验值
    /**
     * Both verification states are raw ints; nothing in this class interprets particular values.
     */
    private int person_verify;//个人认证的状态
    private int bb_verify;//播播认证的状态

    private String emotion;//情感状况
    private String job;//职业
    private String city;//所在城市
    private String province;//所在省份
    private String birthday;//生日
    private String age;//年龄
    private String constellation;//星座
    private String totalpoint;//总积分
    /**
     * Kept as a raw long that defaults to 0; no method here compares it with the current time or
     * converts it.
     */
    private long vip_util;//vip的到期时间

    private String showcover;

    /**
     * Also serves as the value getRankid returns when rankid is null or empty.
     */
    private String level;

    private String account;
    private String yiming;//艺名
    private String showId;//播播ID
    private String xuanxiuId;//选秀ID
    private String yirenPic;
    private boolean isYiren;
    private boolean isShower;
    private boolean isNoPlay;
    private boolean isPushOn;
    /**
     * getPush_video_add2 falls back to this address, so it is what callers see when only one push
     * address has been set.
     */
    private String push_video_add;
    private String push_video_add2;
    private String bindMobile;

    /**
     * Stays null until setWxOAuth is called; callers must null-check before reading nick or
     * canChange.
     */
    private WXOAuth wxOAuth;

    /**
     * This getter sits above its field, update_avatar_time, which is declared further down; Java
     * allows that order for instance fields.
     */
    public String getUpdate_avatar_time() {
        return update_avatar_time;
    }

    public void setUpdate_avatar_time(String update_avatar_time) {
        this.update_avatar_time = update_avatar_time;
    }

    private String update_avatar_time;//设置头像的时间

    //第三方登陆 通过WX登陆时使用的字段
    public static class WXOAuth implements Serializable{
        /**
         * WXOAuth is a static nested class, so it can be created and serialized without an
         * enclosing UserInfo. It implements Serializable itself because UserInfo holds it as a
         * field.
         */
        private String nick;
        /**
         * Defaults to false until setCanChange is called.
         */
        private boolean canChange;

        public String getNick() {
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public boolean isCanChange() {
            return canChange;
        }

        public void setCanChange(boolean canChange) {
            this.canChange = canChange;
        }
    }

    public boolean isYiren() {
        return isYiren;
    }

    public void setYiren(boolean yiren) {
        isYiren = yiren;
    }

    public boolean isShower() {
        return isShower;
    }

    public void setShower(boolean shower) {
        isShower = shower;
    }

    public String getXuanxiuId() {
        return xuanxiuId;
    }

    public void setXuanxiuId(String xuanxiuId) {
        this.xuanxiuId = xuanxiuId;
    }

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public String getYiming() {
        return yiming;
    }

    public void setYiming(String yiming) {
        this.yiming = yiming;
    }

    public String getYirenPic() {
        return yirenPic;
    }

    public void setYirenPic(String yirenPic) {
        this.yirenPic = yirenPic;
    }

    public String getShenggao() {
        return shenggao;
    }

    public void setShenggao(String shenggao) {
        this.shenggao = shenggao;
    }

    public String getTizhong() {
        return tizhong;
    }

    public void setTizhong(String tizhong) {
        this.tizhong = tizhong;
    }

    public String getDaibiaozuo() {
        return daibiaozuo;
    }

    public void setDaibiaozuo(String daibiaozuo) {
        this.daibiaozuo = daibiaozuo;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public WXOAuth getWxOAuth() {
        return wxOAuth;
    }

    public void setWxOAuth(WXOAuth wxOAuth) {
        this.wxOAuth = wxOAuth;
    }

    /**
     * Returns push_video_add2 unless it is null or empty, in which case push_video_add is
     * returned, which may itself be null. Example: push_video_add "a" with push_video_add2 ""
     * gives "a"; push_video_add2 "b" gives "b" whatever the first address holds.
     */
    public String getPush_video_add2() {
        return TextUtils.isEmpty(push_video_add2)?push_video_add:push_video_add2;
    }

    public void setPush_video_add2(String push_video_add2) {
        this.push_video_add2 = push_video_add2;
    }

    public String getPush_video_add() {
        return push_video_add;
    }

    public void setPush_video_add(String push_video_add) {
        this.push_video_add = push_video_add;
    }

    public boolean isPushOn() {
        return isPushOn;
    }

    public void setPushOn(boolean pushOn) {
        isPushOn = pushOn;
    }

    public String getBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(String bindMobile) {
        this.bindMobile = bindMobile;
    }

    public boolean isNoPlay() {
        return isNoPlay;
    }

    public void setNoPlay(boolean noPlay) {
        isNoPlay = noPlay;
    }

    public long getExp() {
        return exp;
    }

    public void setExp(long exp) {
        this.exp = exp;
    }

    public int getPerson_verify() {
        return person_verify;
    }

    public void setPerson_verify(int person_verify) {
        this.person_verify = person_verify;
    }

    public int getBb_verify() {
        return bb_verify;
    }

    public void setBb_verify(int bb_verify) {
        this.bb_verify = bb_verify;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getEmotion() {
        return emotion;
    }

    public void setEmotion(String emotion) {
        this.emotion = emotion;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getUnique_id() {
        return unique_id;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

    public String getShowcover() {
        return showcover;
    }

    public void setShowcover(String showcover) {
        this.showcover = showcover;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getConstellation() {
        // Only the exact strings "1" to "12" are mapped; "01", " 1", "13", null and any other text
        // are returned unchanged. Example: "5" gives 狮子座, "13" gives "13". Because the getter
        // converts but the setter stores its argument as given, passing getConstellation() back
        // into setConstellation() stores the name instead of the code, and later reads return that
        // name unchanged.
        if ("1".equals(constellation)) {
            return "白羊座";
        }
        if ("2".equals(constellation)) {
            return "金牛座";
        }
        if ("3".equals(constellation)) {
            return "双子座";
        }
        if ("4".equals(constellation)) {
            return "巨蟹座";
        }
        if ("5".equals(constellation)) {
            return "狮子座";
        }
        if ("6".equals(constellation)) {
            return "处女座";
        }
        if ("7".equals(constellation)) {
            return "天秤座";
        }
        if ("8".equals(constellation)) {
            return "天蝎座";
        }
        if ("9".equals(constellation)) {
            return "射手座";
        }
        if ("10".equals(constellation)) {
            return "摩羯座";
        }
        if ("11".equals(constellation)) {
            return "水瓶座";
        }
        if ("12".equals(constellation)) {
            return "双鱼座";
        }
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getTotalpoint() {
        // TextUtils.isEmpty treats both null and "" as empty, so an unset total reads as "0";
        // whitespace such as " " is returned as it is.
        return TextUtils.isEmpty(totalpoint) ? "0" : totalpoint;
    }

    public void setTotalpoint(String totalpoint) {
        this.totalpoint = totalpoint;
    }

    public long getVip_util() {
        return vip_util;
    }

    public void setVip_util(long vip_util) {
        this.vip_util = vip_util;
    }

    public long getFannum() {
        return fannum;
    }

    public void setFannum(long fannum) {
        this.fannum = fannum;
    }

    public long getFavnum() {
        return favnum;
    }

    public void setFavnum(long favnum) {
        this.favnum = favnum;
    }

    public boolean isLianghao() {
        return isLianghao;
    }

    public void setLianghao(boolean lianghao) {
        isLianghao = lianghao;
    }

    public String getTotalcost() {
        return totalcost;
    }

    public void setTotalcost(String totalcost) {
        this.totalcost = totalcost;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getBalance() {
        // Same "0" fallback for null or empty; the setter's parameter name differs from the field,
        // but it writes balance.
        return TextUtils.isEmpty(balance) ? "0" : balance;
    }

    public void setBalance(String xingbi) {
        this.balance = xingbi;
    }

    public String getPoint() {
        // Same "0" fallback for null or empty; setPoint writes this field.
        return TextUtils.isEmpty(point) ? "0" : point;
    }

    public void setPoint(String xingzuan) {
        this.point = xingzuan;
    }

    public boolean isMan() {
        return isMan;
    }

    public void setMan(boolean man) {
        isMan = man;
    }

    /**
     * An empty or null rankid yields level instead, which may also be null. Example: rankid ""
     * with level "3" returns "3", while rankid "7" returns "7" whatever level holds.
     */
    public String getRankid() {
        return TextUtils.isEmpty(rankid) ? level : rankid;
    }

    public void setRankid(String rankid) {
        this.rankid = rankid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
