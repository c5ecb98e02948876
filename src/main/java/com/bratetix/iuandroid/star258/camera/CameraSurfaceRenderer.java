package com.bratetix.iuandroid.star258.camera;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the camera preview. It stands in for the GL part: on surface creation it makes the
 * SurfaceTexture the camera draws into and hands it to the screen's CameraHandler, takes each
 * camera frame and passes it on to the encoder while recording, and starts and stops the encoder
 * as asked; the view itself only clears to black.
 */
public class CameraSurfaceRenderer implements GLSurfaceView.Renderer {

    private final CameraStreamingActivity.CameraHandler mCameraHandler;
    private final TextureMovieEncoder mVideoEncoder;
    private final File mOutputFile;
    private final String mPushUrl;

    private SurfaceTexture mSurfaceTexture;
    private int mTextureId = -1;
    private boolean mRecordingEnabled;
    private int mFilterMode;
    /**
     * -1 until setCameraPreviewSize is called.
     */
    private int mPreviewWidth = -1;
    private int mPreviewHeight = -1;

    /**
     * outputFile: an MP4 file to record into as well, or null; pushUrl: the RTMP address to push to.
     */
    public CameraSurfaceRenderer(CameraStreamingActivity.CameraHandler cameraHandler,
            TextureMovieEncoder movieEncoder, File outputFile, String pushUrl) {
        mCameraHandler = cameraHandler;
        mVideoEncoder = movieEncoder;
        mOutputFile = outputFile;
        mPushUrl = pushUrl;
    }

    /** Called on the GL thread. */
    public void changeRecordingState(boolean isRecording) {
        mRecordingEnabled = isRecording;
        updateRecording();
    }

    /** 0 plain, 1 black-and-white. */
    public void changeFilterMode(int filterMode) {
        mFilterMode = filterMode;
    }

    public void setCameraPreviewSize(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    /** The view is pausing: the SurfaceTexture goes; a new one is made on the next surface. */
    public void notifyPausing() {
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        // -1 means no texture, as before the first surface.
        mTextureId = -1;
    }

    /** The screen is closing: any recording ends. */
    public void stopOutside() {
        mRecordingEnabled = false;
        updateRecording();
    }

    /**
     * Starts or stops only when the two states differ, so repeated calls don't restart a recording
     * and reset its counts.
     */
    private void updateRecording() {
        if (mRecordingEnabled && !mVideoEncoder.isRecording()) {
            mVideoEncoder.startRecording(mPushUrl);
        } else if (!mRecordingEnabled && mVideoEncoder.isRecording()) {
            mVideoEncoder.stopRecording();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        // The texture is handed over by message rather than by a direct call, so the handler takes
        // it on its own thread.
        mCameraHandler.sendMessage(mCameraHandler.obtainMessage(
                CameraStreamingActivity.CameraHandler.MSG_SET_SURFACE_TEXTURE, mSurfaceTexture));
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        // Null from notifyPausing until the next onSurfaceCreated.
        if (mSurfaceTexture != null) {
            mSurfaceTexture.updateTexImage();
        }
        // Each frame brings the encoder back in line with mRecordingEnabled. If it stopped while
        // recording is still wanted, it is started again.
        updateRecording();
        if (mVideoEncoder.isRecording()) {
            mVideoEncoder.frameAvailable();
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
