/*
 * Static helpers for an Android client: a zodiac sign name from a month and day, HTML rendering of
 * chat text whose ribbon and emoticon markers become image tags, decoding of %XX and %uXXXX
 * escapes, pixel and dp conversion, and province name trimming. The methods are independent except
 * that unescape and isEscape both read the val hex table, which the static initializer fills when
 * the class loads, so it is ready before either runs. Image URLs for ribbons and named faces are
 * built from ApiHandler.DOMAIN, while numbered faces point at a relative icons path.
 */
package com.bratetix.microy.utils;

import android.content.Context;
import android.text.TextUtils;

public class Utils {
    /**
     * Single trailing character that formatProvince strips; because it is one char long,
     * formatProvince can cut it with length() - 1.
     */
    private static final String PROVINCE_SUFFIX = "省";
    private static final String CITY_SUFFIX = "市";

    /// 获取星座
    public static String getConstellation(int month, int day) {
        // Stays null when month matches no case, so a month outside 0 to 11, including 12, returns
        // null.
        String result = null;
        // Cases run from 0 to 11, so month is zero-based: case 0 splits January at day 19, case 1
        // splits February at day 18, and so on. Each case holds the cutoff day of its month; days
        // up to it give the earlier sign, later days the next one. Example: month 2, day 21 fails
        // 21 <= 20 and yields 白羊座, while day 20 yields 双鱼座. day is not range-checked.
        switch (month) {
            case 1: {
                result = day <= 18 ? "水瓶座" : "双鱼座";
                break;
            }
            case 2: {
                result = day <= 20 ? "双鱼座" : "白羊座";
                break;
            }
            case 3: {
                result = day <= 20 ? "白羊座" : "金牛座";
                break;
            }
            case 4: {
                result = day <= 20 ? "金牛座" : "双子座";
                break;
            }
            case 5: {
                result = day <= 21 ? "双子座" : "巨蟹座";
                break;
            }
            case 6: {
                result = day <= 22 ? "巨蟹座" : "狮子座";
                break;
            }
            case 7: {
                result = day <= 22 ? "狮子座" : "处女座";
                break;
            }
            case 8: {
                result = day <= 22 ? "处女座" : "天秤座";
                break;
            }
            case 9: {
                result = day <= 22 ? "天秤座" : "天蝎座";
                break;
            }
            case 10: {
                result = day <= 21 ? "天蝎座" : "射手座";
                break;
            }
            case 11: {
                result = day <= 21 ? "射手座" : "摩羯座";
                break;
            }
            // January sits at the end of the switch but is matched by value, not by position, so
            // the order of the cases has no effect.
            case 0: {
                result = day <= 19 ? "摩羯座" : "水瓶座";
                break;
            }
        }
        return result;
    }

