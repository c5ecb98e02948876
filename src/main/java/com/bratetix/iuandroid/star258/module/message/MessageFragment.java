package com.bratetix.iuandroid.star258.module.message;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseFragment;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.db.chat.ConversationTable;
import com.bratetix.iuandroid.star258.db.chat.ConversationTableManager;
import com.bratetix.iuandroid.star258.db.level.LevelTable;
import com.bratetix.iuandroid.star258.db.level.LevelTableManager;
import com.bratetix.iuandroid.star258.module.personal.mine.MyFriendListActivity;
import com.bratetix.iuandroid.star258.pojo.login.UserDetailResponse;
import com.bratetix.iuandroid.star258.pojo.notice.NoticeUnread;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageFragment extends BaseFragment {
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_list)
    private MyRecyclerView rv_list;
    @Inject(R.id.iv_friend)
    private ImageView iv_friend;
    @Inject(R.id.noticeRL)
    private RelativeLayout noticeRL;
    @Inject(R.id.tv_count)
    private TextView tv_count;

    private ConversationAdapter mAdapter;
    private NoticeUnread mUnread;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mUnread != null) {
                        try {
                            int count = Integer.parseInt(mUnread.getData());
                            if (count <= 0) {
                                tv_count.setVisibility(View.INVISIBLE);
                            } else {
                                tv_count.setVisibility(View.VISIBLE);
                                tv_count.setText(mUnread.getData());
                            }
                        } catch (Exception e) {
                            tv_count.setVisibility(View.INVISIBLE);
                        }

                    }
                    break;
            }
        }
    };

    private ArrayList<ConversationTable> mConversations;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_message);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        iv_friend.setOnClickListener(this);
        noticeRL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_friend:
                startActivity(MyFriendListActivity.class);
                break;
            case R.id.noticeRL:
                startActivity(NoticeListActivity.class);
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
        mAdapter = new ConversationAdapter(getActivity(), mConversations);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_list.setAdapter(mAdapter);
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).drawable(R.drawable.shape_div).build());
    }

    @Override
    public void onResume() {
        super.onResume();
        new QueryConversationListTask().execute();
        queryUnreadNotice();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            new QueryConversationListTask().execute();
            queryUnreadNotice();
        }
    }

    private void queryUnreadNotice() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/notice/num?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    mUnread = gson.fromJson(string, NoticeUnread.class);
                    mHandler.sendEmptyMessage(1);
                } catch (Exception e) {
                }
            }
        });
    }

    private class QueryConversationListTask extends AsyncTask<Void, Void, ArrayList<ConversationTable>> {

        @Override
        protected ArrayList<ConversationTable> doInBackground(Void... params) {
            ArrayList<ConversationTable> list = (ArrayList<ConversationTable>) ConversationTableManager.getInstance().findBySelf(App.getApp().getUserInfo().getUserid());
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<ConversationTable> conversationTables) {
            mConversations.clear();
            if (conversationTables != null && conversationTables.size() != 0) {
                mConversations.addAll(conversationTables);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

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
        protected void afterBindViewHolder(ConversationHolder vh, final int position) {
            ConversationTable item = getItem(position);
            UserDetailResponse user = item.getUserDetail();
            if (user != null) {
                vh.iv_gender.setVisibility(View.VISIBLE);
                vh.levelRL.setVisibility(View.VISIBLE);

                vh.tv_nick.setText(user.getNickname());
                if (user.getGender() != null && user.getGender().equals("1")) {
                    vh.iv_gender.setImageResource(R.drawable.gender_boy);
                } else {
                    vh.iv_gender.setImageResource(R.drawable.gender_girl);
                }

                ImageUtil.showUrl(getContext(), vh.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));

                long viptime = user.getVip_util();
                if (viptime > 0) {
                    long current = DateUtil.getCurrentMS() / 1000;
                    if (current < viptime) {
                        vh.iv_vip.setVisibility(View.VISIBLE);
                    } else {
                        vh.iv_vip.setVisibility(View.INVISIBLE);
                    }
                } else {
                    vh.iv_vip.setVisibility(View.INVISIBLE);
                }

                LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
                if (levelTable == null) {
                    vh.levelRL.setVisibility(View.INVISIBLE);
                } else {
                    ImageUtil.showUrl(getContext(), vh.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                    vh.tv_level.setText(levelTable.getLevel());
                }
            } else {
                vh.tv_nick.setText(item.getRemotename());
                ImageUtil.showUrl(getContext(), vh.iv_avatar, 100, 100, item.getRemoteavatar());
                vh.iv_gender.setVisibility(View.INVISIBLE);
                vh.levelRL.setVisibility(View.INVISIBLE);
                vh.iv_vip.setVisibility(View.INVISIBLE);
            }

            // 0 = text, 1 = image, 2 = voice
            switch (item.getType()) {
                case 0:
                    vh.tv_message.setText(item.getText());
                    break;
                case 1:
                    vh.tv_message.setText("[图片]");
                    break;
                case 2:
                    vh.tv_message.setText("[语音]");
                    break;
            }

            long unRead = item.getUnreadcount();
            if (unRead <= 0) {
                vh.tv_unread.setVisibility(View.INVISIBLE);
            } else {
                vh.tv_unread.setVisibility(View.VISIBLE);
                String unReadStr = String.valueOf(unRead);
                vh.tv_unread.setText(unReadStr);
            }

            vh.tv_time.setText(DateUtil.getFixedTime(item.getTime(), "MM-dd HH时"));

            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConversationTable conversation = mConversations.get(position);
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("userinfo", conversation.getRemoteid());
                    intent.putExtra("title", conversation.getRemotename());
                    startActivity(intent);
                }
            });
        }
    }

    private class ConversationHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.iv_gender)
        public ImageView iv_gender;
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;
        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;
        @LibRecInject(R.id.tv_message)
        public TextView tv_message;
        @LibRecInject(R.id.tv_unread)
        public TextView tv_unread;
        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(R.id.tv_time)
        public TextView tv_time;

        public ConversationHolder(View itemView) {
            super(itemView);
        }
    }
}
