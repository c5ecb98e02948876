/*
 * Displays one large image. A path under the external storage root is loaded from the file; any
 * other value is turned into a network URL and downloaded while a circular bar shows percent
 * progress. Download callbacks post messages to mHandler, which shows the bar with the percent on
 * message 0 and hides it on message 1. The image is passed through the constructor; with the
 * no-argument constructor mImage stays null and nothing is loaded.
 */
package com.bratetix.iuandroid.star258.widget.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.BaseFragment;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.util.ImageUtil;

import java.io.Serializable;

import lib.okhttp.simple.HttpListener;
import lib.progressbar.circleprogressbar.CircleProgressBar;

@SuppressLint("ValidFragment")
public class LargePhotoFragment extends BaseFragment {

    @Inject(R.id.iv_photo)
    private ImageView iv_photo;

    @Inject(R.id.cpb_progress)
    private CircleProgressBar cpb_progress;
    @Inject(R.id.iv_thumb)
    private ImageView iv_thumb;


    /**
     * Null when the fragment is built with the no-argument constructor, in which case
     * afterOnCreate leaves the image empty.
     */
    private Imag mImage;
    /**
     * Created without a Looper argument, so it handles messages on the thread that builds the
     * fragment. Progress reaches the views through it rather than directly from the listener.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Progress messages are built with new Message(), whose what field defaults to 0,
                // so they land here with the percent in arg1.
                case 0:
                    cpb_progress.setVisibility(View.VISIBLE);
                    cpb_progress.setProgress(msg.arg1);
                    break;
                case 1:
                    cpb_progress.setVisibility(View.GONE);
                    break;
            }
        }
    };

    public LargePhotoFragment() {
    }

    @SuppressLint("ValidFragment")
    public LargePhotoFragment(Imag path) {
        this.mImage = path;
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_largephoto);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The bar runs from 0 to 100 to match the percent computed in the listener. It starts
        // hidden, as does the thumbnail view.
        cpb_progress.setMax(100);
        cpb_progress.setVisibility(View.GONE);
        iv_thumb.setVisibility(View.GONE);
        if (mImage == null) {
            return;
        }
        String large = mImage.getLarge();
        if (!TextUtils.isEmpty(large)) {
            // Only a path containing the external storage root is treated as a local file; every
            // other value goes through NetConfig.getImageUrl.
            if (large.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                ImageUtil.showFile(getContext(), iv_photo, large);
            } else {
                if (!TextUtils.isEmpty(mImage.getThum())) {
                }
                ImageUtil.showUrlWithProgress(getContext(), iv_photo, NetConfig.getImageUrl(large), new HttpListener() {
                    @Override
                    public void onResponseProgress(long progress, long total, boolean done) {
                        super.onResponseProgress(progress, total, done);
                        if (done) {
                            // Once the download reports done the bar is hidden, whatever the last
                            // percent was.
                            mHandler.sendEmptyMessage(1);
                        } else {
                            // For example, 512 of 2048 bytes gives 0.25 and is sent as 25; the
                            // cast truncates, so 2047 of 2048 gives 99.
                            double p = ((double) progress / (double) total);
                            int pr = (int) (p * 100);
                            Message message = new Message();
                            message.arg1 = pr;
                            mHandler.sendMessage(message);
                        }
                    }
                });
            }
        }

    }

    /**
     * Serializable pair of thumbnail and large-image paths; only large decides what is loaded
     * here.
     */
    public static class Imag implements Serializable {
        private String thum;
        private String large;

        public String getThum() {
            return thum;
        }

        public void setThum(String thum) {
            this.thum = thum;
        }

        public String getLarge() {
            return large;
        }

        public void setLarge(String large) {
            this.large = large;
        }
    }

}
