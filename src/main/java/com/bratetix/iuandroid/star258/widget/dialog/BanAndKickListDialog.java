/*
 * Shows a bottom-anchored list of the users who are muted (BAN) or barred from entering (KICK) in
 * one live room, and lets the viewer lift either restriction. getUserList fetches both groups from
 * the room's ban/kick endpoint. It wraps each user in a UserItem tagged with its group and refills
 * the shared mUsers list that UserAdapter renders. A row's remove button calls removeBlack, which
 * drops the item from mUsers after an EventBus post for a ban, or after a successful unkick
 * request for a kick. setRoomNumber must be called before the list loads, because both request
 * URLs embed mRoomNumber.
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
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.BaseDialog;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.db.level.LevelTable;
import com.bratetix.iuandroid.star258.db.level.LevelTableManager;
import com.bratetix.iuandroid.star258.entity.event.SwitchChatEvent;
import com.bratetix.iuandroid.star258.pojo.ResponseResult;
import com.bratetix.iuandroid.star258.pojo.room.BlackListResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;

public class BanAndKickListDialog extends BaseDialog {

    @Inject(R.id.parentLL)
    private LinearLayout parentLL;

    /**
     * Room identifier spliced into both request paths; if it is never set, string concatenation
     * puts the text "null" into the URL.
     */
    private String mRoomNumber;

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.rv_users)
    private MyRecyclerView rv_users;

    /**
     * mUsers is handed to UserAdapter in initList and is afterwards cleared, refilled and trimmed
     * in place rather than replaced, with each change followed by a notify call on the adapter.
     */
    private UserAdapter mUserAdapter;
    private ArrayList<UserItem> mUsers;

    public BanAndKickListDialog(Context context) {
        super(context);
    }

    public BanAndKickListDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BanAndKickListDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_banandkicklist);
    }

    @Override
    protected void initViews() {
        // Gravity.BOTTOM anchors the window to the bottom edge; with outside touches ignored, the
        // dialog closes through the back icon or a cancel such as the back key.
        initWindow(1.0f, 0, Gravity.BOTTOM);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        // Reloads the list each time the dialog is shown, so rows changed elsewhere are refreshed;
        // the null check skips the load when the list view has not been injected yet.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (rv_users != null) {
                    getUserList();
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
        // Sets the root height to the screen height minus the status bar, e.g. 1920 - 63 = 1857
        // px, so the panel covers everything below the status bar.
        parentLL.getLayoutParams().height = DisplayUtil.getDisplayMetrics(getActivity()).heightPixels - DisplayUtil.getStatusBarHeight(getActivity());
        // initList has to run before getUserList, because the HTTP callback writes into mUsers and
        // calls mUserAdapter.
        initList();
        getUserList();
    }

    public void setRoomNumber(String roomnumber) {
        mRoomNumber = roomnumber;
    }

    private void initList() {
        mUsers = new ArrayList<>();
        mUserAdapter = new UserAdapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mUserAdapter);
        rv_users.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).drawable(R.drawable.shape_div).build());
    }

    private class UserAdapter extends BaseAdapter<Holder, UserItem> {

        public UserAdapter(Context context, ArrayList<UserItem> datas) {
            super(context, datas);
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
            final UserItem item = (UserItem) getItem(position);
            BlackListResponse.User user = item.getUser();
            holder.tv_nick.setText(user.getNickname());
            // Only the gender string "1" picks the boy icon; null, "0" or any other value falls
            // through to the girl icon.
            if (user.getGender() != null && user.getGender().equals("1")) {
                holder.iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                holder.iv_gender.setImageResource(R.drawable.gender_girl);
            }
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));

            // The VIP value is compared against the current time in ms divided by 1000, so it is
            // read as an expiry in seconds: expiry 1000500 with now 1000000 shows the icon, while
            // an expiry of 0 or below hides it.
            long viptime = user.getVip_util();

            if (viptime > 0) {
                long current = DateUtil.getCurrentMS() / 1000;
                if (current < viptime) {
                    // 当前VIP还可用
                    holder.iv_vip.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the icon's space, so rows line up whether or not the user is
                    // VIP.
                    holder.iv_vip.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.iv_vip.setVisibility(View.INVISIBLE);
            }


            // A rank id with no matching level entry hides the whole badge block but keeps its
            // space; otherwise the badge image and level text are filled before it is shown.
            LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
            if (levelTable == null) {

                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                ImageUtil.showUrl(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
                holder.levelRL.setVisibility(View.VISIBLE);
            }


            String sign = user.getSummary();
            // A null or empty summary removes the signature line with GONE, so the row collapses
            // instead of leaving a blank gap.
            if (TextUtils.isEmpty(sign)) {
                holder.tv_sign.setVisibility(View.GONE);
            } else {
                holder.tv_sign.setText(sign);
                holder.tv_sign.setVisibility(View.VISIBLE);
            }

            // The button label follows the item type: BAN rows offer to lift the mute and KICK
            // rows offer to lift the entry restriction, matching the branch removeBlack takes.
            if (item.getType() == UserItem.BAN) {
                holder.tv_remove.setText("解除禁言");
            } else {
                holder.tv_remove.setText("解除限入");
            }

            // A fresh listener is set on every bind, so a recycled holder always acts on the item
            // currently bound to it.
            holder.tv_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeBlack(item);
                }
            });

        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;
        @LibRecInject(R.id.iv_gender)
        public ImageView iv_gender;
        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;
        @LibRecInject(R.id.tv_remove)
        public TextView tv_remove;
        @LibRecInject(R.id.tv_sign)
        public TextView tv_sign;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * For BAN items this method makes no request: it posts a SwitchChatEvent with the user's id on
     * the default EventBus and drops the row at once. For KICK items it calls the unkickout
     * endpoint for this room and user, and removes the row only when api_code is "200".
     */
    private void removeBlack(final UserItem userItem) {
        if (userItem.getType() == UserItem.BAN) {
            EventBus.getDefault().post(new SwitchChatEvent(userItem.getUser().getId()));
            // UserItem does not override equals, so List.remove(Object) matches by identity and
            // removes this exact entry, even if the same user also appears in the other group.
            mUsers.remove(userItem);
            mUserAdapter.notifyDataSetChanged();
        } else {
            HttpUtils.getInstance().get(NetConfig.HOST + "v2/live/unkickout/" + mRoomNumber + "/" + userItem.getUser().getId() + "?", null, new HttpListener() {

                @Override
                public void onException(Throwable e) {
                    showToastShort("网络异常");
                }

                @Override
                public void onHttpSuccess(String string) {
                    try {
                        Type type = new TypeToken<ResponseResult>() {
                        }.getType();
                        Gson gson = new Gson();
                        ResponseResult responseresult = gson.fromJson(string, type);
                        // A null api_code throws here and lands in the catch, which shows the
                        // generic failure toast; a non-200 code shows the server's own message and
                        // keeps the row.
                        if (responseresult.getApi_code().equals("200")) {
                            showToastShort("删除成功");

                            mUsers.remove(userItem);
                            mUserAdapter.notifyDataSetChangedHandler();
                        } else {
                            showToastShort(responseresult.getApi_msg());
                        }

                    } catch (Exception e) {
                        showToastShort("操作失败");
                    }

                }
            });
        }

    }


    /**
     * Pairs a user with the group it came from; an int field defaults to 0, so an item whose type
     * is never set counts as BAN.
     */
    private class UserItem implements Serializable {

        public static final int BAN = 0;
        public static final int KICK = 1;

        private int type;//0 禁言 1 限入
        private BlackListResponse.User user;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public BlackListResponse.User getUser() {
            return user;
        }

        public void setUser(BlackListResponse.User user) {
            this.user = user;
        }
    }

    /**
     * Sends page=0 and num=1000, then on api_code "200" rebuilds mUsers with all bans first,
     * followed by all kicks. Non-200 replies, parse errors and network exceptions leave the
     * current rows untouched and show nothing.
     */
    private void getUserList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", "0");
        params.add("num", "1000");
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/live/" + mRoomNumber + "/ban/kick/list?", params, new HttpListener() {

            @Override
            public void onException(Throwable e) {

            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BlackListResponse>() {
                    }.getType();
                    BlackListResponse responseResult = (BlackListResponse) gson.fromJson(string, type);

                    if (responseResult.getApi_code().equals("200")) {
                        // The clear happens only after a successful reply, so a failed reload
                        // keeps the old rows, and the loads from afterOnCreate and onShow do not
                        // stack duplicate entries.
                        mUsers.clear();
                        ArrayList<BlackListResponse.User> bans = responseResult.getBans();
                        // Null or empty groups are skipped, so a room with no bans still lists its
                        // kicks, and with neither the list ends up empty.
                        if (bans != null && bans.size() != 0) {
                            UserItem userItem;
                            for (BlackListResponse.User ban : bans) {
                                userItem = new UserItem();
                                userItem.setType(UserItem.BAN);
                                userItem.setUser(ban);
                                mUsers.add(userItem);
                            }
                        }
                        ArrayList<BlackListResponse.User> kicks = responseResult.getKicks();
                        if (kicks != null && kicks.size() != 0) {
                            UserItem userItem;
                            for (BlackListResponse.User kick : kicks) {
                                userItem = new UserItem();
                                userItem.setType(UserItem.KICK);
                                userItem.setUser(kick);
                                mUsers.add(userItem);
                            }
                        }


                        mUserAdapter.notifyDataSetChangedHandler();
                    }


                } catch (Exception e) {
                }
            }
        });

    }

}
