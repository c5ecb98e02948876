/*
 * Offers three fixed relationship-status choices in a dialog at the bottom of the screen and
 * passes the chosen label, as a literal string, to an optional Listener. All three text views send
 * their clicks to onClick, which maps the view id to its label and then cancels the dialog.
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

/**
 * 编辑界面 情感状态选择
 */
public class EmotionChooseDialog extends BaseDialog implements View.OnClickListener {

    @Inject(R.id.tv_secret)
    private TextView tv_secret;
    @Inject(R.id.tv_single)
    private TextView tv_single;
    @Inject(R.id.tv_love)
    private TextView tv_love;

    private Listener listener;


    public EmotionChooseDialog(Context context) {
        super(context);
    }

    public EmotionChooseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected EmotionChooseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_emotionchoose);
    }

    @Override
    protected void initViews() {
        initWindow(1f,0.0f,Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        tv_secret.setOnClickListener(this);
        tv_single.setOnClickListener(this);
        tv_love.setOnClickListener(this);
    }

    /**
     * The label reaches the listener before cancel runs; any click closes the dialog, even when no
     * listener is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_secret:
                if (listener != null) {
                    listener.onSelected("保密");
                }
                break;
            case R.id.tv_single:
                if (listener != null) {
                    listener.onSelected("单身贵族");
                }
                break;
            case R.id.tv_love:
                if (listener != null) {
                    listener.onSelected("蜜恋");
                }
                break;
        }
        cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    public void setListener(Listener l) {
        this.listener = l;
    }

    /**
     * The default body is empty; override onSelected to receive the label text.
     */
    public static class Listener {

        public void onSelected(String select) {
        }

    }
}