    /* 将彩条和表情标签替换为html图片标签 */
    public static String replaceFaceAndColorBar(String msg) {
        // One counter shared by the three replacement loops below; each loop resets it.
        int i = 0;
        // Rows pair an image path under /img/face/ with the tag name a user writes between square
        // brackets. Replacement follows row order, so when a name appears in two rows, as 偷笑 and
        // st火星 do, only the first row's image is used, because the tag is already gone by the time
        // the later row is tried.
        String[][] FaceData = {
                {"lx/lx01.gif", "抱抱"},
                {"lx/lx02.gif", "拜拜"},
                {"lx/lx03.gif", "酷"},
                {"lx/lx04.gif", "黑线"},
                {"lx/lx05.gif", "冷汗"},
                {"lx/lx06.gif", "讨厌"},
                {"lx/lx07.gif", "偷笑"},
                {"lx/lx08.gif", "好色"},
                {"lx/lx09.gif", "大笑"},
                {"lx/lx10.gif", "喜欢"},
                {"lx/lx11.gif", "敲打"},
                {"lx/lx12.gif", "伤心"},
                {"lx/lx13.gif", "脸红"},
                {"lx/lx14.gif", "嘻嘻"},
                {"lx/lx15.gif", "右哼哼"},
                {"lx/lx16.gif", "左哼哼"},
                {"lx/lx17.gif", "好"},
                {"lx/lx18.gif", "超赞"},
                {"lx/lx19.gif", "耶"},
                {"lx/lx20.gif", "勾引"},
                {"lx/lx21.gif", "咖啡"},
                {"lx/lx22.gif", "蛋糕"},
                {"lx/lx23.gif", "干杯"},
                {"lx/lx24.gif", "心"},
                {"lx/lx25.gif", "给力"},
                {"lx/lx26.gif", "囧"},
                {"lx/lx27.gif", "萌"},
                {"lx/lx28.gif", "赞"},
                {"lx/lx29.gif", "膜拜"},
                {"lx/lx30.gif", "威武"},
                {"lx/lx31.gif", "热吻"},
                {"lx/lx32.gif", "抓狂"},
                {"lx/lx33.gif", "震撼"},
                {"lx/lx34.gif", "围观"},
                {"lx/lx35.gif", "坑爹啊"},
                {"lx/lx36.gif", "伤不起"},
                {"lx/lx37.gif", "爱你"},
                {"lx/lx38.gif", "得意"},
                {"lx/lx39.gif", "偷笑"},
                {"lx/lx40.gif", "蹭"},
                {"lx/lx41.gif", "扯"},
                {"lx/lx42.gif", "凌乱"},
                {"lx/lx43.gif", "管不着"},
                {"lx/lx44.gif", "色"},
                {"lx/lx45.gif", "晃头"},
                {"lx/lx46.gif", "开心"},
                {"lx/lx47.gif", "纠结"},
                {"lx/lx48.gif", "卖萌"},
                {"lx/lx49.gif", "压力"},
                {"lx/lx50.gif", "甩舌头"},
                // jd 表情
                {"jd/jd01.gif", "jd微笑"},
                {"jd/jd02.gif", "jd色"},
                {"jd/jd03.gif", "jd发呆"},
                {"jd/jd04.gif", "jd得意"},
                {"jd/jd05.gif", "jd流泪"},
                {"jd/jd06.gif", "jd害羞"},
                {"jd/jd07.gif", "jd闭嘴"},
                {"jd/jd08.gif", "jd睡"},
                {"jd/jd09.gif", "jd大哭"},
                {"jd/jd10.gif", "jd尴尬"},
                {"jd/jd11.gif", "jd发怒"},
                {"jd/jd12.gif", "jd调皮"},
                {"jd/jd13.gif", "jd呲牙"},
                {"jd/jd14.gif", "jd惊讶"},
                {"jd/jd15.gif", "jd难过"},
                {"jd/jd16.gif", "jd酷"},
                {"jd/jd17.gif", "jd抓狂"},
                {"jd/jd18.gif", "jd吐"},
                {"jd/jd19.gif", "jd偷笑"},
                {"jd/jd20.gif", "jd可爱"},
                {"jd/jd21.gif", "jd白眼"},
                {"jd/jd22.gif", "jd傲慢"},
                {"jd/jd23.gif", "jd困"},
                {"jd/jd24.gif", "jd惊恐"},
                {"jd/jd25.gif", "jd流汗"},
                {"jd/jd26.gif", "jd咒骂"},
                {"jd/jd27.gif", "jd疑问"},
                {"jd/jd28.gif", "jd嘘"},
                {"jd/jd29.gif", "jd晕"},
                {"jd/jd30.gif", "jd折磨"},
                {"jd/jd31.gif", "jd衰"},
                {"jd/jd32.gif", "jd骷髅"},
                {"jd/jd33.gif", "jd敲打"},
                {"jd/jd34.gif", "jd再见"},
                {"jd/jd35.gif", "jd擦汗"},
                {"jd/jd36.gif", "jd抠鼻"},
                {"jd/jd37.gif", "jd鼓掌"},
                {"jd/jd38.gif", "jd糗大了"},
                {"jd/jd39.gif", "jd坏笑"},
                {"jd/jd40.gif", "jd哈欠"},
                {"jd/jd41.gif", "jd鄙视"},
                {"jd/jd42.gif", "jd委屈"},
                {"jd/jd43.gif", "jd阴险"},
                {"jd/jd44.gif", "jd亲亲"},
                {"jd/jd45.gif", "jd可怜"},
                {"jd/jd46.gif", "jd猪"},
                {"jd/jd47.gif", "jd拥抱"},
                {"jd/jd48.gif", "jd石化"},
                {"jd/jd49.gif", "jd安慰"},
                {"jd/jd50.gif", "jd无语"},

                // 换多一套表情
                {"yc/yct01.gif", "yc我来了"},
                {"yc/yct02.gif", "yc哈哈"},
                {"yc/yct03.gif", "yc满足"},
                {"yc/yct04.gif", "yc嘿嘿"},
                {"yc/yct05.gif", "yc奸笑"},
                {"yc/yct06.gif", "yc得瑟"},
                {"yc/yct07.gif", "yc邪恶"},
                {"yc/yct08.gif", "yc抠鼻"},
                {"yc/yct09.gif", "yc害羞"},
                {"yc/yct10.gif", "yc滚动"},
                {"yc/yct11.gif", "yc爱"},
                {"yc/yct12.gif", "yc花痴"},
                {"yc/yct13.gif", "yc期待"},
                {"yc/yct14.gif", "yc扭动"},
                {"yc/yct15.gif", "yc汗"},
                {"yc/yct16.gif", "yc擦汗"},
                {"yc/yct17.gif", "yc寒"},
                {"yc/yct18.gif", "yc黑线"},
                {"yc/yct19.gif", "yc惊恐"},
                {"yc/yct20.gif", "yc惊吓"},
                {"yc/yct21.gif", "yc发怒"},
                {"yc/yct22.gif", "yc画圈圈"},
                {"yc/yct23.gif", "yc打滚"},
                {"yc/yct24.gif", "yc哭"},
                {"yc/yct25.gif", "yc不要"},
                {"yc/yct26.gif", "yc哭走"},
                {"yc/yct27.gif", "yc叹气"},
                {"yc/yct28.gif", "yc酷"},
                {"yc/yct29.gif", "yc叼花"},
                {"yc/yct30.gif", "yc落叶"},
                {"yc/yct31.gif", "yc困"},
                {"yc/yct32.gif", "yc疑惑"},
                {"yc/yct33.gif", "yc纳尼"},
                {"yc/yct34.gif", "yc怒火"},
                {"yc/yct35.gif", "yc摔桌"},
                {"yc/yct36.gif", "yc抓狂"},
                {"yc/yct37.gif", "yc忧愁"},
                {"yc/yct38.gif", "yc墙角"},
                {"yc/yct39.gif", "yc无语"},
                {"yc/yct40.gif", "yc死"},
                {"yc/yct41.gif", "yc腹黑"},
                {"yc/yct42.gif", "yc摊手"},
                {"yc/yct43.gif", "yc石化"},
                {"yc/yct44.gif", "yc握拳"},
                {"yc/yct45.gif", "yc木鱼"},
                {"yc/yct46.gif", "yc晕"},
                {"yc/yct47.gif", "yc泡澡"},
                {"yc/yct48.gif", "yc拜托"},
                {"yc/yct49.gif", "yc再见"},
                {"yc/yct50.gif", "yc好梦"},
                // 换多一套表情
                {"dd/ddt01.gif", "dd嗨"},
                {"dd/ddt02.gif", "dd欢迎"},
                {"dd/ddt03.gif", "dd鼓掌"},
                {"dd/ddt04.gif", "dd撒花"},
                {"dd/ddt05.gif", "dd挤眼"},
                {"dd/ddt06.gif", "dd坏笑"},
                {"dd/ddt07.gif", "dd偷笑"},
                {"dd/ddt08.gif", "dd吐舌"},
                {"dd/ddt09.gif", "dd扭扭"},
                {"dd/ddt10.gif", "dd笑趴"},
                {"dd/ddt11.gif", "dd哭"},
                {"dd/ddt12.gif", "dd骂"},
                {"dd/ddt13.gif", "dd变脸"},
                {"dd/ddt14.gif", "dd乞求"},
                {"dd/ddt15.gif", "dd囧"},
                {"dd/ddt16.gif", "dd蹭"},
                {"dd/ddt17.gif", "dd抓"},
                {"dd/ddt18.gif", "dd欠抽"},
                {"dd/ddt19.gif", "dd捏脸"},
                {"dd/ddt20.gif", "dd鼻血"},
                {"dd/ddt21.gif", "dd汗"},
                {"dd/ddt22.gif", "dd摊手"},
                {"dd/ddt23.gif", "dd闪"},
                {"dd/ddt24.gif", "dd体操"},
                {"dd/ddt25.gif", "dd舞蹈"},
                {"dd/ddt26.gif", "dd唱歌"},
                {"dd/ddt27.gif", "dd亲"},
                {"dd/ddt28.gif", "dd怒"},
                {"dd/ddt29.gif", "dd期待"},
                {"dd/ddt30.gif", "dd签到"},
                {"dd/ddt31.gif", "dd飞"},
                {"dd/ddt32.gif", "dd画"},
                {"dd/ddt33.gif", "dd左右"},
                {"dd/ddt34.gif", "dd棒棒糖"},
                {"dd/ddt35.gif", "dd花花"},
                {"dd/ddt36.gif", "dd点烟"},
                {"dd/ddt37.gif", "dd惊讶"},
                {"dd/ddt38.gif", "dd鄙视"},
                {"dd/ddt39.gif", "dd装傻"},
                {"dd/ddt40.gif", "dd再见"},
                // 添加表情
                {"st/pst01.gif", "st微笑"},
                {"st/pst02.gif", "st哈"},
                {"st/pst03.gif", "st调皮"},
                {"st/pst04.gif", "st吐舌"},
                {"st/pst05.gif", "st偷笑"},
                {"st/pst06.gif", "st贼笑"},
                {"st/pst07.gif", "st羞"},
                {"st/pst08.gif", "st萌"},
                {"st/pst09.gif", "st痴"},
                {"st/pst10.gif", "st倾慕"},
                {"st/pst11.gif", "st哭"},
                {"st/pst12.gif", "st大哭"},
                {"st/pst13.gif", "st呆"},
                {"st/pst14.gif", "st瞪"},
                {"st/pst15.gif", "st怒"},
                {"st/pst16.gif", "st黑线"},
                {"st/pst17.gif", "st无语"},
                {"st/pst18.gif", "st寒"},
                {"st/pst19.gif", "st汗"},
                {"st/pst20.gif", "st火星"},
                {"st/pst21.gif", "st斜视"},
                {"st/pst22.gif", "st嘿嘿"},
                {"st/pst23.gif", "st晕"},
                {"st/pst24.gif", "st吐"},
                {"st/pst25.gif", "st闭嘴"},
                {"st/pst26.gif", "sthoho"},
                {"st/pst27.gif", "st纳尼"},
                {"st/pst28.gif", "st酷"},
                {"st/pst29.gif", "st哦"},
                {"st/pst30.gif", "st切"},
                {"st/pst31.gif", "st糗"},
                {"st/pst32.gif", "st可怜"},
                {"st/pst33.gif", "st火大"},
                {"st/pst34.gif", "st谢谢"},
                {"st/pst35.gif", "st火星"},
                {"st/pst36.gif", "st宅"},
                {"st/pst37.gif", "st基"},
                {"st/pst38.gif", "st腐"},
                {"st/pst39.gif", "st呸"},
                {"st/pst40.gif", "st吓"}
        };
        // Encoding runs first so that characters such as < and & typed by the user are escaped and
        // cannot form markup, while the image tags added afterwards stay as real HTML. The markers
        // @n@ and [name] use no character that the encoding changes, so they survive it.
        msg = TextUtils.htmlEncode(msg);
        //彩条
        for (i = 1; i <= 10; i++) {
            // replaceAll treats its first argument as a regular expression, and @n@ has no special
            // characters. Example: @3@ becomes an img tag for DOMAIN/img/ribbon/3.gif. The closing
            // @ keeps @1@ from matching inside @10@.
            msg = msg.replaceAll(
                    "@" + String.valueOf(i) + "@",
                    "<img  src='" + ApiHandler.DOMAIN + "/img/ribbon/" + String.valueOf(i) + ".gif'>");
        }
        //表情
        for (i = 0; i < FaceData.length; i++) {
            String[] arr = FaceData[i];
            // The brackets are escaped because [ ] form a character class in a regular expression;
            // the names go in unescaped and contain no regex metacharacters. Matching needs the
            // whole bracketed name, so [酷] becomes lx/lx03.gif but [jd酷] is left for its own row.
            msg = msg.replaceAll(
                    "\\[" + arr[1] + "\\]",
                    "<img src='" + ApiHandler.DOMAIN + "/img/face/" + arr[0] + "'>");
        }
        //[faceN] 表情
        for (i = 0; i <= 27; i++) {
            // Numbered tags [face0] to [face27] map to a relative icons/ path rather than to
            // DOMAIN. The closing bracket keeps [face1] from matching inside [face12].
            msg = msg.replaceAll(
                    "\\[face" + String.valueOf(i) + "\\]",
                    "<img src='icons/face" + String.valueOf(i) + ".gif'>");
        }
        return msg;
    }

