/*
 * Holds the string names used as keys when passing values between screens, mostly as intent
 * extras; each value is the lower-case constant name and no two values here repeat, so extras put
 * under different keys never overwrite each other.
 */
package com.bratetix.iuandroid.star258.config;

public class Key {
    public static final String CITYNAME = "cityname";                  //intent城市名称
    public static final String CITYID = "cityid";                        //intent城市id
    public static final String USERID = "userid";                       //intent用户id
    public static final String STARID = "starid";                       //intent明星id
    public static final String TYPE = "type";                       //intent类别
    public static final String XUANXIUID = "xuanxiuid";              //intent炫秀id
    public static final String ROOMNUMBER = "roomnumber";        //intent房间号
    /**
     * VERSION, GIFTLIST, USERINFO and LOGINTYPE carry the same text as the matching Preferences
     * constants, though the two classes are separate.
     */
    public static final String VERSION = "version";
    public static final String GIFTLIST = "giftlist";
    public static final String USERINFO = "userinfo";
    public static final String SEARCHKEY = "searchkey";
    public static final String TITLE = "title";
    public static final String VIP = "vip";
    public static final String LIANGHAO = "lianghao";                 //靓号数据列表
    public static final String DYNAMIC = "dynamic";                 //动态地址
    public static final String ENTITY = "entity";
    public static final String LIST = "list";
    public static final String PICPATH="picpath";
    public static final String VIDEOPATH="videopath";
    public static final String HORSE="horse";
    public static final String CITYCODE="citycode";
    public static final String URL="url";
    public static final String COUNT="count";
    public static final String THEMEID="themeid";
    public static final String POSITION="position";
    /**
     * BOOLEAN, POSITION and COUNT are generic names, so the sender and receiver of an intent must
     * agree on what the value means.
     */
    public static final String BOOLEAN="boolean";
    public static final String PHOTO="photo";
    public static final String LOGINTYPE="logintype";
    public static final String STARNAME="starname";
}
