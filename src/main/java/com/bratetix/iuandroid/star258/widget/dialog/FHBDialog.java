/*
 * Collects the details of a money-pouch send in a bottom dialog: count, total, message, and
 * whether to pay for a server-wide notice. The dialog fills the screen below the status bar and
 * hands these values to an optional Listener on confirm. afterOnCreate fills the text views with
 * unit names and the notice fee from the app's stored config, and onShow re-reads the balance each
 * time the dialog appears. The count field clamps itself to 1–500 as the user types, while the
 * total is checked against a minimum of 10 only on confirm.
 */
package com.bratetix.iuandroid.star258.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseDialog;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.module.personal.mine.MyBalanceActivity;

import lib.util.DisplayUtil;

public class FHBDialog extends BaseDialog implements DialogInterface.OnShowListener {


    @Inject(R.id.parentLL)
    private LinearLayout parentLL;
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_yue)
    private TextView tv_yue;
    @Inject(R.id.chargeLL)
    private LinearLayout chargeLL;
    @Inject(R.id.et_count)
    private EditText et_count;
    @Inject(R.id.et_total)
    private EditText et_total;
    @Inject(R.id.et_msg)
    private EditText et_msg;
    @Inject(R.id.serviceLL)
    private LinearLayout serviceLL;
    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;
    @Inject(R.id.tv_totalunit)
    private TextView tv_totalunit;
    @Inject(R.id.tv_mintip)
    private TextView tv_mintip;
    @Inject(R.id.tv_current)
    private TextView tv_current;
    @Inject(R.id.tv_servicetip)
    private TextView tv_servicetip;
    private Listener listener;

    public FHBDialog(Context context) {
        super(context);
    }

    public FHBDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected FHBDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_fahongbao);
    }

    @Override
    protected void initViews() {
        initWindow(1f, 0f, Gravity.BOTTOM);
        // Touching outside does not close the dialog; inside the layout, only the back icon, a
        // completed confirm or the charge row dismiss it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        serviceLL.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        chargeLL.setOnClickListener(this);
        // Registers onShow so the balance line is refreshed every time the dialog is shown, not
        // only when it is first built.
        setOnShowListener(this);
        et_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String counts = et_count.getText().toString();
                try {
                    int count = Integer.parseInt(counts);
                    if (count <= 0) {
                        counts = "1";
                        et_count.setText(counts);
                    } else if (count > 500) {
                        counts = "500";
                        et_count.setText(counts);
                    }
                } catch (Exception e) {
                }
            }
        });
    }


    @Override
    public void onShow(DialogInterface dialog) {
        if (tv_yue != null) {
            tv_yue.setText(App.getApp().getUserInfo().getBalance());
        }
    }

    /**
     * Handles the back icon, confirm button, charge row and service row, all registered in
     * onSetListener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.dismiss();
                break;
            case R.id.tv_confirm:
                if (listener != null) {
                    String count = et_count.getText().toString();
                    String total = et_total.getText().toString();
                    String msg = et_msg.getText().toString();
                    boolean service = serviceLL.isSelected();
                    // An empty count or total shows a toast and leaves the dialog open, because
                    // break skips the dismiss below.
                    if (TextUtils.isEmpty(count) || TextUtils.isEmpty(total)) {
                        showToastShort("请将钱袋信息填写完整");
                        break;
                    }

                    // A total under 10 is raised to 10 in the field, and a toast states the
                    // minimum. break keeps the dialog open so the corrected amount can be
                    // confirmed; for example, entering 5 writes 10 and sends nothing. A total that
                    // does not parse as a long skips this check and is passed on as typed.
                    try {
                        long total_l = Long.parseLong(total);
                        if (total_l < 10) {
                            total = "10";
                            et_total.setText(total);
                            showToastShort("最少发放10" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
                            break;
                        }
                    } catch (Exception e) {
                    }

                    // A blank message is replaced with a default greeting before the values go to
                    // the listener.
                    if (TextUtils.isEmpty(msg)) {
                        msg = "恭喜发财，大吉大利！";
                    }
                    listener.onConfirm(count, total, service, msg);
                }
                // Reached after a confirm that passes the checks, or directly when no listener is
                // set.
                this.dismiss();
                break;
            // Opens the balance screen and closes this dialog.
            case R.id.chargeLL:
                startActivity(MyBalanceActivity.class);
                this.dismiss();
                break;
            // The row's selected state works as a toggle and is read as the service flag on
            // confirm.
            case R.id.serviceLL:
                serviceLL.setSelected(!serviceLL.isSelected());
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

        // Sets the root layout height to the screen height minus the status bar height; for
        // example, 1920 − 60 gives 1860 pixels.
        ViewGroup.LayoutParams lp = parentLL.getLayoutParams();
        DisplayMetrics dm = DisplayUtil.getDisplayMetrics(getActivity());
        lp.height = dm.heightPixels - DisplayUtil.getStatusBarHeight(getActivity());

        tv_yue.setText(App.getApp().getUserInfo().getBalance());
        tv_mintip.setText("最少发放10" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        tv_totalunit.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        tv_current.setText("当前" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        tv_servicetip.setText("(全服钱袋将收取" + App.getApp().getConfigInfoFromPrefrence().getQUANFU_HONGBAO_PRICE() + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME() + "的全服通知费)");
    }


    public void setListener(Listener l) {
        this.listener = l;
    }


    /**
     * The default body is empty. count and total arrive as the raw field strings, not as numbers.
     */
    public static class Listener {


        public void onConfirm(String count, String total, boolean service, String msg) {
        }
    }
}
