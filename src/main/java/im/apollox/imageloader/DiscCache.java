package im.apollox.imageloader;

import android.content.Context;

import java.io.File;

/**
 * The downloaded images, one file per address, in the "photos" folder of the app's cache.
 */
public class DiscCache {

    private static File sDir;

    static synchronized void init(Context context) {
        if (sDir == null) {
            // The application context is used, so the static field holds no activity.
            sDir = new File(context.getApplicationContext().getCacheDir(), "photos");
            sDir.mkdirs();
        }
    }

    /** The file for an address; null before the first bind. */
    static synchronized File getFile(String url) {
        if (sDir == null) {
            return null;
        }
        // The file name comes from the address's hash code in hex plus its length.
        return new File(sDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    /**
     * Deletes every cached image, so each address is fetched again on its next bind.
     */
    public static synchronized void clear() {
        if (sDir != null) {
            // listFiles gives null when the folder cannot be read; then nothing is deleted.
            File[] files = sDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }
}
