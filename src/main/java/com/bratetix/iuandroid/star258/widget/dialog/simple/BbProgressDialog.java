/*
 * Shows a cancelable loading dialog with an animated drawable and a line of tip text. The tip is
 * kept in mTip, so setMessage works both before and after the views exist; afterOnCreate applies
 * whatever was stored.
 */
package com.bratetix.iuandroid.star258.widget.dialog.simple;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.BaseDialog;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.util.ImageUtil;

public class BbProgressDialog extends BaseDialog {
    @Inject(R.id.iv_gif)
    private ImageView iv_gif;
    @Inject(R.id.tv_tip)
    private TextView tv_tip;

    /**
     * Holds the latest text from setMessage so it survives until tv_tip is ready.
     */
    private String mTip;

    public BbProgressDialog(Context context) {
        super(context);
    }

    public BbProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BbProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_bbprogress);
    }

    @Override
    protected void initViews() {
        // The back key can cancel the dialog, but taps outside it are ignored.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        ImageUtil.showRes(getActivity(),iv_gif,R.drawable.loading_progress);
        // A tip that was never set becomes the empty string, so the text view is always cleared or
        // filled here.
        if (mTip==null){
            mTip="";
        }
        tv_tip.setText(mTip);
    }

    public void setMessage(String msg){
        mTip=msg;
        // The view can still be null before afterOnCreate runs, and then only the field is
        // updated.
        if (tv_tip!=null) {
            tv_tip.setText(msg);
        }
    }
}
