/*
 * Stand-in for ijkplayer's IjkVideoView (tv.danmaku.ijk.media.widget.media, the example widget of
 * ijkplayer as the app modified it), which no registry serves.
 * A plain player that draws nothing. setVideoPath takes the path; preparing ends, on the main
 * thread, in the OnPreparedListener set by then. For a local file the duration and video size are
 * read from the file's metadata; a stream has duration 0 and size 0x0. Once prepared, start plays:
 * the position runs with the clock from where it was (to the duration, for a file) until pause,
 * seekTo moves it, stopPlayback ends it.
 */
package tv.danmaku.ijk.media.widget.media;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout {
    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private int mCurrentRender = RENDER_SURFACE_VIEW;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private boolean mIsOnLine = true;

    private Player mPlayer;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only records the choice, unlike ijkplayer's IjkVideoView, which builds a SurfaceRenderView
     * or TextureRenderView for it; this stub adds no render view, so nothing is drawn either way.
     */
    public void setRender(int render) {
        mCurrentRender = render;
    }

    public int getCurrentRender() {
        return mCurrentRender;
    }

    /** false for a local file, whose metadata is then read. */
    public void setIsOnLine(boolean isOnLine) {
        mIsOnLine = isOnLine;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setVideoPath(String path) {
        // Any path, even one that cannot be opened, ends in onPrepared here, where ijkplayer's
        // IjkVideoView would report an error through its error callback instead.
        final Player player = new Player(path, !mIsOnLine || new File(path).isFile());
        mPlayer = player;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayer != player) {
                    return;
                }
                player.mPrepared = true;
                if (player.mStartWanted) {
                    player.play();
                }
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(player);
                }
            }
        });
    }

    public void start() {
        Player player = mPlayer;
        if (player == null) {
            return;
        }
        player.mStartWanted = true;
        if (player.mPrepared) {
            player.play();
        }
    }

    public void pause() {
        Player player = mPlayer;
        if (player != null) {
            player.mStartWanted = false;
            player.pause();
        }
    }

    public boolean isPlaying() {
        Player player = mPlayer;
        return player != null && player.isPlaying();
    }

    public void seekTo(int msec) {
        Player player = mPlayer;
        if (player != null) {
            player.seekTo(msec);
        }
    }

    public int getDuration() {
        Player player = mPlayer;
        return player == null || !player.mPrepared ? -1 : (int) player.getDuration();
    }

    public int getCurrentPosition() {
        Player player = mPlayer;
        return player == null ? 0 : (int) player.getCurrentPosition();
    }

    public int getBufferPercentage() {
        Player player = mPlayer;
        // A fixed 100 once prepared, unlike ijkplayer's IjkVideoView, which returns the percentage
        // its player last reported while buffering.
        return player != null && player.mPrepared ? 100 : 0;
    }

    public void stopPlayback() {
        Player player = mPlayer;
        if (player != null) {
            player.pause();
            mPlayer = null;
        }
    }

    /** One path's playback: a clock standing in for the decoder. */
    private static class Player implements IMediaPlayer {
        private final long mDuration;
        private final int mVideoWidth;
        private final int mVideoHeight;
        private volatile boolean mPrepared;
        private volatile boolean mStartWanted;
        private long mPosition;
        private long mPlayingSince = -1;

        Player(String path, boolean isFile) {
            long duration = 0;
            int width = 0;
            int height = 0;
            if (isFile) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    width = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    height = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                } catch (RuntimeException e) {
                    // Not a readable media file: nothing is known about it.
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                    }
                }
            }
            mDuration = duration;
            mVideoWidth = width;
            mVideoHeight = height;
        }

        private static long parse(String value) {
            try {
                return value == null ? 0 : Long.parseLong(value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        synchronized void play() {
            if (mPlayingSince < 0) {
                mPlayingSince = SystemClock.elapsedRealtime();
            }
        }

        synchronized void pause() {
            mPosition = getCurrentPosition();
            mPlayingSince = -1;
        }

        synchronized boolean isPlaying() {
            return mPlayingSince >= 0 && (mDuration <= 0 || getCurrentPosition() < mDuration);
        }

        synchronized void seekTo(long msec) {
            mPosition = Math.max(0, mDuration > 0 ? Math.min(msec, mDuration) : msec);
            if (mPlayingSince >= 0) {
                mPlayingSince = SystemClock.elapsedRealtime();
            }
        }

        @Override
        public long getDuration() {
            return mDuration;
        }

        @Override
        public synchronized long getCurrentPosition() {
            long position = mPosition;
            if (mPlayingSince >= 0) {
                position += SystemClock.elapsedRealtime() - mPlayingSince;
            }
            return mDuration > 0 ? Math.min(position, mDuration) : position;
        }

        @Override
        public int getVideoWidth() {
            return mVideoWidth;
        }

        @Override
        public int getVideoHeight() {
            return mVideoHeight;
        }
    }
}
