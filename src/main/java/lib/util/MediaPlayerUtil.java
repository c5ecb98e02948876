package lib.util;

import android.media.MediaPlayer;

/**
 * Plays one audio file at a time. The listener hears onStart when playback begins, onFinish when
 * it ends or is stopped, and onException when the file cannot be played.
 */
public class MediaPlayerUtil {

    private static MediaPlayerUtil mInstance;
    private MediaPlayer mPlayer;
    private Listener mListener;

    private MediaPlayerUtil() {
    }

    public static synchronized MediaPlayerUtil getInstance() {
        if (mInstance == null) {
            mInstance = new MediaPlayerUtil();
        }
        return mInstance;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Any file already playing is dropped without callbacks, then path is played.
     */
    public void play(String path) {
        release();
        final MediaPlayer player = new MediaPlayer();
        // mPlayer is set before the listeners so their identity checks recognise the current
        // player.
        mPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Callbacks from a player already replaced by a later play, or released, are
                // ignored.
                if (mp != mPlayer) {
                    return;
                }
                // Playback starts here, once the asynchronous prepare has finished.
                mp.start();
                if (mListener != null) {
                    mListener.onStart();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != mPlayer) {
                    return;
                }
                // The player is released before onFinish so the listener can start another file
                // from it.
                release();
                if (mListener != null) {
                    mListener.onFinish();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mPlayer) {
                    release();
                    if (mListener != null) {
                        mListener.onException();
                    }
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            release();
            if (mListener != null) {
                mListener.onException();
            }
        }
    }

    /**
     * Stops playback, if any, and reports onFinish.
     */
    public void stop() {
        if (mPlayer != null) {
            release();
            if (mListener != null) {
                mListener.onFinish();
            }
        }
    }

    private void release() {
        if (mPlayer != null) {
            MediaPlayer player = mPlayer;
            // Cleared before stop and release so that any callback they trigger fails the mp ==
            // mPlayer check.
            mPlayer = null;
            try {
                // stop throws IllegalStateException before prepare finishes; it is ignored so
                // release still runs.
                player.stop();
            } catch (IllegalStateException e) {
            }
            player.release();
        }
    }

    /**
     * Empty callbacks, so a caller overrides only the ones it needs.
     */
    public static class Listener {
        public void onStart() {
        }

        public void onFinish() {
        }

        public void onException() {
        }
    }
}
