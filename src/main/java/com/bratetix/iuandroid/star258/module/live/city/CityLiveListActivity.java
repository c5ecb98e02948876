/*
 * Shows a three-column grid of live rooms for the user's city, paged from a nearby-list endpoint
 * keyed by city code. The city comes from a single AMap location fix after location permission is
 * granted, or from CitySelectedActivity, which replaces cityCode and queries again. currentMode,
 * pageNo and mLives are shared by the pull listeners and the request callbacks. Together they
 * decide whether results replace or extend the list, whether the progress dialog or a pull
 * animation is ended, and whether pulling the footer stays enabled. Tapping a cell opens
 * WatchLiveActivity with the anchor's room number.
 */
package com.bratetix.iuandroid.star258.module.live.city;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.db.level.LevelTable;
import com.bratetix.iuandroid.star258.db.level.LevelTableManager;
import com.bratetix.iuandroid.star258.module.room.WatchLiveActivity;
import com.bratetix.iuandroid.star258.pojo.home.LiveListResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.AutoMeasureGrideLayoutManager;
import lib.recyclerview.divider.VerticalGridDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DisplayUtil;

public class CityLiveListActivity extends BaseActivity {

    /**
     * Request code that onActivityResult uses to recognize the city picker's result.
     */
    private static final int REQUEST_CITY = 0;

    /**
     * QUERY uses the blocking progress dialog, while REFRESH and LOADMORE end the pull-layout
     * animations instead; every mode except LOADMORE clears the list first.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;

    /**
     * Starts in QUERY so the first location-driven request clears the list and dismisses the
     * progress dialog shown in initLocation.
     */
    private int currentMode = MODE_QUERY;

