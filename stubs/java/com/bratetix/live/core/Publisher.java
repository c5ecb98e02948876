/*
 * Stand-in for the app's camera, encoder and streaming stack (com.bratetix.live.core.Publisher, a
 * renamed copy of an open-source RTMP/MP4 publisher whose source is not in the tree).
 * No camera is opened and nothing is encoded or sent; a recording is a file holding only an MP4
 * header (an ftyp box), no frames. It keeps what it is given and
 * reports through the handlers, on the main thread, the states the real stack reports:
 *   startPublish(url), publishing enabled -> onRtmpConnecting, onRtmpConnected,
 *       onRtmpVideoStreaming, onRtmpAudioStreaming (a url that is not rtmp:// gives
 *       onRtmpException and no connection);
 *   startPublish with a record file set   -> onRecordStarted(file);
 *   resumeRecord() while recording        -> onRecordResume(file);
 *   stopPublish()                         -> onRtmpDisconnected, onRtmpStopped when it was
 *       connected, onRecordFinished(file) when it was recording.
 * The GLSurfaceView given shows the preview as a plain fill: dark grey while the camera is
 * started, black after stopCamera. A GL error while drawing it is reported through
 * onRtmpException as a GlErrorException.
 */
package com.bratetix.live.core;

import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.bratetix.exception.GlErrorException;
import com.bratetix.rtmp.RtmpPublisher;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Publisher {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private RtmpPublisher.EventHandler mPublishHandler;
    private SrsMp4Muxer.EventHandler mRecordHandler;
    private GLSurfaceView mGLSurfaceView;

    private int mPreviewWidth;
    private int mPreviewHeight;
    private int mOutputWidth;
    private int mOutputHeight;
    private boolean mVideoHDMode;
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private volatile boolean mCameraStarted;
    private boolean mLightOn;
    private boolean mBeautyOn;

    private boolean mPublishEnable = true;
    private String mRecordFile;
    private String mPublishUrl;
    private boolean mRecording;

    public void setPublishEventHandler(RtmpPublisher.EventHandler handler) {
        mPublishHandler = handler;
    }

    public void setRecordEventHandler(SrsMp4Muxer.EventHandler handler) {
        mRecordHandler = handler;
    }

    public void setPreviewResolution(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    public void setOutputResolution(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    public void setVideoHDMode() {
        mVideoHDMode = true;
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    public void startCamera() {
        mCameraStarted = true;
        redraw();
    }

    public void stopCamera() {
        mCameraStarted = false;
        redraw();
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        mGLSurfaceView = view;
        view.setRenderer(new PreviewRenderer());
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public boolean isFaceCamera() {
        return mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public void switchCameraFace(int cameraId) {
        mCameraId = cameraId;
        // A camera switch reopens the camera, whose torch starts off.
        mLightOn = false;
    }

    public void turnLightOn() {
        mLightOn = true;
    }

    public void turnLightOff() {
        mLightOn = false;
    }

    public void changeBeauty(boolean on) {
        mBeautyOn = on;
    }

    public void autoFocus() {
        // No lens to focus.
    }

    public void resumeLive() {
        // Nothing is encoded, so no paused encoder is there to resume.
    }

    public void setPublishEnable(boolean enable) {
        mPublishEnable = enable;
    }

    public void setRecordFile(String file) {
        mRecordFile = file;
    }

    public void startPublish(final String url) {
        if (url != null && mPublishEnable && mPublishUrl == null) {
            if (!url.startsWith("rtmp://")) {
                final Throwable e = new IllegalArgumentException("not an rtmp url: " + url);
                post(new Runnable() {
                    @Override
                    public void run() {
                        mPublishHandler.onRtmpException(e);
                    }
                });
            } else {
                mPublishUrl = url;
                post(new Runnable() {
                    @Override
                    public void run() {
                        mPublishHandler.onRtmpConnecting("connecting to " + url);
                        mPublishHandler.onRtmpConnected("connected to " + url);
                        mPublishHandler.onRtmpVideoStreaming("video streaming to " + url);
                        mPublishHandler.onRtmpAudioStreaming("audio streaming to " + url);
                    }
                });
            }
        }
        if (mRecordFile != null && !mRecording) {
            mRecording = true;
            final String file = mRecordFile;
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                        'i', 's', 'o', 'm', 'm', 'p', '4', '2'});
            } catch (java.io.IOException e) {
                android.util.Log.e("Publisher", "cannot write " + file, e);
            }
            postRecord(new Runnable() {
                @Override
                public void run() {
                    mRecordHandler.onRecordStarted(file);
                }
            });
        }
    }

    public void stopPublish() {
        if (mPublishUrl != null) {
            final String url = mPublishUrl;
            mPublishUrl = null;
            post(new Runnable() {
                @Override
                public void run() {
                    mPublishHandler.onRtmpDisconnected("disconnected from " + url);
                    mPublishHandler.onRtmpStopped("stopped publishing to " + url);
                }
            });
        }
        if (mRecording) {
            mRecording = false;
            final String file = mRecordFile;
            postRecord(new Runnable() {
                @Override
                public void run() {
                    mRecordHandler.onRecordFinished(file);
                }
            });
        }
    }

    public void resumeRecord() {
        if (mRecording) {
            final String file = mRecordFile;
            postRecord(new Runnable() {
                @Override
                public void run() {
                    mRecordHandler.onRecordResume(file);
                }
            });
        }
    }

    private void post(Runnable event) {
        if (mPublishHandler != null) {
            mMainHandler.post(event);
        }
    }

    private void postRecord(Runnable event) {
        if (mRecordHandler != null) {
            mMainHandler.post(event);
        }
    }

    private void redraw() {
        if (mGLSurfaceView != null) {
            mGLSurfaceView.requestRender();
        }
    }

    private class PreviewRenderer implements GLSurfaceView.Renderer {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            float grey = mCameraStarted ? 0.25f : 0f;
            GLES20.glClearColor(grey, grey, grey, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            final int error = GLES20.glGetError();
            if (error != GLES20.GL_NO_ERROR) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        mPublishHandler.onRtmpException(new GlErrorException("GL error 0x" + Integer.toHexString(error)));
                    }
                });
            }
        }
    }
}
