/*
 * Bottom sheet of actions on one item, identified by the id set with setId. It offers report, the
 * optional LaHei action, and cancel. Whether the LaHei row appears is decided once, in
 * afterOnCreate, from the flag set by setShowLaHei. Both actions forward mId to the Listener.
 * Every click, cancel included, closes the dialog through cancel().
 */
package com.bratetix.iuandroid.star258.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.BaseDialog;
import com.bratetix.iuandroid.star258.application.inject.Inject;

public class ReportDialog extends BaseDialog {

    @Inject(R.id.tv_report)
    private TextView tv_report;
    @Inject(R.id.tv_lahei)
    private TextView tv_lahei;

    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;

    /**
     * Defaults to false, so the LaHei row stays hidden unless setShowLaHei(true) is called.
     */
    private boolean showLaHei = false;

    public ReportDialog(Context context) {
        super(context);
    }

    public ReportDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ReportDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_report);
    }

    @Override
    protected void initViews() {
        initWindow(1f, 0f);
        setGravity(Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        tv_cancel.setOnClickListener(this);
        tv_lahei.setOnClickListener(this);
        tv_report.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_report:
                if (listener != null) {
                    // mId stays null until setId is called, and in that case it is passed on as
                    // null.
                    listener.onReport(mId);
                }
                break;
            case R.id.tv_lahei:
                if (listener != null) {
                    listener.onLaHei(mId);
                }
                break;
        }
        cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Only this method reads showLaHei, and setShowLaHei never touches the view. So the flag
        // must be set before afterOnCreate runs for it to take effect.
        if (showLaHei) {
            tv_lahei.setVisibility(View.VISIBLE);
        } else {
            tv_lahei.setVisibility(View.GONE);
        }
    }

    public static class Listener {
        public void onReport(String id) {

        }

        public void onLaHei(String id) {

        }

    }

    private Listener listener;

    private String mId;

    public void setShowLaHei(boolean show) {
        showLaHei = show;
    }

    public void setId(String dynamicId) {
        mId = dynamicId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
