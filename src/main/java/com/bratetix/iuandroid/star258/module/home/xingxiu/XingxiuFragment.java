/*
 * Shows the xingxiu entrants as a paged list, each row with its rank, name, picture and
 * popularity, loaded through the xingxiu_list action. Pulling the header reloads page 1 and
 * replaces the rows, and pulling the footer asks for the next page and appends it. A RefreshEvent
 * changes the group id and starts a header pull. Each request keeps the mode it was started in and
 * sends that mode to mHandler when it ends, so the matching header or footer is closed. A failed
 * page step rolls pageNo back, so the same page is asked for next time.
 */
package com.bratetix.iuandroid.star258.module.home.xingxiu;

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
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseFragment;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.pojo.home.XingxiuResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fourth home page: the xingxiu entrants with their votes, all groups at first ("0"), one group
 * after a RefreshEvent. A row opens the entrant's profile.
 */
public class XingxiuFragment extends BaseFragment {

    /**
     * Posted when a xingxiu group is chosen elsewhere; the home page switches to this tab and this
     * page reloads that group.
     */
    public static class RefreshEvent {
        private String xuanxiuId;

        public RefreshEvent(String xuanxiuId) {
            this.xuanxiuId = xuanxiuId;
        }

        public String getXuanxiuId() {
            return xuanxiuId;
        }
    }

    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.rv_xingxiu)
    private MyRecyclerView rv_xingxiu;

    /**
     * The two modes double as mHandler's message codes: a request sends its mode, and 0 closes the
     * header while 1 closes the footer.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_MORE = 1;
    /**
     * Set by the pull listener just before each request; the request copies it, so a later pull
     * can't change which end it closes.
     */
    private int currentMode = MODE_REFRESH;
    /**
     * One-based page number. It is advanced before a footer request and stepped back if that
     * request fails.
     */
    private int pageNo = 1;
    /**
     * The group whose entrants are loaded; "0" asks for all groups and also raises the page size.
     */
    private String mXuanxiuId = "0";
    /**
     * The same list instance the adapter shows; it is cleared or extended in place and never
     * replaced.
     */
    private ArrayList<XingxiuResponse.ItemInfo> mDatas;
    private Adapter mAdapter;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MODE_REFRESH:
                    pullView.headFinish();
                    break;
                case MODE_MORE:
                    pullView.footFinish();
                    break;
            }
        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_xingxiu);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullLayout) {
                currentMode = MODE_REFRESH;
                // A header pull always starts over at page 1.
                pageNo = 1;
                getXingxiuList();
            }

            @Override
            public void onFooting(PullLayout pullLayout) {
                currentMode = MODE_MORE;
                // Example: with pages 1 and 2 shown, this asks for page 3; if that request fails,
                // pageNo goes back to 2.
                pageNo++;
                getXingxiuList();
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Registered here for RefreshEvent and unregistered in onDestroy, so the fragment gets no
        // events after it is gone.
        EventBus.getDefault().register(this);
        mDatas = new ArrayList<>();
        mAdapter = new Adapter(getActivity(), mDatas);
        rv_xingxiu.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_xingxiu.setAdapter(mAdapter);
        rv_xingxiu.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).drawable(R.drawable.shape_div).build());
        // No request is made here directly; the first load goes through the pull header.
        pullView.autoHead();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(RefreshEvent event) {
        // The new group is stored before the pull starts, so the request built by that pull
        // already sends it.
        mXuanxiuId = event.getXuanxiuId();
        pullView.autoHead();
    }

    /**
     * Same request as the xingxiu ranking screen: action xingxiu_list, 100 rows a page for all
     * groups, 20 for one group.
     */
    private void getXingxiuList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("xingxiu_list");
        params.add("xuanxiu_id", mXuanxiuId);
        params.add("token", App.getApp().getUserInfo().getToken());
        params.add("p", String.valueOf(pageNo));
        // All groups ("0") ask for 100 rows a page, and any single group asks for 20.
        params.add("limit", "0".equals(mXuanxiuId) ? "100" : "20");
        // Copied into a final local because the callbacks run later, when currentMode may already
        // belong to another pull.
        final int mode = currentMode;
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                if (mode == MODE_MORE) {
                    // Only a page step is undone; a failed header refresh leaves pageNo at 1.
                    pageNo--;
                }
                mHandler.sendEmptyMessage(mode);
            }

            @Override
            public void onHttpSuccess(String response) {
                try {
                    XingxiuResponse xingxiuResponse = new Gson().fromJson(response, XingxiuResponse.class);
                    // Any code other than "200" keeps the rows already shown; only a page step is
                    // undone.
                    if (xingxiuResponse.getCode().equals("200")) {
                        ArrayList<XingxiuResponse.ItemInfo> items = new ArrayList<>();
                        if (xingxiuResponse.getResponse() != null) {
                            // Each row keeps its group's id, which the profile page is given.
                            for (XingxiuResponse.XingxiuItem group : xingxiuResponse.getResponse()) {
                                // A group without data adds no rows but does not stop the other
                                // groups.
                                if (group.getData() == null) {
                                    continue;
                                }
                                for (XingxiuResponse.ItemInfo info : group.getData()) {
                                    info.setXuanxiu_id(group.getXuanxiu_id());
                                    items.add(info);
                                }
                            }
                        }
                        // A refresh replaces the rows and a page step appends them. So an empty
                        // refresh empties the list, while an empty page leaves it as it was.
                        if (mode == MODE_REFRESH) {
                            mDatas.clear();
                        }
                        mDatas.addAll(items);
                        mAdapter.notifyDataSetChangedHandler();
                    } else if (mode == MODE_MORE) {
                        pageNo--;
                    }
                } catch (Exception e) {
                    if (mode == MODE_MORE) {
                        pageNo--;
                    }
                }
                // Sent on every path, success or not, so the header or footer never stays open.
                mHandler.sendEmptyMessage(mode);
            }
        });
    }

    private class Adapter extends BaseAdapter<Holder, XingxiuResponse.ItemInfo> {

        public Adapter(Context context, ArrayList<XingxiuResponse.ItemInfo> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_xingxiu, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final XingxiuResponse.ItemInfo itemInfo = getItem(position);
            // The rank is the row's place in the list, so it follows the server's order across all
            // loaded pages; row 0 shows 1.
            holder.tv_rank.setText(String.valueOf(position + 1));
            holder.tv_nick.setText(itemInfo.getYiming());
            holder.tv_num.setText(itemInfo.getPiaoshu2() + " 人气");
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getXingxiuPic(itemInfo.getYirenpic()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), XingxiuInfoActivity.class);
                    // The profile page is given the user id together with the row's group id and
                    // picture path.
                    intent.putExtra("userid", itemInfo.getUserid());
                    intent.putExtra("xuanxiuid", itemInfo.getXuanxiu_id());
                    intent.putExtra("picpath", itemInfo.getYirenpic());
                    getContext().startActivity(intent);
                }
            });
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_rank)
        public TextView tv_rank;
        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;
        @LibRecInject(R.id.tv_num)
        public TextView tv_num;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}
