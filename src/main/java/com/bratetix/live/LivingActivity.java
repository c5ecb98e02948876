/*
 * Base screen for a live room that either publishes the camera over RTMP or plays a remote stream,
 * depending on what the subclass returns from getMode. In play mode it builds a GL preview and a
 * Publisher, starts the camera, and tracks connection status through the RtmpPublisher callbacks.
 * wantLive remembers whether publishing was requested, so onStop can pause the stream and onResume
 * can start it again. In watch mode it drives an IjkVideoView from a pull address and reports
 * start and readiness through overridable hooks. Subclass layouts are inflated into a shared
 * content container.
 */
package com.bratetix.live;

import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.live.core.Publisher;
import com.bratetix.rtmp.RtmpPublisher;
import com.bratetix.wiget.InspectFrameLayout;

import lib.util.DisplayUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.media.IjkVideoView;

/**
 * Subclasses supply getMode and getRoomNumber. Members that touch mPublisher or vv_live assume the
 * matching mode, because each of those is created only in its own mode.
 */
public abstract class LivingActivity extends BaseConnectActivity implements RtmpPublisher.EventHandler {
    /**
     * Connection states stored in the mode field; every value other than STATUS_STOP counts as
     * live.
     */
    private static final int STATUS_CONNECTING = 0;
    private static final int STATUS_CONNECTED = 1;
    private static final int STATUS_STREAMING = 2;
    private static final int STATUS_STOP = 3;
    public static final int MODE_PLAY = 0; // 直播
    public static final int MODE_WATCH = 1; // 观看

    protected GLSurfaceView mGLView;
    protected InspectFrameLayout surfaceAFL;
    private LinearLayout contentLL;
    private FrameLayout vvFL;

    private Publisher mPublisher;
    private String mPushAddress;
    private String mPullAddress;
    /**
     * Set by startPublish and cleared by stopPublish, never by the RTMP callbacks, so a requested
     * stream survives a stop or disconnect.
     */
    private boolean wantLive = false;
    /**
     * Starts true, so the first toggleBeauty turns beauty off.
     */
    private boolean mIsBeautyOn = true;
    private boolean lighton = false;

    private IjkVideoView vv_live;

    private View mLoadingView;

    /**
     * Holds one of the STATUS_ values, not a MODE_ value. Only the RTMP callbacks write it, and it
     * starts as STATUS_STOP.
     */
    private int mode = STATUS_STOP;


    protected abstract int getMode();

    protected abstract String getRoomNumber();

    @Override
    protected void beforeSetContentView() {
        if (Build.VERSION.SDK_INT >= 11) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        } else {
            requestWindowFeature(1);
        }
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (getMode() == MODE_PLAY) {
            // super.setContentView is used because this class overrides setContentView to inflate
            // into contentLL, which does not exist until this layout is set.
            super.setContentView(R.layout.activity_baseplaylive);
            surfaceAFL = (InspectFrameLayout) findViewById(R.id.surfaceAFL);
            mGLView = (GLSurfaceView) findViewById(R.id.glSurfaceView);
        } else {
            super.setContentView(R.layout.activity_basewatchlive);
            vv_live = (IjkVideoView) findViewById(R.id.vv_live);
            vvFL = (FrameLayout) findViewById(R.id.vvFL);
        }

        // contentLL and cocosFrame are looked up after either layout, so both layouts must define
        // them.
        contentLL = (LinearLayout) findViewById(R.id.contentLL);

