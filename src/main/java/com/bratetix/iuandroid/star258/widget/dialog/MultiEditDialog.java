/*
 * Centered dialog with a title, an editable text field and confirm and cancel buttons. Callers set
 * the title, the initial text and the confirm label through setters. Each setter stores its value
 * and also pushes it to the view if that view is already bound. afterOnCreate then applies any
 * stored values, so the setters work whether the views exist yet or not. Confirm hands the field's
 * current text to the Listener.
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

public class MultiEditDialog extends BaseDialog {
    @Inject(R.id.et_content)
    private EditText et_content;

    @Inject(R.id.tv_title)
    private TextView tv_title;

    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;

    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;

    public MultiEditDialog(Context context) {
        super(context);
    }

    public MultiEditDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected MultiEditDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_multiedit);
    }

    @Override
    protected void initViews() {
        initWindow(0.85f, 0f);
    }

    @Override
    protected void onSetListener() {
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    /**
     * Both buttons end in cancel(), not dismiss(), so any OnCancelListener on the dialog also
     * fires after a confirm. The text is read before that call.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (listener != null) {
                    listener.onConfirm(et_content.getText().toString());
                }
                break;
        }
        cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The null checks keep the layout's own text for any value the caller never set.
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

    public static class Listener {
        public void onConfirm(String edit) {

        }
    }

    private Listener listener;

    private String mTitle;
    private String mTip;
    private String mConfirm;

    public void setTitle(String title) {
        mTitle = title;
        if (tv_title != null) {
            tv_title.setText(mTitle);
        }
    }

    public void setEditInit(String tip) {
        // Null becomes the empty string, so passing null clears the field, and afterOnCreate still
        // applies it.
        mTip = tip == null ? "" : tip;
        if (et_content != null) {
            et_content.setText(mTip);
        }
    }

    public void setConfirm(String confirm) {
        mConfirm = confirm;
        if (tv_confirm != null) {
            tv_confirm.setText(mConfirm);
        }
    }

    public void setListener(Listener li) {
        listener = li;
    }
}
