package im.apollox.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen and text helpers. The screen values come from the system display metrics, so no context
 * is needed.
 */
public class Utils {

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dp2px(int dp) {
        // Rounded to the nearest pixel, e.g. 15dp at density 1.5 gives 22.5 + 0.5, so 23.
        return (int) (dp * metrics().density + 0.5f);
    }

    /** The screen width in pixels. */
    public static int getWidth() {
        return metrics().widthPixels;
    }

    /** The screen height in pixels. */
    public static int getHeight() {
        return metrics().heightPixels;
    }

    /**
     * The display length of a text: a character outside ASCII (a Chinese one, for example) counts
     * two, any other one. A null text counts 0.
     */
    public static int length(String text) {
        int length = 0;
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                // Counts UTF-16 units, e.g. "ab" plus one CJK character counts 4; a character
                // outside the BMP counts 4.
                length += text.charAt(i) > 0x7F ? 2 : 1;
            }
        }
        return length;
    }

    /**
     * Decodes the %XX and %uXXXX escapes of JavaScript's escape(); other characters, and an escape
     * that is cut short or not hex, are kept as they are.
     */
    public static String unescape(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char ch = s.charAt(i);
            if (ch == '%') {
                // "%u" takes 4 hex digits, a plain "%" 2, e.g. "%41" and "%u0041" both give "A".
                boolean unicode = i + 1 < s.length() && s.charAt(i + 1) == 'u';
                int start = unicode ? i + 2 : i + 1;
                int end = start + (unicode ? 4 : 2);
                // An escape cut short at the end of the text, e.g. a trailing "%4", is kept as is.
                if (end <= s.length()) {
                    try {
                        sb.append((char) Integer.parseInt(s.substring(start, end), 16));
                        i = end;
                        continue;
                    } catch (NumberFormatException e) {
                        // not an escape; kept below
                    }
                }
            }
            sb.append(ch);
            i++;
        }
        return sb.toString();
    }
}
