/*
 * Message dialog with a title, body text and one confirm button that reports both confirmation and
 * closing to a listener. Text set through the setters reaches the views at once if they exist, and
 * otherwise in afterOnCreate. onClick cancels the dialog, and Android's cancel dismisses it, so a
 * confirm tap calls onConfirm and then onDismiss.
 */
package com.bratetix.iuandroid.star258.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.BaseDialog;
import com.bratetix.iuandroid.star258.application.inject.Inject;

public class TipDialog extends BaseDialog {

    public TipDialog(Context context) {
        super(context);
    }

    public TipDialog(Context context, int theme) {
        super(context, theme);
    }

    protected TipDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.tv_content)
    private TextView tv_content;
    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;
    private String mTitle;
    private String mTip;
    private String mConfirm;
    private Listener listener;

    @Override
    protected void onSetContentView() {
        this.setContentView(R.layout.dialog_tip);
    }

    @Override
    protected void initViews() {
        initWindow(0.75f, 0);
    }

    @Override
    protected void onSetListener() {
        tv_confirm.setOnClickListener(this);
        // Registered here so that any way of closing the dialog reaches onDismiss; a later
        // setOnDismissListener call would replace this listener.
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Checked at dismiss time, so a listener set after the dialog is shown still
                // receives the call.
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
        }
        // Only tv_confirm gets this click listener here, so the cancel follows onConfirm.
        this.cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Null means the setter was not called, so the layout's text stays.
        if (mTitle != null) {
            tv_title.setText(mTitle);
        }
        if (mTip != null) {
            tv_content.setText(mTip);
        }
        if (mConfirm != null) {
            tv_confirm.setText(mConfirm);
        }
    }


    public void setTitle(String text) {
        mTitle = text;
        if (tv_title != null) {
            tv_title.setText(mTitle);
        }
    }

    public void setTip(String text) {
        mTip = text;
        if (tv_content != null) {
            tv_content.setText(mTip);
        }
    }

    public void setConfirm(String text) {
        mConfirm = text;
        if (tv_confirm != null) {
            tv_confirm.setText(mConfirm);
        }
    }


    /**
     * Both methods are empty defaults, so callers override only the events they need.
     */
    public static class Listener {
        public void onConfirm() {
        }

        public void onDismiss() {
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

}
