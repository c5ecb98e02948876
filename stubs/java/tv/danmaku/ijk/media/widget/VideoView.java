/*
 * Stand-in for the old ijkplayer video widget (tv.danmaku.ijk.media.widget.VideoView, ijkplayer
 * 0.x), which no registry serves. A plain SurfaceView player that decodes and draws nothing:
 * setVideoPath shows the buffering indicator until the path is prepared (posted to the main
 * thread), then hides it; stopPlayback drops the path. start and setVideoLayout have nothing to
 * act on.
 */
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

public class VideoView extends SurfaceView {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private View mBufferingIndicator;
    private String mPath;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMediaBufferingIndicator(View indicator) {
        mBufferingIndicator = indicator;
    }

    public void setVideoLayout(int layout) {
    }

    public void setVideoPath(final String path) {
        mPath = path;
        if (mBufferingIndicator != null) {
            mBufferingIndicator.setVisibility(View.VISIBLE);
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!path.equals(mPath)) {
                    return;
                }
                if (mBufferingIndicator != null) {
                    mBufferingIndicator.setVisibility(View.GONE);
                }
            }
        });
    }

    public void start() {
    }

    public void stopPlayback() {
        mPath = null;
    }
}
