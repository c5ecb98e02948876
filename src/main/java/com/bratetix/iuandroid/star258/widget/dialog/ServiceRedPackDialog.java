/*
 * Shows a countdown button that unlocks after a server-given number of seconds and then reports
 * the item's uuid to a listener when tapped. setHBFInfo stores the info and, if the views already
 * exist, starts a TimerTask; afterOnCreate does the same for info that was set earlier. TimerTask
 * writes the remaining seconds into tv_open and enables it only in onFinish, so the open path in
 * onClick can only be reached once the count reaches zero.
 */
package com.bratetix.iuandroid.star258.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.BaseDialog;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.live.entity.HBFInfo;

import lib.util.CountDownTimer;

public class ServiceRedPackDialog extends BaseDialog {

    public ServiceRedPackDialog(Context context) {
        super(context);
    }

    public ServiceRedPackDialog(Context context, int theme) {
        super(context, theme);
    }

    protected ServiceRedPackDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Inject(R.id.tv_open)
    private TextView tv_open;
    @Inject(R.id.iv_close)
    private ImageView iv_close;
    private HBFInfo mHBFInfo;
    private Listener listener;

    @Override
    protected void onSetContentView() {
        this.setContentView(R.layout.dialog_serviceredpack);
    }

    @Override
    protected void initViews() {
        // Touches outside the window do not close it; the close icon and the open button each call
        // dismiss.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onSetListener() {
        tv_open.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                this.dismiss();
                break;
            case R.id.tv_open:
                if (listener != null) {
                    // onOpen receives the uuid of the info passed to setHBFInfo, and the dialog
                    // closes whether or not a listener is set.
                    listener.onOpen(mHBFInfo.getUuid());
                }
                this.dismiss();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (mHBFInfo != null) {
            tv_open.setText(mHBFInfo.getTime());
            // getTime is read as whole seconds: "5" gives a 5000 ms count with a 10 ms tick
            // interval, and a non-numeric value makes parseInt throw NumberFormatException.
            TimerTask timerTask = new TimerTask(Integer.parseInt(mHBFInfo.getTime()) * 1000, 10);
            timerTask.start();
        }
        // Set after the timer starts, so the button is disabled even when no info was set and no
        // timer runs.
        tv_open.setEnabled(false);
    }

    public void setHBFInfo(HBFInfo hbfInfo) {
        mHBFInfo = hbfInfo;
        // Until the view is bound only the info is kept, and afterOnCreate starts the timer later.
        if (tv_open != null) {
            tv_open.setText(mHBFInfo.getTime());
            new TimerTask(Integer.parseInt(mHBFInfo.getTime()) * 1000, 10).start();
            tv_open.setEnabled(false);
        }
    }

    private class TimerTask extends CountDownTimer {

        public TimerTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onStart() {
            tv_open.setText(mHBFInfo.getTime());
            tv_open.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down, so with 4999 ms left the label shows "4", and during
            // the last second it shows "0".
            tv_open.setText("" + millisUntilFinished / 1000);
        }

        @Override
        public void onFinish() {
            // Replaces the number with a fixed open label and enables the button, which makes the
            // tv_open case in onClick reachable.
            tv_open.setText("拆");
            tv_open.setEnabled(true);
        }
    }

    public static class Listener {
        /**
         * An empty default, so callers override only onOpen.
         */
        public void onOpen(String suiji) {
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
