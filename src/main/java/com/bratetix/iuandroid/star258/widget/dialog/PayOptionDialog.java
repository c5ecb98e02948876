/*
 * Bottom sheet asking the user to pick a payment channel, with a cancel row. Each of the two
 * channel rows calls one Listener method. Every click, cancel included, ends with cancel(). So an
 * OnCancelListener set on the dialog runs after a choice as well as after a plain cancel.
 */
package com.bratetix.iuandroid.star258.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.BaseDialog;
import com.bratetix.iuandroid.star258.application.inject.Inject;

public class PayOptionDialog extends BaseDialog implements View.OnClickListener {

    @Inject(R.id.wxLL)
    private LinearLayout wxLL;
    @Inject(R.id.aliLL)
    private LinearLayout aliLL;
    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;

    public PayOptionDialog(Context context) {
        super(context);
    }

    public PayOptionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PayOptionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_payoption);
    }

    @Override
    protected void initViews() {
        initWindow(1f, 0f, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        wxLL.setOnClickListener(this);
        aliLL.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // tv_cancel has no case here; it reaches cancel() below like the other rows, only without
        // a callback.
        switch (view.getId()) {
            case R.id.wxLL:
                if (listener != null) {
                    listener.onWeixinSelected();
                }
                break;
            case R.id.aliLL:
                if (listener != null) {
                    listener.onAliSelected();
                }
                break;
        }
        cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    /**
     * Both methods are empty defaults; a caller extends this class and overrides the channels it
     * handles.
     */
    public static class Listener {
        public void onWeixinSelected() {

        }

        public void onAliSelected() {

        }
    }

    private Listener listener;

    public void setListener(Listener li) {
        listener = li;
    }
}
