/*
 * Records a camera video of up to 15 seconds to a local mp4 through Publisher, with RTMP streaming
 * turned off, then opens PublishVideoActivity with the file path. The start button builds the
 * path, starts recording and starts a TimeTask countdown that drives the circular progress and
 * clicks the stop control itself when it ends. isRecording is set by the countdown and blocks
 * close and back while true. Pausing mid-recording stops through the same stop click, and stopping
 * always hands off the file and finishes this screen.
 */
package com.bratetix.iuandroid.star258.module.found.dynamic;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.DIR;
import com.bratetix.live.core.Publisher;
import com.bratetix.live.core.SrsMp4Muxer;
import com.bratetix.rtmp.RtmpPublisher;
import com.bratetix.wiget.InspectFrameLayout;

import java.io.File;

import lib.progressbar.circleprogressbar.CircleProgressBar;
import lib.util.CountDownTimer;
import lib.util.DateUtil;
import lib.util.DisplayUtil;

public class VideoRecordActivity extends BaseActivity implements RtmpPublisher.EventHandler, SrsMp4Muxer.EventHandler {

    @Inject(R.id.iv_close)
    private ImageView iv_close;
    @Inject(R.id.iv_light)
    private ImageView iv_light;
    @Inject(R.id.iv_camera)
    private ImageView iv_camera;
    @Inject(R.id.iv_start)
    private ImageView iv_start;
    @Inject(R.id.stopRL)
    private RelativeLayout stopRL;
    @Inject(R.id.cpb_progress)
    private CircleProgressBar cpb_progress;
    @Inject(R.id.FL)
    private InspectFrameLayout FL;

    /**
     * True from the countdown's onStart until stop; while it is true, iv_close and back do
     * nothing.
     */
    private boolean isRecording = false;
    /**
     * Light state this screen turned on; it is cleared when switching away from the camera where
     * the light was used.
     */
    private boolean isLightOn;

