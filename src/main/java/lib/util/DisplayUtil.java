package lib.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen size and unit helpers.
 */
public class DisplayUtil {

    public static int dip2px(float dp, Context context) {
        // Adding 0.5 rounds positive results to the nearest pixel. At density 1.5, 3 dp gives 4.5
        // + 0.5, which becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /**
     * The system status bar height in pixels, 0 when the platform does not define one.
     */
    public static int getStatusBarHeight(Context context) {
        // Looked up by name in the platform's resources, since there is no public constant for it.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Horizontal distance on screen from the centre of b to the centre of a (positive when a is to
     * the right).
     */
    public static float getViewDistX(View a, View b) {
        int[] la = new int[2];
        int[] lb = new int[2];
        a.getLocationOnScreen(la);
        b.getLocationOnScreen(lb);
        // Each centre is the view's left edge on screen plus half its width.
        return (la[0] + a.getWidth() / 2f) - (lb[0] + b.getWidth() / 2f);
    }
}
