package lib.glide.simple;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Glide entry points shared by the app's image helpers.
 */
public class GlideUtil {

    /**
     * The request manager for a support Fragment, an Activity or any other Context, so loads
     * follow that owner's lifecycle.
     */
    public static RequestManager getGlide(Object context) {
        // Most specific owners first: a FragmentActivity is also an Activity, and every Activity
        // is a Context, so reordering would make the narrower overloads unreachable.
        if (context instanceof Fragment) {
            return Glide.with((Fragment) context);
        }
        if (context instanceof FragmentActivity) {
            return Glide.with((FragmentActivity) context);
        }
        if (context instanceof Activity) {
            return Glide.with((Activity) context);
        }
        if (context instanceof android.app.Fragment) {
            return Glide.with((android.app.Fragment) context);
        }
        if (context instanceof Context) {
            return Glide.with((Context) context);
        }
        // Null and any object that is not a Fragment or a Context end here.
        throw new IllegalArgumentException("No Glide owner for " + context);
    }

    /**
     * Main thread only.
     */
    public static void clearMemoryCache(Context context) {
        Glide.get(context).clearMemory();
    }

    /**
     * Background thread only.
     */
    public static void clearDiskCache(Context context) {
        Glide.get(context).clearDiskCache();
    }
}
