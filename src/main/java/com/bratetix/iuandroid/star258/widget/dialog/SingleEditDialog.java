/*
 * Prompt with a title, a single editable text field and cancel and confirm buttons that returns
 * the typed text to a listener. The setters store the title, initial text and confirm label, and
 * push them to the views when those exist; afterOnCreate applies values that were stored earlier.
 * Both buttons close the dialog, but only confirm calls onConfirm.
 */
package com.bratetix.iuandroid.star258.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.BaseDialog;
import com.bratetix.iuandroid.star258.application.inject.Inject;

public class SingleEditDialog extends BaseDialog {

    public SingleEditDialog(Context context) {
        super(context);
    }

    public SingleEditDialog(Context context, int theme) {
        super(context, theme);
    }

    protected SingleEditDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Inject(R.id.et_content)
    private EditText et_content;
    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;
    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;
    private String mTitle;
    private String mTip;
    private String mConfirm;
    private Listener listener;

    @Override
    protected void onSetContentView() {
        this.setContentView(R.layout.dialog_singleedit);
    }

    @Override
    protected void initViews() {
        initWindow(0.85f, 0);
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
                    // The text is read at click time, so it includes the user's edits and not only
                    // the initial value.
                    listener.onConfirm(et_content.getText().toString());
                }
                break;
        }
        // Reached for both buttons, so cancel only closes the dialog.
        this.cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // A null field means its setter was never called, so the layout's own text stays.
        if (mTitle != null) {
            tv_title.setText(mTitle);
        }
        if (mTip != null) {
            et_content.setText(mTip);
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

    public void setEditInit(String text) {
        // Null becomes "", so a null argument still clears the field instead of leaving the
        // layout's text in place.
        mTip = text == null ? "" : text;
        if (et_content != null) {
            et_content.setText(mTip);
        }
    }

    public void setConfirm(String text) {
        mConfirm = text;
        if (tv_confirm != null) {
            tv_confirm.setText(mConfirm);
        }
    }


    /**
     * A plain class with an empty method, so callers override only what they use.
     */
    public static class Listener {
        public void onConfirm(String edit) {
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

}
