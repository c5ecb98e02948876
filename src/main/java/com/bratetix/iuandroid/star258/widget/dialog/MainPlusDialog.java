/*
 * Bottom menu offering three creation options: take a picture, take a video or start a live
 * broadcast. Each option row forwards to the matching Listener callback, while closeLL has no
 * callback and only closes the sheet. onClick ends with dismiss for every tap, so the dialog
 * closes whatever was chosen and whether or not a listener is set.
 */
package com.bratetix.iuandroid.star258.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.BaseDialog;
import com.bratetix.iuandroid.star258.application.inject.Inject;

public class MainPlusDialog extends BaseDialog {

    @Inject(R.id.closeLL)
    private LinearLayout closeLL;
    @Inject(R.id.picLL)
    private LinearLayout picLL;
    @Inject(R.id.videoLL)
    private LinearLayout videoLL;
    @Inject(R.id.liveLL)
    private LinearLayout liveLL;

    public MainPlusDialog(Context context) {
        super(context);
    }

    public MainPlusDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected MainPlusDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_mainplus);
    }

    @Override
    protected void initViews() {
        initWindow(1f, 0f, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        closeLL.setOnClickListener(this);
        picLL.setOnClickListener(this);
        videoLL.setOnClickListener(this);
        liveLL.setOnClickListener(this);
    }

    /**
     * The callback runs before dismiss, so the listener can still use the dialog while handling
     * the choice. A missing listener turns every option into a plain close.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.picLL:
                if (listener != null) {
                    listener.onTakePicSelected();
                }
                break;
            case R.id.videoLL:
                if (listener != null) {
                    listener.onTakeVideoSelected();
                }
                break;
            case R.id.liveLL:
                if (listener != null) {
                    listener.onPlayLiveSelected();
                }
                break;
        }
        dismiss();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    /**
     * The callbacks have empty bodies, so a caller overrides only the ones it needs.
     */
    public static class Listener {
        public void onTakePicSelected() {

        }

        public void onTakeVideoSelected() {

        }

        public void onPlayLiveSelected() {

        }
    }

    private Listener listener;

    public void setListener(Listener li) {
        listener = li;
    }
}
