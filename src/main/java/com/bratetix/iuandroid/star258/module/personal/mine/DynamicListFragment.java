/*
 * Loads one user's posts from the server 15 at a time and shows them in a pull-to-refresh list
 * that can switch between a one-column list and a three-column grid. afterOnCreate registers for
 * EventBus updates, builds the list and runs the first query. queryDynamic then fills the shared
 * mDynamics list that DynamicAdapter draws from; the pull listener changes pageNo and currentMode
 * before each later query. Each row's buttons call the like, delete and report requests, which
 * edit the same list and refresh the adapter. EventBus notifications keep like and comment counts
 * in step with other screens and can force a refresh.
 */
package com.bratetix.iuandroid.star258.module.personal.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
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
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseFragment;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.db.level.LevelTable;
import com.bratetix.iuandroid.star258.db.level.LevelTableManager;
import com.bratetix.iuandroid.star258.entity.event.NotifyDynamicEntity;
import com.bratetix.iuandroid.star258.module.found.dynamic.DynamicDetailActivity;
import com.bratetix.iuandroid.star258.module.room.WatchLiveActivity;
import com.bratetix.iuandroid.star258.pojo.ResponseResult;
import com.bratetix.iuandroid.star258.pojo.dynamic.DynamicListResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.activity.LargePhotoActivity;
import com.bratetix.iuandroid.star258.widget.dialog.ConfirmDialog;
import com.bratetix.iuandroid.star258.widget.dialog.ReportDialog;
import com.bratetix.iuandroid.star258.widget.fragment.LargePhotoFragment;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.divider.VerticalGridDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DynamicListFragment extends BaseFragment {

    /**
     * Backing list shared with mDynamicAdapter: the adapter is built on this same instance, so
     * every add, clear or remove here must be followed by an adapter notify call.
     */
    private ArrayList<DynamicListResponse.DynamicItem> mDynamics;
    private DynamicAdapter mDynamicAdapter;

    /**
     * Created on first use and reused; its listener is replaced each time it opens so it acts on
     * the post that was tapped.
     */
    private ReportDialog mReportDialog;

    @Inject(R.id.pullView)
    private PullLayout pullView;

    @Inject(R.id.rv_dynamic)
    private MyRecyclerView rv_dynamic;

    /**
     * Both layout managers are built once in initDynamicList and swapped by changeMode, so each
     * keeps its own state between switches.
     */
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;

    private HorizontalDividerItemDecoration linearDivider;
    private VerticalGridDividerItemDecoration girdDivider;
    /**
     * Read by the adapter for view types and cell sizes as well as by changeMode, so list and grid
     * rows use different layouts.
     */
    private boolean isGrid = false;
    /**
     * Used as the last path segment of the list request; the constructor or the "userinfo"
     * argument replaces the default "0".
     */
    private String userid = "0";

    private ConfirmDialog mConfirmDialog;

    /**
     * Zero-based page index sent as "page"; refresh resets it to 0 and load-more derives it from
     * how many items are already held.
     */
    private int pageNo = 0;
    /**
     * Page size sent as "num"; it is also the divisor for the load-more page and the full-page
     * test that enables the footer pull.
     */
    private int pageNum = 15;

    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    /**
     * Starts as MODE_QUERY for the first load with the progress overlay; later pulls switch it,
     * and it decides whether a response clears the list and which indicator is closed afterwards.
     */
    private int currentMode = MODE_QUERY;


    public DynamicListFragment() {

    }

    /**
     * Takes the user id directly; a value later read from the arguments bundle in onGetArguments
     * replaces it.
     */
    @SuppressLint("ValidFragment")
    public DynamicListFragment(String userid) {
        this.userid = userid;
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_minedynamiclist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        // Head pull reloads from page 0 and replaces the list; foot pull asks for the page after
        // the items already shown.
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryDynamic();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // Integer division gives the next page when the list holds whole pages, e.g. 30
                // items / 15 = page 2; the footer pull is only enabled in that full-page case.
                pageNo = mDynamics.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryDynamic();
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Registration pairs with the unregister in onDestroy; it comes before the first query so
        // no notification is missed while the list is loading.
        EventBus.getDefault().register(this);
        initDynamicList();
        // The progress overlay shown here is dismissed in the query callback, because currentMode
        // is still MODE_QUERY on this first call.
        showBbProgress();
        queryDynamic();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    @Override
    protected void onGetArguments(Bundle bundle) {
        if (bundle != null) {
            // Reads the key from getArguments() and overwrites any id given to the constructor,
            // including with null if the key is absent.
            userid = getArguments().getString("userinfo");
        }
    }

    /**
     * Must run before any query or list change, since it creates mDynamics and the adapter that
     * the callbacks and event handlers use.
     */
    private void initDynamicList() {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        // Three columns; afterBindViewHolder sizes each grid cell to a third of the screen width
        // to match.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        linearDivider = new HorizontalDividerItemDecoration.Builder(getActivity()).drawable(R.drawable.shape_div).build();
        girdDivider = new VerticalGridDividerItemDecoration.Builder(getActivity()).showLastDivider().drawable(R.drawable.shape_div).build();
        mDynamics = new ArrayList<>();
        mDynamicAdapter = new DynamicAdapter(getActivity(), mDynamics);
        rv_dynamic.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_dynamic.setAdapter(mDynamicAdapter);
        // Starts in list mode, matching isGrid == false, so only the linear divider is attached.
        rv_dynamic.addItemDecoration(linearDivider);
    }

    /**
     * Toggles between list and grid while keeping the first visible item on screen. Only one
     * divider is attached at a time: the old one is removed and the new one added, so repeated
     * toggles never stack dividers.
     */
    public void changeMode() {
        int position = rv_dynamic.getFirstVisiblePosition();
        if (isGrid) {
            // The flag is flipped before the layout manager swap because the adapter reads isGrid
            // to choose view types and sizes when rows are laid out again.
            isGrid = false;
            rv_dynamic.setLayoutManager(linearLayoutManager);
            rv_dynamic.removeItemDecoration(girdDivider);
            rv_dynamic.addItemDecoration(linearDivider);
        } else {
            isGrid = true;
            rv_dynamic.setLayoutManager(gridLayoutManager);
            rv_dynamic.removeItemDecoration(linearDivider);
            rv_dynamic.addItemDecoration(girdDivider);
        }
        rv_dynamic.scrollToPosition(position);
    }

    /**
     * Requests one page for userid using the current pageNo and pageNum; the result path depends
     * on currentMode, which callers set first.
     */
    private void queryDynamic() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/post/list/" + userid+"?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // The footer pull stays enabled only if the list holds whole pages and is not
                // empty: 30 items enables it, 37 or 0 disables it.
                if (mDynamics.size() % pageNum == 0 && mDynamics.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }

                // The first load closes the progress overlay; refresh and load-more close the pull
                // indicator instead.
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
                    TypeToken<DynamicListResponse> typeToken = new TypeToken<DynamicListResponse>() {
                    };
                    Type type = typeToken.getType();
                    DynamicListResponse responseResult = gson.fromJson(string, type);
                    // Only api_code "200" changes the list; any other code, or a parse exception,
                    // leaves the held items untouched but still closes the loading indicator
                    // below.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<DynamicListResponse.DynamicItem> lives = responseResult.getData();
                        // Refresh and first query replace the list; only load-more appends, so a
                        // refresh never duplicates items already shown.
                        if (currentMode != MODE_LOADMORE) {
                            mDynamics.clear();
                        }
                        // An empty or missing page adds nothing, but after a refresh the list has
                        // already been cleared, so an empty response shows an empty list.
                        if (lives == null || lives.size() == 0) {

                        } else {
                            mDynamics.addAll(lives);
                        }
                        mDynamicAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                }
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                // Evaluated after the new page is merged: a full page of 15 keeps load-more
                // possible, a short page (e.g. 7 more items making 22) marks the end.
                if (mDynamics.size() % pageNum == 0 && mDynamics.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }
        });
    }

    /**
     * Message 0 ends whichever pull is active; which one is taken from currentMode when the
     * message is handled, not when it was sent.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (currentMode == MODE_REFRESH) {
                        pullView.headFinish();
                    } else {
                        pullView.footFinish();
                    }
                    break;
            }
        }
    };

    /**
     * Posts to mHandler instead of calling the pull layout directly, so headFinish or footFinish
     * run on the looper the Handler was created with.
     */
    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Delivered on the main thread, so the adapter can be notified directly here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyDynamic(NotifyDynamicEntity notifyEntify) {
        DynamicListResponse.DynamicItem get = notifyEntify.getDynamicItem();
        // The refresh tag copies like and comment counts from the notified item into every held
        // item with the same id. The add tag triggers a full pull-to-refresh. Other tags are
        // ignored.
        switch (notifyEntify.getTag()) {
            case NotifyDynamicEntity.TAG_REFRESH:
                for (DynamicListResponse.DynamicItem item : mDynamics) {
                    if (item.getId().equals(get.getId())) {
                        item.setLike_num(get.getLike_num());
                        item.setComment_num(get.getComment_num());
                    }
                }
                mDynamicAdapter.notifyDataSetChanged();
                break;
            case NotifyDynamicEntity.TAG_ADD:
                pullView.autoHead();
                break;
        }
    }


    /**
     * The dialog and its texts are set up once; the listener is rebound on every call so
     * confirming deletes the item that was tapped this time.
     */
    private void showDeleteDialog(final DynamicListResponse.DynamicItem item) {
        if (mConfirmDialog == null) {
            mConfirmDialog = new ConfirmDialog(getActivity());
            mConfirmDialog.setTitle("温馨提示");
            mConfirmDialog.setTip("确定要删除这条动态吗?");
        }
        mConfirmDialog.setListener(new ConfirmDialog.Listener() {
            @Override
            public void onConfirm() {
                delete(item);
            }
        });
        mConfirmDialog.show();
    }

    /**
     * Sends the delete request for the post's id; on api_code "200" the same object is removed
     * from the held list and the adapter refreshed. Network failures, other codes and parse errors
     * only show a toast.
     */
    private void delete(final DynamicListResponse.DynamicItem item) {
        HttpUtils.getInstance().get(NetConfig.HOST+"v2/post/delete/" + item.getId()+"?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
                    };
                    Type type = typetoken.getType();
                    Gson gson = new Gson();
                    ResponseResult responseresult = gson.fromJson(string, type);
                    if (responseresult.getApi_code().equals("200")) {
                        showToastShort("删除成功");
                        mDynamics.remove(item);
                        mDynamicAdapter.notifyDataSetChangedHandler();
                    } else {
                        showToastShort(responseresult.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("操作失败");
                }
            }
        });
    }

    /**
     * The report listener ignores the id the dialog passes back and reports the dynamicid captured
     * when the dialog was opened.
     */
    private void showMoreDialog(final String dynamicid) {
        if (mReportDialog == null) {
            mReportDialog = new ReportDialog(getActivity());
        }
        mReportDialog.setListener(new ReportDialog.Listener() {
            @Override
            public void onReport(String id) {
                report(dynamicid);
            }
        });
        mReportDialog.show();
    }

    /**
     * Likes the post; on success the count is raised locally by one (e.g. 12 becomes 13) instead
     * of reloading, and the adapter is refreshed to show it.
     */
    private void zan(final DynamicListResponse.DynamicItem dynamic) {
        HttpUtils.getInstance().get(NetConfig.HOST+"v2/post/star/" + dynamic.getId()+"?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
                    };
                    Type type = typetoken.getType();
                    Gson gson = new Gson();
                    ResponseResult responseresult = gson.fromJson(string, type);
                    if (responseresult.getApi_code().equals("200")) {
                        int count = dynamic.getLike_num();
                        count++;
                        dynamic.setLike_num(count);
                        mDynamicAdapter.notifyDataSetChangedHandler();
                        showToastShort("点赞成功");
                    } else {
                        showToastShort(responseresult.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("操作失败");
                }
            }
        });
    }

    /**
     * Reports the post; the list is not changed on any outcome, only a toast is shown.
     */
    private void report(String dynamicid) {
        HttpUtils.getInstance().get(NetConfig.HOST+"v2/report/post/" + dynamicid+"?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
                    };
                    Type type = typetoken.getType();
                    Gson gson = new Gson();
                    ResponseResult responseresult = gson.fromJson(string, type);
                    if (responseresult.getApi_code().equals("200")) {
                        showToastShort("举报成功");
                    } else {
                        showToastShort(responseresult.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("操作失败");
                }
            }
        });
    }

    /**
     * Binds posts, live rooms and replays from mDynamics; the row type depends on both the item's
     * fields and the current isGrid mode.
     */
    private class DynamicAdapter extends BaseAdapter<DynamicHolder, DynamicListResponse.DynamicItem> {

        public DynamicAdapter(Context context, ArrayList<DynamicListResponse.DynamicItem> items) {
            super(context, items);
        }

        @Override
        public int getItemViewType(int position) {
            // An empty id with a vod id is a live room (2 or 3), both present is a replay (4 or
            // 5), anything else is a post (0 or 1); grid types are even, list types odd. Example:
            // id "" and vod id "abc" in list mode gives 3.
            DynamicListResponse.DynamicItem item = getItem(position);
            if (isGrid) {
                return TextUtils.isEmpty(item.getId()) && !TextUtils.isEmpty(item.getVod_id()) ? 2 : (!TextUtils.isEmpty(item.getVod_id()) && !TextUtils.isEmpty(item.getId()) ? 4 : 0);
            } else {
                return TextUtils.isEmpty(item.getId()) && !TextUtils.isEmpty(item.getVod_id()) ? 3 : (!TextUtils.isEmpty(item.getVod_id()) && !TextUtils.isEmpty(item.getId()) ? 5 : 1);
            }
        }

        /**
         * 0:大图（grid）并且有动态
         * 1:大图（list）有动态
         * 2:大图（grid）正在直播
         * 3:大图（list）正在直播
         * 4:大图（grid）重播视频
         * 5:大图（list）重播视频
         */
        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            // Any type outside 0–5 leaves view null; getItemViewType only ever returns those six
            // values.
            View view = null;
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_found_dynamic_grid, parent, false);
                    break;
                case 1:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_found_dynamic, parent, false);
                    break;
                case 2:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_live_grid, parent, false);
                    break;
                case 3:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_live_list, parent, false);
                    break;
                case 4:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_replay_grid, parent, false);
                    break;
                case 5:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_replay_list, parent, false);
                    break;
            }
            return view;
        }

        @Override
        protected DynamicHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new DynamicHolder(itemView);
        }

        /**
         * Sizes the cell for the mode, picks visible parts from the view type, then fills text,
         * images and click targets. One holder class serves all six layouts, and each section only
         * touches the views its type flags select.
         */
        @Override
        protected void afterBindViewHolder(DynamicHolder holder, int position) {
            final DynamicListResponse.DynamicItem item = getItem(position);
            final DynamicListResponse.User user = item.getUser();
            if (isGrid) {
                // Grid cells are square at a third of the screen width less 2 px, e.g. (1080 - 2)
                // / 3 = 359 px; list rows take full width and wrap their height.
                holder.itemView.getLayoutParams().width = (DisplayUtil.getDisplayMetrics(getContext()).widthPixels - 2) / 3;
                holder.itemView.getLayoutParams().height = (DisplayUtil.getDisplayMetrics(getContext()).widthPixels - 2) / 3;
            } else {
                holder.itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            // Visibility flags per view type: grid posts show counts only, list posts show
            // everything but viewers, live rooms show viewers only, replays add counts, and list
            // replays also show author and text.
            boolean showavatar = false;
            boolean showcomment = false;
            boolean showviewer = false;
            boolean showcontent = false;
            switch (getItemViewType(position)) {
                case 0:
                    showavatar = false;
                    showcomment = true;
                    showviewer = false;
                    showcontent = false;
                    break;
                case 1:
                    showavatar = true;
                    showcomment = true;
                    showviewer = false;
                    showcontent = true;
                    break;
                case 2:
                case 3:
                    showavatar = false;
                    showcomment = false;
                    showviewer = true;
                    showcontent = false;
                    break;

                case 4:
                    showavatar = false;
                    showcomment = true;
                    showcontent = false;
                    showviewer = true;
                    break;
                case 5:
                    showavatar = true;
                    showcomment = true;
                    showcontent = true;
                    showviewer = true;
                    break;
            }

            if (showcontent) {
                String content = item.getContent();
                if (TextUtils.isEmpty(content)) {
                    holder.tv_content.setVisibility(View.GONE);
                } else {
                    holder.tv_content.setVisibility(View.VISIBLE);
                    holder.tv_content.setText(content);
                }
            }
            if (showavatar) {
                holder.tv_nick.setText(user.getNickname());
                if ("1".equals(user.getGender())) {
                    holder.iv_gender.setImageResource(R.drawable.gender_boy);
                } else {
                    holder.iv_gender.setImageResource(R.drawable.gender_girl);
                }
                ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(),user.getUpdate_avatar_time()));

                // created_at is in seconds; multiplying by 1000L in long arithmetic gives
                // milliseconds for the date formatter without int overflow.
                long time = item.getCreated_at() * 1000L;
                holder.tv_time.setText(DateUtil.getFixedTime(time, "yyyy-MM-dd HH:mm:ss"));

                // The VIP badge shows only while the stored expiry, in seconds, is later than the
                // current time in seconds; zero or negative means no VIP.
                long viptime = user.getVip_util();
                if (viptime > 0) {
                    long current = DateUtil.getCurrentMS() / 1000;
                    if (current < viptime) {
                        holder.iv_vip.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_vip.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.iv_vip.setVisibility(View.INVISIBLE);
                }

                // A rank id with no local level entry hides the level badge but keeps its space
                // (INVISIBLE).
                LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
                if (levelTable == null) {
                    holder.levelRL.setVisibility(View.INVISIBLE);
                } else {
                    holder.levelRL.setVisibility(View.VISIBLE);
                    ImageUtil.showUrl(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                    holder.tv_level.setText(levelTable.getLevel());
                }
            }
            if (showcomment) {
                holder.tv_comment.setText(String.valueOf(item.getComment_num()));
                holder.tv_zan.setText(String.valueOf(item.getLike_num()));
                holder.zanLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        zan(item);
                    }
                });

                // The author's own posts get a delete button; everyone else's get the more button,
                // which leads to the report dialog.
                if (user.getId().equals(App.getApp().getUserInfo().getUserid())) {
                    holder.iv_more.setImageResource(R.drawable.delete);
                    holder.iv_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteDialog(item);
                        }
                    });
                } else {
                    holder.iv_more.setImageResource(R.drawable.more_gray);
                    holder.iv_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMoreDialog(item.getId());

                        }
                    });
                }
            }
            if (showviewer) {
                holder.tv_viewer.setText(item.getView_num());
            }

            switch (getItemViewType(position)) {
                case 0:
                    // Grid post cells show only the first thumbnail; a post without thumbnails
                    // shows an empty cell.
                    ArrayList<String> gridThumbs = item.getImgs_thumb();
                    if (gridThumbs == null || gridThumbs.isEmpty()) {
                        holder.iv_photo.setImageDrawable(null);
                    } else {
                        ImageUtil.showUrl(getContext(), holder.iv_photo, 150, 150, NetConfig.getImageUrl(gridThumbs.get(0)));
                    }
                    break;
                case 1:
                    // Builds the large/thumbnail pairs by index, so the viewer opens with
                    // thumbnails that match each large image.
                    final ArrayList<String> larges = item.getImgs();
                    final ArrayList<LargePhotoFragment.Imag> imgs = new ArrayList<>();
                    if (larges != null) {
                        for (int i = 0; i < larges.size(); i++) {
                            LargePhotoFragment.Imag img = new LargePhotoFragment.Imag();
                            img.setLarge(larges.get(i));
                            img.setThum(item.getImgs_thumb().get(i));
                            imgs.add(img);
                        }
                    }
                    // Maps each of the nine image slots to its index and opens the viewer at that
                    // position with the whole list.
                    View.OnClickListener onimageclick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (imgs != null) {
                                Intent intent = new Intent(getContext(), LargePhotoActivity.class);
                                switch (v.getId()) {
                                    case R.id.iv_img1:
                                        intent.putExtra("position", 0);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img2:
                                        intent.putExtra("position", 1);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img3:
                                        intent.putExtra("position", 2);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img4:
                                        intent.putExtra("position", 3);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img5:
                                        intent.putExtra("position", 4);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img6:
                                        intent.putExtra("position", 5);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img7:
                                        intent.putExtra("position", 6);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img8:
                                        intent.putExtra("position", 7);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                    case R.id.iv_img9:
                                        intent.putExtra("position", 8);
                                        intent.putExtra("list", imgs);
                                        getContext().startActivity(intent);
                                        break;
                                }
                            }
                        }
                    };

                    // The thumbnail count decides how many slots get an image; a missing or empty
                    // list shows none.
                    int imgsize = 0;
                    ArrayList<String> thumbs = item.getImgs_thumb();
                    if (thumbs == null || thumbs.size() == 0) {
                        imgsize = 0;
                    } else {
                        imgsize = thumbs.size();
                    }
                    ImageView[] imageViews = new ImageView[]{holder.iv_img1, holder.iv_img2, holder.iv_img3, holder.iv_img4, holder.iv_img5, holder.iv_img6, holder.iv_img7, holder.iv_img8, holder.iv_img9};
                    for (int i = 0; i < imgsize; i++) {
                        ImageUtil.showUrl(getContext(), imageViews[i], thumbs.get(i));
                        imageViews[i].setVisibility(View.VISIBLE);
                        // Slot height is a third of the screen width less 20 dp, so three slots
                        // fill one row with the item's padding.
                        imageViews[i].getLayoutParams().height = (DisplayUtil.getDisplayMetrics(getContext()).widthPixels - DisplayUtil.dip2px(20, getContext())) / 3;
                        imageViews[i].setOnClickListener(onimageclick);
                    }
                    // Empty slots in a partly filled row keep their space; the rest collapse
                    for (int i = imgsize; i < 9; i++) {
                        // Example: 4 images leave slots 4–5 INVISIBLE to keep the second row's
                        // shape and make 6–8 GONE; 3 or 6 images make all remaining slots GONE; 0
                        // images keeps the first row's space.
                        if ((imgsize < 3 && i < 3) || (imgsize < 6 && imgsize > 3 && i < 6) || (imgsize < 9 && imgsize > 6 && i < 9)) {
                            imageViews[i].setVisibility(View.INVISIBLE);
                        } else {
                            imageViews[i].setVisibility(View.GONE);
                        }
                        // Unused slots lose their click listener, since a recycled holder may
                        // still carry one from an item with more images.
                        imageViews[i].setOnClickListener(null);
                    }

                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    // Live and replay cells use the user's live banner as their picture, whichever
                    // layout is in use.
                    ImageUtil.showUrl(getContext(), holder.iv_photo, 310, 250, NetConfig.getImageUrl(user.getLive_banner()));
                    break;
            }

            switch (getItemViewType(position)) {
                case 0:
                case 1:
                case 4:
                case 5:
                    // Posts and replays open the detail screen with the whole item as an extra;
                    // live rooms go to the watch screen by room number instead.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), DynamicDetailActivity.class);
                            intent.putExtra("dynamic", item);
                            getContext().startActivity(intent);
                        }
                    });
                    break;
                case 2:
                case 3:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), WatchLiveActivity.class);
                            intent.putExtra("roomnumber", user.getHaoma());
                            getContext().startActivity(intent);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Views are filled in by the LibRecInject annotations; each layout provides only some of them,
     * so binding reaches a view only when its view type's flags call for it.
     */
    private class DynamicHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;

        @LibRecInject(R.id.iv_gender)
        public ImageView iv_gender;

        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;

        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;

        @LibRecInject(R.id.tv_time)
        public TextView tv_time;

        @LibRecInject(R.id.tv_content)
        public TextView tv_content;

        @LibRecInject(R.id.iv_comment)
        public ImageView iv_comment;

        @LibRecInject(R.id.tv_comment)
        public TextView tv_comment;

        @LibRecInject(R.id.tv_zan)
        public TextView tv_zan;

        @LibRecInject(R.id.iv_more)
        public ImageView iv_more;

        @LibRecInject(R.id.tv_viewer)
        public TextView tv_viewer;

        @LibRecInject(R.id.iv_photo)
        public ImageView iv_photo;

        @LibRecInject(R.id.iv_img1)
        private ImageView iv_img1;
        @LibRecInject(R.id.iv_img2)
        private ImageView iv_img2;
        @LibRecInject(R.id.iv_img3)
        private ImageView iv_img3;
        @LibRecInject(R.id.iv_img4)
        private ImageView iv_img4;
        @LibRecInject(R.id.iv_img5)
        private ImageView iv_img5;
        @LibRecInject(R.id.iv_img6)
        private ImageView iv_img6;
        @LibRecInject(R.id.iv_img7)
        private ImageView iv_img7;
        @LibRecInject(R.id.iv_img8)
        private ImageView iv_img8;
        @LibRecInject(R.id.iv_img9)
        private ImageView iv_img9;

        @LibRecInject(R.id.iv_zan)
        public ImageView iv_zan;

        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;

        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;

        @LibRecInject(R.id.tv_level)
        public TextView tv_level;

        @LibRecInject(R.id.zanLL)
        public LinearLayout zanLL;

        public DynamicHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Binds a list of image paths for one post; an empty path is a placeholder that opens the
     * post's detail screen rather than the photo viewer.
     */
    private class PhotoAdapter extends BaseAdapter<PhotoHolder, String> {

        private DynamicListResponse.DynamicItem mDynamic;

        public PhotoAdapter(Context context, ArrayList<String> datas, final DynamicListResponse.DynamicItem dynamic) {
            super(context, datas);
            mDynamic = dynamic;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_found_dynamic_photo, parent, false);
        }

        @Override
        protected PhotoHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new PhotoHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(PhotoHolder holder, final int position) {
            // Same height as the post image slots, a third of the screen width less 20 dp, so the
            // photo grid matches them.
            holder.itemView.getLayoutParams().height = (DisplayUtil.getDisplayMetrics(getContext()).widthPixels - DisplayUtil.dip2px(20, getContext())) / 3;
            if (TextUtils.isEmpty(getItem(position))) {
                // The blank cell stays INVISIBLE, keeping its grid spot, and tapping it opens the
                // post's detail screen.
                holder.iv_photo.setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), DynamicDetailActivity.class);
                        intent.putExtra("dynamic", mDynamic);
                        getContext().startActivity(intent);
                    }
                });
            } else {
                ImageUtil.showUrl(getContext(), holder.iv_photo, 150, 150, NetConfig.getImageUrl(getItem(position)));
                holder.iv_photo.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the viewer at this cell's index over the post's large images,
                        // passing the "boolean" extra as true.
                        Intent intent = new Intent(getContext(), LargePhotoActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("list", mDynamic.getImgs());
                        intent.putExtra("boolean", true);
                        getContext().startActivity(intent);
                    }
                });
            }
        }
    }

    private class PhotoHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_photo)
        private ImageView iv_photo;

        public PhotoHolder(View itemView) {
            super(itemView);
        }
    }
}