        mFrameLayout = (FrameLayout) findViewById(R.id.cocosFrame);


    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Inflates with a null parent and appends the view to contentLL. If beforeSetContentView
        // has not run yet, contentLL is null and this throws NullPointerException. Each call adds
        // another child rather than replacing the previous one.
        View v = LayoutInflater.from(this).inflate(layoutResID, null);
        contentLL.addView(v);

    }

    @Override
    protected void beforeOnCreate(Bundle savedInstanceState) {
        if (getMode() == MODE_PLAY) {

            // OpenGL ES 2 context; GLSurfaceView requires the client version to be set before a
            // renderer is attached.
            mGLView.setEGLContextClientVersion(2);

            // The Publisher exists only in play mode, and its resolutions are set here, before
            // startCamera runs in afterOnCreate.
            mPublisher = new Publisher();
            mPublisher.setPublishEventHandler(this);
            mPublisher.setPreviewResolution(1280, 960);
            mPublisher.setOutputResolution(480, 640);
            mPublisher.setVideoHDMode();
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // mGLSurfaceView is added to the cocosFrame container in both modes.
        mFrameLayout.addView(mGLSurfaceView);
        if (getMode() == MODE_PLAY) {
            // If the camera cannot be opened, the subclass hook runs, a toast is shown and the
            // activity finishes. The return skips attaching the GL view and sizing surfaceAFL.
            try {
                mPublisher.startCamera();
            } catch (RuntimeException e) {
                onStartCameraError(e);
                showToastShort("打开相机失败，请检查是否开启相机权限");
                finish();
                return;
            }
            mPublisher.setGLSurfaceView(mGLView);
            // surfaceAFL receives the screen size as its original size and the camera preview size
            // as its target size.
            surfaceAFL.setOriginalWH(DisplayUtil.getDisplayMetrics(this).widthPixels, DisplayUtil.getScreenHeight(this));
            surfaceAFL.setTargetWH(mPublisher.getPreviewHeight(), mPublisher.getPreviewWidth());
        } else {
            // Watch mode starts with TextureView rendering; setPlayWithSurface and
            // setPlayWithTexture can change it later.
            vv_live.setRender(IjkVideoView.RENDER_TEXTURE_VIEW);
        }
    }

    /**
     * Empty hook for subclasses, called before the toast and finish.
     */
    protected void onStartCameraError(RuntimeException e) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (getMode() == MODE_PLAY) {
            // Restarts publishing only when it was requested and the status is STOP, for example
            // after onStop paused the stream and a stop or disconnect callback arrived.
            if (wantLive && !isLiving()) {
                startPublish();
            }
        }
    }

    protected Publisher getPublisher() {
        return mPublisher;
    }

    /**
     * Does nothing when mPublisher is null, as in watch mode.
     */
    public void autoFocus() {
        if (mPublisher != null) {
            mPublisher.autoFocus();
        }
    }

    protected InspectFrameLayout getSurfaceAFL() {
        return surfaceAFL;
    }


    protected boolean isLiving() {
        // True while connecting, connected or streaming.
        return mode != STATUS_STOP;
    }

    /**
     * Throws NullPointerException in watch mode, where mPublisher is null. The camera, light and
     * beauty methods below share this precondition.
     */
    protected boolean isFaceCamera() {
        return mPublisher.isFaceCamera();
    }

    protected void toggleLight() {
        // The flag flips before the call, so starting from false the first call turns the light
        // on. The flag is never read back from the publisher.
        lighton = !lighton;
        if (lighton) {
            turnLightOn();
        } else {
            turnLightOff();
        }
    }

    protected void toggleCamera() {

        // Switches to the opposite facing: front goes to back and back goes to front.
        if (isFaceCamera()) {
            mPublisher.switchCameraFace(Camera.CameraInfo.CAMERA_FACING_BACK);
        } else {
            mPublisher.switchCameraFace(Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
    }

    protected void turnLightOn() {
        mPublisher.turnLightOn();
    }

    protected void turnLightOff() {
        mPublisher.turnLightOff();
    }

    protected void toggleBeauty() {
        mIsBeautyOn = !mIsBeautyOn;
        mPublisher.changeBeauty(mIsBeautyOn);
    }

    protected boolean isBeautyOn() {
        return mIsBeautyOn;
    }

    protected boolean isLightOn() {

        return lighton;
    }

    public void setPushAddress(String pushAddress) {
        mPushAddress = pushAddress;
    }

    ///////////////////////////////////////////////////////////
    //只有在直播时才使用下面的方法
    ///////////////////////////////////////////////////////////

    protected void startPublish() {
        // A null or empty push address returns without setting wantLive, so onResume will not
        // retry either.
        if (TextUtils.isEmpty(mPushAddress)) {
            return;
        }
        wantLive = true;
        // If a session is already connecting or live, only wantLive is updated.
        if (!isLiving()) {
            mPublisher.resumeLive();
            mPublisher.startPublish(mPushAddress);
        }
    }

    protected void stopPublish() {
        // Clearing wantLive first stops onResume from restarting. The camera is stopped only when
        // a session was live.
        wantLive = false;
        if (isLiving()) {
            pausePublish();
            mPublisher.stopCamera();
        }
    }

    protected void pausePublish() {
        // Stops the RTMP publish but keeps wantLive, unlike stopPublish, so the stream can resume.
        mPublisher.stopPublish();
    }

    @Override
    public void onRtmpConnecting(String msg) {
        mode = STATUS_CONNECTING;
        Log.d("LivingActivity", "onRtmpConnecting--" + msg);
    }

    @Override
    public void onRtmpConnected(String msg) {
        mode = STATUS_CONNECTED;
        Log.d("LivingActivity", "onRtmpConnected--" + msg);
        // restartPlay here and pausePlay in onRtmpDisconnected run only in play mode.
        if (getMode() == MODE_PLAY) {
            restartPlay();
        }
    }

    @Override
    public void onRtmpVideoStreaming(String msg) {
        // Video and audio streaming both map to the same STREAMING status.
        mode = STATUS_STREAMING;
        Log.d("LivingActivity", "onRtmpVideoStreaming--" + msg);
    }

    @Override
    public void onRtmpAudioStreaming(String msg) {
        mode = STATUS_STREAMING;
        Log.d("LivingActivity", "onRtmpAudioStreaming--" + msg);
    }

    @Override
    public void onRtmpStopped(String msg) {
        mode = STATUS_STOP;
        Log.d("LivingActivity", "onRtmpStopped--" + msg);
    }

    @Override
    public void onRtmpDisconnected(String msg) {
        mode = STATUS_STOP;
        Log.d("LivingActivity", "onRtmpDisconnected--" + msg);
        if (getMode() == MODE_PLAY) {
            pausePlay();
        }
    }

    @Override
    public void onRtmpOutputFps(double fps) {
        Log.d("LivingActivity", "onRtmpOutputFps--" + fps);
    }

    @Override
    public void onRtmpException(Throwable e) {

    }

    protected void setLoadingView(View loadingView) {
        mLoadingView = loadingView;
    }

    protected IjkVideoView getIjkView() {
        return vv_live;
    }

    protected FrameLayout getVVFL() {
        return vvFL;
    }


    public void setPullAddress(String pullAddress) {
        this.mPullAddress = pullAddress;
    }

    ///////////////////////////////////////////////////////////
    //只有在观看时才需要以下方法
    ///////////////////////////////////////////////////////////

    protected void startPlay() {
        // A null or empty pull address does nothing, and onPlayStart is not called.
        if (TextUtils.isEmpty(mPullAddress)) {
            return;
        }
        vv_live.setVideoPath(mPullAddress);
        vv_live.start();
        // onPlayStart runs right after start, before the player reports it is prepared.
        onPlayStart();
        vv_live.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Posts message 0 delayed by 300 ms, so onPlayPrepared runs later on mHandler's
                // thread.
                mHandler.sendEmptyMessageDelayed(0, 300);
            }
        });

    }

    /**
     * Bound to the looper of the thread that constructs the activity. Only what == 0 is handled;
     * other messages are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    onPlayPrepared();
                    break;
            }
        }
    };

    /**
     * ijkplay 准备就绪
     */
    protected void onPlayPrepared() {
    }

    /**
     * ijkplay 开始播放
     */
    protected void onPlayStart() {
    }

    protected void stopPlay() {
        // vv_live is null in play mode, so this does nothing there.
        if (vv_live != null) {
            vv_live.stopPlayback();
        }
    }

    protected void setPlayWithSurface() {
        // Skips setRender when the current render already matches.
        if (vv_live.getCurrentRender() != IjkVideoView.RENDER_SURFACE_VIEW) {
            vv_live.setRender(IjkVideoView.RENDER_SURFACE_VIEW);
        }
    }

    protected void setPlayWithTexture() {
        if (vv_live.getCurrentRender() != IjkVideoView.RENDER_TEXTURE_VIEW) {
            vv_live.setRender(IjkVideoView.RENDER_TEXTURE_VIEW);
        }
    }

    ///////////////////////////////////////////////////////////

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        // Pauses only a live session that was requested. wantLive stays true, so onResume can
        // start it again.
        if (getMode() == MODE_PLAY) {
            if (isLiving() && wantLive) {
                pausePublish();
            }
        }
        super.onStop();
    }

    @Override
    protected void onPause() {

        if (getMode() == MODE_PLAY) {
        }
        super.onPause();
    }


    @Override
    public void onDestroy() {
        if (getMode() == MODE_PLAY) {
            // Play mode releases the camera and watch mode stops playback. In play mode,
            // stopPublish may already have stopped the camera earlier.
            mPublisher.stopCamera();
        } else {
            stopPlay();
        }
        super.onDestroy();
    }

    /**
     * Implemented natively in the cocos2dcpp library loaded below.
     */
    public native static void playGame(int hallType, String config);


    static {
        // Runs once when the class is initialized, so the library is loaded before any playGame
        // call.
        System.loadLibrary("cocos2dcpp");
    }


}
