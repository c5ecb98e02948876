/*
 * Two-button confirmation dialog whose title, message and button texts can be set before or after
 * its views exist, reporting confirm, cancel and dismiss to an optional Listener. Each setter
 * stores its string and updates the view if it is already injected. afterOnCreate reapplies the
 * stored non-null values, so texts set early are not lost. A button click notifies the listener
 * and then calls cancel(), which closes the dialog and fires onDismiss after onConfirm or
 * onCancel.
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

public class ConfirmDialog extends BaseDialog {

    private Listener listener;
    private String mTitle;
    private String mTip;
    private String mConfirm;
    private String mCancel;
    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;
    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;
    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.tv_content)
    private TextView tv_content;

    public ConfirmDialog(Context context) {
        super(context);
    }

    public ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ConfirmDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_confirm);
    }

    @Override
    protected void initViews() {
        initWindow(0.75f, 0);
    }

    @Override
    protected void onSetListener() {
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        // onDismiss fires however the dialog closes, including the back key, not only after the
        // two buttons.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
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
            case R.id.tv_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
        }
        // Any click on a registered view closes the dialog once its callback has run.
        cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Null fields leave the layout's own text in place, while an empty string set through a
        // setter would blank the view.
        if (mTitle != null) {
            tv_title.setText(mTitle);
        }
        if (mTip != null) {
            tv_content.setText(mTip);
        }
        if (mConfirm != null) {
            tv_confirm.setText(mConfirm);
        }
        if (mCancel != null) {
            tv_cancel.setText(mCancel);
        }
    }

    public void setTitle(String title) {
        mTitle = title;
        if (tv_title != null) {
            tv_title.setText(mTitle);
        }
    }

    public void setTip(String tip) {
        mTip = tip;
        if (tv_content != null) {
            tv_content.setText(mTip);
        }
    }

    public void setConfirm(String confirm) {
        mConfirm = confirm;
        if (tv_confirm != null) {
            tv_confirm.setText(mConfirm);
        }
    }

    public void setCancel(String cancel) {
        mCancel = cancel;
        if (tv_cancel != null) {
            tv_cancel.setText(mCancel);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Empty defaults let a caller override only the callbacks it cares about.
     */
    public static class Listener {
        public void onConfirm() {

        }

        public void onCancel() {

        }

        public void onDismiss() {

        }
    }


}
