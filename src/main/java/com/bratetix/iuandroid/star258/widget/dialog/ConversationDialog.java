package com.bratetix.iuandroid.star258.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseDialog;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.db.chat.ConversationTable;
import com.bratetix.iuandroid.star258.db.chat.ConversationTableManager;
import com.bratetix.iuandroid.star258.db.level.LevelTable;
import com.bratetix.iuandroid.star258.db.level.LevelTableManager;
import com.bratetix.iuandroid.star258.entity.event.ConversationDialogNotifyEvent;
import com.bratetix.iuandroid.star258.entity.event.RoomCalculUnreadEvent;
import com.bratetix.iuandroid.star258.pojo.login.UserDetailResponse;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.util.ArrayList;

import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Bottom-anchored dialog listing the signed-in user's conversations from the local table. It
 * reloads on every show and on ConversationDialogNotifyEvent, and moves a conversation to the top
 * when one is posted on the bus.
 */
public class ConversationDialog extends BaseDialog {


    @Inject(R.id.parentLL)
    private LinearLayout parentLL;
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.rv_list)
    private MyRecyclerView rv_list;

    private ConversationAdapter mAdapter;
    private ArrayList<ConversationTable> mConversations;


    public ConversationDialog(Context context) {
        super(context);
    }

    public ConversationDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ConversationDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_conversation);
    }

    @Override
    protected void initViews() {
        initWindow(1f, 0, Gravity.BOTTOM);
        // Outside taps do not close it; the back icon dismisses it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Tells other subscribers to recount unread messages, since conversations may have
                // been read while the dialog was open.
                EventBus.getDefault().post(new RoomCalculUnreadEvent());
            }
        });

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Runs on every show, so a reopened dialog reloads from the database instead of
                // keeping the old list.
                new QueryConversationListTask().execute();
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
    protected void onStart() {
        super.onStart();
        // Must stay paired with the unregister in onStop. EventBus throws if the same subscriber
        // registers twice, and events are received only between start and stop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Half of the screen height minus the status bar, e.g. (1920 - 60) / 2 = 930 px.
        parentLL.getLayoutParams().height = (DisplayUtil.getDisplayMetrics(getActivity()).heightPixels - DisplayUtil.getStatusBarHeight(getActivity())) / 2;
        initConversation();
    }

    private void initConversation() {
        mConversations = new ArrayList<>();
        mAdapter = new ConversationAdapter(getActivity(), mConversations);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_list.setAdapter(mAdapter);
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).drawable(R.drawable.shape_div).build());
    }


    private class ConversationAdapter extends BaseAdapter<ConversationHolder, ConversationTable> {

        public ConversationAdapter(Context context, ArrayList<ConversationTable> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_conversation, parent, false);
        }

        @Override
        protected ConversationHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new ConversationHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(ConversationHolder cvh, final int position) {
            ConversationTable item = getItem(position);
            UserDetailResponse user = item.getUserDetail();
            if (user != null) {
                // Rows are recycled, so visibility hidden by a row without user detail must be
                // restored here.
                cvh.iv_gender.setVisibility(View.VISIBLE);
                cvh.levelRL.setVisibility(View.VISIBLE);
                cvh.tv_nick.setText(user.getNickname());
                // Only "1" shows the boy icon; null or any other value falls to the girl icon.
                if (user.getGender() != null && user.getGender().equals("1")) {
                    cvh.iv_gender.setImageResource(R.drawable.gender_boy);
                } else {
                    cvh.iv_gender.setImageResource(R.drawable.gender_girl);
                }
                ImageUtil.showUrl(getContext(), cvh.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
                long viptime = user.getVip_util();
                if (viptime > 0) {
                    // vip_util here is in seconds, so the current milliseconds are divided by 1000
                    // before comparing, e.g. 5000 ms becomes 5.
                    long current = DateUtil.getCurrentMS() / 1000;
                    if (current < viptime) {
                        cvh.iv_vip.setVisibility(View.VISIBLE);
                    } else {
                        cvh.iv_vip.setVisibility(View.INVISIBLE);
                    }
                } else {
                    cvh.iv_vip.setVisibility(View.INVISIBLE);
                }
                LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
                if (levelTable == null) {// 就没有这个等级
                    cvh.levelRL.setVisibility(View.INVISIBLE);
                } else {
                    ImageUtil.showUrl(getContext(), cvh.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                    cvh.tv_level.setText(levelTable.getLevel());
                }
            } else {
                // Without user detail, falls back to the name and avatar saved on the
                // conversation. Gender, level and VIP cannot be shown in this case.
                cvh.tv_nick.setText(item.getRemotename());
                ImageUtil.showUrl(getContext(), cvh.iv_avatar, 100, 100, item.getRemoteavatar());
                cvh.iv_gender.setVisibility(View.INVISIBLE);
                cvh.levelRL.setVisibility(View.INVISIBLE);
                cvh.iv_vip.setVisibility(View.INVISIBLE);
            }


            // 0 = text, 1 = image, 2 = voice
            switch (item.getType()) {
                case 0:
                    cvh.tv_message.setText(item.getText());
                    break;
                case 1:
                    cvh.tv_message.setText("[图片]");
                    break;
                case 2:
                    cvh.tv_message.setText("[语音]");
                    break;
            }

            long unRead = item.getUnreadcount();
            // Zero or a negative count hides the badge.
            if (unRead <= 0) {
                cvh.tv_unread.setVisibility(View.INVISIBLE);
            } else {
                cvh.tv_unread.setVisibility(View.VISIBLE);
                String unReadStr = String.valueOf(unRead);
                cvh.tv_unread.setText(unReadStr);
            }
            // Shows month-day and hour only, e.g. "03-07 14时".
            cvh.tv_time.setText(DateUtil.getFixedTime(item.getTime(), "MM-dd HH时"));
            cvh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConversationTable conversation = mConversations.get(position);
                    if (listener != null) {
                        listener.onClickItem(conversation.getRemoteid(), conversation.getRemotename());
                    }
                }
            });
        }
    }

    private class ConversationHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;
        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;
        @LibRecInject(R.id.tv_time)
        public TextView tv_time;
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;
        @LibRecInject(R.id.iv_gender)
        public ImageView iv_gender;
        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;
        @LibRecInject(R.id.tv_message)
        public TextView tv_message;
        @LibRecInject(R.id.tv_unread)
        public TextView tv_unread;


        public ConversationHolder(View itemView) {
            super(itemView);
        }
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A class with an empty default rather than an interface, so callers override only
     * onClickItem. With no listener set, row clicks do nothing.
     */
    public static class Listener {
        public void onClickItem(String userid, String username) {

        }
    }

    private class QueryConversationListTask extends AsyncTask<Void, Void, ArrayList<ConversationTable>> {

        @Override
        protected ArrayList<ConversationTable> doInBackground(Void... params) {
            // The cast requires findBySelf to return an ArrayList.
            ArrayList<ConversationTable> list = (ArrayList<ConversationTable>) ConversationTableManager.getInstance().findBySelf(App.getApp().getUserInfo().getUserid());
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<ConversationTable> result) {
            // Runs on the main thread. A null or empty result leaves the list empty.
            mConversations.clear();
            if (result != null && result.size() != 0) {
                mConversations.addAll(result);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Delivered on a background thread. It drops the stored entry with the same id and inserts the
     * new one at index 0, so the latest conversation is first. If ids repeat, only the last match
     * is removed.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onConversationChanged(ConversationTable conversationTable) {
        ConversationTable chaged = null;
        for (ConversationTable table : mConversations) {
            if (table.getId() == conversationTable.getId()) {
                chaged = table;
            }
        }
        if (chaged != null) {
            mConversations.remove(chaged);
        }
        mConversations.add(0, conversationTable);
        mAdapter.notifyDataSetChangedHandler();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToNotifyList(ConversationDialogNotifyEvent event) {
        // Any notify event triggers a full reload from the database.
        new QueryConversationListTask().execute();
    }

}