    /* Decodes %XX and %uXXXX escapes; all other characters are kept as they are.
     *
     */
    public static String unescape(String s) {
        // A null input returns null.
        if (s != null) {
            StringBuffer sbuf = new StringBuffer();
            int len = s.length();
            for (int i = 0; i < len; i++) {
                // Read as an int so it can be compared against character literals and code ranges
                // directly.
                int ch = s.charAt(i);
                if ('A' <= ch && ch <= 'Z') { // 'A'..'Z'
                    sbuf.append((char) ch);
                } else if ('a' <= ch && ch <= 'z') { // 'a'..'z'
                    sbuf.append((char) ch);
                } else if ('0' <= ch && ch <= '9') { // '0'..'9'
                    sbuf.append((char) ch);
                } else if (ch == '*' || ch == '+' || ch == '-' || ch == '/' || ch == '_' ||
                        ch == '.' || ch == '@') {   // characters that are never escaped
                    sbuf.append((char) ch);
                } else if (ch == '%' && isEscape(s, i)) { // escaped
                    int cint = 0;
                    // Two digits give one character, built four bits at a time: %41 gives 4 << 4 |
                    // 1 = 0x41, which is 'A'. i moves past the digits here and the loop's i++ then
                    // steps over the last one.
                    if ('u' != s.charAt(i + 1)) {            // unescape ascii characters
                        cint = cint | val[s.charAt(i + 1)];
                        cint = cint << 4 | val[s.charAt(i + 2)];
                        i += 2;
                    } else {                          // unescape unicode
                        // Four digits after %u give one UTF-16 unit: %u4E2D gives ((4 << 4 | 14)
                        // << 4 | 2) << 4 | 13 = 0x4E2D. i advances by 5 to cover the u and the
                        // four digits.
                        cint = cint | val[s.charAt(i + 2)];
                        cint = cint << 4 | val[s.charAt(i + 3)];
                        cint = cint << 4 | val[s.charAt(i + 4)];
                        cint = cint << 4 | val[s.charAt(i + 5)];
                        i += 5;
                    }
                    sbuf.append((char) cint);
                } else {                             // any other character is kept
                    sbuf.append((char) ch);
                }
            }
            return sbuf.toString();
        }
        return null;
    }

