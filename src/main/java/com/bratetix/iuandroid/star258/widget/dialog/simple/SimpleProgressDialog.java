/*
 * Shows a cancelable progress dialog with a single text line in a centered window. Text passed to
 * setMessage is stored first and applied once afterOnCreate looks up the view.
 */
package com.bratetix.iuandroid.star258.widget.dialog.simple;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.BaseDialog;

public class SimpleProgressDialog extends BaseDialog {
    private TextView tv_progress;
    private String mMsg;

    public SimpleProgressDialog(Context context) {
        super(context);
    }

    public SimpleProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected SimpleProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_simple_progress);
    }

    @Override
    protected void initViews() {
        initWindow(0.7f, 0, Gravity.CENTER);
        // Taps outside the window are ignored, but the back key can still cancel it.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The view is looked up here rather than injected, so tv_progress stays null until this
        // runs.
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        // A null message leaves the text view untouched instead of clearing it.
        if (mMsg != null) {
            tv_progress.setText(mMsg);
        }
    }

    public void setMessage(String msg) {
        mMsg = msg;
        // Calls made before afterOnCreate only store the message for later.
        if (tv_progress != null) {
            tv_progress.setText(msg);
        }
    }
}