    @Inject(R.id.glSurfaceView)
    protected GLSurfaceView mGLView;
    private Publisher mPublisher;
    private TimeTask mTimeTask;
    private String mFilePath;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_videorecord);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_start.setOnClickListener(this);
        stopRL.setOnClickListener(this);
        iv_camera.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        iv_light.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                if (!isRecording) {
                    finish();
                }

                break;
            case R.id.iv_light:
                checkLight();
                break;
            case R.id.iv_camera:
                // Before leaving the non-face camera, the light is turned off and its icon reset,
                // so isLightOn does not stay true on the face camera.
                if (mPublisher.isFaceCamera()) {
                    mPublisher.switchCameraFace(0);
                } else {
                    if (isLightOn) {
                        mPublisher.turnLightOff();
                        isLightOn = false;
                        iv_light.setImageResource(R.drawable.light_videorecord_no);
                    }

                    mPublisher.switchCameraFace(1);
                }

                break;
            case R.id.iv_start:
                startRecord();
                break;
            case R.id.stopRL:
                stopRecord();
                break;
        }

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mGLView.setEGLContextClientVersion(2);
        mPublisher = new Publisher();
        mPublisher.setPublishEventHandler(this);
        mPublisher.setRecordEventHandler(this);
        // The preview is requested at a landscape size and the output at a portrait size.
        mPublisher.setPreviewResolution(1280, 960);
        mPublisher.setOutputResolution(480, 640);
        mPublisher.setVideoHDMode();
        try {
            mPublisher.startCamera();
        } catch (RuntimeException e) {
            showToastShort("打开相机失败，请检查是否开启相机权限");
            finish();
            return;
        }
        mPublisher.setGLSurfaceView(mGLView);
        FL.setOriginalWH(DisplayUtil.getDisplayMetrics(this).widthPixels, DisplayUtil.getScreenHeight(this));
        // Preview height and width are passed swapped, as target width and height; a 1280x960
        // preview gives a 960x1280 target.
        FL.setTargetWH(mPublisher.getPreviewHeight(), mPublisher.getPreviewWidth());
        mPublisher.setPublishEnable(false);//不支持rtmp推流
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPublisher.resumeRecord();

    }

    @Override
    public void onPause() {
        // Leaving the screen mid-recording goes through the stop click, so the partial file is
        // still handed to PublishVideoActivity.
        if (isRecording) {
            stopRL.callOnClick();
        }

        super.onPause();
    }

    private void startRecord() {
        File file = new File(DIR.TEMP);
        if (!file.exists()) {
            // mkdir creates only the last path level, so it relies on the parent folders existing.
            file.mkdir();
        }
        // The file name is the user id, an underscore, then the current time in milliseconds, with
        // an .mp4 extension.
        mFilePath = file + "/" + App.getApp().getUserInfo().getUserid() + "_" + DateUtil.getCurrentMS() + ".mp4";
        mPublisher.setRecordFile(mFilePath);
        mPublisher.startPublish(null);
        iv_start.setVisibility(View.INVISIBLE);
        stopRL.setVisibility(View.VISIBLE);
        // A 15000 ms countdown ticking every 200 ms; isRecording becomes true in its onStart.
        mTimeTask = new TimeTask(15000, 200);
        mTimeTask.start();
    }

    private void stopRecord() {
        mPublisher.stopPublish();
        iv_start.setVisibility(View.VISIBLE);
        stopRL.setVisibility(View.INVISIBLE);
        isRecording = false;
        // The path from startRecord is passed as picpath, the key PublishVideoActivity reads.
        Intent intent = new Intent(this, PublishVideoActivity.class);
        intent.putExtra("picpath", mFilePath);
        startActivity(intent);

        finish();
    }

    private class TimeTask extends CountDownTimer {

        public TimeTask(long mmss, long interval) {
            super(mmss, interval);
        }

        @Override
        public void onStart() {
            isRecording = true;
            cpb_progress.setProgress(0);
            cpb_progress.setMax(15000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Progress is elapsed milliseconds against the max of 15000; with 9800 ms left, it
            // shows 5200.
            cpb_progress.setProgress((int) (15000 - millisUntilFinished));
        }

        @Override
        public void onFinish() {
            // Cleared before the stop click, which clears it again and finishes the activity.
            isRecording = false;
            stopRL.callOnClick();
            cpb_progress.setProgress(0);
        }
    }

    @Override
    protected void onDestroy() {
        if (mTimeTask != null) {
            // Cancelling keeps a late onFinish from clicking stop after the activity is gone.
            mTimeTask.cancel();
        }
        mPublisher.stopCamera();
        super.onDestroy();
    }

    @Override
    public void onRtmpConnecting(String msg) {

    }

    @Override
    public void onRtmpConnected(String msg) {

    }

    @Override
    public void onRtmpVideoStreaming(String msg) {

    }

    @Override
    public void onRtmpAudioStreaming(String msg) {

    }

    @Override
    public void onRtmpStopped(String msg) {

    }

    @Override
    public void onRtmpDisconnected(String msg) {

    }

    @Override
    public void onRtmpOutputFps(double fps) {

    }

    @Override
    public void onRtmpException(Throwable e) {

    }

    @Override
    public void onRecordPause(String msg) {

    }

    @Override
    public void onRecordResume(String msg) {

    }

    @Override
    public void onRecordStarted(String msg) {

    }

    @Override
    public void onRecordFinished(String msg) {

    }

    private void checkLight() {
        // On the face camera the light is not toggled; only the off icon is shown.
        if (mPublisher.isFaceCamera()) {
            iv_light.setImageResource(R.drawable.light_videorecord_no);
        } else {
            if (isLightOn) {
                mPublisher.turnLightOff();
                isLightOn = false;
                iv_light.setImageResource(R.drawable.light_videorecord_no);
            } else {
                mPublisher.turnLightOn();
                isLightOn = true;
                iv_light.setImageResource(R.drawable.light_videorecord_on);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back is ignored while recording, so only the countdown or the stop control can end it.
        if (!isRecording) {
            super.onBackPressed();
        }
    }
}
