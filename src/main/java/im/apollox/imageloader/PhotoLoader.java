package im.apollox.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from addresses in views, loading them off the main thread. An ImageView gets the
 * image as its content, any other view as its background. A view keeps only its last address: a
 * load that ends after the view was bound again is not shown in it.
 */
public class PhotoLoader {

    private static PhotoLoader sInstance;

    /**
     * At most three images load at once; further binds wait in the pool's queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** view -> the address it shows last; views are held weakly. */
    private final Map<View, String> mTargets = new WeakHashMap<View, String>();
    /** The addresses being loaded. */
    private final Set<String> mLoading = new HashSet<String>();

    public static synchronized PhotoLoader getIntance() {
        if (sInstance == null) {
            sInstance = new PhotoLoader();
        }
        return sInstance;
    }

    public void bind(String url, View target) {
        bind(url, target, 0);
    }

    /**
     * size: the smallest side, in pixels, to decode the image at (0 = full size).
     */
    public void bind(String url, View target, int size) {
        if (target == null) {
            return;
        }
        DiscCache.init(target.getContext());
        // One lock guards mTargets and mLoading: bind runs on the caller's thread, onLoaded's
        // runnable on the main thread.
        synchronized (this) {
            if (TextUtils.isEmpty(url)) {
                // An empty address only forgets the view, so a pending load no longer lands in it;
                // the view keeps what it shows.
                mTargets.remove(target);
                return;
            }
            mTargets.put(target, url);
            // A view asking for an address already loading only registers; the one running load
            // serves every view waiting for it.
            if (mLoading.contains(url)) {
                return;
            }
            mLoading.add(url);
        }
        mExecutor.execute(new PhotoLoaderTask(this, url, size));
    }

    void onLoaded(final String url, final Bitmap bitmap) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<View> targets = new ArrayList<View>();
                synchronized (PhotoLoader.this) {
                    // Cleared together with the targets under the lock, so a bind after this point
                    // starts a new load.
                    mLoading.remove(url);
                    Iterator<Map.Entry<View, String>> it = mTargets.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<View, String> entry = it.next();
                        if (url.equals(entry.getValue())) {
                            targets.add(entry.getKey());
                            // Each view is served once; showing the same address again needs a new
                            // bind.
                            it.remove();
                        }
                    }
                }
                // On failure the views are still unregistered and keep what they show.
                if (bitmap == null) {
                    return;
                }
                for (View target : targets) {
                    if (target instanceof ImageView) {
                        ((ImageView) target).setImageBitmap(bitmap);
                    } else {
                        target.setBackgroundDrawable(new BitmapDrawable(target.getResources(), bitmap));
                    }
                }
            }
        });
    }
}
