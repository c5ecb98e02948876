/*
 * Drop-down of five price bands that reports the chosen band to a Listener as a code from 0 (all)
 * to 4 and then closes. Band labels are built at view setup by appending the configured balance
 * name to each range. Closing the popup by any route reaches the Listener through onDismiss, which
 * LianghaoListFragment uses to clear its price tab highlight.
 */
package com.bratetix.iuandroid.star258.module.found.shop.lianghao;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BasePopWindow;
import com.bratetix.iuandroid.star258.application.inject.Inject;

public class PricePop extends BasePopWindow implements PopupWindow.OnDismissListener {
    @Inject(R.id.tv_all)
    private TextView tv_all;
    @Inject(R.id.tv_1)
    private TextView tv_1;
    @Inject(R.id.tv_2)
    private TextView tv_2;
    @Inject(R.id.tv_3)
    private TextView tv_3;
    @Inject(R.id.tv_4)
    private TextView tv_4;

    public PricePop(Context context) {
        super(context);
    }

    @Override
    public void onSetAttr() {
        setWidth(1f);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.pop_lianghaoprice);
    }

    @Override
    protected void initViews() {
        // Each label shows the range its code covers, e.g. tv_2 reads 1000-9999 plus the balance
        // name; tv_4 adds a suffix after the balance name.
        tv_1.setText("1-999" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        tv_2.setText("1000-9999" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        tv_3.setText("10000-49999" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        tv_4.setText("50000" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME() + "以上");
    }

    @Override
    protected void onSetListener() {
        tv_all.setOnClickListener(this);
        tv_1.setOnClickListener(this);
        tv_2.setOnClickListener(this);
        tv_3.setOnClickListener(this);
        tv_4.setOnClickListener(this);
        // Hooking the underlying PopupWindow means onDismiss runs however the popup closes, not
        // only after a selection.
        getPopupWindow().setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each band maps to a fixed string code; the all option sends 0 rather than null.
        switch (v.getId()) {
            case R.id.tv_all:
                if (listener != null) {
                    listener.onSelected("0");
                }
                break;
            case R.id.tv_1:
                if (listener != null) {
                    listener.onSelected("1");
                }
                break;
            case R.id.tv_2:
                if (listener != null) {
                    listener.onSelected("2");
                }
                break;
            case R.id.tv_3:
                if (listener != null) {
                    listener.onSelected("3");
                }
                break;
            case R.id.tv_4:
                if (listener != null) {
                    listener.onSelected("4");
                }
                break;
        }
        // Runs after every click handled here, whether or not a listener is set.
        dismiss();
    }

    @Override
    protected void afterOnCreate() {

    }

    /**
     * Optional; while null, selections and dismissals are silently dropped.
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
     * A class with empty methods rather than an interface, so callers override only the callbacks
     * they need.
     */
    public static class Listener {
        public void onSelected(String selected) {

        }

        public void onDismiss() {

        }
    }

}
