/*
 * Asks whether to end a live session, with close and continue buttons, and reports the choice to
 * an optional Listener. Both buttons send their clicks to onClick, which calls the matching
 * callback and then cancels the dialog.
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

/**
 * 结束直播 提示
 */
public class FinishLiveDialog extends BaseDialog implements View.OnClickListener{

    @Inject(R.id.tv_continue)
    private TextView tv_continue;
    @Inject(R.id.tv_close)
    private TextView tv_close;

    private Listener mListener;

    public FinishLiveDialog(Context context) {
        super(context);
    }

    public FinishLiveDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected FinishLiveDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_finishlive);
    }

    @Override
    protected void initViews() {
        initWindow(1f,0f);
    }

    @Override
    protected void onSetListener() {
        tv_close.setOnClickListener(this);
        tv_continue.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    /**
     * When a listener is set, close disables the close button after notifying, and continue
     * enables it again. A reused instance therefore blocks a second close until continue is
     * chosen. The dialog is cancelled on every click either way.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_close:
                if (mListener != null) {
                    mListener.onClose();
                    tv_close.setEnabled(false);
                }
                break;
            case R.id.tv_continue:
                if (mListener != null) {
                    mListener.onContinue();
                    tv_close.setEnabled(true);
                }
                break;
        }
        cancel();
    }

    public void setListener(Listener l) {
        this.mListener = l;
    }


    /**
     * Both callbacks default to doing nothing, so a caller can override just one of them.
     */
    public static class Listener {

        public void onClose() {
        }

        public void onContinue() {
        }
    }


}
