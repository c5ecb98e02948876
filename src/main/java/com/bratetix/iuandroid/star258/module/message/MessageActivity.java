package com.bratetix.iuandroid.star258.module.message;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.db.chat.ConversationTable;
import com.bratetix.iuandroid.star258.db.chat.ConversationTableManager;
import com.bratetix.iuandroid.star258.db.level.LevelTable;
import com.bratetix.iuandroid.star258.db.level.LevelTableManager;
import com.bratetix.iuandroid.star258.pojo.login.UserDetailResponse;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.util.ArrayList;

import lib.pulllayout.PullLayout;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.shapeview.xfer.XfermodeImageView;
import lib.util.DateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageActivity extends BaseActivity {

    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_list)
    private MyRecyclerView rv_list;

    @Inject(R.id.backRL)
    private RelativeLayout backRL;

    private ArrayList<ConversationTable> mConversations;
    private ConversationAdapter mAdapter;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_message);
    }

    @Override
    protected void initViews() {

    }


    @Override
    protected void onSetListener() {
        backRL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.backRL:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setNeedFooter(false);
        pullView.setNeedHeader(false);
        pullView.setNeedAutoFooter(false);
        initConversation();
    }

    private void initConversation() {
        mConversations = new ArrayList<>();
        mAdapter = new ConversationAdapter(this, mConversations);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        rv_list.setAdapter(mAdapter);
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).drawable(R.drawable.shape_div).build());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded from the database on every resume, so changes made while the screen
        // was hidden show up when it returns.
        new QueryConversationListTask().execute();
    }

    /**
     * Runs on a background thread. The list is changed here but redrawn through the handler-based
     * notify, and onPostExecute may clear the same list on the main thread at the same time.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onConversationChanged(ConversationTable conversation) {

        ConversationTable chaged = null;
        // Entries are matched by id. The last match wins, and at most one entry is removed before
        // the new one is added.
        for (ConversationTable table : mConversations) {
            if (table.getId() == conversation.getId()) {
                chaged = table;
            }
        }
        if (chaged != null) {
            mConversations.remove(chaged);
        }
        // The changed conversation always moves to the top, so the list stays ordered most recent
        // first.
        mConversations.add(0, conversation);
        mAdapter.notifyDataSetChangedHandler();
    }

    private class ConversationHolder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.iv_avatar) // 头像
        public XfermodeImageView iv_avatar;
        @LibRecInject(R.id.tv_nick) // 昵称
        public TextView tv_nick;
        @LibRecInject(R.id.iv_gender) // 性别
        public ImageView iv_gender;
        @LibRecInject(R.id.levelRL) // 等级
        public RelativeLayout levelRL;
        @LibRecInject(R.id.iv_level) // 等级图片
        public ImageView iv_level;
        @LibRecInject(R.id.tv_level) // 等级文字
        public TextView tv_level;
        @LibRecInject(R.id.iv_vip) // VIP图片
        public ImageView iv_vip;
        @LibRecInject(R.id.tv_message) // 最新消息
        public TextView tv_message;
        @LibRecInject(R.id.tv_time) // 最新消息时间
        public TextView tv_time;
        @LibRecInject(R.id.tv_unread) // 未读消息数
        public TextView tv_unread;

        public ConversationHolder(View itemView) {
            super(itemView);
        }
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
        protected ConversationHolder createViewHolder(ViewGroup parent, View view, int viewType) {
            return new ConversationHolder(view);
        }

        @Override
        protected void afterBindViewHolder(ConversationHolder holder, int p) {
            // The position is captured at bind time; the click reads the list at that index, which
            // may have shifted if the list changed without a rebind.
            final int position = p;
            ConversationTable item = getItem(position);
            // 头像，昵称，性别，等级，等级图片，等级文字，VIP
            UserDetailResponse user = item.getUserDetail();
            if (user != null) {
                holder.iv_gender.setVisibility(View.VISIBLE);
                holder.levelRL.setVisibility(View.VISIBLE);
                holder.tv_nick.setText(user.getNickname());
                // Only gender "1" shows the boy icon; null or any other value shows the girl icon.
                if (user.getGender() != null && user.getGender().equals("1")) { // 性别
                    holder.iv_gender.setImageResource(R.drawable.gender_boy);
                } else {
                    holder.iv_gender.setImageResource(R.drawable.gender_girl);
                }
                ImageUtil.showCirUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
                long viptime = user.getVip_util();
                // The VIP expiry is compared in seconds, so the current time in milliseconds is
                // divided by 1000. Zero or below means no VIP.
                if (viptime > 0) { // vip 时间
                    // 当前时间
                    long current = DateUtil.getCurrentMS() / 1000;
                    if (current < viptime) {
                        holder.iv_vip.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_vip.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.iv_vip.setVisibility(View.INVISIBLE);
                }

                LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
                // An unknown rank hides the level badge. Otherwise the badge is never set visible
                // here, and relies on the visible state set earlier in this branch.
                if (levelTable == null) {
                    holder.levelRL.setVisibility(View.INVISIBLE);
                } else {
                    ImageUtil.showUrl(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));

                    holder.tv_level.setText(levelTable.getLevel());
                }
            } else {
                holder.tv_nick.setText(item.getRemotename());
                ImageUtil.showCirUrl(getContext(), holder.iv_avatar, 100, 100, item.getRemoteavatar());
                holder.iv_gender.setVisibility(View.INVISIBLE);
                holder.levelRL.setVisibility(View.INVISIBLE);
                holder.iv_vip.setVisibility(View.INVISIBLE);
            }
            // Types other than 0, 1 and 2 leave the message text unchanged, so a recycled row
            // keeps its previous text.
            switch (item.getType()) {
                case 0: // 文字
                    holder.tv_message.setText(item.getText());
                    break;
                case 1: // 图片
                    holder.tv_message.setText("[图片]");
                    break;
                case 2: // 语音
                    holder.tv_message.setText("[语音]");
                    break;
            }
            long unRead = item.getUnreadcount();
            // Zero or negative unread counts hide the badge.
            if (unRead <= 0) {
                holder.tv_unread.setVisibility(View.INVISIBLE);
            } else {
                holder.tv_unread.setVisibility(View.VISIBLE);
                String unReadStr = String.valueOf(unRead);
                holder.tv_unread.setText(unReadStr);
            }
            holder.tv_time.setText(DateUtil.getFixedTime(item.getTime(), "MM-dd HH时"));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConversationTable conversation = mConversations.get(position);
                    Intent intent = new Intent(MessageActivity.this, ChatActivity.class);
                    intent.putExtra("userinfo", conversation.getRemoteid());
                    intent.putExtra("title", conversation.getRemotename());
                    startActivity(intent);
                }
            });
        }
    }

    private class QueryConversationListTask extends AsyncTask<Void, Void, ArrayList<ConversationTable>> {

        @Override
        protected ArrayList<ConversationTable> doInBackground(Void... params) {
            // This depends on a logged-in user being set; the database result is cast to
            // ArrayList.
            ArrayList<ConversationTable> list = (ArrayList<ConversationTable>) ConversationTableManager.getInstance().findBySelf(App.getApp().getUserInfo().getUserid());
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<ConversationTable> result) {
            mConversations.clear();
            // A null or empty result leaves the list empty, but the adapter is still notified so
            // the old rows are cleared.
            if (result != null && result.size() != 0) {
                mConversations.addAll(result);
            }
            mAdapter.notifyDataSetChanged();
        }
    }
}
