/*
 * Shows a location-based live screen with two lists: a horizontal strip of up to three nearby
 * anchors for the device's city, and a paged three-column grid of new live rooms. On creation both
 * lists and their adapters are built first. The city is then resolved through the AMap location
 * client, and the grid's first page is requested. A successful fix fills the city fields and
 * triggers the nearby query. Pull-down and pull-up on the grid re-run the location step and page
 * through the new-live endpoint. The shared currentMode field tells each response whether to
 * replace or append items and which pull indicator to close.
 */
package com.bratetix.iuandroid.star258.module.live.news;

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

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.BaseFragment;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.db.level.LevelTable;
import com.bratetix.iuandroid.star258.db.level.LevelTableManager;
import com.bratetix.iuandroid.star258.module.live.city.CityLiveListActivity;
import com.bratetix.iuandroid.star258.module.room.WatchLiveActivity;
import com.bratetix.iuandroid.star258.pojo.home.LiveListResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.AutoMeasureLinearLayoutManager;
import lib.recyclerview.divider.VerticalGridDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DisplayUtil;

public class NewFragment extends BaseFragment {

    private static final int MODE_REFRESH =0;
    private static final int MODE_LOADMORE =1;
    /**
     * Starts as MODE_QUERY so the first response dismisses the full progress dialog rather than a
     * pull indicator. Each pull overwrites it, and nothing sets it back to MODE_QUERY.
     */
    private int currentMode = MODE_QUERY;
    private static final int MODE_QUERY = 2;

    @Inject(R.id.pullView)
    private PullLayout pullView;

    @Inject(R.id.rv_nears)
    private MyRecyclerView rv_nears;
    @Inject(R.id.rv_newlist)
    private MyRecyclerView rv_newlist;
    @Inject(R.id.cityLL)
    private LinearLayout cityLL;

    private NearAdapter mNearAdapter;
    private ArrayList<LiveListResponse.LiveItem> mNears;
    private LiveAdapter mLiveAdapter;
    private ArrayList<LiveListResponse.LiveItem> mLives;

    /**
     * Page size for the grid, also used to infer the next page and whether more pages may exist.
     */
    private int pageNum = 15;
    private int pageNo = 0;

