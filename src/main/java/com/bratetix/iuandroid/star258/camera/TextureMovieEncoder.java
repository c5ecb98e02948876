package com.bratetix.iuandroid.star258.camera;

import android.util.Log;

import com.bratetix.iuandroid.start258.camera.gles.Texture2dProgram;

/**
 * Stands in for the encoder that records the camera picture and the microphone and sends them to
 * the push address. It keeps and reports the recording state the screen waits for, and takes the
 * frames, sound and program changes it is given, but encodes and sends nothing.
 */
public class TextureMovieEncoder {

    private static final String TAG = "TextureMovieEncoder";

    /**
     * These fields are volatile because they are touched from the GL thread, the audio thread and
     * the callers.
     */
    private volatile boolean mRecording;
    private volatile String mPushUrl;
    private volatile Texture2dProgram.ProgramType mProgramType = Texture2dProgram.ProgramType.TEXTURE_EXT;
    private volatile long mFrames;
    private volatile long mAudioBytes;

    /** Starts a recording for the given push address. */
    public void startRecording(String pushUrl) {
        mPushUrl = pushUrl;
        // Counts restart with each recording; stopRecording logs them.
        mFrames = 0;
        mAudioBytes = 0;
        mRecording = true;
        Log.d(TAG, "recording started for " + pushUrl);
    }

    public void stopRecording() {
        // A second stop does nothing and logs nothing.
        if (mRecording) {
            mRecording = false;
            Log.d(TAG, "recording stopped for " + mPushUrl + ": " + mFrames + " frames, " + mAudioBytes + " audio bytes");
        }
    }

    public boolean isRecording() {
        return mRecording;
    }

    /** A camera frame is ready to be encoded (called on the GL thread). */
    public void frameAvailable() {
        if (mRecording) {
            mFrames++;
        }
    }

    /** A block of microphone samples (called on the audio thread). */
    public void handleUpdateAudioBuffer(byte[] buffer) {
        // A null buffer is ignored.
        if (mRecording && buffer != null) {
            mAudioBytes += buffer.length;
        }
    }

    public void changeProgram(Texture2dProgram.ProgramType programType) {
        mProgramType = programType;
    }

    public Texture2dProgram.ProgramType getProgramType() {
        return mProgramType;
    }
}