    private int pageNo = 0;
    /**
     * Page size, also used to infer whether another page may exist.
     */
    private int pageNum = 15;

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.pullView)
    private PullLayout pullView;

    @Inject(R.id.tv_city)
    private TextView tv_city;
    @Inject(R.id.locationLL)
    private LinearLayout locationLL;
    @Inject(R.id.rv_livelist)
    private MyRecyclerView rv_livelist;
    private LiveAdapter mAdapter;
    private ArrayList<LiveListResponse.LiveItem> mLives;

    private AMapLocationClient mLocationClient;
    private String cityCode;

    /**
     * Message 0 ends the header animation in refresh mode and the footer animation otherwise.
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

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_citylivelist);
    }


    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        locationLL.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                //清空重载,此时要把page置0
                pageNo = MODE_REFRESH;
                currentMode = MODE_REFRESH;
                queryLiveList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                //增量加载,页码由已加载的数量算出
                int page = mLives.size() / pageNum;
                pageNo = page;
                currentMode = MODE_LOADMORE;

                queryLiveList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.locationLL:
                Intent intent = new Intent(this, CitySelectedActivity.class);
                startActivityForResult(intent, REQUEST_CITY);
                break;
        }
    }


    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Placeholder shown until the location callback replaces it with the city name.
        tv_city.setText("定位中");
        initLiveList();
        //检测权限
        if (checkLocationPermission(0)) {
            initLocation();
        }
    }

    @Override
    public void onLocationPermission(int result_code, boolean result) {
        if (result) {
            initLocation();
        } else {
            showToastShort("请开启定位权限");
        }
    }

    /**
     * The progress dialog shown here is dismissed on a failed fix, or after the QUERY-mode request
     * completes.
     */
    protected void initLocation() {
        showBbProgress();
        mLocationClient = new AMapLocationClient(this);
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // On a failed fix no query is made: the list stays empty and the placeholder text
                // remains.
                if (aMapLocation == null || aMapLocation.getErrorCode() != 0) {
                    dismissBbProgress();
                    return;
                }
                cityCode = aMapLocation.getCityCode();
                tv_city.setText(aMapLocation.getCity());
                queryLiveList();
            }
        });
        AMapLocationClientOption option = getLocateOption();
        mLocationClient.setLocationOption(option);
        mLocationClient.startLocation();
    }

    protected AMapLocationClientOption getLocateOption() {
        AMapLocationClientOption op = new AMapLocationClientOption();
        op.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        op.setNeedAddress(true);
        // With once-location set, the client reports a single fix, so the 10 * 60 * 1000 = 600000
        // ms interval does not repeat it.
        op.setOnceLocation(true);
        op.setWifiActiveScan(true);
        op.setMockEnable(false);
        op.setInterval(10 * 60 * 1000L);
        return op;
    }

    /**
     * mLives is created here and handed to the adapter, so later clear and addAll calls change
     * what the grid shows.
     */
    private void initLiveList() {
        mLives = new ArrayList<>();
        mAdapter = new LiveAdapter(this, mLives);
        rv_livelist.setLayoutManager(new AutoMeasureGrideLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false));
        rv_livelist.addItemDecoration(new VerticalGridDividerItemDecoration.Builder(this).drawable(R.drawable.shape_div).build());
        rv_livelist.setAdapter(mAdapter);

    }

    /**
     * Sends the current pageNo and pageNum, with cityCode as part of the path; the callbacks read
     * currentMode at completion, not at request time.
     */
    private void queryLiveList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/live/list/nearby/" + cityCode + "?", params, new lib.okhttp.simple.HttpListener() {
            @Override
            public void onException(Throwable e) {
                // Footer pulling stays enabled only when the list holds whole pages: 15 or 30
                // items enable it, while 14 or 0 disable it.
                if (mLives.size() % pageNum == 0 && mLives.size() != 0) { //数量是整页时才可能还有下一页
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
                    TypeToken<LiveListResponse> typeToken = new TypeToken<LiveListResponse>() {
                    };
                    Type type = typeToken.getType();
                    LiveListResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<LiveListResponse.LiveItem> lives = responseResult.getData();
                        // REFRESH and QUERY replace the list; LOADMORE appends to it.
                        if (currentMode != MODE_LOADMORE) {//下拉刷新或查询，先清操作
                            mLives.clear();
                        }
                        if (lives != null && lives.size() != 0) {
                            mLives.addAll(lives);
                        }

                        mAdapter.notifyDataSetChangedHandler();

                    }
                } catch (Exception e) {
                }
                // Runs even after a parse failure or a non-200 code, so the dialog or pull
                // animation always ends.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }

                if (mLives.size() % pageNum == 0 && mLives.size() != 0) { //数量是整页时才可能还有下一页
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }
        });

    }

    /**
     * Handler() binds to the looper of the thread that created the activity, so the finish calls
     * run on that thread.
     */
    private void stopRefreshOrLoad() {
        mHandler.sendEmptyMessage(0);
    }


    /**
     * Binds each cell from the shared mLives list; callers mutate the list, then call
     * notifyDataSetChangedHandler.
     */
    private class LiveAdapter extends BaseAdapter<LiveHolder, LiveListResponse.LiveItem> {


        public LiveAdapter(Context context, ArrayList<LiveListResponse.LiveItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_home_new_live, parent, false);
        }

        @Override
        protected LiveHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            LiveHolder holder = new LiveHolder(itemView);
            return holder;
        }

        @Override
        protected void afterBindViewHolder(LiveHolder holder, int position) {
            // Square cells at one third of the screen width; for example, a 1080-pixel width gives
            // 360 × 360.
            int size = DisplayUtil.getDisplayMetrics(getContext()).widthPixels/3;
            holder.itemView.getLayoutParams().height = size;
            holder.itemView.getLayoutParams().width = size;
            LiveListResponse.LiveItem item = getItem(position);
            LiveListResponse.User user = getItem(position).getAnchor();
            holder.tv_nick.setText(user.getNickname());
            String place = item.getLocation();
            // An empty or null location falls back to a fixed label.
            if (TextUtils.isEmpty(place)) {
                holder.tv_place.setText("火星");
            } else {
                holder.tv_place.setText(place);
            }
            //封面
            ImageUtil.showUrl(getContext(), holder.iv_cover, 150, 150, NetConfig.getImageUrl(user.getLive_banner()));

            // A rank id missing from the local level table, which LauncherActivity fills, hides
            // the badge. INVISIBLE keeps its space so cells stay aligned.
            LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
            if (levelTable == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                holder.levelRL.setVisibility(View.VISIBLE);
                ImageUtil.showUrl(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }

            // A new listener is set on each bind and captures the item for this position at bind
            // time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), WatchLiveActivity.class);
                    intent.putExtra("roomnumber", item.getAnchor().getHaoma());
                    getContext().startActivity(intent);
                }
            });
        }
    }


    private class LiveHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_cover)
        public ImageView iv_cover;
        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;

        @LibRecInject(R.id.tv_level)
        public TextView tv_level;

        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;

        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;

        @LibRecInject(R.id.tv_place)
        public TextView tv_place;


        public LiveHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker is ignored; the picker returns "citycode" and "cityname" extras.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CITY:
                    cityCode = data.getStringExtra("citycode");
                    tv_city.setText(data.getStringExtra("cityname"));
                    // Goes back to page 0 in QUERY mode, so the new city replaces the list and the
                    // progress dialog, not a pull animation, is dismissed.
                    pageNo = MODE_REFRESH;
                    currentMode = MODE_QUERY;
                    showBbProgress();
                    queryLiveList();
                    break;
            }
        }
    }
}
