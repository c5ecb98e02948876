/*
 * Shows a bottom dialog offering five age ranges plus cancel. A click reports a code and a label
 * to the optional listener and then cancels the dialog. Codes "1" to "5" go with the ranges in
 * order, and cancel reports two empty strings.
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

public class AgeSelectDialog extends BaseDialog {
    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;
    @Inject(R.id.tv_18_20)
    private TextView tv_18_20;
    @Inject(R.id.tv_20_24)
    private TextView tv_20_24;
    @Inject(R.id.tv_24_28)
    private TextView tv_24_28;
    @Inject(R.id.tv_28_35)
    private TextView tv_28_35;
    @Inject(R.id.tv_35above)
    private TextView tv_35above;

    /**
     * May be null; clicks then only close the dialog.
     */
    private Listener listener;

    public AgeSelectDialog(Context context) {
        super(context);
    }

    public AgeSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AgeSelectDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_ageselect);
    }

    @Override
    protected void initViews() {
        initWindow(0.7f, 0, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        tv_cancel.setOnClickListener(this);
        tv_18_20.setOnClickListener(this);
        tv_20_24.setOnClickListener(this);
        tv_24_28.setOnClickListener(this);
        tv_28_35.setOnClickListener(this);
        tv_35above.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each range button maps to a code and a display label; tv_24_28, for example, yields
        // ("3", "24-28").
        switch (v.getId()) {
            case R.id.tv_18_20:
                if (listener != null) {
                    listener.onSelected("1", "18-20");
                }
                break;
            case R.id.tv_20_24:
                if (listener != null) {
                    listener.onSelected("2", "20-24");
                }
                break;
            case R.id.tv_24_28:
                if (listener != null) {
                    listener.onSelected("3", "24-28");
                }
                break;
            case R.id.tv_28_35:
                if (listener != null) {
                    listener.onSelected("4", "28-35");
                }
                break;
            case R.id.tv_35above:
                if (listener != null) {
                    listener.onSelected("5", "35以上");
                }
                break;
            case R.id.tv_cancel:
                if (listener != null) {
                    // Cancelling is reported through the same callback, with empty strings instead
                    // of a code and label.
                    listener.onSelected("", "");
                }
                break;
        }

        // Runs after every click, whichever branch matched. Because this is cancel() rather than
        // dismiss(), any registered OnCancelListener also fires.
        cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A concrete class with an empty default, so callers override onSelected only when they need
     * it.
     */
    public static class Listener {
        public void onSelected(String id, String age) {
        }
    }
}
