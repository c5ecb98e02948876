/*
 * Room-management sheet offering admin, list, mute and kick actions on one user. The caller passes
 * the target with setUserId, whose admin and mute flags choose the wording of two toggle buttons.
 * Those flags are handed back unchanged, so the receiver decides which way to flip. Most actions
 * go to the Listener, but the mute toggle is posted as a SwitchChatEvent on the default EventBus,
 * so it works even with no listener set. Each action dismisses the dialog. onShow hides the
 * per-user buttons when no user id has been given, leaving the two list entries and cancel.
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
import com.bratetix.iuandroid.star258.entity.event.SwitchChatEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 房间管理
 */
public class GuanliDialog extends BaseDialog implements DialogInterface.OnShowListener {

    @Inject(R.id.tv_setadmin)
    private TextView tv_setadmin;

    @Inject(R.id.tv_adminlist)
    private TextView tv_adminlist;

    @Inject(R.id.tv_blocklist)
    private TextView tv_blocklist;

    @Inject(R.id.tv_switchchat)
    private TextView tv_switchchat;

    @Inject(R.id.tv_kick)
    private TextView tv_kick;

    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;

    private String mUserId;
    private boolean isAdmin;
    private boolean isBan;

    public GuanliDialog(Context context) {
        super(context);
    }

    public GuanliDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected GuanliDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_room_guanli);
    }

    @Override
    protected void initViews() {
        initWindow(0.85F, 0f, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        tv_setadmin.setOnClickListener(this);
        tv_adminlist.setOnClickListener(this);
        tv_blocklist.setOnClickListener(this);
        tv_switchchat.setOnClickListener(this);
        tv_kick.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        this.setOnShowListener(this);
    }

    /**
     * Stores the target and its flags. The labels are updated here only if the views are already
     * bound; otherwise afterOnCreate applies the same labels from the stored fields. Passing a
     * null userid makes onShow hide the per-user actions.
     */
    public void setUserId(String userid, boolean isadmin, boolean isban) {
        mUserId = userid;
        isAdmin = isadmin;
        isBan = isban;
        if (tv_setadmin != null) {
            tv_setadmin.setText(isAdmin ? "删除管理员" : "设为管理员");
        }
        if (tv_switchchat != null) {
            tv_switchchat.setText(isBan ? "解除禁言" : "禁言");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_setadmin:
                if (listener != null) {
                    // isAdmin is the current state, not the wanted one: true means the user is an
                    // admin now and the tap asks to remove that role.
                    listener.onSetAdmin(mUserId, isAdmin);
                }
                dismiss();
                break;
            case R.id.tv_adminlist:
                if (listener != null) {
                    listener.onOpenAdminList();
                }
                dismiss();
                break;
            case R.id.tv_blocklist:
                if (listener != null) {
                    listener.onOpenBlockList();
                }
                dismiss();
                break;
            case R.id.tv_switchchat:
                // Only the user id travels in the event, not isBan, so whoever handles
                // SwitchChatEvent must know the user's current mute state itself.
                EventBus.getDefault().post(new SwitchChatEvent(mUserId));
                dismiss();
                break;
            case R.id.tv_kick:
                if (listener != null) {
                    listener.onKickOut(mUserId);
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        tv_setadmin.setText(isAdmin ? "删除管理员" : "设为管理员");
        tv_switchchat.setText(isBan ? "解除禁言" : "禁言");
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // This runs on every show, so a dialog reused with setUserId(null, ...) after a
        // user-specific call hides these buttons again.
        if (mUserId == null) {
            tv_setadmin.setVisibility(View.GONE);
            tv_switchchat.setVisibility(View.GONE);
            tv_kick.setVisibility(View.GONE);
        } else {
            tv_setadmin.setVisibility(View.VISIBLE);
            tv_switchchat.setVisibility(View.VISIBLE);
            tv_kick.setVisibility(View.VISIBLE);
        }
    }

    public static class Listener {
        public void onSetAdmin(String userid, boolean isAdmin) {

        }

        public void onOpenAdminList() {

        }

        public void onOpenBlockList() {

        }

        public void onKickOut(String userid) {

        }
    }

    private Listener listener;

    public void setListener(Listener li) {
        listener = li;
    }
}
