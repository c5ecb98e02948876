/*
 * Small popup menu with chat, gift and close entries. Each tap dismisses the popup and then
 * forwards the choice to the optional Listener. Listener is a class with empty default methods, so
 * callers override only the callbacks they need.
 */
package com.bratetix.iuandroid.star258.widget.pop;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.BasePopWindow;
import com.bratetix.iuandroid.star258.application.inject.Inject;

public class RoomGameMorePop extends BasePopWindow {
    private Listener listener;
    @Inject(R.id.tv_chat)
    private TextView tv_chat;
    @Inject(R.id.tv_gift)
    private TextView tv_gift;

    @Inject(R.id.tv_close)
    private TextView tv_close;

    public RoomGameMorePop(Context context) {
        super(context);
    }

    @Override
    public void onSetAttr() {

    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.pop_roomgamemmore);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        // The popup itself is the click handler, so all three entries pass through onClick below.
        tv_chat.setOnClickListener(this);
        tv_gift.setOnClickListener(this);
        tv_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The popup closes before the callback runs, so a callback that opens another window does
        // so after this one is gone. With no listener set, a tap just closes the popup.
        dismiss();
        switch (v.getId()) {
            case R.id.tv_gift:
                if (listener != null) {
                    listener.onGift();
                }
                break;
            case R.id.tv_chat:
                if (listener != null) {
                    listener.onChat();
                }
                break;
            case R.id.tv_close:
                if (listener != null) {
                    listener.onClose();
                }
                break;
        }
    }

    @Override
    protected void afterOnCreate() {


    }

    /**
     * Replaces any earlier listener; with null the taps still dismiss but nothing is reported.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public static class Listener {
        public void onGift() {
        }

        public void onChat() {
        }

        public void onClose(){}
    }

}
