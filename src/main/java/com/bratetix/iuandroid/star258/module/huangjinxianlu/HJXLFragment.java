/*
 * Builds a feed screen from three independent HTTP requests: an ad list that fills a looping
 * banner, an info response that supplies a countdown row, ranking cards and a grid of live or
 * replayed shows, and a paged news list. The info and news callbacks both write into shared
 * instance lists, and each one rebuilds the whole mixed row list, mShowList, from all of them, so
 * whichever answer comes last renders the complete screen. Each request sets its own completion
 * flag on success or failure and then calls checkAllGet, which ends either the first-load progress
 * or the pull animation once all three flags are set. Banner visibility and the pull finish are
 * posted to mHandler as numbered messages.
 */
package com.bratetix.iuandroid.star258.module.huangjinxianlu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.bratetix.iuandroid.star258.application.adapter.BaseBannerAdapter;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseFragment;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.module.home.xingxiu.XingxiuInfoActivity;
import com.bratetix.iuandroid.star258.module.room.WatchLiveActivity;
import com.bratetix.iuandroid.star258.pojo.hjxl.HjxlResponse;
import com.bratetix.iuandroid.star258.pojo.hjxl.NewsListResponse;
import com.bratetix.iuandroid.star258.pojo.home.AdvResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.activity.VideoPlayActivity;
import com.bratetix.iuandroid.star258.widget.activity.WebViewActivity;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.shapeview.xfer.XfermodeImageView;
import lib.util.DisplayUtil;
import lib.util.PackageUtil;
import lib.viewpager.banner.ConvenientBanner;
import lib.viewpager.banner.adapter.ViewHolder;
import lib.viewpager.inject.LibBannerInject;

/**
 * Screen state lives in instance fields: the mode and page counters set by the pull listener, the
 * three completion flags, and the cached lists that the HTTP listeners fill and the adapters read.
 */
public class HJXLFragment extends BaseFragment {

