/*
 * Runs on PhotoLoader's pool, one task per address: it resolves the address to a local file,
 * downloading a web address into the DiscCache first, decodes that file at the requested size and
 * reports the result, a bitmap or null, back through PhotoLoader.onLoaded.
 */
package im.apollox.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import im.apollox.utils.IOHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads one image: a "file://" address or a plain path is read directly; an "http(s)://" address
 * is fetched once into the DiscCache and read from there.
 */
public class PhotoLoaderTask implements Runnable {

    private final PhotoLoader mLoader;
    private final String mUrl;
    private final int mSize;

    PhotoLoaderTask(PhotoLoader loader, String url, int size) {
        mLoader = loader;
        mUrl = url;
        mSize = size;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        try {
            File file = fileFor(mUrl);
            if (file != null) {
                bitmap = readFileBitmap(file, mSize);
            }
        } catch (IOException e) {
            // the target keeps what it shows
        }
        // Also reached with null after a failed read or download, so the loader drops the address
        // from its loading set and a later bind can try it again.
        mLoader.onLoaded(mUrl, bitmap);
    }

    private static File fileFor(String url) throws IOException {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            File file = DiscCache.getFile(url);
            // Null when the cache folder has not been set up yet; bind sets it up before any task
            // is queued.
            if (file == null) {
                return null;
            }
            // An existing cached file is reused as it is; clearing the DiscCache makes the next
            // bind fetch it again.
            if (!file.exists()) {
                download(url, file);
            }
            return file;
        }
        if (url.startsWith("file://")) {
            return new File(Uri.parse(url).getPath());
        }
        return new File(url);
    }

    private static void download(String url, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        InputStream in = null;
        OutputStream out = null;
        // The copy goes to a ".part" file that is renamed only after the whole body is written, so
        // a broken download never leaves a file under the final name, which fileFor would take as
        // cached.
        File part = new File(file.getPath() + ".part");
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            in = conn.getInputStream();
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            IOHelper.closeQuietly(in);
            IOHelper.closeQuietly(out);
            conn.disconnect();
        }
        // renameTo signals failure by returning false, not by throwing, so the check turns it into
        // an IOException.
        if (!part.renameTo(file)) {
            part.delete();
            throw new IOException("cannot store " + file);
        }
    }

    /**
     * Decodes an image file, halving it while both sides stay at least size pixels (size 0 or less
     * keeps the full size). Null when the file is missing or no image.
     */
    public static Bitmap readFileBitmap(File f, int size) {
        if (f == null || !f.isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (size > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getPath(), options);
            int sample = 1;
            // Example: a 1000x800 image with size 200 gives sample 4 (500x400 and 250x200 still
            // fit, 125x100 does not), so it decodes at 250x200.
            while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeFile(f.getPath(), options);
    }
}
