/*
 * Lists purchasable VIP packages in a two-column grid and shows how many whole days remain on the
 * user's own VIP. On creation it registers with EventBus, builds the empty list and adapter, and
 * computes the remaining days from cached user info. It then fetches the package list over HTTP
 * and refills the shared list in place. Tapping a grid item opens VipBuyActivity with that
 * package. The remaining-days banner is recomputed whenever a UserInfo event arrives, and the
 * registration ends in onDestroy.
 */
package com.bratetix.iuandroid.star258.module.found.shop.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseFragment;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.entity.UserInfo;
import com.bratetix.iuandroid.star258.pojo.shop.vip.VipListResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.AutoMeasureGrideLayoutManager;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipListFragment extends BaseFragment {
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_viplist)
    private MyRecyclerView rv_viplist;
    @Inject(R.id.tv_viptime)
    private TextView tv_viptime;
    @Inject(R.id.viptimeLL)
    private LinearLayout viptimeLL;

    private Adapter mAdapter;
    /**
     * Backing list shared with mAdapter. queryVipList mutates it in place, so the adapter keeps
     * the same list object.
     */
    private ArrayList<VipListResponse.Vip> mVips;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_viplist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Must pair with the unregister in onDestroy; the subscriber method is onUserInfoChanged.
        EventBus.getDefault().register(this);
        pullView.setDelayDist(150);
        pullView.setStayTime(0);
        pullView.setNeedHeader(false);
        pullView.setNeedFooter(false);
        // The list and adapter have to exist before queryVipList runs, because its callback writes
        // into mVips and notifies mAdapter.
        initVipList();
        chekVip();
        queryVipList();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initVipList() {
        mVips = new ArrayList<>();
        mAdapter = new Adapter(getActivity(), mVips);
        // Two columns; afterBindViewHolder sizes each item to half the screen width to match.
        rv_viplist.setLayoutManager(new AutoMeasureGrideLayoutManager(getActivity(), 2));
        rv_viplist.setAdapter(mAdapter);
    }

    private void queryVipList() {
        // Sends no query parameters. A network failure is ignored, and the grid keeps its current
        // contents.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/vip/list?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {

            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    VipListResponse response = gson.fromJson(string, VipListResponse.class);
                    if (response.getApi_code().equals("200")) {
                        ArrayList<VipListResponse.Vip> vips = response.getData();
                        // The list is cleared before the emptiness check, so an empty or missing
                        // data array empties the grid instead of keeping old items.
                        mVips.clear();
                        if (vips == null || vips.size() == 0) {

                        } else {
                            mVips.addAll(vips);
                        }
                        // Runs for both the filled and the emptied case. A non-200 code or a parse
                        // error skips it and leaves the grid unchanged.
                        mAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    private void chekVip() {
        // vip_util is treated as seconds and scaled to milliseconds for comparison with the
        // current time. Zero or a negative value hides the banner.
        long vip_util = App.getApp().getUserInfo().getVip_util();
        vip_util = vip_util * 1000;
        if (vip_util > 0) {
            long now = DateUtil.getCurrentMS();
            // Remaining time in milliseconds; zero or less counts as expired.
            long cha = vip_util - now;
            if (cha > 0) {
                viptimeLL.setVisibility(View.VISIBLE);
                // Whole days by truncating division. For example, 1.5 days left (129,600,000 ms)
                // shows 1, and less than a day left shows 0 while the banner stays visible.
                int day = (int) (cha / 86400000);
                tv_viptime.setText(String.valueOf(day));
            } else {
                viptimeLL.setVisibility(View.GONE);
            }
        } else {
            viptimeLL.setVisibility(View.GONE);
        }
    }

    /**
     * Delivered on the main thread because it touches views. The event's argument is not read; the
     * count comes from App's stored user info.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo userInfo) {
        chekVip();
    }


    private class Adapter extends BaseAdapter<Holder, VipListResponse.Vip> {

        public Adapter(Context mContext, ArrayList<VipListResponse.Vip> mList) {
            super(mContext, mList);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_viplist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View view, int viewType) {
            return new Holder(view);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            // Each item gets half the screen width, matching the two-column layout manager.
            int width = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 2;
            holder.itemView.getLayoutParams().width = width;
            // Declared final so the click listener below can capture the package at this position.
            final VipListResponse.Vip vip = getItem(position);
            holder.tv_price.setText(vip.getPrice());
            holder.tv_vip.setText(vip.getName());
            // Every item shows the same currency name, taken from the cached config.
            holder.tv_unit.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showVipBuyDialog(vip);
                }
            });
        }
    }

    /**
     * Passes only the package; VipBuyActivity closes itself if the "vip" extra is absent.
     */
    private void showVipBuyDialog(VipListResponse.Vip vip) {
        Intent intent = new Intent(getActivity(), VipBuyActivity.class);
        intent.putExtra("vip", vip);
        startActivity(intent);
    }


    /**
     * Its view fields are marked with LibRecInject ids from item_viplist; the constructor only
     * passes the view up.
     */
    private class Holder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.tv_price)
        public TextView tv_price;
        @LibRecInject(R.id.tv_unit)
        public TextView tv_unit;
        @LibRecInject(R.id.tv_vip)
        public TextView tv_vip;

        public Holder(View itemView) {
            super(itemView);
        }


    }

}