    /**
     * Modes decide how a news answer is merged and which finish action checkAllGet takes: refresh
     * replaces the list and finishes the head, load-more appends and finishes the foot, query is
     * the first load.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    /**
     * Starts as MODE_QUERY and is only ever set to refresh or load-more afterwards. Because of
     * that, the dismissBbProgress branch in checkAllGet runs for the first load only.
     */
    private int currentMode = MODE_QUERY;

    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_news)
    private MyRecyclerView rv_news;
    @Inject(R.id.appbar)
    private AppBarLayout appbar;
    @Inject(R.id.cb_adv)
    private ConvenientBanner cb_adv;

    /**
     * Zero-based page index sent as the "page" parameter. A refresh resets it to 0, and load-more
     * derives it from how many news items are already held.
     */
    private int pageNo = 0;
    /**
     * Page size sent as "num". It is also the divisor that decides whether another page may exist:
     * the footer is enabled only while the loaded count is a nonzero multiple of it.
     */
    private int pageNum = 15;
    /**
     * News items collected across pages. A successful answer clears it unless the mode is
     * load-more, in which case the new page is appended.
     */
    private ArrayList<NewsListResponse.NewsItem> mLives;

    private BannerAdapter mBannerAdapter;
    /**
     * Replaced by each successful ad answer and read later by handler case 2 to build the banner
     * adapter and its indicator count.
     */
    ArrayList<AdvResponse.AdvItem> mAdvs;
    /**
     * Completion flags, one per request. Each is set true whether its request succeeds or fails,
     * so checkAllGet is never left waiting on an error.
     */
    private boolean isBannerGot = false;

    private HjxlAdapter mLiveAdapter;
    /**
     * Rows shown by mLiveAdapter. It is the list handed to the adapter at construction and is
     * always cleared and refilled in place, never reassigned.
     */
    private ArrayList<HjxlItem> mShowList;
    private boolean isHjxlGot = false;
    /**
     * Cached pieces of the last successful info answer. They are kept so that a news answer can
     * rebuild every row without fetching the info again.
     */
    private ArrayList<HjxlResponse.XingxiuItem> mTop3List;
    private ArrayList<DjsData> mDjsList;
    private ArrayList<HjxlResponse.LiveItem> mHxList;
    private boolean isNewsGot = false;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_hjxl);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        // Pull-down refreshes all three sources, and pull-up loads only the next page of news.
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                // A refresh restarts at page 0 and clears all three flags, so the refresh
                // animation finishes only after all three new answers have arrived.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                isHjxlGot = false;
                isBannerGot = false;
                isNewsGot = false;
                getAdvList();
                getHjxlInfo();
                getNewsList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // Works out the next page from the count already loaded. For example, 30 items
                // divided by 15 gives page 2, the third zero-based page. The footer is enabled
                // only when the count is a nonzero multiple of 15, so this division has no
                // remainder.
                pageNo = mLives.size() / pageNum;
                currentMode = MODE_LOADMORE;
                // Only the news flag is cleared. The ad and info flags stay true from the previous
                // round, so the news answer alone completes the load-more and finishes the foot.
                isNewsGot = false;
                getNewsList();
            }
        });
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Pulling the head is allowed only when the app bar is fully expanded, which is an
                // offset of 0. Once the bar starts collapsing the offset goes negative and head
                // pulls are blocked.
                pullView.setCanPullHead(verticalOffset == 0);
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setPullableView(rv_news);
        pullView.setDelayDist(100);
        // Gives the banner a 2:1 shape from the screen width. For example, a 1080 px wide display
        // gets a 540 px tall banner.
        cb_adv.getLayoutParams().height = DisplayUtil.getDisplayMetrics(getActivity()).widthPixels / 2;
        // Flags are cleared before the requests go out. With the mode still MODE_QUERY, the last
        // of the three answers triggers dismissBbProgress.
        isHjxlGot = false;
        isBannerGot = false;
        isNewsGot = false;
        // Must run before the requests. The callbacks read mLives, the cached lists and
        // mLiveAdapter, and news onException calls mLives.size() outside any try block.
        initLiveList();
        getAdvList();
        getHjxlInfo();
        getNewsList();
    }

    /**
     * Creates the empty lists and attaches the adapter and divider once. Later answers clear and
     * refill these same lists instead of creating new ones, so the adapter keeps pointing at the
     * right data.
     */
    private void initLiveList() {
        mShowList = new ArrayList<HjxlItem>();

        mLives = new ArrayList<NewsListResponse.NewsItem>();
        mTop3List = new ArrayList<HjxlResponse.XingxiuItem>();
        mDjsList = new ArrayList<DjsData>();
        mHxList = new ArrayList<HjxlResponse.LiveItem>();
        mLiveAdapter = new HjxlAdapter(getActivity(), mShowList);

        rv_news.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_news.setAdapter(mLiveAdapter);
        rv_news.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .drawable(R.drawable.shape_div)
                .build());
    }

    /**
     * Requests the ad list with action "get_ad" and the app's version name. Any failure path hides
     * the banner, and a non-empty list shows it.
     */
    private void getAdvList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("get_ad");
        params.add("version", PackageUtil.getVersionName(getActivity()));
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // A network error still counts as finished, so the banner is hidden and the flags
                // are re-checked.
                isBannerGot = true;
                onGetAdvFailure();
                checkAllGet();
            }

            @Override
            public void onHttpSuccess(String string) {
                isBannerGot = true;
                try {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass records the full response type, which Gson
                    // uses to build an AdvResponse from the JSON text.
                    TypeToken<AdvResponse> token = new TypeToken<AdvResponse>() {
                    };
                    Type type = token.getType();
                    AdvResponse advResponse = gson.fromJson(string, type);
                    // The code is compared as the string "200". If the code is missing, equals
                    // throws, and the catch below hides the banner.
                    if (advResponse.getCode().equals("200")) {
                        mAdvs = advResponse.getResponse();
                        // A missing or empty ad list is treated like a failure, so the banner is
                        // hidden instead of showing with no pages.
                        if (mAdvs == null || mAdvs.size() == 0) {
                            onGetAdvFailure();
                        } else {
                            onGetAdvSuccess();
                        }
                    } else {
                        onGetAdvFailure();
                    }
                } catch (Exception e) {
                    onGetAdvFailure();
                }
                // Sits outside the try, so the completion check runs after success, error codes
                // and parse errors alike.
                checkAllGet();
            }
        });
    }

    /**
     * Requests the countdown, ranking and show-grid data with action "homeapi_hjxl". It refreshes
     * the cached lists and rebuilds every row, including the news already held.
     */
    private void getHjxlInfo() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("homeapi_hjxl");
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                // On a network error the cached lists and the rows are left as they were. Only the
                // flag is set.
                isHjxlGot = true;
                checkAllGet();
            }

            @Override
            public void onHttpSuccess(String string) {
                super.onHttpSuccess(string);
                isHjxlGot = true;
                try {
                    Gson gson = new Gson();
                    TypeToken<HjxlResponse> token = new TypeToken<HjxlResponse>() {
                    };
                    Type type = token.getType();
                    HjxlResponse hjxlResponse = gson.fromJson(string, type);
                    // For any code other than "200", nothing is changed and the request still
                    // counts as finished.
                    if (hjxlResponse.getCode().equals("200")) {
                        // Exactly one countdown entry is built, holding the start-day text and the
                        // link that the countdown row opens when tapped.
                        mDjsList.clear();
                        DjsData djsData = new DjsData();
                        djsData.setDay(hjxlResponse.getStart_day());
                        djsData.setUrl(hjxlResponse.getBaoming_url());
                        mDjsList.add(djsData);

                        mTop3List.clear();
                        // If the response has no list here, addAll throws, and the empty catch
                        // skips the rest. The countdown entry has already been replaced at that
                        // point and the rows are not rebuilt.
                        mTop3List.addAll(hjxlResponse.getResponse());

                        mHxList.clear();
                        mHxList.addAll(hjxlResponse.getShow_list());

                        // Rows are rebuilt in a fixed order: countdown, ranking items, one grid
                        // row, then news. For example, 1 countdown, 2 ranking items, 4 shows and
                        // 10 news items give 1 + 2 + 1 + 10 = 14 rows.
                        mShowList.clear();

                        for (int i = 0; i < mDjsList.size(); i++) {
                            HjxlItem item = new HjxlItem();
                            item.setType(HjxlItem.DJS);
                            item.setDjsData(mDjsList.get(i));
                            mShowList.add(item);
                        }

                        for (int i = 0; i < mTop3List.size(); i++) {
                            HjxlItem item = new HjxlItem();
                            item.setType(HjxlItem.TOP3);
                            // The tip link is copied onto each ranking item because the ranking
                            // binder reads it from the item. It stays on these shared objects, so
                            // the news rebuild, which skips this step, still finds it.
                            mTop3List.get(i).setXuanxiu_tip(hjxlResponse.getXuanxiu_tip());
                            item.setXingxiuItem(mTop3List.get(i));
                            mShowList.add(item);
                        }
                        // All shows go into a single grid row, added only when at least one show
                        // exists. The grid binder relies on this because it always reads index 0.
                        if (mHxList.size() != 0) {
                            HjxlItem item = new HjxlItem();
                            item.setType(HjxlItem.HX);
                            item.setLiveItem(mHxList);
                            mShowList.add(item);
                        }
                        // News rows come from mLives, so a later info answer keeps the pages
                        // already loaded. Only the first news row is marked big.
                        for (int i = 0; i < mLives.size(); i++) {
                            HjxlItem item = new HjxlItem();
                            if (i == 0) {
                                item.setBig(true);
                            } else {
                                item.setBig(false);
                            }
                            item.setType(HjxlItem.XW);
                            item.setNewsItem(mLives.get(i));
                            mShowList.add(item);
                        }

                        mLiveAdapter.notifyDataSetChangedHandler();

                    }
                } catch (Exception e) {
                }
                checkAllGet();
            }
        });
    }

    private void getNewsList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // Sends the zero-based page index and the page size. The server's reply decides how many
        // items arrive.
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/news/list?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // The footer is re-enabled only while the held count is a nonzero multiple of the
                // page size. For example, 30 items enables it, and 0 items after a failed first
                // load disables it.
                if (mLives.size() % pageNum == 0 && mLives.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                isNewsGot = true;
                checkAllGet();
            }

            @Override
            public void onHttpSuccess(String string) {
                // Set before parsing, so a malformed body still completes the round.
                isNewsGot = true;
                try {
                    Gson gson = new Gson();
                    TypeToken<NewsListResponse> token = new TypeToken<NewsListResponse>() {
                    };
                    Type type = token.getType();
                    NewsListResponse responseResult = gson.fromJson(string, type);

                    // This response reports its status in api_code rather than code. Only "200"
                    // changes any data.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<NewsListResponse.NewsItem> lives = responseResult.getData();
                        // A refresh or the first query replaces the held news, while load-more
                        // appends. For example, 15 held plus a page of 15 gives 30.
                        if (currentMode != MODE_LOADMORE) {
                            mLives.clear();
                        }

                        // A null or empty page adds nothing. After a load-more that returns no
                        // items, 30 held stays 30, and the footer check below keeps load-more
                        // enabled.
                        if (lives != null && lives.size() != 0) {
                            mLives.addAll(lives);
                        }


                        // Same row rebuild as in the info callback, using the cached countdown,
                        // ranking and show lists. The ranking tip is not reassigned here because
                        // it is already stored on those items.
                        mShowList.clear();

                        for (int i = 0; i < mDjsList.size(); i++) {
                            HjxlItem item = new HjxlItem();
                            item.setType(HjxlItem.DJS);
                            item.setDjsData(mDjsList.get(i));
                            mShowList.add(item);
                        }

                        for (int i = 0; i < mTop3List.size(); i++) {
                            HjxlItem item = new HjxlItem();
                            item.setType(HjxlItem.TOP3);
                            item.setXingxiuItem(mTop3List.get(i));
                            mShowList.add(item);
                        }
                        if (mHxList.size() != 0) {
                            HjxlItem item = new HjxlItem();
                            item.setType(HjxlItem.HX);
                            item.setLiveItem(mHxList);
                            mShowList.add(item);
                        }
                        for (int i = 0; i < mLives.size(); i++) {
                            HjxlItem item = new HjxlItem();
                            // Only the first news row gets the big layout. On load-more the first
                            // row stays big and the appended rows are normal.
                            if (i == 0) {
                                item.setBig(true);
                            } else {
                                item.setBig(false);
                            }
                            item.setType(HjxlItem.XW);
                            item.setNewsItem(mLives.get(i));
                            mShowList.add(item);
                        }
                        mLiveAdapter.notifyDataSetChangedHandler();

                    }
                } catch (Exception e) {
                }
                // Recomputed after every answer, including failed parses. For example, 37 items
                // disables load-more because the last page came back short.
                if (mLives.size() % pageNum == 0 && mLives.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                checkAllGet();
            }
        });
    }

    /**
     * Called after each of the three answers and does nothing until all three flags are set. For
     * example, on first load with the ads and news done but the info pending, it returns without
     * any change.
     */
    private void checkAllGet() {
        if (isNewsGot && isHjxlGot && isBannerGot) {
            // Only the first load is in MODE_QUERY, so it dismisses the progress. Refreshes and
            // load-mores finish their pull animation instead.
            if (currentMode == MODE_QUERY) {
                dismissBbProgress();
            } else {
                stopRefresh();
            }
        }
    }

    private void stopRefresh() {
        // Message 0 finishes the pull that is in progress, and the handler decides whether that is
        // the head or the foot.
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Message 1 hides the banner.
     */
    private void onGetAdvFailure() {
        mHandler.sendEmptyMessage(1);
    }

    /**
     * Message 2 builds and shows the banner from mAdvs.
     */
    private void onGetAdvSuccess() {
        mHandler.sendEmptyMessage(2);
    }

    /**
     * Made with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the fragment. The banner and pull-finish view changes run there rather than
     * inside the HTTP callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // MODE_QUERY never reaches this point, because checkAllGet dismisses the
                    // progress for it. Any mode other than refresh is therefore load-more, and the
                    // foot is finished.
                    if (currentMode == MODE_REFRESH) {
                        pullView.headFinish();
                    } else {
                        pullView.footFinish();
                    }
                    break;
                case 1:
                    // GONE frees the banner's space, so the list moves up when there are no ads.
                    cb_adv.setVisibility(View.GONE);
                    break;
                case 2:
                    cb_adv.setVisibility(View.VISIBLE);
                    // A fresh adapter is built from the current mAdvs on every successful answer,
                    // and the indicator is given one dot per ad.
                    mBannerAdapter = new BannerAdapter(getContext(), mAdvs);
                    cb_adv.setAdapter(mBannerAdapter);
                    cb_adv.setPageIndicatorOrientation(ConvenientBanner.PageIndicatorOrientation.HORIZONTAL);
                    cb_adv.setPageIndicatorAlign(
                            ConvenientBanner.PageIndicatorAlign.BOTTOM, ConvenientBanner.PageIndicatorAlign.RIGHT);
                    cb_adv.setPageIndicatorVisible(true);
                    cb_adv.setPageIndicator(new int[]{R.drawable.shape_indicator_no, R.drawable.shape_indicator_on}, mAdvs.size());
                    cb_adv.setCanLoop(true);
                    cb_adv.startTurning(3000);
                    break;
            }
        }
    };

    /**
     * News-only adapter. The first row uses the big layout and the rest use the normal one.
     */
    private class LiveAdapter extends BaseAdapter<LiveHolder, NewsListResponse.NewsItem> {
        public LiveAdapter(Context context, ArrayList<NewsListResponse.NewsItem> datas) {
            super(context, datas);
        }

        @Override
        public int getItemViewType(int position) {
            // View type 0 marks position 0, which gets the big layout. Every other position is
            // type 1.
            return position == 0 ? 0 : 1;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return viewType == 0 ? LayoutInflater.from(getContext()).inflate(R.layout.item_news_list_big, parent, false) : LayoutInflater.from(getContext()).inflate(R.layout.item_news_list, parent, false);
        }

        @Override
        protected LiveHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new LiveHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(LiveHolder holder, int position) {
            if (position == 0) {
                // The big first row is half the screen width plus 30 dp. For example, 1080 px at
                // density 3 gives 540 + 90 = 630 px.
                holder.itemView.getLayoutParams().height = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 2 + DisplayUtil.dip2px(30, getContext());

            } else {
                holder.itemView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            }
            final NewsListResponse.NewsItem item = getItem(position);
            // This adapter fills tv_num with the item's num field, while HjxlAdapter puts the date
            // there.
            holder.tv_num.setText(String.valueOf(item.getNum()));
            holder.tv_name.setText(item.getTitle());
            ImageUtil.showUrl(getContext(), holder.iv_ico, 150, 150, item.getPic());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    // The user token is appended with "&", and the page opens in WebViewActivity
                    // with an empty title.
                    intent.putExtra("url", item.getHttp_address() + "&token=" + App.getApp().getUserInfo().getToken());
                    intent.putExtra("title", "");
                    getContext().startActivity(intent);
                }
            });
        }
    }

    private class LiveHolder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.tv_num)
        public TextView tv_num;
        @LibRecInject(R.id.iv_ico)
        public ImageView iv_ico;
        @LibRecInject(R.id.tv_name)
        public TextView tv_name;

        public LiveHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Mixed adapter over mShowList. Each HjxlItem's type picks its layout and binding: countdown,
     * ranking card, show grid, normal news or big news.
     */
    private class HjxlAdapter extends BaseAdapter<HjxlHolder, HjxlItem> {
        public HjxlAdapter(Context context, ArrayList<HjxlItem> datas) {
            super(context, datas);
        }

        @Override
        public int getItemViewType(int position) {
            // The big flag overrides the type for the layout only. A big news row inflates the
            // XWBIG layout but keeps type XW, so it is bound by the XW case.
            return getItem(position).isBig() ? HjxlItem.XWBIG : getItem(position).getType();
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            // Every row built in this class carries one of the listed types, or is a big news row.
            // The default branch returns null.
            View view = null;
            switch (viewType) {
                case HjxlItem.DJS:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_hjxl_djs, parent, false);
                    break;
                case HjxlItem.TOP3:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_hjxl_top3, parent, false);
                    break;
                case HjxlItem.HX:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_hjxl_hx, parent, false);
                    break;
                case HjxlItem.XW:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_news_list, parent, false);
                    break;
                case HjxlItem.XWBIG:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_news_list_big, parent, false);
                    break;
                default:
                    break;
            }
            return view;
        }

        @Override
        protected HjxlHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new HjxlHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(HjxlHolder holder, int position) {
            // Switches on the item's type rather than the view type, so big and normal news share
            // one binding path.
            final HjxlItem item = getItem(position);
            switch (item.getType()) {
                case HjxlItem.DJS:
                    final DjsData djsData = item.getDjsData();
                    holder.tv_djs.setText(djsData.getDay());

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getContext(), WebViewActivity.class);
                            // Picks the separator from the link. For example, "…/page" becomes
                            // "…/page?token=…" and "…/page?id=1" becomes "…/page?id=1&token=…".
                            intent.putExtra("url", djsData.getUrl() + (djsData.getUrl().contains("?") ? "&" : "?") + "token=" + App.getApp().getUserInfo().getToken());
                            intent.putExtra("title", "");
                            getContext().startActivity(intent);
                        }
                    });
                    break;
                case HjxlItem.TOP3:
                    final HjxlResponse.XingxiuItem xingxiuItem = item.getXingxiuItem();
                    holder.tv_top3txt.setText(xingxiuItem.getTitle());
                    holder.tv_shangbangtip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getContext(), WebViewActivity.class);
                            // The tip link gets the token appended with "&", and tapping the tip
                            // opens it in WebViewActivity.
                            intent.putExtra("url", xingxiuItem.getXuanxiu_tip() + "&token=" + App.getApp().getUserInfo().getToken());
                            intent.putExtra("title", "");
                            getContext().startActivity(intent);
                        }
                    });

                    ArrayList<HjxlResponse.ItemInfo> tlist = xingxiuItem.getData();
                    // The first entry is read unconditionally, so each ranking item needs at least
                    // one entry in its data list.
                    final HjxlResponse.ItemInfo jin = tlist.get(0);

                    ImageUtil.showCirUrl(getActivity(), holder.iv_avatar1, 100, 100, NetConfig.getXingxiuPic(jin.getYirenpic()));
                    // The display name falls back to the nickname when yiming is empty.
                    if (!TextUtils.isEmpty(jin.getYiming())) {
                        holder.tv_top1.setText(jin.getYiming());
                    } else {
                        holder.tv_top1.setText(jin.getNickname());
                    }
                    holder.tv_top_rq1.setText(jin.getPiaoshu2());
                    holder.jinLL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent jinintent = new Intent(getContext(), XingxiuInfoActivity.class);
                            jinintent.putExtra("userid", jin.getUserid());
                            // Opens XingxiuInfoActivity for the tapped person, passing their
                            // userid.
                            startActivity(jinintent);
                        }
                    });

                    // The second and third slots are filled only when the entries exist. Missing
                    // slots are made INVISIBLE, so they keep their space and the first slot does
                    // not shift.
                    if (tlist.size() > 1) {
                        // Set back to VISIBLE explicitly, because a recycled holder may still have
                        // this slot hidden from an earlier card with fewer entries.
                        holder.yinLL.setVisibility(View.VISIBLE);
                        final HjxlResponse.ItemInfo yin = tlist.get(1);
                        ImageUtil.showCirUrl(getActivity(), holder.iv_avatar2, 100, 100, NetConfig.getXingxiuPic(yin.getYirenpic()));
                        if (!TextUtils.isEmpty(yin.getYiming())) {
                            holder.tv_top2.setText(yin.getYiming());
                        } else {
                            holder.tv_top2.setText(yin.getNickname());
                        }
                        holder.tv_top_rq2.setText(yin.getPiaoshu2());
                        holder.yinLL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent yinintent = new Intent(getContext(), XingxiuInfoActivity.class);
                                yinintent.putExtra("userid", yin.getUserid());
                                startActivity(yinintent);
                            }
                        });
                        if (tlist.size() > 2) {
                            holder.tonLL.setVisibility(View.VISIBLE);
                            final HjxlResponse.ItemInfo ton = tlist.get(2);
                            ImageUtil.showCirUrl(getActivity(), holder.iv_avatar3, 100, 100, NetConfig.getXingxiuPic(ton.getYirenpic()));
                            if (!TextUtils.isEmpty(ton.getYiming())) {
                                holder.tv_top3.setText(ton.getYiming());
                            } else {
                                holder.tv_top3.setText(ton.getNickname());
                            }
                            holder.tv_top_rq3.setText(ton.getPiaoshu2());
                            holder.tonLL.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent tonintent = new Intent(getContext(), XingxiuInfoActivity.class);
                                    tonintent.putExtra("userid", ton.getUserid());
                                    startActivity(tonintent);
                                }
                            });
                        } else {
                            holder.tonLL.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        holder.yinLL.setVisibility(View.INVISIBLE);
                        holder.tonLL.setVisibility(View.INVISIBLE);
                    }
                    holder.tv_allrank.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens HJXLRankListActivity with this card's xuanxiu id.
                            Intent intent = new Intent(getContext(), HJXLRankListActivity.class);
                            intent.putExtra("xuanxiuid", xingxiuItem.getXuanxiu_id());
                            getContext().startActivity(intent);
                        }
                    });

                    break;
                case HjxlItem.HX:
                    ArrayList<HjxlResponse.LiveItem> liveItems = item.getLiveItem();
                    // Grid cells are half the screen width minus 5 dp. For example, 1080 px at
                    // density 3 gives 540 − 15 = 525 px.
                    holder.user1RL.getLayoutParams().height = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 2 - DisplayUtil.dip2px(5, getContext());
                    // Index 0 is always present, because the grid row is added only when the show
                    // list is non-empty.
                    final HjxlResponse.LiveItem user1 = liveItems.get(0);
                    ImageUtil.showUrl(getContext(), holder.iv_show1, 150, 150, NetConfig.getImageUrl(user1.getAnchor().getLive_banner()));
                    ImageUtil.showCirUrl(getContext(), holder.iv_hx_avatar1, 100, 100, NetConfig.getAvatar(user1.getAnchor().getId(), user1.getAnchor().getUpdate_avatar_time()));
                    // An empty end time means the show is still live: it gets the live badge and
                    // opens WatchLiveActivity by room number. Otherwise it gets the replay badge
                    // and opens VideoPlayActivity with the download path.
                    if (TextUtils.isEmpty(user1.getEndtime())) {
                        holder.iv_status1.setImageResource(R.drawable.hjxllive);
                        holder.user1RL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent user1intent = new Intent(getContext(), WatchLiveActivity.class);
                                user1intent.putExtra("roomnumber", user1.getAnchor().getHaoma());
                                startActivity(user1intent);
                            }
                        });
                    } else {
                        holder.iv_status1.setImageResource(R.drawable.hjxlhf);
                        holder.user1RL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent user1intent = new Intent(getContext(), VideoPlayActivity.class);
                                user1intent.putExtra("videopath", user1.getDownload_video_add());
                                startActivity(user1intent);
                            }
                        });
                    }

                    holder.tv_name1.setText(user1.getAnchor().getNickname());
                    // The viewer count is followed by a fixed label.
                    holder.tv_renqi1.setText(user1.getPeople_num() + "人气");

                    // The count decides the layout. With 1, cell 2 is invisible and the second
                    // line is gone. With 2, the second line is gone. With 3, cell 4 is invisible.
                    // With 4 or more, all four cells show, and entries past the fourth are not
                    // displayed.
                    final int size = liveItems.size();
                    if (size > 1) {
                        // Set back to VISIBLE explicitly, because a recycled holder may carry the
                        // INVISIBLE state from an earlier grid with one show.
                        holder.user2RL.setVisibility(View.VISIBLE);
                        holder.user2RL.getLayoutParams().height = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 2 - DisplayUtil.dip2px(5, getContext());
                        final HjxlResponse.LiveItem user2 = liveItems.get(1);
                        ImageUtil.showUrl(getContext(), holder.iv_show2, 150, 150, NetConfig.getImageUrl(user2.getAnchor().getLive_banner()));
                        ImageUtil.showCirUrl(getContext(), holder.iv_hx_avatar2, 100, 100, NetConfig.getAvatar(user2.getAnchor().getId(), user2.getAnchor().getUpdate_avatar_time()));
                        if (TextUtils.isEmpty(user2.getEndtime())) {
                            holder.iv_status2.setImageResource(R.drawable.hjxllive);
                            holder.user2RL.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent user2intent = new Intent(getContext(), WatchLiveActivity.class);
                                    user2intent.putExtra("roomnumber", user2.getAnchor().getHaoma());
                                    startActivity(user2intent);
                                }
                            });
                        } else {
                            holder.iv_status2.setImageResource(R.drawable.hjxlhf);
                            holder.user2RL.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent user2intent = new Intent(getContext(), VideoPlayActivity.class);
                                    user2intent.putExtra("videopath", user2.getDownload_video_add());
                                    startActivity(user2intent);
                                }
                            });
                        }
                        holder.tv_name2.setText(user2.getAnchor().getNickname());
                        holder.tv_renqi2.setText(user2.getPeople_num() + "人气");

                        if (size > 2) {
                            // The second line is shown together with the third cell, and it is
                            // hidden with GONE whenever there are two shows or fewer.
                            holder.line2LL.setVisibility(View.VISIBLE);
                            holder.user3RL.setVisibility(View.VISIBLE);
                            holder.user3RL.getLayoutParams().height = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 2 - DisplayUtil.dip2px(5, getContext());
                            final HjxlResponse.LiveItem user3 = liveItems.get(2);
                            ImageUtil.showUrl(getContext(), holder.iv_show3, 150, 150, NetConfig.getImageUrl(user3.getAnchor().getLive_banner()));
                            ImageUtil.showCirUrl(getContext(), holder.iv_hx_avatar3, 100, 100, NetConfig.getAvatar(user3.getAnchor().getId(), user3.getAnchor().getUpdate_avatar_time()));
                            if (TextUtils.isEmpty(user3.getEndtime())) {
                                holder.iv_status3.setImageResource(R.drawable.hjxllive);
                                holder.user3RL.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent user3intent = new Intent(getContext(), WatchLiveActivity.class);
                                        user3intent.putExtra("roomnumber", user3.getAnchor().getHaoma());
                                        startActivity(user3intent);
                                    }
                                });
                            } else {
                                holder.iv_status3.setImageResource(R.drawable.hjxlhf);
                                holder.user3RL.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent user3intent = new Intent(getContext(), VideoPlayActivity.class);
                                        user3intent.putExtra("videopath", user3.getDownload_video_add());
                                        startActivity(user3intent);
                                    }
                                });
                            }
                            holder.tv_name3.setText(user3.getAnchor().getNickname());
                            holder.tv_renqi3.setText(user3.getPeople_num() + "人气");

                            if (size > 3) {
                                holder.user4RL.setVisibility(View.VISIBLE);
                                holder.user4RL.getLayoutParams().height = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 2 - DisplayUtil.dip2px(5, getContext());
                                final HjxlResponse.LiveItem user4 = liveItems.get(3);
                                ImageUtil.showUrl(getContext(), holder.iv_show4, 150, 150, NetConfig.getImageUrl(user4.getAnchor().getLive_banner()));
                                ImageUtil.showCirUrl(getContext(), holder.iv_hx_avatar4, 100, 100, NetConfig.getAvatar(user4.getAnchor().getId(), user4.getAnchor().getUpdate_avatar_time()));
                                if (TextUtils.isEmpty(user4.getEndtime())) {
                                    holder.iv_status4.setImageResource(R.drawable.hjxllive);
                                    holder.user4RL.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent user4intent = new Intent(getContext(), WatchLiveActivity.class);
                                            user4intent.putExtra("roomnumber", user4.getAnchor().getHaoma());
                                            startActivity(user4intent);
                                        }
                                    });
                                } else {
                                    holder.iv_status4.setImageResource(R.drawable.hjxlhf);
                                    holder.user4RL.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent user4intent = new Intent(getContext(), VideoPlayActivity.class);
                                            user4intent.putExtra("videopath", user4.getDownload_video_add());
                                            startActivity(user4intent);
                                        }
                                    });
                                }
                                holder.tv_name4.setText(user4.getAnchor().getNickname());
                                holder.tv_renqi4.setText(user4.getPeople_num() + "人气");

                            } else {
                                // INVISIBLE keeps the empty fourth slot's space, so the third cell
                                // keeps its width position.
                                holder.user4RL.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            holder.line2LL.setVisibility(View.GONE);
                        }
                    } else {
                        holder.user2RL.setVisibility(View.INVISIBLE);
                        holder.line2LL.setVisibility(View.GONE);
                    }

                    break;
                case HjxlItem.XW:
                    if (item.isBig()) {
                        // Big news rows are half the screen width plus 60 dp. For example, 1080 px
                        // at density 3 gives 540 + 180 = 720 px. Normal rows wrap their content.
                        holder.itemView.getLayoutParams().height = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 2 + DisplayUtil.dip2px(60, getContext());

                    } else {
                        holder.itemView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    }
                    final NewsListResponse.NewsItem newsItem = item.getNewsItem();
                    // In this adapter tv_num shows the news date.
                    holder.tv_num.setText(newsItem.getDate());
                    holder.tv_name.setText(newsItem.getTitle());
                    ImageUtil.showUrl(getContext(), holder.iv_ico, 150, 150, newsItem.getPic());

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), WebViewActivity.class);
                            // The token is always appended with "&", and the article opens in
                            // WebViewActivity with an empty title.
                            intent.putExtra("url", newsItem.getHttp_address() + "&token=" + App.getApp().getUserInfo().getToken());
                            intent.putExtra("title", "");
                            getContext().startActivity(intent);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One holder class serves all five layouts, and each bind case touches only the fields from
     * its own layout. The id iv_avatar1 is injected into two fields: the grid case uses
     * iv_hx_avatar1 and the ranking case uses iv_avatar1.
     */
    private class HjxlHolder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.tv_num)
        public TextView tv_num;
        @LibRecInject(R.id.iv_ico)
        public ImageView iv_ico;
        @LibRecInject(R.id.tv_name)
        public TextView tv_name;

        @LibRecInject(R.id.tv_djs)
        public TextView tv_djs;

        /**
         * Shown or hidden together with the grid's third cell, depending on how many shows there
         * are.
         */
        @LibRecInject(R.id.line2LL)
        private LinearLayout line2LL;

        /**
         * First grid cell. Its height is set on every bind, and it is the only cell that is never
         * hidden.
         */
        @LibRecInject(R.id.user1RL)
        private RelativeLayout user1RL;
        @LibRecInject(R.id.iv_show1)
        private ImageView iv_show1;
        @LibRecInject(R.id.iv_status1)
        private ImageView iv_status1;//直播回放
        @LibRecInject(R.id.iv_avatar1)
        private ImageView iv_hx_avatar1;
        @LibRecInject(R.id.tv_name1)
        private TextView tv_name1;
        @LibRecInject(R.id.tv_renqi1)
        private TextView tv_renqi1;

        @LibRecInject(R.id.user2RL)
        private RelativeLayout user2RL;
        @LibRecInject(R.id.iv_show2)
        private ImageView iv_show2;
        @LibRecInject(R.id.iv_status2)
        private ImageView iv_status2;//直播回放
        @LibRecInject(R.id.iv_avatar2)
        private ImageView iv_hx_avatar2;
        @LibRecInject(R.id.tv_name2)
        private TextView tv_name2;
        @LibRecInject(R.id.tv_renqi2)
        private TextView tv_renqi2;

        @LibRecInject(R.id.user3RL)
        private RelativeLayout user3RL;
        @LibRecInject(R.id.iv_show3)
        private ImageView iv_show3;
        @LibRecInject(R.id.iv_status3)
        private ImageView iv_status3;//直播回放
        @LibRecInject(R.id.iv_avatar3)
        private ImageView iv_hx_avatar3;
        @LibRecInject(R.id.tv_name3)
        private TextView tv_name3;
        @LibRecInject(R.id.tv_renqi3)
        private TextView tv_renqi3;

        @LibRecInject(R.id.user4RL)
        private RelativeLayout user4RL;
        @LibRecInject(R.id.iv_show4)
        private ImageView iv_show4;
        @LibRecInject(R.id.iv_status4)
        private ImageView iv_status4;//直播回放
        @LibRecInject(R.id.iv_avatar4)
        private ImageView iv_hx_avatar4;
        @LibRecInject(R.id.tv_name4)
        private TextView tv_name4;
        @LibRecInject(R.id.tv_renqi4)
        private TextView tv_renqi4;

        @LibRecInject(R.id.top3LL)
        private LinearLayout top3LL;
        @LibRecInject(R.id.tv_allrank)
        private TextView tv_allrank;

        /**
         * Avatars for the three ranking slots, loaded as circles by ImageUtil.showCirUrl.
         */
        @LibRecInject(R.id.iv_avatar1)
        private XfermodeImageView iv_avatar1;
        @LibRecInject(R.id.tv_top1)
        private TextView tv_top1;
        @LibRecInject(R.id.tv_top_rq1)
        private TextView tv_top_rq1;
        @LibRecInject(R.id.iv_avatar2)
        private XfermodeImageView iv_avatar2;
        @LibRecInject(R.id.tv_top2)
        private TextView tv_top2;
        @LibRecInject(R.id.tv_top_rq2)
        private TextView tv_top_rq2;
        @LibRecInject(R.id.iv_avatar3)
        private XfermodeImageView iv_avatar3;
        @LibRecInject(R.id.tv_top3)
        private TextView tv_top3;
        @LibRecInject(R.id.tv_top_rq3)
        private TextView tv_top_rq3;

        @LibRecInject(R.id.tv_top3txt)
        private TextView tv_top3txt;
        @LibRecInject(R.id.tv_shangbangtip)
        public TextView tv_shangbangtip;

        @LibRecInject(R.id.tv_hxtxt)
        private TextView tv_hxtxt;

        /**
         * The three ranking slot containers. They carry the tap handlers, and the second and third
         * are hidden when their entries are missing.
         */
        @LibRecInject(R.id.jinLL)
        private LinearLayout jinLL;
        @LibRecInject(R.id.yinLL)
        private LinearLayout yinLL;
        @LibRecInject(R.id.tonLL)
        private LinearLayout tonLL;

        public HjxlHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One list row. The type says which payload field was filled: countdown data, one ranking
     * item, the whole show list, or one news item.
     */
    private class HjxlItem implements Serializable {
        public static final int DJS = 0;
        public static final int TOP3 = 1;
        public static final int HX = 2;
        /**
         * XWBIG is never stored as a type. getItemViewType derives it from the big flag of an XW
         * row.
         */
        public static final int XW = 4;
        public static final int XWBIG = 5;
        private DjsData djsData;
        /**
         * For the grid row this holds mHxList itself, so the later clear-and-refill in the info
         * callback changes the same list that this row points to.
         */
        private ArrayList<HjxlResponse.LiveItem> liveItem;
        private HjxlResponse.XingxiuItem xingxiuItem;
        private NewsListResponse.NewsItem newsItem;
        /**
         * Set only on news rows, and true only for the first one.
         */
        private boolean big;
        private int type;

        public DjsData getDjsData() {
            return djsData;
        }

        public void setDjsData(DjsData djsData) {
            this.djsData = djsData;
        }

        public ArrayList<HjxlResponse.LiveItem> getLiveItem() {
            return liveItem;
        }

        public void setLiveItem(ArrayList<HjxlResponse.LiveItem> liveItem) {
            this.liveItem = liveItem;
        }

        public HjxlResponse.XingxiuItem getXingxiuItem() {
            return xingxiuItem;
        }

        public void setXingxiuItem(HjxlResponse.XingxiuItem xingxiuItem) {
            this.xingxiuItem = xingxiuItem;
        }

        public NewsListResponse.NewsItem getNewsItem() {
            return newsItem;
        }

        public void setNewsItem(NewsListResponse.NewsItem newsItem) {
            this.newsItem = newsItem;
        }

        public boolean isBig() {
            return big;
        }

        public void setBig(boolean big) {
            this.big = big;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Banner pages, one per ad, each showing the ad image and opening its link with the user token
     * appended.
     */
    private class BannerAdapter extends BaseBannerAdapter<BannerHolder, AdvResponse.AdvItem> {
        public BannerAdapter(Context Context, ArrayList<AdvResponse.AdvItem> datas) {
            super(Context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_home_hot_banner, parent, false);
            return view;
        }

        @Override
        public BannerHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new BannerHolder(itemView);
        }

        @Override
        public void onBindViewHolder(BannerHolder holder, int position) {
            // Reads the page's ad directly from the adapter's data list by position.
            final AdvResponse.AdvItem item = getDatas().get(position);
            ImageUtil.showUrl(getContext(), holder.iv_adv, item.getImg());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Links containing "yiren_signing" open in an external viewer through
                    // ACTION_VIEW when the device runs API 19 or 20. All other cases open in
                    // WebViewActivity with the ad's title.
                    if (item.getUrl().contains("yiren_signing") && (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The same separator rule as the countdown link applies: "?" if the URL
                        // has no query yet, otherwise "&".
                        intent.setData(Uri.parse(item.getUrl() + (item.getUrl().contains("?") ? "&" : "?") + "token=" + App.getApp().getUserInfo().getToken()));
                        getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra("title", item.getTitle());
                        intent.putExtra("url", item.getUrl() + (item.getUrl().contains("?") ? "&" : "?") + "token=" + App.getApp().getUserInfo().getToken());
                        getContext().startActivity(intent);
                    }
                }
            });
        }
    }

    private class BannerHolder extends ViewHolder {
        @LibBannerInject(R.id.iv_adv)
        private ImageView iv_adv;

        public BannerHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Countdown row data: the start-day text shown in tv_djs and the link opened on tap. It is
     * filled only from the info answer.
     */
    private class DjsData implements Serializable {
        private String day;
        private String url;

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

}
