/*
 * Shows two gender options at the bottom of the screen and reports the pick to an optional
 * Listener, using a separate callback for each option. Each option's click reaches onClick, which
 * calls the matching callback and then cancels the dialog.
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
 * 编辑用户界面  性别选择
 */
public class GenderChooseDialog extends BaseDialog implements View.OnClickListener {
    @Inject(R.id.tv_boy)
    private TextView tv_boy;
    @Inject(R.id.tv_girl)
    private TextView tv_girl;

    private Listener listener;


    public GenderChooseDialog(Context context) {
        super(context);
    }

    public GenderChooseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected GenderChooseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_genderchoose);
    }

    @Override
    protected void initViews() {
        initWindow(1f,0.0f,Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        tv_boy.setOnClickListener(this);
        tv_girl.setOnClickListener(this);
    }

    /**
     * Dispatches by view id. cancel runs after the switch, so a click closes the dialog even when
     * no listener is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_boy:
                if (listener != null) {
                    listener.onSelectedBoy();
                }
                break;
            case R.id.tv_girl:
                if (listener != null) {
                    listener.onSelectedGirl();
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
     * There is one method per option rather than a value argument; both default to empty, so a
     * caller overrides only what it handles.
     */
    public static class Listener {
        public void onSelectedBoy() {

        }

        public void onSelectedGirl() {

        }
    }
}
