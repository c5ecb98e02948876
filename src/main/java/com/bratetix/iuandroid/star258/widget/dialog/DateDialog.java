/*
 * Shows a date picker at the bottom of the screen and hands the chosen date to a listener as text.
 * A tap on either button closes the dialog. Confirm first passes the picker's year, month and day,
 * formatted as text, to the listener if one is set.
 */
package com.bratetix.iuandroid.star258.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.BaseDialog;
import com.bratetix.iuandroid.star258.application.inject.Inject;

import java.util.Locale;

/**
 * Bottom dialog with a date picker; confirm reports the picked date as yyyy-MM-dd.
 */
public class DateDialog extends BaseDialog {
    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;
    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;
    @Inject(R.id.datePicker)
    private DatePicker datePicker;

    /**
     * May stay null; confirm then only closes the dialog.
     */
    private Listener listener;

    public DateDialog(Context context) {
        super(context);
    }

    public DateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DateDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_date);
    }

    @Override
    protected void initViews() {
        // Gravity.BOTTOM anchors the window to the bottom edge. The other two arguments go
        // unchanged to BaseDialog.initWindow.
        initWindow(1f, 0, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (listener != null) {
                    // DatePicker months run from 0, so 1 is added for the text.
                    listener.onConfirm(String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(),
                            datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                }
                break;
            case R.id.tv_cancel:
                // Cancel reports nothing, but it still reaches the dismiss below.
                break;
        }
        // Runs for both buttons after the switch, so on confirm the listener is called before the
        // dialog closes.
        dismiss();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A class with an empty default method, so callers override only what they need.
     */
    public static class Listener {
        /**
         * time receives the yyyy-MM-dd text built in onClick.
         */
        public void onConfirm(String time) {
        }
    }
}
