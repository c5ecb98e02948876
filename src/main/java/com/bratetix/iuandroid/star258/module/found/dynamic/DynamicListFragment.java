/*
 * Shows a user's posts in a pull-to-refresh list, filtered by one category tag, and can switch
 * that list between one column and a three-column grid. On creation the fragment fetches the tag
 * list and selects the first tag, and only then queries the first page of posts; clicking another
 * tag runs that query again. The pull header reloads page 0 and the pull footer fetches the next
 * page. The shared fields pageNo and currentMode tell the single response handler whether to
 * replace or append rows and which indicator to stop. Rows are typed as post, live or replay items
 * from their id fields, and their buttons like, delete or report a post or open detail, photo and
 * live screens, while EventBus events patch counts in place or trigger a full refresh.
 */
package com.bratetix.iuandroid.star258.module.found.dynamic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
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
import com.bratetix.iuandroid.star258.module.room.WatchLiveActivity;
import com.bratetix.iuandroid.star258.pojo.ResponseResult;
import com.bratetix.iuandroid.star258.pojo.dynamic.DynamicListResponse;
import com.bratetix.iuandroid.star258.pojo.home.HomeTagsResponse;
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

/**
 * Overrides the BaseFragment hooks to inflate the layout, wire the pull listener, read the user id
 * and start loading.
 */
