/*
 * Pop-up window offering a send or a receive choice, filling the full width (setWidth 1.0f). A
 * click on either text reports SendReceivePop.SEND (0) or RECEIVE (1) to the listener, if one is
 * set, and then dismisses the window.
 */
package com.bratetix.iuandroid.star258.module.ranking;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.BasePopWindow;
import com.bratetix.iuandroid.star258.application.inject.Inject;

public class SendReceivePop extends BasePopWindow {

    public static final int SEND = 0;
    public static final int RECEIVE = 1;

    private Listener listener;

    @Inject(R.id.tv_send)
    private TextView tv_send;
    @Inject(R.id.tv_receive)
    private TextView tv_receive;

    public SendReceivePop(Context context) {
        super(context);
    }

    @Override
    public void onSetAttr() {
        setWidth(1.0f);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.pop_sendreceive);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        tv_send.setOnClickListener(this);
        tv_receive.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                if (listener != null) {
                    listener.onSelected(SendReceivePop.SEND);
                }
                break;
            case R.id.tv_receive:
                if (listener != null) {
                    listener.onSelected(SendReceivePop.RECEIVE);
                }
                break;
        }
        // Runs after every click, even one with no listener set.
        dismiss();
    }

    @Override
    protected void afterOnCreate() {

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A class with an empty onSelected rather than an interface, so callers override only the
     * method they need.
     */
    public static class Listener {
        public void onSelected(int type) {

        }
    }

}