    /**
     * Both fields stay null until a location fix succeeds; initLocation re-locates while either is
     * empty, and queryNearBy puts cityCode into its URL path.
     */
    private String cityName;
    private String cityCode;
    private AMapLocationClient mLocationClient;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_new);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        cityLL.setOnClickListener(this);
        // Pull-down resets to page 0 and also refreshes the nearby strip via initLocation; pull-up
        // continues from the current item count.
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                initLocation();
                pageNo=0;
                currentMode = MODE_REFRESH;
                queryNewLive();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // The page index is derived from items already loaded, e.g. 30 items with pageNum
                // 15 gives pageNo 2, the third page. This only lines up when every earlier page
                // was full, which the footer check in queryNewLive enforces.
                pageNo=mLives.size()/pageNum;
                currentMode = MODE_LOADMORE;
                queryNewLive();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cityLL:
                startActivity(CityLiveListActivity.class);
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The grid, not the outer layout, is the view whose scroll position decides when pulling
        // starts.
        pullView.setPullableView(rv_newlist);
        pullView.setDelayDist(150);
        // Lists and adapters must exist before any request, because the response callbacks write
        // into mNears and mLives.
        initNearList();
        initNewList();
        // Without the permission, locating waits until onLocationPermission reports a grant. The
        // new-live query below runs either way, since it does not depend on the city.
        if(checkLocationPermission(0)){
            initLocation();
        }

        // currentMode is still MODE_QUERY here, so this dialog is closed by the response path
        // rather than by a pull indicator.
        showBbProgress();
        queryNewLive();

    }

    @Override
    public void onLocationPermission(int result_code, boolean result) {
        if(result){
            initLocation();
        }else {
            // On denial a short toast is shown, and the nearby strip stays empty.
            showToastShort("请开启定位权限");
        }
    }

    private void initNearList() {
        mNears = new ArrayList<>();
        mNearAdapter = new NearAdapter(getActivity(),mNears);
        rv_nears.setLayoutManager(new AutoMeasureLinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false));
        rv_nears.setAdapter(mNearAdapter);

    }

    /**
     * Requests page 0 with at most 3 entries for the located city and replaces the strip's
     * contents on an api_code of "200". Any other code leaves the strip as it was. Failures and
     * parse errors are swallowed, so the strip keeps its previous items.
     */
    private void queryNearBy() {


        HttpUtils.RequestParam params=new HttpUtils.RequestParam();
        params.add("page","0");
        params.add("num","3");
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/live/list/nearby/"+cityCode+"?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<LiveListResponse>() {
                    }.getType();
                    LiveListResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<LiveListResponse.LiveItem> lives=responseResult.getData();
                        mNears.clear();
                        // An empty or null result still clears the strip, so a city with no nearby
                        // anchors shows nothing.
                        if (lives == null || lives.size() == 0) {
                        } else {
                            int size = lives.size();
                            // The cap is applied on the client as well, e.g. 5 returned items
                            // still show only 3.
                            if(size>=3){
                                size=3;
                            }
                            for (int i = 0; i < size; i++) {
                                mNears.add(lives.get(i));
                            }
                        }
                        mNearAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * When city name and code are already known from an earlier fix, the location client is
     * skipped and the nearby query runs at once. Otherwise a new single-shot client is created,
     * and queryNearBy runs only from its callback after a fix with error code 0. A failed fix
     * leaves the city fields empty, so the next refresh tries again.
     */
    protected void initLocation() {
        if(TextUtils.isEmpty(cityName)||TextUtils.isEmpty(cityCode)) {
            mLocationClient = new AMapLocationClient(getActivity());
            AMapLocationListener mLocationListener = new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if (aMapLocation == null) {
                        return;
                    }
                    if (aMapLocation.getErrorCode() == 0) {
                        NewFragment.this.cityName = aMapLocation.getCity();
                        NewFragment.this.cityCode = aMapLocation.getCityCode();
                        queryNearBy();
                    }
                }
            };
            mLocationClient.setLocationListener(mLocationListener);
            AMapLocationClientOption option = getLocateOption();

            mLocationClient.setLocationOption(option);
            mLocationClient.startLocation();
        }else {
            queryNearBy();
        }
    }

    /**
     * Builds a high-accuracy, single-fix request with address lookup, which supplies the city name
     * and code read in the listener. Active Wi-Fi scanning is on and mock locations are refused.
     * The 600000 ms interval is ten minutes.
     */
    protected AMapLocationClientOption getLocateOption() {
        AMapLocationClientOption locateOption = new AMapLocationClientOption();
        locateOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locateOption.setNeedAddress(true);
        locateOption.setOnceLocation(true);
        locateOption.setWifiActiveScan(true);
        locateOption.setMockEnable(false);

        locateOption.setInterval(600000);
        return locateOption;
    }

    private void initNewList() {
        mLives = new ArrayList<>();
        mLiveAdapter = new LiveAdapter(getActivity(),mLives);
        // Three columns, matching the item size of one third of the screen width set in
        // LiveAdapter.
        rv_newlist.setLayoutManager(new GridLayoutManager(getActivity(),3,GridLayoutManager.VERTICAL,false));
        rv_newlist.addItemDecoration(new VerticalGridDividerItemDecoration.Builder(getActivity()).drawable(R.drawable.shape_div).build());
        rv_newlist.setAdapter(mLiveAdapter);
    }

    /**
     * Fetches page pageNo of size pageNum. The current mode decides whether the result replaces
     * the list or is appended.
     */
    private void queryNewLive(){

        HttpUtils.RequestParam params=new HttpUtils.RequestParam();
        params.add("page",String.valueOf(pageNo));
        params.add("num",String.valueOf(pageNum));
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/live/list/new?", params, new HttpListener() {

            @Override
            public void onException(Throwable e) {
                // Pull-up stays enabled only when the list is a non-empty multiple of the page
                // size, e.g. 45 items enables it, 37 or 0 disables it. A request failure
                // recomputes this from the unchanged list.
                if (mLives.size() % pageNum == 0&&mLives.size()!=0) {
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
                    Type type = new TypeToken<LiveListResponse>() {
                    }.getType();
                    LiveListResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<LiveListResponse.LiveItem> lives=responseResult.getData();

                        // Refresh and the first query both replace the list, so a refresh
                        // returning no items leaves the grid empty. Only load-more keeps the older
                        // pages.
                        if (currentMode != MODE_LOADMORE) {
                            mLives.clear();
                        }

                        if (lives == null || lives.size() == 0) {
                        } else {
                            mLives.addAll(lives);
                        }
                        mLiveAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                }

                // Runs after both success and swallowed parse errors, so a spinner never stays
                // open on a bad response.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                if (mLives.size() % pageNum == 0&&mLives.size()!=0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }

            }
        });
    }

    /**
     * Created without an explicit looper, so it delivers on the looper of the thread that
     * constructs the fragment. stopRefreshOrLoad uses it to post the finish calls to that thread
     * from the HTTP callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Any mode other than refresh finishes the footer, which covers load-more.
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

    private class NearHolder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;

        public NearHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adapter for the nearby strip, backed by the same list object as mNears. The fragment's clear
     * and add calls are therefore what it shows once notified.
     */
    private class NearAdapter extends BaseAdapter<NearHolder,LiveListResponse.LiveItem> {

        public NearAdapter(Context context, ArrayList<LiveListResponse.LiveItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_home_new_near,parent,false);
        }

        @Override
        protected NearHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new NearHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(NearHolder holder, int position) {

            LiveListResponse.User item=getItem(position).getAnchor();
            // The avatar URL is built from the anchor's id and avatar update time, so a changed
            // avatar gets a new address.
            ImageUtil.showUrl(getContext(),holder.iv_avatar,100,100, NetConfig.getAvatar(item.getId(),item.getUpdate_avatar_time()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // Tapping a nearby avatar opens the city live list, not that anchor's room.
                   NewFragment.this.startActivity(CityLiveListActivity.class);
                }
            });

        }
    }

    private class LiveHolder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.iv_cover)
        public ImageView iv_cover;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;
        @LibRecInject(R.id.tv_place)
        public TextView tv_place;
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;
        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;

        public LiveHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adapter for the new-live grid, sharing the mLives list object with the fragment.
     */
    private class LiveAdapter extends BaseAdapter<LiveHolder,LiveListResponse.LiveItem> {

        public LiveAdapter(Context context, ArrayList<LiveListResponse.LiveItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_home_new_live,parent,false);
        }

        @Override
        protected LiveHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new LiveHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(LiveHolder holder, int position) {

            // Each cell is made square at one third of the screen width, e.g. a 1080 px wide
            // screen gives 360 by 360 px cells.
            int width= DisplayUtil.getDisplayMetrics(getContext()).widthPixels/3;
            holder.itemView.getLayoutParams().height=width;
            holder.itemView.getLayoutParams().width=width;

            LiveListResponse.LiveItem item =getItem(position);
            LiveListResponse.User user=getItem(position).getAnchor();
            holder.tv_nick.setText(user.getNickname());
            String place=item.getLocation();
            // Rooms with no location text show a fixed placeholder string instead of a blank
            // label.
            if(TextUtils.isEmpty(place)){
                holder.tv_place.setText("火星");
            }else {
                holder.tv_place.setText(place);
            }
            ImageUtil.showUrl(getContext(),holder.iv_cover,150,150, NetConfig.getImageUrl(user.getLive_banner()));

            // Ranks with no local level entry hide the badge with INVISIBLE, which keeps its space
            // so the layout does not shift.
            LevelTable levelTable= LevelTableManager.getInstance().findByRankId(user.getRank_id());
            if(levelTable==null){
                holder.levelRL.setVisibility(View.INVISIBLE);
            }else {
                holder.levelRL.setVisibility(View.VISIBLE);
                ImageUtil.showUrl(getContext(),holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the watch screen, passing the anchor's getHaoma value under the
                    // "roomnumber" extra.
                    Intent intent=new Intent(getContext(), WatchLiveActivity.class);
                    intent.putExtra("roomnumber",item.getAnchor().getHaoma());
                    getContext().startActivity(intent);
                }
            });

        }


    }
}
