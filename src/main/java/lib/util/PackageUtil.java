package lib.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * Facts about this app's package and its running tasks.
 */
public class PackageUtil {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always found, so these fallbacks are formal.
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Compares dotted version names part by part as numbers: 1 when a is newer, -1 when b is
     * newer, 0 when equal ("1.7" equals "1.7.0"). A part that is not a number counts as 0.
     */
    public static int compareVersionName(String a, String b) {
        // split takes a regex, hence the escaped dot. "1.10" against "1.9" gives 1, since 10 > 9,
        // unlike string order.
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            // Missing trailing parts count as 0, which makes "1.7" equal to "1.7.0".
            int va = i < pa.length ? parse(pa[i]) : 0;
            int vb = i < pb.length ? parse(pb[i]) : 0;
            if (va != vb) {
                return va > vb ? 1 : -1;
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            // Surrounding spaces are tolerated; "1a" counts as 0.
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * True when the top activity of this app's front task is className.
     */
    public static boolean isForeground(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Since Android 5 this lists only the caller's own tasks, which is all that is asked here.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName top = tasks.get(0).topActivity;
        // className must be fully qualified, since getClassName returns the full name.
        return top != null && className.equals(top.getClassName());
    }
}
