/*
 * Shows a paged two-column grid of hot live entries fetched over HTTP, with pull-down refresh and
 * pull-up load-more. afterOnCreate links the pull layout to the list, builds the adapter around
 * the shared mLives list, then runs the first query behind a progress dialog. Every fetch goes
 * through getLiveList, which reads pageNo and currentMode as set by the pull listener. Its
 * callback either replaces or appends to mLives, decides whether another footer pull is allowed,
 * then ends the progress dialog or the pull animation. The adapter binds each entry and picks the
 * screen a tap opens from the entry's end time and replay address.
 */
package com.bratetix.iuandroid.star258.module.live.hot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.BaseFragment;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.module.home.xingxiu.XingxiuInfoActivity;
import com.bratetix.iuandroid.star258.module.room.WatchLiveActivity;
import com.bratetix.iuandroid.star258.pojo.home.LiveListResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.activity.VideoPlayActivity;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;
import lib.util.DisplayUtil;

public class HomeLiveFragment extends BaseFragment {

    /**
     * The mode tells getLiveList's callback whether to replace or append the list, and whether to
     * close the progress dialog or finish a pull gesture.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    /**
     * Starts as MODE_QUERY so the first load dismisses the progress dialog; once a pull sets
     * another mode, nothing sets it back to MODE_QUERY.
     */
    private int currentMode = MODE_QUERY;
    @Inject(R.id.rv_livelist)
    private MyRecyclerView rv_livelist;
    private LiveAdapter mLiveAdapter;
    /**
     * The adapter holds this same list; the callback changes it in place and then notifies, so
     * assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<LiveListResponse.LiveItem> mLives;
    /**
     * Zero-based page index sent as "page"; the pull listener recomputes it before each pull
     * request.
     */
    private int pageNo = 0;
    /**
     * Page size sent as "num", and also used to guess whether more pages exist.
     */
    private int pageNum = 14;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_homelive);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        pullView.setPullListener(new PullListener());
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setPullableView(rv_livelist);
        pullView.setDelayDist(100);
        // Must run before getLiveList, because the callback writes into mLives and notifies
        // mLiveAdapter.
        initLiveList();
        showBbProgress();
        getLiveList();
    }

    private void initLiveList() {
        mLives = new ArrayList<>();
        mLiveAdapter = new LiveAdapter(getActivity(), mLives);
        // Two spans per row; afterBindViewHolder makes each cell half the screen width tall, so
        // cells come out roughly square when the list spans the screen.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        rv_livelist.setLayoutManager(gridLayoutManager);
        rv_livelist.setAdapter(mLiveAdapter);

        HorizontalDividerItemDecoration decoration = new HorizontalDividerItemDecoration.Builder(getActivity()).drawable(R.drawable.shape_div)
                .build();
        rv_livelist.addItemDecoration(decoration);
    }

    private void getLiveList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));

        HttpUtils.getInstance().get(NetConfig.HOST + "v2/live/list/hot?", params, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<LiveListResponse> typeToken = new TypeToken<LiveListResponse>() {
                    };
                    Type type = typeToken.getType();
                    LiveListResponse responseResult = gson.fromJson(string, type);
                    // Only api_code "200" changes the list; any other code, or a parse failure
                    // swallowed below, leaves mLives as it was while the footer and finish logic
                    // after the try still run.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<LiveListResponse.LiveItem> lives = responseResult.getData();
                        // Refresh and the initial query replace the contents; only load-more
                        // appends.
                        if (currentMode != MODE_LOADMORE) {
                            mLives.clear();
                        }
                        // In refresh mode the list is already cleared, so a refresh that returns
                        // no data empties the grid.
                        if (!(lives == null || lives.size() == 0)) {
                            mLives.addAll(lives);
                        }
                        mLiveAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {

                }
                // Example with pageNum 14: 28 items enables the footer pull, 27 disables it
                // because the last page came back short, and 0 items disables it too.
                if (mLives.size() % pageNum == 0 && mLives.size() != 0) {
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
            public void onException(Throwable e) {
                // The request failed, so mLives is untouched, but the footer state and the loading
                // indicator are still reset so neither stays stuck.
                if (mLives.size() % pageNum == 0 && mLives.size() != 0) {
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
        });
    }

    private class PullListener implements PullLayout.PullListener {

        @Override
        public void onHeading(PullLayout pullToRefreshLayout) {
            // Refresh starts again from page 0; because the mode is not load-more, the callback
            // clears mLives before filling it.
            pageNo = 0;
            currentMode = MODE_REFRESH;
            getLiveList();
        }

        @Override
        public void onFooting(PullLayout pullToRefreshLayout) {
            // Example: 28 items with pageNum 14 gives pageNo 2, the third page. The footer is only
            // enabled when the size is a nonzero multiple of pageNum, so this division has no
            // remainder.
            pageNo = mLives.size() / pageNum;
            currentMode = MODE_LOADMORE;
            getLiveList();
        }
    }

    /**
     * The no-argument constructor binds this Handler to the Looper of the thread that creates the
     * fragment. Posting through it makes headFinish and footFinish run there, whatever thread the
     * HTTP callback uses.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 ends whichever gesture started the request: the header for a
                    // refresh, otherwise the footer.
                    if (currentMode == MODE_REFRESH) {
                        pullView.headFinish();
                    } else {
                        pullView.footFinish();
                    }
                    break;
            }
        }
    };

    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(0);
    }

    private class LiveHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.iv_cover)
        public ImageView iv_cover;
        @LibRecInject(R.id.iv_gender)
        public ImageView iv_gender;
        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;
        @LibRecInject(R.id.tv_place)
        public TextView tv_place;
        @LibRecInject(R.id.tv_type)
        public TextView tv_type;
        @LibRecInject(R.id.tv_viewer)
        public TextView tv_viewer;
        @LibRecInject(R.id.detailLL)
        public LinearLayout detailLL;

        public LiveHolder(View itemView) {
            super(itemView);
        }
    }

    private class LiveAdapter extends BaseAdapter<LiveHolder, LiveListResponse.LiveItem> {

        public LiveAdapter(Context context, ArrayList<LiveListResponse.LiveItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View v = inflater.inflate(R.layout.item_home_hot_live, parent, false);
            return v;
        }

        @Override
        protected LiveHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new LiveHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(LiveHolder holder, int position) {

            // Cell height is half the screen width, matching one of two grid columns.
            holder.itemView.getLayoutParams().height = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 2;

            final LiveListResponse.LiveItem item = getItem(position);
            final LiveListResponse.User user = item.getAnchor();
            holder.tv_nick.setText(user.getNickname());
            // Gender "1" shows the boy icon; any other value, including null, shows the girl icon.
            if ("1".equals(user.getGender())) {
                holder.iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                holder.iv_gender.setImageResource(R.drawable.gender_girl);
            }
            // The avatar URL is built from the user id and the avatar update time.
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
            String place = item.getLocation();
            // A null or empty location shows a fixed placeholder text instead.
            if (TextUtils.isEmpty(place)) {
                holder.tv_place.setText("火星");
            } else {
                holder.tv_place.setText(place);
            }

            holder.tv_viewer.setText(item.getPeople_num());
            // The cover is given the full screen width as its height, taller than the half-width
            // cell, so it is cut off by the cell's bounds.
            holder.iv_cover.getLayoutParams().height = DisplayUtil.getDisplayMetrics(getContext()).widthPixels;
            ImageUtil.showUrl(getContext(), holder.iv_cover, NetConfig.getImageUrl(user.getLive_banner()));

            // vip_util is compared with the current time in seconds. For example, a value of 1000
            // shows the badge only while the current second count is below 1000. Zero or negative
            // always hides the badge.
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

            // An empty end time means the anchor is live now: the cell gets a fixed label, and a
            // tap opens WatchLiveActivity with the anchor's room number.
            final String endtime = item.getEndtime();
            if (TextUtils.isEmpty(endtime)) {
                holder.tv_type.setText("直播");
                holder.tv_type.setBackgroundResource(R.drawable.type_live_bg);
                // Click listeners are set again on every bind, so a recycled view never keeps a
                // previous entry's target.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), WatchLiveActivity.class);
                        intent.putExtra("roomnumber", item.getAnchor().getHaoma());
                        getContext().startActivity(intent);
                    }
                });
            }else{
                // For an ended broadcast, no replay address shows the rest background and opens
                // the anchor's profile. A replay address opens VideoPlayActivity with that path.
                final String add =item.getDownload_video_add();
                if(TextUtils.isEmpty(add)){
                    holder.tv_type.setText("");
                    holder.tv_type.setBackgroundResource(R.drawable.rest_in);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), XingxiuInfoActivity.class);
                            intent.putExtra("userid", item.getAnchor().getId());
                            getContext().startActivity(intent);
                        }
                    });
                }else {
                    holder.tv_type.setText("回放");
                    holder.tv_type.setBackgroundResource(R.drawable.type_live_bg);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), VideoPlayActivity.class);
                            intent.putExtra("videopath", add);
                            getContext().startActivity(intent);
                        }
                    });
                }
            }

            // The detail strip always opens the anchor's profile, whatever the entry's live or
            // replay state.
            holder.detailLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), XingxiuInfoActivity.class);
                    intent.putExtra("userid", item.getAnchor().getId());
                    getContext().startActivity(intent);
                }
            });

        }
    }
}
