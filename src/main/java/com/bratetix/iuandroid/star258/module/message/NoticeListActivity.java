/*
 * Shows a paged list of notices (follows, comments and likes) fetched from the server's
 * v2/notice/list endpoint, with pull-down refresh and pull-up load-more. currentMode records which
 * of the three kinds of load is running: the first query shows a progress dialog, while refresh
 * and load-more end through mHandler, which closes the head or foot of the PullLayout. Each
 * response replaces mList or, when loading more, appends to it, and the Adapter reads that same
 * list. After every answer, success or failure, the foot pull is enabled only when the list holds
 * a nonzero multiple of pageNum items.
 */
package com.bratetix.iuandroid.star258.module.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.module.found.dynamic.DynamicDetailActivity;
import com.bratetix.iuandroid.star258.pojo.notice.NoticeListResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;

public class NoticeListActivity extends BaseActivity {

    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    /**
     * Initial mode of the first load, which ends by dismissing the progress dialog rather than a
     * pull animation.
     */
    private static final int MODE_QUERY = 2;
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_list)
    private MyRecyclerView rv_list;

    private ArrayList<NoticeListResponse.NoticeItem> mList;
    private Adapter mAdapter;

    private int pageNo = 0;
    /**
     * Page size used by the paging math; the request sends "15" literally, so the two must stay
     * equal.
     */
    private int pageNum = 15;
    private int currentMode = MODE_QUERY;

    /**
     * Posting here runs the finish on the looper of the thread that built the activity; what 0
     * selects the head, any other mode the foot.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (currentMode == 0) {
                        pullView.headFinish();
                    } else {
                        pullView.footFinish();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_noticelist);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                // A refresh restarts from page 0, and the success handler clears the list because
                // the mode is not load-more.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getNoticeList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // Next page index from the items held, e.g. 30 items / 15 = page 2; this only
                // stays right while every earlier page came back full.
                pageNo = mList.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getNoticeList();
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The list and adapter must exist before the first request, because both callbacks read
        // mList and mAdapter.
        initList();
        showBbProgress();
        getNoticeList();
    }

    private void initList() {
        mList = new ArrayList<>();
        mAdapter = new Adapter(this, mList);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        rv_list.setAdapter(mAdapter);
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).drawable(R.drawable.shape_div).build());

    }

    private void getNoticeList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        // Must match pageNum, or the page index in onFooting and the foot-pull check below go
        // wrong.
        params.add("num", "15");
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/notice/list?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // Load-more stays possible only after full pages: 30 items enables it, 37 or 0
                // disables it.
                if (mList.size() % pageNum == 0 && (mList.size() != 0)) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<NoticeListResponse>() {
                    }.getType();
                    NoticeListResponse responseResult = gson.fromJson(string, type);
                    // Only code "200" touches the list; a parse error or missing code lands in the
                    // empty catch, and the finishing steps below still run.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<NoticeListResponse.NoticeItem> users = responseResult.getData();
                        // Query and refresh replace the contents; load-more appends the new page
                        // after the current items.
                        if (currentMode != MODE_LOADMORE) {
                            mList.clear();
                        }
                        if (users != null && users.size() != 0) {
                            mList.addAll(users);
                        }
                        mAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                }
                // The first load closes the progress dialog, while refresh and load-more close the
                // pull head or foot through mHandler.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }

                if (mList.size() % pageNum == 0 && (mList.size() != 0)) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }
        });
    }

    private void stopRefreshOrLoad() {
        // Message 0 is the only case mHandler handles.
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Binds each notice to one row, with text and visibility chosen by the notice type.
     */
    private class Adapter extends BaseAdapter<Holder, NoticeListResponse.NoticeItem> {

        public Adapter(Context context, ArrayList<NoticeListResponse.NoticeItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_noticelist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View view, int viewType) {
            return new Holder(view);
        }

        @Override
        protected void afterBindViewHolder(Holder vh, int position) {
            final NoticeListResponse.NoticeItem item = getItem(position);
            NoticeListResponse.User user;
            // Type 1 is a follow, 2 a comment on your post, 3 a like; each case picks the user who
            // acted and sets the rows views that the type shows or hides.
            switch (item.getType()) {
                case 1:
                    user = item.getFollow_user();
                    vh.tv_do.setText("关注了");
                    vh.tv_what.setText("你");
                    vh.iv_photo.setVisibility(View.GONE);
                    vh.tv_comment.setVisibility(View.GONE);
                    break;
                case 2:
                    user = item.getComment_user();
                    vh.tv_do.setText("评论了");
                    vh.tv_what.setText("你的动态");
                    vh.tv_comment.setText(item.getComment_content());
                    vh.tv_comment.setVisibility(View.VISIBLE);
                    // The thumbnail is the first image of the post, loaded at 150x150, and is
                    // hidden when the post has no images.
                    if (item.getPost() != null && item.getPost().getImgs() != null && !item.getPost().getImgs().isEmpty()) {
                        ImageUtil.showUrl(getContext(), vh.iv_photo, 150, 150, NetConfig.getImageUrl(item.getPost().getImgs().get(0)));
                        vh.iv_photo.setVisibility(View.VISIBLE);
                    } else {
                        vh.iv_photo.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    user = item.getLike_user();

                    vh.tv_do.setText("赞了");
                    vh.tv_what.setText("你的动态");
                    vh.tv_comment.setVisibility(View.GONE);
                    if (item.getPost() != null && item.getPost().getImgs() != null && !item.getPost().getImgs().isEmpty()) {
                        ImageUtil.showUrl(getContext(), vh.iv_photo, 150, 150, NetConfig.getImageUrl(item.getPost().getImgs().get(0)));
                        vh.iv_photo.setVisibility(View.VISIBLE);
                    } else {
                        vh.iv_photo.setVisibility(View.GONE);
                    }
                    break;
                default:
                    // Other types return before the avatar, name, time, VIP badge and click
                    // listener are set.
                    return;
            }

            ImageUtil.showUrl(getContext(), vh.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
            vh.tv_who.setText(user.getNickname());
            // created_at is in seconds, so it is scaled to milliseconds before formatting.
            vh.tv_time.setText(DateUtil.formatDate(item.getCreated_at() * 1000L, "yyyy-MM-dd HH:mm:ss"));

            // vip_util is compared in seconds: with vip_util 1000 and now 999 the badge shows, at
            // 1000 or later it does not; INVISIBLE keeps the badge's space in the layout.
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

            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Follow notices have no post, so only comments and likes open the post
                    // detail, passing the post id as the "dynamic" extra.
                    if (item.getType() != 1) {
                        Intent intent = new Intent(getContext(), DynamicDetailActivity.class);
                        intent.putExtra("dynamic", item.getPost().getId());
                        getContext().startActivity(intent);
                    }
                }
            });
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.tv_who)
        public TextView tv_who;
        @LibRecInject(R.id.tv_do)
        public TextView tv_do;
        @LibRecInject(R.id.tv_what)
        public TextView tv_what;
        @LibRecInject(R.id.tv_comment)
        public TextView tv_comment;
        @LibRecInject(R.id.iv_photo)
        public ImageView iv_photo;
        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;
        @LibRecInject(R.id.tv_time)
        public TextView tv_time;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}
