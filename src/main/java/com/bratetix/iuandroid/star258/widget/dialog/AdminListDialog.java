/*
 * Shows a full-screen-height bottom dialog listing a room's guard entries, fetched over HTTP. Each
 * row shows nickname, gender, avatar, VIP badge, level, signature and a delete action.
 * setRoomNumber has to be called before the dialog is created or shown, because the request URL
 * embeds mRoomNumber. afterOnCreate sizes the panel, builds the list and requests data, and every
 * later show requests it again. Deleting a row posts an AdminEvent with that user's id and drops
 * the row from the local list; the dialog sends no removal request of its own.
 */
package com.bratetix.iuandroid.star258.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.BaseDialog;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.db.level.LevelTable;
import com.bratetix.iuandroid.star258.db.level.LevelTableManager;
import com.bratetix.iuandroid.star258.entity.event.AdminEvent;
import com.bratetix.iuandroid.star258.pojo.room.AdminListResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;

public class AdminListDialog extends BaseDialog {
    @Inject(R.id.parentLL)
    private LinearLayout parentLL;
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.rv_users)
    private MyRecyclerView rv_users;
    /**
     * The same list instance is handed to the adapter and then cleared and refilled in place, so
     * the adapter sees new data without being rebuilt.
     */
    private ArrayList<AdminListResponse.Admin> mUsers;
    private UserAdapter mUserAdapter;
    private String mRoomNumber;

    public AdminListDialog(Context context) {
        super(context);
    }

    public AdminListDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AdminListDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_adminlist);
    }

    @Override
    protected void initViews() {
        initWindow(1, 0, Gravity.BOTTOM);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        // Reloads the list each time the dialog is shown again; the null check skips the request
        // when the views have not been injected yet.
        this.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (rv_users != null) {
                    getAdminList();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                dismiss();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Fills the screen apart from the status bar, for example 1920 - 72 = 1848 px.
        parentLL.getLayoutParams().height = DisplayUtil.getDisplayMetrics(getActivity()).heightPixels - DisplayUtil.getStatusBarHeight(getActivity());
        initList();
        getAdminList();
    }

    public void setRoomNumber(String roomNumber) {
        mRoomNumber = roomNumber;
    }

    private void initList() {
        mUsers = new ArrayList<>();
        mUserAdapter = new UserAdapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mUserAdapter);
        rv_users.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).drawable(R.drawable.shape_div).build());
    }

    private void getAdminList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("num", "0");
        params.add("page", "1000");
        // If setRoomNumber was never called, string concatenation puts the literal text null into
        // the path.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2//live/" + mRoomNumber + "/guard/list?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // Failures go only to the base listener, so the list keeps whatever it showed
                // before.
                super.onException(e);
            }

            @Override
            public void onHttpSuccess(String t) {
                // A parse failure, or a response whose api_code is null, throws inside this try
                // and is silently dropped, leaving the list unchanged.
                try {
                    Gson gson = new Gson();
                    AdminListResponse response = gson.fromJson(t, AdminListResponse.class);
                    if (response.getApi_code().equals("200")) {
                        ArrayList<AdminListResponse.Admin> arrayList = response.getData();
                        // Only an api_code of "200" replaces the list; null or empty data clears
                        // it, showing no rows.
                        mUsers.clear();
                        if (arrayList != null && arrayList.size() != 0) {
                            mUsers.addAll(arrayList);
                        }
                        mUserAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Binds each Admin in mUsers to a row, taking the displayed fields from its nested guard user.
     */
    private class UserAdapter extends BaseAdapter<Holder, AdminListResponse.Admin> {

        public UserAdapter(Context mContext, ArrayList<AdminListResponse.Admin> beans) {
            super(mContext, beans);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_blacklist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final AdminListResponse.Admin item = getItem(position);
            final AdminListResponse.User user = item.getGuard();
            holder.tv_nick.setText(user.getNickname());
            // Only the string "1" gets the boy icon; any other value, including null, gets the
            // girl icon.
            if (user.getGender() != null && user.getGender().equals("1")) {
                holder.iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                holder.iv_gender.setImageResource(R.drawable.gender_girl);
            }
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
            // The VIP expiry is compared in seconds against the current milliseconds divided by
            // 1000. The badge shows only for a positive expiry that is still in the future;
            // INVISIBLE keeps its space in the row.
            long viptime = user.getVip_util();
            if (viptime > 0) {
                long llnow = DateUtil.getCurrentMS();
                llnow = llnow / 1000;
                if (llnow < viptime) {
                    holder.iv_vip.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_vip.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.iv_vip.setVisibility(View.INVISIBLE);
            }

            //等级
            LevelTable table = LevelTableManager.getInstance().findByRankId(user.getRank_id());
            // A rank id with no level entry hides the level block but keeps its layout space.
            if (table == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                holder.levelRL.setVisibility(View.VISIBLE);
                ImageUtil.showUrl(getContext(), holder.iv_level, NetConfig.getImageUrl(table.getImg()));
                holder.tv_level.setText(table.getLevel());
            }

            //签名
            String sign = user.getSummary();
            // An empty or null signature is removed from the layout with GONE, so the row
            // collapses.
            if (TextUtils.isEmpty(sign)) {
                holder.tv_sign.setVisibility(View.GONE);
            } else {
                holder.tv_sign.setText(sign);
                holder.tv_sign.setVisibility(View.VISIBLE);
            }

            holder.tv_remove.setText("删除");
            // The listener captures this binding's item and user. It posts the event, removes that
            // item from the shared list by equals, and refreshes the whole adapter.
            holder.tv_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new AdminEvent(user.getId()));
                    mUsers.remove(item);
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Row views declared as public fields so afterBindViewHolder can read them directly.
     */
    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;
        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;

        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;
        @LibRecInject(R.id.iv_gender)
        public ImageView iv_gender;
        @LibRecInject(R.id.tv_sign)
        public TextView tv_sign;
        @LibRecInject(R.id.tv_remove)
        public TextView tv_remove;


        public Holder(View itemView) {
            super(itemView);
        }
    }
}