public class DynamicListFragment extends BaseFragment {
    /**
     * Fetch modes stored in currentMode. MODE_QUERY marks a first or tag-change load that ends by
     * closing the progress dialog. The other two end with the pull layout's head or foot
     * animation, and only MODE_LOADMORE keeps the existing rows when the response arrives.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    /**
     * Chooses both the layout manager and the item view type. getItemViewType reads it on every
     * bind, so grid rows get even types and list rows get odd ones.
     */
    private boolean isGrid = false;

    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_dynamic)
    private MyRecyclerView rv_dynamic;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView.ItemDecoration linearDivider;
    private RecyclerView.ItemDecoration girdDivider;
    private DynamicAdapter mDynamicAdapter;
    /**
     * Backing list shared by reference with mDynamicAdapter, so each change here is followed by a
     * notify call. Its size also sets the next page index and decides whether the footer can be
     * pulled.
     */
    private ArrayList<DynamicListResponse.DynamicItem> mDynamics;
    private ReportDialog mReportDialog;

    /**
     * Zero-based page index sent as the page parameter. It is reset to 0 on refresh and on tag
     * change, and recomputed from the row count on load more.
     */
    private int pageNo = 0;
    /**
     * Page size sent as num. A row count that is a nonzero multiple of it is taken to mean that
     * more pages may exist.
     */
    private int pageNum = 15;
    /**
     * Starts as MODE_QUERY so that the first query, launched by getTags, closes the progress
     * dialog rather than a pull animation.
     */
    private int currentMode = MODE_QUERY;
    private ConfirmDialog mConfirmDialog;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_dynamiclist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout layout) {
                // A header pull restarts from the first page, and the response replaces the whole
                // list because the mode is not MODE_LOADMORE.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryDynamic();
            }

            @Override
            public void onFooting(PullLayout layout) {
                // The next page index comes from how many rows are loaded. With 30 rows and
                // pageNum 15 this asks for page 2, the third page, since the first request used
                // page 0.
                pageNo = mDynamics.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryDynamic();
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Registration lets onNotifyDynamic receive events; onDestroy undoes it.
        EventBus.getDefault().register(this);
        initDynamicList();
        // The progress dialog is dismissed either by the first dynamic query or by the tags
        // request when it fails or comes back empty. If tags come back empty, no query runs.
        showBbProgress();
        initTagsList();
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops EventBus from delivering further events to this fragment once
        // it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Id of the user whose posts are listed, concatenated into the list URL path. It stays "0"
     * when neither the argument bundle nor the one-argument constructor supplies one.
     */
    private String userid = "0";

    @Override
    protected void onGetArguments(Bundle arg) {
        if (arg != null) {
            // Reads the id from the fragment's own arguments under the key userinfo; the bundle
            // passed in serves only as a presence check.
            userid = getArguments().getString("userinfo");
        }
    }

    public DynamicListFragment() {

    }

    /**
     * Sets the id directly instead of through arguments. When Android recreates a fragment it
     * calls the no-argument constructor, so an id passed here is not restored, and userid falls
     * back to "0" unless the arguments carry it.
     */
    @SuppressLint("ValidFragment")
    public DynamicListFragment(String userid) {
        this.userid = userid;
    }

    /**
     * Builds both layout managers and both dividers once so changeMode can swap between them. The
     * list starts in linear mode with the linear divider attached.
     */
    private void initDynamicList() {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        linearDivider = new HorizontalDividerItemDecoration.Builder(getActivity()).drawable(R.drawable.shape_div).build();
        girdDivider = new VerticalGridDividerItemDecoration.Builder(getActivity()).drawable(R.drawable.shape_div).build();

        mDynamics = new ArrayList<>();

        mDynamicAdapter = new DynamicAdapter(getActivity(), mDynamics);
        // The list starts with a fresh LinearLayoutManager. The stored linearLayoutManager is
        // first attached when changeMode switches back from grid.
        rv_dynamic.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_dynamic.setAdapter(mDynamicAdapter);
        rv_dynamic.addItemDecoration(linearDivider);
    }

    /**
     * Toggles between the list and the three-column grid. Each branch swaps the layout manager and
     * replaces the other mode's divider, so only one divider is attached at a time. It then
     * scrolls back to the position captured before the swap.
     */
    public void changeMode() {
        // Captured before setLayoutManager so that the same item can be scrolled back into view
        // after the swap.
        int position = rv_dynamic.getFirstVisiblePosition();
        if (isGrid) {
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
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment, and stopRefreshOrLoad queues the pull-layout finish calls there. Only
     * message 0 is handled, and it reads currentMode rather than the message to choose between
     * ending the header and ending the footer.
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
     * Requests one page of posts for userid in the selected category and merges the result into
     * mDynamics. Callers set pageNo and currentMode first. The response handlers read both to
     * decide whether to clear the list, which indicator to stop and whether another page can be
     * pulled.
     */
    private void queryDynamic() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        // mSelectedTag is set only by getTags and the tag click. Until a tag exists, the query is
        // skipped and the pending spinner or pull animation is ended.
        if (mSelectedTag == null) {
            if (currentMode == MODE_QUERY) {
                dismissBbProgress();
            } else {
                stopRefreshOrLoad();
            }
            return;
        }
        // The selected tag's id goes out as cateid, so each page belongs to one category.
        params.add("cateid",mSelectedTag.getId());
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/post/list/" + userid + "?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // On failure the footer rule is checked again on the unchanged list, so a failed
                // load more can still be retried by pulling.
                if (mDynamics.size() % pageNum == 0 && mDynamics.size() != 0) {// 可能有下一页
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
                    Type type = new TypeToken<DynamicListResponse>() {
                    }.getType();

                    DynamicListResponse responseResult = gson.fromJson(string, type);
                    // Only code "200" changes the list. Any other code, or a parse error swallowed
                    // below, leaves mDynamics as it was, and the indicator is still stopped
                    // afterwards.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<DynamicListResponse.DynamicItem> lives = responseResult.getData();
                        // Refresh and tag queries replace the list, and only load more appends. An
                        // empty page in refresh or query mode therefore leaves the list empty.
                        if (currentMode != MODE_LOADMORE) {
                            mDynamics.clear();
                        }
                        if (lives != null && lives.size() != 0) {
                            mDynamics.addAll(lives);
                        }
                        mDynamicAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {

                }
                // Runs after a success, a non-200 code and a caught parse failure alike, so in
                // each case the pending indicator is stopped once a response arrives.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }

                // Footer enabled only when the size is a nonzero multiple of pageNum. With 30
                // rows, 30 % 15 == 0, so another page may exist. With 22 rows the last page was
                // short, and the footer is disabled.
                if (mDynamics.size() % pageNum == 0 && mDynamics.size() != 0) {// 可能有下一页
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }
        });
    }

    private void stopRefreshOrLoad() {
        // Sends what = MODE_REFRESH, which is 0, for both pull modes. The handler's case 0 then
        // reads currentMode to pick headFinish or footFinish.
        mHandler.sendEmptyMessage(MODE_REFRESH);
    }

    /**
     * Delivered on the main thread. TAG_REFRESH copies like and comment counts from the event's
     * item into every loaded row with the same id. TAG_ADD restarts the list through the pull
     * layout's header action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyDynamic(NotifyDynamicEntity notifyEntify) {
        DynamicListResponse.DynamicItem get = notifyEntify.getDynamicItem();
        switch (notifyEntify.getTag()) {
            case NotifyDynamicEntity.TAG_REFRESH: // 只刷新单个
                for (DynamicListResponse.DynamicItem item : mDynamics) {
                    if (item.getId().equals(get.getId())) {
                        item.setLike_num(get.getLike_num());
                        item.setComment_num(get.getComment_num());
                    }
                }
                mDynamicAdapter.notifyDataSetChanged();
                break;
            case NotifyDynamicEntity.TAG_ADD: // 刷新列表
                pullView.autoHead();
                break;
        }
    }

    /**
     * Adapter over mDynamics with six view types: 0, 2 and 4 for grid, and 1, 3 and 5 for list,
     * covering posts, live items and replays in that order. Binding fills only the views that the
     * type's flags select, and it attaches click handlers that open the detail, photo or live
     * screens.
     */
    private class DynamicAdapter extends BaseAdapter<DynamicHolder, DynamicListResponse.DynamicItem> {

        public DynamicAdapter(Context context, ArrayList<DynamicListResponse.DynamicItem> datas) {
            super(context, datas);
        }

        @Override
        public int getItemViewType(int position) {
            // The type comes from two fields. An empty id with a vod_id is a live item, both
            // fields set is a replay, and anything else is a plain post. For example, id "" and
            // vod_id "v1" gives 2 in grid mode and 3 in list mode.
            DynamicListResponse.DynamicItem live = getItem(position);
            if (isGrid) {
                if (TextUtils.isEmpty(live.getId()) && !TextUtils.isEmpty(live.getVod_id())) {// 直播
                    return 2;
                } else if (!TextUtils.isEmpty(live.getVod_id()) && !TextUtils.isEmpty(live.getId())) {// 回放
                    return 4;
                }
                return 0;
            } else {
                if (TextUtils.isEmpty(live.getId()) && !TextUtils.isEmpty(live.getVod_id())) {// 直播
                    return 3;
                } else if (!TextUtils.isEmpty(live.getVod_id()) && !TextUtils.isEmpty(live.getId())) {// 回放
                    return 5;
                }
                return 1;
            }
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_found_dynamic_grid, parent, false);
                    break;
                case 1:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_found_dynamic, parent, false);
                    break;
                case 2: //直播grid
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_live_grid, parent, false);
                    break;
                case 3: // 直播list
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_live_list, parent, false);
                    break;
                case 4: // 回放grid
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_replay_grid, parent, false);
                    break;
                case 5: // 回放list
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_replay_list, parent, false);
                    break;
            }
            return view;
        }

        @Override
        protected DynamicHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new DynamicHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(DynamicHolder holder, int position) {
            // user is dereferenced in several branches below, so each row is expected to carry a
            // user.
            DynamicListResponse.DynamicItem item = getItem(position);
            DynamicListResponse.User user = item.getUser();
            if (isGrid) {
                // Grid cells are forced square at a third of the screen width, so a 1080 px wide
                // screen gives 360 x 360. List rows fill the width and wrap their height.
                holder.itemView.getLayoutParams().width = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 3;
                holder.itemView.getLayoutParams().height = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 3;
            } else {
                holder.itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            // Four flags decide which groups of views are filled for this view type: text content,
            // the author block, comment and like counts with the more button, and the viewer
            // count. Live types select only the viewer count, so their rows get no like or menu
            // handlers.
            boolean showavatar = false;
            boolean showcomment = false;
            boolean showviewer = false;
            boolean showcontent = false;
            switch (getItemViewType(position)) {
                case 0://动态grid
                    showavatar = false;
                    showcomment = true;
                    showviewer = false;
                    showcontent = false;
                    break;
                case 1://动态list
                    showavatar = true;
                    showcomment = true;
                    showviewer = false;
                    showcontent = true;
                    break;
                case 2://直播grid
                    showavatar = false;
                    showcomment = false;
                    showviewer = true;
                    showcontent = false;
                    break;
                case 3://直播list
                    showavatar = false;
                    showcomment = false;
                    showviewer = true;
                    showcontent = false;
                    break;
                case 4://回放grid
                    showavatar = false;
                    showcomment = true;
                    showcontent = false;
                    showviewer = true;
                    break;
                case 5://回放list
                    showavatar = true;
                    showcomment = true;
                    showcontent = true;
                    showviewer = true;
                    break;
            }

            if (showcontent) {
                String content = item.getContent();
                if (!TextUtils.isEmpty(content)) {
                    holder.tv_content.setVisibility(View.VISIBLE);
                    holder.tv_content.setText(content);
                } else {
                    holder.tv_content.setVisibility(View.GONE);
                }
            }

            if (showavatar) {
                holder.tv_nick.setText(user.getNickname());
                // Gender "1" shows the boy icon. Any other value, including null, shows the girl
                // icon.
                if ("1".equals(user.getGender())) {
                    holder.iv_gender.setImageResource(R.drawable.gender_boy);
                } else {
                    holder.iv_gender.setImageResource(R.drawable.gender_girl);
                }
                ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
                // created_at is in seconds. Multiplying by 1000L keeps the arithmetic in long and
                // yields milliseconds for formatting.
                long time = item.getCreated_at() * 1000L;
                holder.tv_time.setText(DateUtil.getFixedTime(time, "yyyy-MM-dd HH:mm:ss"));
                // vip_util is an expiry in seconds, compared with the current time in seconds, so
                // the badge shows only while the expiry lies ahead. With a current time of 1000 s,
                // an expiry of 1500 shows it and 900 hides it. Zero or a negative value hides it
                // without reading the clock.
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

                //等级
                LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
                // A rank id with no level table entry hides the level badge with INVISIBLE, so its
                // space in the row is kept.
                if (levelTable == null) {
                    holder.levelRL.setVisibility(View.INVISIBLE);
                } else {
                    holder.levelRL.setVisibility(View.VISIBLE);
                    ImageUtil.showUrl(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                    holder.tv_level.setText(levelTable.getLevel());
                }
            }

            // Counts are drawn as plain numbers. The more button becomes a delete action when the
            // author's id matches the logged-in user's id, and a report action otherwise. Both
            // branches set a listener on every bind, so a recycled row never keeps another item's
            // action.
            if (showcomment) {
                holder.tv_comment.setText(String.valueOf(item.getComment_num()));
                holder.tv_zan.setText(String.valueOf(item.getLike_num()));
                holder.zanLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        zan(item);
                    }
                });


                //举报或删除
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
                case 0://动态grid
                    // Grid posts show only the first thumbnail. A post without thumbnails shows
                    // no image.
                    ArrayList<String> gridThumbs = item.getImgs_thumb();
                    if (gridThumbs != null && !gridThumbs.isEmpty()) {
                        ImageUtil.showUrl(getContext(), holder.iv_photo, 150, 150, NetConfig.getImageUrl(gridThumbs.get(0)));
                    } else {
                        holder.iv_photo.setImageDrawable(null);
                    }
                    break;
                case 1://动态list
                    // List posts pair each large image with the thumbnail at the same index for
                    // the photo viewer.
                    ArrayList<String> larges = item.getImgs();
                    final ArrayList<LargePhotoFragment.Imag> imgs = new ArrayList<>();
                    if (larges != null) {
                        for (int i = 0; i < larges.size(); i++) {
                            LargePhotoFragment.Imag img = new LargePhotoFragment.Imag();
                            img.setLarge(larges.get(i));
                            // Thumbnails are read at the index of each large image, so the
                            // thumbnail list must be at least as long as the large list.
                            img.setThum(item.getImgs_thumb().get(i));
                            imgs.add(img);
                        }
                    }
                    // One listener shared by all nine image views maps the clicked view's id to an
                    // index from 0 to 8 and opens the photo viewer at that index with the full
                    // list.
                    View.OnClickListener onimageclick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (imgs == null) {
                                return;
                            }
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
                    };
                    // imgsize stays 0 when there are no thumbnails, which leaves every image view
                    // to the padding loop below.
                    int imgsize = 0;
                    ArrayList<String> thumbs = item.getImgs_thumb();
                    if (thumbs != null && thumbs.size() != 0) {
                        imgsize = thumbs.size();
                    }
                    // The nine views in display order; thumbnail i is drawn into view i, so the
                    // thumbnail count must not exceed nine.
                    ImageView[] imageViews = new ImageView[]{holder.iv_img1, holder.iv_img2, holder.iv_img3, holder.iv_img4, holder.iv_img5,
                            holder.iv_img6, holder.iv_img7, holder.iv_img8, holder.iv_img9};
                    int i = 0;
                    while (i < imgsize) {
                        ImageUtil.showUrl(getContext(), imageViews[i], thumbs.get(i));
                        imageViews[i].setVisibility(View.VISIBLE);
                        // Each filled cell's height is the screen width minus 20 dp, divided by 3.
                        // On a 1080 px screen where 20 dp is 60 px, that is (1080 - 60) / 3 = 340
                        // px.
                        imageViews[i].getLayoutParams().height = (DisplayUtil.getDisplayMetrics(getContext()).widthPixels - DisplayUtil.dip2px(20, getContext())) / 3;
                        imageViews[i].setOnClickListener(onimageclick);
                        i++;
                    }
                    // Unused views in a partly filled row are INVISIBLE so they still take their
                    // place, and the views after that row are GONE. With 2 images, view 2 is
                    // INVISIBLE and views 3 to 8 are GONE. With 5 images, view 5 is INVISIBLE and
                    // 6 to 8 are GONE. With 3 or 6 images, every remaining view is GONE. With 0
                    // images, views 0 to 2 are INVISIBLE. Listeners are cleared so hidden cells do
                    // not open the viewer.
                    while (i < 9) {
                        if (imgsize < 3 && i < 3) {
                            imageViews[i].setVisibility(View.INVISIBLE);
                        } else if (imgsize < 6 && imgsize > 3 && i < 6) {
                            imageViews[i].setVisibility(View.INVISIBLE);
                        } else if (imgsize < 9 && imgsize > 6 && i < 9) {
                            imageViews[i].setVisibility(View.INVISIBLE);
                        } else {
                            imageViews[i].setVisibility(View.GONE);
                        }
                        imageViews[i].setOnClickListener(null);
                        i++;
                    }
                    break;
                case 2://直播grid
                case 3://直播list
                case 4://回放grid
                case 5://回放list
                    // Live and replay rows show the author's live banner rather than any post
                    // picture.
                    ImageUtil.showUrl(getContext(), holder.iv_photo, 310, 250, NetConfig.getImageUrl(user.getLive_banner()));
                    break;
            }

            // Post and replay rows open the post detail with the whole item as the extra
            // "dynamic". Live rows open the live room by the author's room number.
            switch (getItemViewType(position)) {
                case 0://动态grid
                case 1://动态list
                case 4://回放grid
                case 5://回放list
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), DynamicDetailActivity.class);
                            intent.putExtra("dynamic", item);
                            getContext().startActivity(intent);
                        }
                    });
                    break;
                case 2://直播grid
                case 3://直播list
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
     * Each field is bound by LibRecInject from its view id. The bind method touches only the
     * fields that the row type's flags select.
     */
    private class DynamicHolder extends RecyclerView.ViewHolder {
        @LibRecInject(value = R.id.tv_content)
        public TextView tv_content;
        @LibRecInject(value = R.id.iv_photo)
        public ImageView iv_photo;
        @LibRecInject(value = R.id.tv_comment)
        public TextView tv_comment;
        @LibRecInject(value = R.id.iv_comment)
        public ImageView iv_comment;
        @LibRecInject(value = R.id.tv_zan)
        public TextView tv_zan;
        @LibRecInject(value = R.id.iv_zan)
        public ImageView iv_zan;
        @LibRecInject(value = R.id.tv_viewer)
        public TextView tv_viewer;
        @LibRecInject(value = R.id.iv_more)
        public ImageView iv_more;
        //list共有
        @LibRecInject(value = R.id.tv_time)
        public TextView tv_time;

        @LibRecInject(value = R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(value = R.id.iv_vip)
        public ImageView iv_vip;
        @LibRecInject(value = R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(value = R.id.iv_gender)
        public ImageView iv_gender;
        @LibRecInject(value = R.id.tv_level)
        public TextView tv_level;
        @LibRecInject(value = R.id.levelRL)
        public RelativeLayout levelRL;
        @LibRecInject(value = R.id.tv_nick)
        public TextView tv_nick;
        @LibRecInject(value = R.id.zanLL)
        public LinearLayout zanLL;

        @LibRecInject(value = R.id.iv_img1)
        private ImageView iv_img1;
        @LibRecInject(value = R.id.iv_img2)
        private ImageView iv_img2;
        @LibRecInject(value = R.id.iv_img3)
        private ImageView iv_img3;
        @LibRecInject(value = R.id.iv_img4)
        private ImageView iv_img4;
        @LibRecInject(value = R.id.iv_img5)
        private ImageView iv_img5;
        @LibRecInject(value = R.id.iv_img6)
        private ImageView iv_img6;
        @LibRecInject(value = R.id.iv_img7)
        private ImageView iv_img7;
        @LibRecInject(value = R.id.iv_img8)
        private ImageView iv_img8;
        @LibRecInject(value = R.id.iv_img9)
        private ImageView iv_img9;

        public DynamicHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The confirm dialog is created once and reused. Its listener is replaced on each call, so
     * confirming deletes the item whose button was pressed last.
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
     * Sends the delete request for the post id. On code 200 the same item is removed from
     * mDynamics through ArrayList.remove, which matches by equals, and the list is redrawn;
     * otherwise the server's api_msg is shown.
     */
    private void delete(final DynamicListResponse.DynamicItem item) {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/post/delete/" + item.getId() + "?", null, new HttpListener() {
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
     * The report dialog is created once. Each call installs a listener that reports the dynamicid
     * captured here and ignores the id the dialog passes back.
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
     * Likes a post. On code 200 the count is raised by one locally instead of being fetched again,
     * so each successful like adds one to the shown number.
     */
    private void zan(final DynamicListResponse.DynamicItem dynamic) {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/post/star/" + dynamic.getId() + "?", null, new HttpListener() {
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
                    if (responseresult.getApi_code().equals("200")) {
                        dynamic.setLike_num(dynamic.getLike_num() + 1);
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
     * Reports a post by id. A successful report only shows a toast and leaves the list unchanged.
     */
    private void report(String dynamicid) {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/report/post/" + dynamicid + "?", null, new HttpListener() {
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


    private class PhotoHolder extends RecyclerView.ViewHolder {
        @LibRecInject(value = R.id.iv_photo)
        private ImageView iv_photo;

        public PhotoHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adapter over one post's photo strings. An empty entry is drawn as a blank cell that opens
     * the post detail. Any other entry shows its thumbnail and opens the photo viewer at that
     * position over the post's large images.
     */
    private class PhotoAdapter extends BaseAdapter<PhotoHolder, String> {
        private DynamicListResponse.DynamicItem mDynamic;

        public PhotoAdapter(Context context, ArrayList<String> datas, DynamicListResponse.DynamicItem dynamic) {
            super(context, datas);
            this.mDynamic = dynamic;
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
            // Cell height uses the same formula as the nine-image grid: the screen width minus 20
            // dp, divided by 3.
            holder.itemView.getLayoutParams().height = (DisplayUtil.getDisplayMetrics(getContext()).widthPixels - DisplayUtil.dip2px(20, getContext())) / 3;

            if (TextUtils.isEmpty(getItem(position))) {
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
                        Intent intent = new Intent(getContext(), LargePhotoActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("list", mDynamic.getImgs());
                        intent.putExtra("boolean",true);
                        getContext().startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Category tags filled by getTags and shared by reference with mTagsAdapter. The isselected
     * flag on each entry draws the highlight.
     */
    private ArrayList<HomeTagsResponse.Data> mTags;
    @Inject(R.id.rv_tags)
    private RecyclerView rv_tags;
    private TagsAdapter mTagsAdapter;
    /**
     * Tag whose id is sent as cateid. It stays null until getTags succeeds with at least one tag,
     * and until then queryDynamic sends nothing.
     */
    private HomeTagsResponse.Data mSelectedTag;

    private class TagsHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_tag)
        public TextView tv_tag;
        @LibRecInject(R.id.underline)
        public View underline;

        public TagsHolder(View itemView) {
            super(itemView);
        }
    }

    private class TagsAdapter extends BaseAdapter<TagsHolder, HomeTagsResponse.Data> {

        public TagsAdapter(Context context, ArrayList<HomeTagsResponse.Data> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_home_taglist, parent, false);
        }

        @Override
        protected TagsHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new TagsHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(TagsHolder holder, final int position) {
            HomeTagsResponse.Data item = getItem(position);
            holder.tv_tag.setText(item.getName());

            // A selected tag gets the highlight colour and a visible underline. Unselected tags
            // hide the underline with INVISIBLE.
            if (item.isselected()) {
                holder.tv_tag.setTextColor(getResources().getColor(R.color.common_tag));
                holder.underline.setVisibility(View.VISIBLE);
            } else {
                holder.tv_tag.setTextColor(getResources().getColor(R.color.common_tag_no));
                holder.underline.setVisibility(View.INVISIBLE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every flag is cleared before the clicked one is set, so only one tag is
                    // marked. The post list is not cleared here; the old rows stay until the
                    // MODE_QUERY response replaces them.
                    for (HomeTagsResponse.Data item : mTags) {
                        item.setIsselected(false);
                    }
                    mTags.get(position).setIsselected(true);
                    mSelectedTag = mTags.get(position);
                    mTagsAdapter.notifyDataSetChanged();
                    rv_dynamic.scrollToPosition(0);
                    pageNo = 0;
                    // MODE_QUERY with page 0 makes the response replace the list and close the
                    // progress dialog opened on the next line.
                    currentMode = MODE_QUERY;
                    showBbProgress();
                    queryDynamic();
                }
            });
        }
    }

    private void initTagsList() {
        mTags = new ArrayList<>();
        mTagsAdapter = new TagsAdapter(getActivity(), mTags);
        rv_tags.setLayoutManager(new LinearLayoutManager(getActivity(), OrientationHelper.HORIZONTAL, false));
        rv_tags.setAdapter(mTagsAdapter);

        getTags();
    }

    /**
     * Loads the category tags. On code 200 with data, the first tag is selected and the first post
     * query starts. Empty data, another code, a network error or a parse failure only closes the
     * progress dialog, which leaves the post list empty.
     */
    private void getTags() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/post/cate?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<HomeTagsResponse>() {
                    }.getType();

                    HomeTagsResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {
                        // Old tags are cleared only after a 200 code, so a failed reload keeps the
                        // previous tags.
                        mTags.clear();
                        if (responseResult.getData() != null && responseResult.getData().size() != 0) {
                            mTags.addAll(responseResult.getData());
                            mTags.get(0).setIsselected(true);
                            mSelectedTag=mTags.get(0);
                            queryDynamic();
                        } else {
                            dismissBbProgress();
                        }
                        // Runs for both the filled and the empty case, so the tag strip always
                        // matches mTags after a 200 code.
                        mTagsAdapter.notifyDataSetChangedHandler();
                    }else{
                        dismissBbProgress();
                    }
                } catch (Exception e) {
                    dismissBbProgress();
                }
            }
        });
    }
}
