/*
 * Plays a video from the path passed in the "videopath" intent extra, with a play/pause control, a
 * close button and a seek bar. afterOnCreate reads the path and either finishes (when it is empty)
 * or starts playback with the seek bar disabled, then starts a background task. Every 500 ms that
 * task reads the position and duration and posts them through mHandler, which updates the time
 * text and seek bar on the main thread. Once the player reports it is prepared, the seek bar range
 * becomes the duration and the view is resized to the parent's height while keeping the aspect
 * ratio.
 */
package com.bratetix.iuandroid.star258.widget.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.media.IjkVideoView;

public class VideoPlayActivity extends BaseActivity {
    private String mVideoPath;
    @Inject(R.id.videoview)
    private IjkVideoView videoView;
    @Inject(R.id.parentLL)
    private LinearLayout parentLL;

    @Inject(R.id.coloseRL)
    private RelativeLayout coloseRL;
    @Inject(R.id.iv_status)
    private ImageView iv_status;
    @Inject(R.id.tv_progress)
    private TextView tv_progress;
    @Inject(R.id.sb_progress)
    private SeekBar sb_progress;
    @Inject(R.id.controlRL)
    private RelativeLayout controlRL;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_show_replay);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        coloseRL.setOnClickListener(this);
        controlRL.setOnClickListener(this);
        sb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek; the handler's own setProgress calls arrive with
                // fromUser false, so periodic updates never seek the player back. Progress is in
                // milliseconds because onPrepared sets the max to the duration.
                if (fromUser) {
                    videoView.seekTo(progress);
                    if (!videoView.isPlaying()) {
                        videoView.start();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mediaPlayer) {
                sb_progress.setEnabled(true);
                // The duration becomes the seek bar range, so a 90-second video gives a max of
                // 90000, the same unit PlayTimeTask sends in arg1.
                sb_progress.setMax((int) mediaPlayer.getDuration());
                sb_progress.setProgress((int) mediaPlayer.getCurrentPosition());
                // The IMediaPlayer overload is chosen here because of the parameter's static type.
                measureVideoView(mediaPlayer);
                // Closes the loading indicator opened in initVideoView.
                dismissProgress();
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.controlRL:
                // The icon shows the action the next tap will take: the play icon while paused,
                // the pause icon while playing.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    iv_status.setImageResource(R.drawable.play_replay);
                } else {
                    videoView.start();
                    iv_status.setImageResource(R.drawable.pause_replay);
                }
                break;
            case R.id.coloseRL:
                finish();
                break;
        }
    }

    private ScheduledExecutorService mScheduledExecutorService;

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mVideoPath = getIntent().getStringExtra("videopath");
        initVideoView();
        startTimeTask();
    }

    private void initVideoView() {
        // A null or empty path closes the activity; afterOnCreate still calls startTimeTask
        // afterwards.
        if (TextUtils.isEmpty(mVideoPath)) {
            finish();
        } else {
            showProgress("正在加载，请稍后");
            videoView.setIsOnLine(false);
            videoView.setVideoPath(mVideoPath);
            videoView.start();
            iv_status.setImageResource(R.drawable.pause_replay);
            // The duration is unknown until onPrepared, so the bar gets a 0–100 range and stays
            // disabled so the user cannot seek yet.
            sb_progress.setMax(100);
            sb_progress.setProgress(0);
            sb_progress.setEnabled(false);
        }
    }

    /**
     * Same sizing arithmetic as the IMediaPlayer overload below, for an android.media.MediaPlayer.
     */
    private void measureVideoView(MediaPlayer player) {
        int parentHeight = parentLL.getMeasuredHeight();

        int height = player.getVideoHeight();
        int width = player.getVideoWidth();
        // Width over height: a 1920x1080 video gives about 1.778, so a parent 1080 px tall yields
        // a view 1920 px wide.
        float scale = (float) width / height;
        int videoWidth = (int) (parentHeight * scale);

        videoView.getLayoutParams().width = videoWidth;
        videoView.getLayoutParams().height = parentHeight;
    }

    private void measureVideoView(IMediaPlayer player) {
        int parentHeight = parentLL.getMeasuredHeight();

        int height = player.getVideoHeight();
        int width = player.getVideoWidth();
        float scale = (float) width / height;
        int videoWidth = (int) (parentHeight * scale);

        videoView.getLayoutParams().width = videoWidth;
        videoView.getLayoutParams().height = parentHeight;
    }

    @Override
    protected void onDestroy() {
        // stop the periodic progress updates before the player is released
        if (mScheduledExecutorService != null) {
            mScheduledExecutorService.shutdownNow();
        }
        videoView.stopPlayback();
        super.onDestroy();
    }

    /**
     * Created on the main thread during construction, so messages sent from the executor thread
     * are handled there and may touch views; what 0 carries the time text in obj and the position
     * in milliseconds in arg1.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    tv_progress.setText(String.valueOf(msg.obj));
                    sb_progress.setProgress(msg.arg1);
                    break;
            }
        }
    };

    private void startTimeTask() {
        // One background thread starts right away with no delay and repeats every 500 ms until
        // onDestroy calls shutdownNow.
        mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        mScheduledExecutorService.scheduleAtFixedRate(new PlayTimeTask(), 0, 500, TimeUnit.MILLISECONDS);
    }

    private class PlayTimeTask implements Runnable {
        @Override
        public void run() {
            int total = videoView.getDuration();
            int current = videoView.getCurrentPosition();
            int cache = videoView.getBufferPercentage();

            // For example, a position of 75000 and a duration of 3725000 give "01:15/01:02:05".
            String showtime = second2String(current) + "/" + second2String(total);

            Message msg = mHandler.obtainMessage();
            msg.what = 0;
            msg.obj = showtime;
            msg.arg1 = current;
            msg.arg2 = cache;

            mHandler.sendMessage(msg);
        }
    }

    /**
     * Turns milliseconds (not seconds) into [HH:]MM:SS. The hour part is left out when it is zero,
     * and each part is padded to two digits. Tracing 3725000: showhour 1, the remainder 125000
     * gives showminute 2 and showsecond 5, so the result is "01:02:05". Negative input falls into
     * the <=0 branches and shows "00:00".
     */
    private String second2String(int time) {
        String result = "";
        int second = 1000;
        int minute = second * 60;
        int hour = minute * 60;
        int showhour = time / hour;
        int showminute = time % hour / minute;
        int showsecond = time % hour % minute / second;
        if (showhour <= 0) {

        } else if (showhour > 0 && showhour < 10) {
            result += "0" + showhour + ":";
        } else {
            result += showhour + ":";
        }
        if (showminute <= 0) {
            result += "00:";
        } else if (showminute > 0 && showminute < 10) {
            result += "0" + showminute + ":";
        } else {
            result += showminute + ":";
        }
        if (showsecond <= 0) {
            result += "00";
        } else if (showsecond > 0 && showsecond < 10) {
            result += "0" + showsecond;
        } else {
            result += showsecond;
        }

        return result;
    }
}
