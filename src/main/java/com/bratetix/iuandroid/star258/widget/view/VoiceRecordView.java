/*
 * Records microphone audio to a file as 3GP with AMR-NB while showing a microphone level icon and
 * tip text. start creates the file and its folders, starts a MediaRecorder, shows the view and
 * begins a level-polling loop. The loop runs through mHandler every 500 units while
 * isCurrentRecording is true. stop reports the file path and elapsed time through onFinish, and
 * cancel reports onCancel; both release the recorder and hide the view. start has to come first,
 * because stop and cancel use the recorder it creates.
 */
package com.bratetix.iuandroid.star258.widget.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;

import java.io.File;
import java.io.IOException;

import lib.util.DateUtil;

public class VoiceRecordView extends RelativeLayout {

    private TextView tv_tip;
    private String mFileName;
    private MediaRecorder mMediaRecorder;
    private long startTime = 0;
    private boolean isCurrentRecording = false;
    private long endTime = 0;
    private long totalTime = 0;
    /**
     * Divisor that turns raw amplitude into a ratio, so amplitudes under 1200 (ratio at most 1)
     * read as level 0.
     */
    private static final int BASE = 600;
    private Listener listener;

    public VoiceRecordView(Context context) {
        super(context);
        initView();
    }

    public VoiceRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VoiceRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private ImageView iv_volume;

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_voicerecord, null);
        addView(view);
        iv_volume = (ImageView) view.findViewById(R.id.iv_volume);
        tv_tip = (TextView) view.findViewById(R.id.tv_tip);
    }

    public void notifyTip(String tip) {
        if (tv_tip != null) {
            tv_tip.setText(tip);
        }
    }

    public void start(String savepath) {
        notifyTip("上滑取消发送");
        mFileName = savepath;
        File tempFile = new File(mFileName);
        // An IOException from creating the folders or the file is ignored here, so any problem
        // only shows up when the recorder is set up below.
        if (!tempFile.exists()) {// 文件若不存在，创建其父路经并创建该文件
            try {
                File dir = tempFile.getParentFile();
                if (!dir.exists()) {// 父路径不存在则创建之
                    dir.mkdirs();
                }
                tempFile.createNewFile();
            } catch (IOException ioe) {

            }
        }
        try {// 准备、开始
            mMediaRecorder = new MediaRecorder();
            // MediaRecorder needs this order: the audio source, then the output format, then the
            // file and encoder, then prepare and start; a different order throws
            // IllegalStateException and reaches onException.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 设置输出格式
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            // 设置输出文件
            mMediaRecorder.setOutputFile(mFileName);
            // 设置编码格式
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            startTime = DateUtil.getCurrentMS();
            isCurrentRecording = true;

            setVisibility(VISIBLE);

            if (listener != null) {
                listener.onStart();
            }

            // Starts the polling loop, which keeps posting itself until stop or cancel clears
            // isCurrentRecording.
            showVolumeValue();
        } catch (Exception e) {
            if (listener != null) {
                listener.onException();
            }
        }

    }

    /**
     * A failure, including a NullPointerException when start never created a recorder, releases
     * any recorder and calls onException instead of onFinish; finally always stops polling and
     * hides the view.
     */
    public void stop() {
        try {
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            mMediaRecorder.release();
            endTime = DateUtil.getCurrentMS();
            totalTime = endTime - startTime;
            if (listener != null) {
                listener.onFinish(mFileName, totalTime);
            }
        } catch (Exception e) {
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
            }
            if (listener != null) {
                listener.onException();
            }
        } finally {
            isCurrentRecording = false;
            setVisibility(INVISIBLE);
        }

    }

    /**
     * Unlike stop, any failure is ignored and onCancel is always called, so the caller learns of
     * the cancel even if stopping the recorder fails.
     */
    public void cancel() {
        try {
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            mMediaRecorder.release();
            endTime = DateUtil.getCurrentMS();
            totalTime = endTime - startTime;
        } catch (Exception e) {

        } finally {
            isCurrentRecording = false;
            setVisibility(INVISIBLE);
            if (listener != null) {
                listener.onCancel();
            }
        }

    }

    private int getVolumeValue() {
        int ratio = 0;
        if (mMediaRecorder != null) {
            ratio = mMediaRecorder.getMaxAmplitude() / BASE;
            int db = 0;
            if (ratio > 1) {
                // Integer cast comes before the division by 4, e.g. amplitude 1200 gives ratio 2
                // and 20·log10 2 ≈ 6.02, then 6/4 = 1; amplitude 6000 gives ratio 10, then 20/4 =
                // 5; the 16-bit maximum 32767 gives ratio 54, then 34/4 = 8.
                db = (int) (20 * Math.log10(ratio)) / 4;
            }
            return db;
        }
        return 0;
    }

    /**
     * Built without a Looper argument, so it runs on the thread that creates the view; a message
     * still queued after recording ends is dropped by the flag check.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (isCurrentRecording) {
                showVolumeValue();
            }
        }
    };

    private void showVolumeValue() {
        int i = getVolumeValue();
        // Levels 2 and 3, 4 and 5, and 6 to 8 share icons, so five images cover levels 0 to 8.
        switch (i) {
            case 0:
                iv_volume.setImageDrawable(getResources().getDrawable(R.drawable.microphone1));
                break;
            case 1:
                iv_volume.setImageDrawable(getResources().getDrawable(R.drawable.microphone2));
                break;
            case 2:
                iv_volume.setImageDrawable(getResources().getDrawable(R.drawable.microphone3));
                break;
            case 3:
                iv_volume.setImageDrawable(getResources().getDrawable(R.drawable.microphone3));
                break;
            case 4:
                iv_volume.setImageDrawable(getResources().getDrawable(R.drawable.microphone4));
                break;
            case 5:
                iv_volume.setImageDrawable(getResources().getDrawable(R.drawable.microphone4));
                break;
            case 6:
                iv_volume.setImageDrawable(getResources().getDrawable(R.drawable.microphone5));
                break;
            case 7:
                iv_volume.setImageDrawable(getResources().getDrawable(R.drawable.microphone5));
                break;
            case 8:
                iv_volume.setImageDrawable(getResources().getDrawable(R.drawable.microphone5));
                break;
            default:
                iv_volume.setImageDrawable(getResources().getDrawable(R.drawable.microphone1));
                break;
        }
        mHandler.sendEmptyMessageDelayed(0, 500);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A class with empty methods rather than an interface, so callers override only the callbacks
     * they need.
     */
    public static class Listener {
        public void onStart() {

        }

        public void onFinish(String filepath, long interval) {

        }

        public void onCancel() {

        }

        public void onException() {

        }
    }
}