    private static boolean isEscape(String s, int i) {
        // n is how many characters must follow the %: five for the u form (u plus four digits),
        // two otherwise. The i + 1 < length guard avoids reading past the end when % is the last
        // character.
        int n = i + 1 < s.length() && s.charAt(i + 1) == 'u' ? 5 : 2;
        // The last needed index is i + n, so it must be below the length. Example: "%4" has length
        // 2, i = 0 and n = 2, and 2 >= 2 returns false.
        if (i + n >= s.length()) {
            return false;
        }
        // The check is on range alone, matching the 256 entries that val can index.
        for (int k = i + 1; k <= i + n; k++) {
            if (s.charAt(k) >= val.length) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps a character code below 256 to its hex digit value, so decoding takes one array lookup
     * per digit; every code that is not a hex digit holds 63.
     */
    public static byte[] val = new byte[256];

    static {                                              // an array of hex values to avoid if-else comparison
        for (int i = 0; i < val.length; ++i) {
            // Set for every index first, then overwritten for the 22 hex digit codes.
            val[i] = 63;                       // default value for non-hex characters
            if (48 <= i && i <= 57) {                   // '0'..'9'
                // 48 is '0', so '7' (55) maps to 7.
                val[i] = (byte) (i - 48);
            }        // 'A'..'F'
            else if (65 <= i && i <= 70) {
                // 65 is 'A', and subtracting 55 maps 'A' to 10 through 'F' (70) to 15.
                val[i] = (byte) (i - 55);
            }        // 'a'..'f'
            else if (97 <= i && i <= 102) {
                // 97 is 'a', and subtracting 87 maps 'a' to 10 through 'f' (102) to 15.
                val[i] = (byte) (i - 87);
            }
        }
    }

    public static int px2dip(Context context, float pxValue) {
        // density is the scale from dp to physical pixels for this context's display.
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for non-negative values. Example:
        // density 2.75 and 100 px give 36.36 + 0.5, which truncates to 36.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Example: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String formatLoc(String city) {
        // Returns the city name exactly as given, null included.
        return city;
    }

    public static String formatProvince(String province) {
        // isEmpty is checked first, so a null or empty province is returned as it came without
        // calling endsWith. Example: 广东省 loses its last character and returns 广东, while 北京 is
        // returned unchanged.
        if (!TextUtils.isEmpty(province) && province.endsWith(PROVINCE_SUFFIX)) {
            province = province.substring(0, province.length() - 1);
        }
        return province;
    }
}
