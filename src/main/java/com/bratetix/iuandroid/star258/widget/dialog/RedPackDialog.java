/*
 * Modal that presents one received red pack: the sender's avatar, name and message, with an open
 * button and a close icon. The HBFInfo given to setHBFInfo is kept and drawn either at once, if
 * the views are bound, or in afterOnCreate. Opening passes the pack's uuid to the Listener and
 * dismisses, while closing only dismisses. Taps outside the window are ignored, so one of the two
 * buttons has to be used.
 */
package com.bratetix.iuandroid.star258.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.BaseDialog;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.live.entity.HBFInfo;

public class RedPackDialog extends BaseDialog {
    @Inject(R.id.iv_close)
    private ImageView iv_close;
    @Inject(R.id.iv_avatar)
    private ImageView iv_avatar;
    @Inject(R.id.tv_name)
    private TextView tv_name;
    @Inject(R.id.tv_content)
    private TextView tv_content;
    @Inject(R.id.tv_open)
    private TextView tv_open;

    public RedPackDialog(Context context) {
        super(context);
    }

    public RedPackDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RedPackDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_redpack);
    }

    @Override
    protected void initViews() {
        // Without this, a tap outside the window would close the pack without either button being
        // pressed.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onSetListener() {
        iv_close.setOnClickListener(this);
        tv_open.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_open:
                if (listener != null) {
                    // Only the uuid is passed on; the listener must look up anything else it
                    // needs.
                    listener.onOpen(mHBFInfo.getUuid());
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (mHBFInfo != null) {
            // NetConfig builds the avatar URL from the sender id and the avatar time, and
            // ImageUtil loads it at 100 by 100.
            ImageUtil.showUrl(getActivity(), iv_avatar, 100, 100, NetConfig.getAvatar(mHBFInfo.getFromid(), mHBFInfo.getAvatartime()));
            tv_name.setText(mHBFInfo.getFromname());
            tv_content.setText(mHBFInfo.getWord());
        }
    }

    public static class Listener {
        public void onOpen(String uid) {

        }
    }

    private HBFInfo mHBFInfo;

    private Listener listener;

    public void setHBFInfo(HBFInfo hbfInfo) {
        mHBFInfo = hbfInfo;
        // tv_content stands for all the views here: if it is bound, the avatar and name views are
        // taken to be bound too.
        if (tv_content != null) {
            ImageUtil.showUrl(getActivity(), iv_avatar, 100, 100, NetConfig.getAvatar(hbfInfo.getFromid(), hbfInfo.getAvatartime()));
            tv_name.setText(hbfInfo.getFromname());
            tv_content.setText(hbfInfo.getWord());
        }

    }

    public void setListener(Listener li) {
        listener = li;
    }
}
