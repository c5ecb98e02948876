/*
 * Shows a paged list of items for one theme, fetched over HTTP from the "activity_theme_list"
 * action and parsed with Gson into ThemeListResponse. Each response's show entries are wrapped as
 * DataItem rows in mDatas, which the adapter renders; tapping a row opens either the live-room
 * screen or the video player. The first load runs in MODE_QUERY behind a progress dialog, a pull
 * on the head reloads page 1, and a pull on the foot appends the next page. currentMode, pageNo
 * and mDatas are shared between the pull listener and the HTTP callback, so each request's result
 * is applied according to the mode set just before it was sent. A NotifyThemeList event posted on
 * EventBus starts a head refresh from elsewhere in the app.
 */
package com.bratetix.iuandroid.star258.module.theme.themelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.BaseFragment;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.module.room.WatchLiveActivity;
import com.bratetix.iuandroid.star258.pojo.theme.ThemeListResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.activity.VideoPlayActivity;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.shapeview.xfer.XfermodeImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lint flags fragments with non-default constructors; the suppression covers the themeid
 * constructor, which stores its value in arguments so recreation still works.
 */
@SuppressLint("ValidFragment")
public class ThemeListFragment extends BaseFragment {

    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_themelist)
    private MyRecyclerView rv_themelist;

    private Adapter mAdapter;
    /**
     * The adapter holds this same list object, so it is only cleared and appended in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<DataItem> mDatas;
    private ArrayList<DataItem> mShowsTemp;
    private ArrayList<DataItem> mMoresTemp;
    /**
     * pageNo is 1-based and sent as "p"; pageNum is the page size sent as "limit" and also used to
     * decide whether another page may exist.
     */
    private int pageNo = 1;
    private int pageNum = 15;

    private static final int MODE_REFRESH = 0; //刷新
    private static final int MODE_LOADMORE = 1; //加载更多
    private static final int MODE_QUERY = 2; //第一次查询
    /**
     * Decides whether a result replaces or extends mDatas and which indicator is stopped
     * afterwards: the progress dialog for MODE_QUERY, the head or foot animation otherwise.
     */
    private int currentMode = MODE_QUERY; //默认是第一次查询
    /**
     * Message 0 ends the pull animation; requests finish through stopRefreshOrLoad, which sends
     * that message here rather than calling the pull layout directly.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:

                    // Literal 0 is MODE_REFRESH, so a refresh finishes the head and any other mode
                    // reaching here finishes the foot.
                    if (currentMode == 0) {
                        pullView.headFinish();
                    } else {
                        pullView.footFinish();
                    }

                    break;

                default:
                    break;
            }

        }

        ;
    };
    private String mThemeId;

    /**
     * The theme id is kept in the fragment's arguments, so a fragment the system recreates through
     * the no-argument constructor has it again.
     */
    public ThemeListFragment() {
    }

    /**
     * The id is stored under "themeid" and read back in onGetArguments, so the field is set again
     * after the system recreates the fragment.
     */
    public ThemeListFragment(String themeid) {
        Bundle args = new Bundle();
        args.putString("themeid", themeid);
        setArguments(args);
    }

    @Override
    protected void onGetArguments(Bundle args) {
        // May be null if no id was supplied; it is then passed through as the theme_id parameter
        // unchanged.
        mThemeId = args.getString("themeid");
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_themelist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                // A refresh always restarts from the first page; the list is cleared only once the
                // response arrives.
                pageNo = 1;
                currentMode = MODE_REFRESH;
                getThemeList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // Derives the next page from how many rows are held: with 30 rows, 30 / 15 + 1 =
                // 3. The foot is enabled only when the size is a non-zero multiple of pageNum, so
                // the division is exact.
                pageNo = mDatas.size() / pageNum + 1;
                currentMode = MODE_LOADMORE;
                getThemeList();
            }
        });

    }

    private void toWatchLiveActivity(String roomnumber) {
        Intent intent = new Intent(getActivity(), WatchLiveActivity.class);
        intent.putExtra("roomnumber", roomnumber);
        startActivity(intent);
    }

    private void toVideoPlayActivity(String videopath) {
        Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
        intent.putExtra("videopath", videopath);
        startActivity(intent);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy so notifyList can receive events only
        // while the fragment exists.
        EventBus.getDefault().register(this);
        pullView.setDelayDist(150.0F);
        initList();
        // currentMode is still MODE_QUERY at this point, so the callback dismisses this dialog
        // instead of ending a pull animation.
        showBbProgress();
        getThemeList();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread because it touches the pull layout; every NotifyThemeList
     * posted triggers autoHead, regardless of the event's content.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyList(NotifyThemeList hehe) {
        pullView.autoHead();
    }

    /**
     * Carries no data; only its type matters for the subscription above.
     */
    public static class NotifyThemeList implements Serializable {
    }

    /**
     * Must run before the first getThemeList, since the callbacks read mDatas and call the
     * adapter.
     */
    private void initList() {
        mDatas = new ArrayList<>();
        mShowsTemp = new ArrayList<>();
        mMoresTemp = new ArrayList<>();
        rv_themelist.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new Adapter(getActivity(), mDatas);
        rv_themelist.setAdapter(mAdapter);
        rv_themelist.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).drawable(R.drawable.shape_div).build());
    }

    private void getThemeList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("activity_theme_list");

        params.add("platform", "android");
        params.add("theme_id", mThemeId);
        params.add("p", String.valueOf(pageNo));
        params.add("limit", String.valueOf(pageNum));

        // Both callbacks end the same way: the visible indicator is stopped and foot pulling is
        // switched on or off from the current row count.
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // On failure the list is unchanged, so the foot state is recomputed from it: 15
                // rows enable the foot, while 7 or 0 rows disable it.
                if (mDatas.size() % pageNum == 0 && mDatas.size() != 0) {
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
                // Any parse or access exception, such as malformed JSON or a null code, is
                // swallowed so the indicators below are still reset.
                try {
                    Gson gson = new Gson();
                    TypeToken<ThemeListResponse> typeToken = new TypeToken<ThemeListResponse>() {
                    };
                    Type type = typeToken.getType();
                    ThemeListResponse responseResult = gson.fromJson(string, type);

                    // Only a code of "200" changes the list; any other code leaves the current
                    // rows in place.
                    if (responseResult.getCode().equals("200")) {
                        mShowsTemp = showsToDatas(responseResult.getShow());
                        mMoresTemp = moresToDatas(responseResult.getMore());

                        // Refresh and first query replace the rows; load-more appends the new page
                        // after the existing ones.
                        if (currentMode != MODE_LOADMORE) {
                            mDatas.clear();
                        }

                        if (mShowsTemp != null && mShowsTemp.size() != 0) {
                            mDatas.addAll(mShowsTemp);
                        }

                        mAdapter.notifyDataSetChangedHandler();
                    }

                } catch (Exception e) {
                }

                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }

                // Another page is assumed only when the list fills whole pages: after a full page
                // of 15 the foot stays on, and if the next page brings 6 rows, giving 21, it is
                // turned off.
                if (mDatas.size() % pageNum == 0 && mDatas.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }
        });
    }

    /**
     * Never returns null: a null or empty input yields an empty list, and each entry becomes a
     * TAG_SHOW row holding only its ShowItem.
     */
    private ArrayList<DataItem> showsToDatas(ArrayList<ThemeListResponse.ShowItem> shows) {
        ArrayList<DataItem> re = new ArrayList<>();
        if (shows == null || shows.size() == 0) {
            return re;
        }
        for (ThemeListResponse.ShowItem item : shows) {
            DataItem dataItem = new DataItem();
            dataItem.setTag(DataItem.TAG_SHOW);
            dataItem.setShowItem(item);
            re.add(dataItem);
        }
        return re;
    }

    /**
     * Same shape as showsToDatas, but each entry becomes a TAG_MORE row holding only its MoreItem.
     */
    private ArrayList<DataItem> moresToDatas(ArrayList<ThemeListResponse.MoreItem> datas) {
        ArrayList<DataItem> re = new ArrayList<>();
        if (datas == null || datas.size() == 0) {
            return re;
        }
        for (ThemeListResponse.MoreItem item : datas) {
            DataItem dataItem = new DataItem();
            dataItem.setTag(DataItem.TAG_MORE);
            dataItem.setMoreItem(item);
            re.add(dataItem);
        }
        return re;
    }

    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(0);
    }

    /**
     * One list row; the tag tells which of the two payloads is filled, and only that payload is
     * read when binding or handling a click.
     */
    private class DataItem implements Serializable {
        public static final int TAG_SHOW = 0x00;
        public static final int TAG_MORE = 0x01;
        private int tag;
        private ThemeListResponse.ShowItem showItem;
        private ThemeListResponse.MoreItem moreItem;

        public int getTag() {
            return tag;
        }

        public void setTag(int tag) {
            this.tag = tag;
        }

        public ThemeListResponse.ShowItem getShowItem() {
            return showItem;
        }

        public void setShowItem(ThemeListResponse.ShowItem showItem) {
            this.showItem = showItem;
        }

        public ThemeListResponse.MoreItem getMoreItem() {
            return moreItem;
        }

        public void setMoreItem(ThemeListResponse.MoreItem moreItem) {
            this.moreItem = moreItem;
        }
    }

    private class Adapter extends BaseAdapter<Holder, DataItem> {

        public Adapter(Context context, ArrayList<DataItem> items) {
            super(context, items);
        }

        /**
         * The view type is the row's tag, so createItemView and afterBindViewHolder both switch on
         * the same two values.
         */
        @Override
        public int getItemViewType(int position) {
            return getItem(position).getTag();
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case DataItem.TAG_SHOW: //达人秀
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_themelist_show, parent, false);
                    break;
                case DataItem.TAG_MORE: //更多
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_themelist_more, parent, false);
                    break;
            }

            return view;
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View view, int viewType) {
            return new Holder(view);
        }

        /**
         * The click listener is replaced on every bind and captures this row's item, so a recycled
         * view opens the entry it currently shows.
         */
        @Override
        protected void afterBindViewHolder(Holder holder, int position) {

            final DataItem item = getItem(position);
            int viewType = item.getTag();
            switch (viewType) {
                case DataItem.TAG_SHOW: //达人秀
                    showData(position, holder, item.getShowItem());
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toWatchLiveActivity(item.getShowItem().getRoomnumber());
                        }
                    });
                    break;
                case DataItem.TAG_MORE: //更多
                    moreData(position, holder, item.getMoreItem());
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toVideoPlayActivity(item.getMoreItem().getVideo_add());
                        }
                    });
                    break;
            }

        }

        /**
         * Fills the views used by show rows, including location and viewer count; the avatar is
         * loaded as a 100 by 100 circle.
         */
        private void showData(int position, Holder holder, ThemeListResponse.ShowItem item) {

            ImageUtil.showCirUrl(getContext(), holder.iv_avatar, 100, 100,
                    NetConfig.getAvatar(item.getUserid(), item.getUpdate_avatar_time()));

            ImageUtil.showUrl(getContext(), holder.iv_pic, NetConfig.getXingxiuPic(item.getShowcover()));

            holder.tv_nick.setText(item.getNickname());
            holder.tv_title.setText(item.getShowtitle());

            String gsd = item.getPlace();
            // A missing or empty place shows a fixed fallback text instead of a blank field.
            if (TextUtils.isEmpty(gsd)) { //归属地为空
                holder.tv_location.setText("火星");
            } else {
                holder.tv_location.setText(item.getPlace());
            }

            holder.tv_count.setText(item.getViewernum());
        }

        /**
         * Fills the rows built from MoreItem; these use tv_time for the end time instead of
         * location and count.
         */
        private void moreData(int position, Holder holder, ThemeListResponse.MoreItem item) {

            ImageUtil.showCirUrl(getContext(), holder.iv_avatar, 100, 100,
                    NetConfig.getAvatar(item.getUserid(), item.getUpdate_avatar_time()));

            ImageUtil.showUrl(getContext(), holder.iv_pic, NetConfig.getXingxiuPic(item.getShowcover()));

            holder.tv_nick.setText(item.getNickname());
            holder.tv_title.setText(item.getShowtitle());

            String time = item.getEndtime();
            holder.tv_time.setText(time);
        }
    }

    /**
     * The two row layouts share most view ids; tv_location and tv_count are bound only for show
     * rows and tv_time only for the other type.
     */
    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_avatar)
        public XfermodeImageView iv_avatar; //头像

        @LibRecInject(R.id.iv_pic)
        public ImageView iv_pic; //大图

        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick; //昵称

        @LibRecInject(R.id.tv_title)
        public TextView tv_title; //主题

        @LibRecInject(R.id.tv_location) //归属地 达人秀
        public TextView tv_location;

        @LibRecInject(R.id.tv_count) //计数 达人秀
        public TextView tv_count;

        @LibRecInject(R.id.tv_time) //时间 非达人秀
        public TextView tv_time;

        public Holder(View itemView) {
            super(itemView);
        }
    }

}
