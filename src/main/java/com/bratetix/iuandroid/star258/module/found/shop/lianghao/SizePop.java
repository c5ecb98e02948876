/*
 * Drop-down of digit-count choices that reports the chosen count (5 to 8) as a string to a
 * Listener, or null for the all option, then closes. Closing by any route reaches the Listener
 * through onDismiss, which LianghaoListFragment uses to clear its size tab highlight.
 */
package com.bratetix.iuandroid.star258.module.found.shop.lianghao;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.BasePopWindow;
import com.bratetix.iuandroid.star258.application.inject.Inject;

public class SizePop extends BasePopWindow implements PopupWindow.OnDismissListener {
    @Inject(R.id.tv_all)
    private TextView tv_all;
    @Inject(R.id.tv_5)
    private TextView tv_5;
    @Inject(R.id.tv_6)
    private TextView tv_6;
    @Inject(R.id.tv_7)
    private TextView tv_7;
    @Inject(R.id.tv_8)
    private TextView tv_8;

    public SizePop(Context context) {
        super(context);
    }

    @Override
    public void onSetAttr() {
        setWidth(1f);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.pop_lianghaosize);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        tv_all.setOnClickListener(this);
        tv_5.setOnClickListener(this);
        tv_6.setOnClickListener(this);
        tv_7.setOnClickListener(this);
        tv_8.setOnClickListener(this);
        // Hooking the underlying PopupWindow means onDismiss runs however the popup closes, not
        // only after a choice.
        getPopupWindow().setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_all:
                if (listener != null) {
                    // The all option sends null, which the list fragment treats as no digit
                    // filter; the others send their count as text.
                    listener.onSelected(null);
                }
                break;
            case R.id.tv_5:
                if (listener != null) {
                    listener.onSelected("5");
                }
                break;
            case R.id.tv_6:
                if (listener != null) {
                    listener.onSelected("6");
                }
                break;
            case R.id.tv_7:
                if (listener != null) {
                    listener.onSelected("7");
                }
                break;
            case R.id.tv_8:
                if (listener != null) {
                    listener.onSelected("8");
                }
                break;
        }
        // Runs after every click handled here.
        dismiss();
    }

    @Override
    protected void afterOnCreate() {

    }

    /**
     * May stay null; each callback is guarded.
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }


    @Override
    public void onDismiss() {
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * Empty default methods let callers override just onSelected or onDismiss.
     */
    public static class Listener {
        public void onSelected(String selected) {

        }

        public void onDismiss() {

        }
    }

}
