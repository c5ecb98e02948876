package lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers on epoch milliseconds and pattern strings, in the device's time zone.
 */
public class DateUtil {

    /**
     * The 1000L literal makes the products long; DAY is 86,400,000.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static long getCurrentMS() {
        return System.currentTimeMillis();
    }

    public static String getCurrentDate(String pattern) {
        return formatDate(getCurrentMS(), pattern);
    }

    public static String formatDate(long ms, String pattern) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
    }

    /**
     * Parses date with pattern into epoch milliseconds.
     */
    public static long formatDate(String date, String pattern) {
        // This overload parses rather than formats. It throws IllegalArgumentException when date
        // does not match pattern.
        return parse(date, pattern).getTimeInMillis();
    }

    /**
     * A short time relative to now: "刚刚" under a minute ago, "N分钟前" under an hour, "N小时前"
     * under a day; anything older, or in the future, is formatted with pattern.
     */
    public static String getFixedTime(long ms, String pattern) {
        long diff = getCurrentMS() - ms;
        // Future times, with a negative diff, fall through to the full pattern.
        if (diff < 0 || diff >= DAY) {
            return formatDate(ms, pattern);
        }
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            // Integer division truncates: 119 s ago gives 1 minute.
            return diff / MINUTE + "分钟前";
        }
        return diff / HOUR + "小时前";
    }

    /**
     * The date parsed with pattern, moved by amount in calendarField (a Calendar field), in epoch
     * milliseconds.
     */
    public static long getDateOff(String date, int calendarField, int amount, String pattern) {
        Calendar c = parse(date, pattern);
        // Calendar.add clamps the day: Jan 31 plus one MONTH gives the last day of February.
        c.add(calendarField, amount);
        return c.getTimeInMillis();
    }

    public static long getDateOff(long ms, int calendarField, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.add(calendarField, amount);
        return c.getTimeInMillis();
    }

    /**
     * Calendar.DAY_OF_WEEK of the date: 1 is Sunday, 7 is Saturday.
     */
    public static int getDayInWeek(String date, String pattern) {
        return parse(date, pattern).get(Calendar.DAY_OF_WEEK);
    }

    public static int getDayInWeek(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        return c.get(Calendar.DAY_OF_WEEK);
    }

    private static Calendar parse(String date, String pattern) {
        try {
            Calendar c = Calendar.getInstance();
            // The formatter is lenient, so an out-of-range date such as Feb 30 rolls into March
            // instead of failing.
            c.setTime(new SimpleDateFormat(pattern, Locale.getDefault()).parse(date));
            return c;
        } catch (ParseException e) {
            // A mismatch is rethrown unchecked, with the input and pattern in the message.
            throw new IllegalArgumentException("Date " + date + " does not match " + pattern, e);
        }
    }
}
