/*
 * Bottom sheet for choosing one of two gifts and sending it, with a shortcut to the balance
 * screen. The two gift rows act as a single-choice pair through their selected state, which
 * onClick both sets and reads. Tapping tv_vote checks which row is selected, reports a fixed gift
 * string to the Listener, then dismisses. The balance text is refreshed from the app's user info
 * every time the dialog is shown. Row selection is never reset, so a choice made once is still in
 * place the next time the same dialog opens.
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
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseDialog;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.module.personal.mine.MyBalanceActivity;

public class GratuityDialog extends BaseDialog {

    @Inject(R.id.chargeLL)
    private LinearLayout chargeLL;

    @Inject(R.id.lightLL)
    private LinearLayout lightLL;
    @Inject(R.id.cateLL)
    private LinearLayout cateLL;
    @Inject(R.id.tv_vote)
    private TextView tv_vote;

    @Inject(R.id.tv_balance)
    private TextView tv_balance;


    public GratuityDialog(Context context) {
        super(context);
    }

    public GratuityDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected GratuityDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_gratuity);
    }

    @Override
    protected void initViews() {
        // Uses the base class's window setup with Gravity.BOTTOM so the sheet sits at the bottom
        // of the screen.
        initWindow(1f, 0f, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        cateLL.setOnClickListener(this);
        lightLL.setOnClickListener(this);
        chargeLL.setOnClickListener(this);
        tv_vote.setOnClickListener(this);

        // The balance is read on every show rather than once at creation, so a top-up made in
        // MyBalanceActivity appears when the dialog is reopened.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                tv_balance.setText(App.getApp().getUserInfo().getBalance());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Selecting one gift row always clears the other, so at most one is selected; the
            // tv_vote case depends on this.
            case R.id.lightLL:
                lightLL.setSelected(true);
                cateLL.setSelected(false);
                break;
            case R.id.chargeLL:
                startActivity(MyBalanceActivity.class);
                dismiss();
                break;
            case R.id.cateLL:
                lightLL.setSelected(false);
                cateLL.setSelected(true);
                break;
            case R.id.tv_vote:
                if (listener != null) {
                    // cateLL is checked first. With neither row selected the dialog stays open and
                    // shows a prompt. With no listener set, the tap does nothing at all.
                    if (cateLL.isSelected()) {
                        listener.onVote("dangao");
                        dismiss();
                    } else if (lightLL.isSelected()) {
                        listener.onVote("shandian");
                        dismiss();
                    } else {
                        showToastShort("请选择礼物");
                    }
                }
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    public static class Listener {
        public void onVote(String gift) {

        }

    }

    ;
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
