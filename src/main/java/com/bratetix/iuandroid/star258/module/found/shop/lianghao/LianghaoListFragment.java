/*
 * Shows a paged, three-column grid of numbers for sale, loaded from the server either as a
 * filtered list (by digit count, price band and sort order) or as a free-text search. Filter
 * clicks, the search box, the footer pull and a purchase event each set the shared fields
 * condition, size, price, sort, pageNo and currentMode, then call queryHaomaList, which reads
 * those fields to build the request. The reply either replaces mHaomas (query mode) or appends to
 * it (load-more mode). The resulting list size decides whether the footer can be pulled for
 * another page, and tapping an item opens LianghaoBuyActivity with that item.
 */
package com.bratetix.iuandroid.star258.module.found.shop.lianghao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseFragment;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.pojo.shop.lianghao.LianghaoListResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.divider.VerticalGridDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LianghaoListFragment extends BaseFragment implements TextView.OnEditorActionListener {
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.sizeLL)
    private LinearLayout sizeLL;
    @Inject(R.id.sortLL)
    private LinearLayout sortLL;
    @Inject(R.id.priceLL)
    private LinearLayout priceLL;
    @Inject(R.id.rv_haoma)
    private MyRecyclerView rv_haoma;

    /**
     * A non-empty search text here switches queryHaomaList to the search endpoint, where size,
     * price and sort are ignored; each filter action sets it back to null.
     */
    private String condition;
    /**
     * size, price and sort are sent as digit, price and sort only when non-empty; sort cycles
     * through null, asc and desc.
     */
    private String size;
    private String price;
    private String sort;

    /**
     * Page index sent as page; reset to 0 for a fresh query and recomputed from the item count
     * before a load-more.
     */
    private int pageNo = 0;
    /**
     * Page size sent as num, and also the unit used to judge whether another page may exist.
     */
    private static final int pageNum = 15;
    private static final int MODE_QUERY = 0;
    private static final int MODE_LOADMORE = 1;
    /**
     * Whether the next reply replaces the list (MODE_QUERY) or appends to it (MODE_LOADMORE); it
     * is copied as each request is built, so later changes don't affect a request in flight.
     */
    private int currentMode = MODE_QUERY;
    @Inject(R.id.iv_asc)
    private ImageView iv_asc;
    @Inject(R.id.iv_des)
    private ImageView iv_des;
    @Inject(R.id.et_search)
    private EditText et_search;

    private SizePop mSizePop;
    private PricePop mPricePop;

    /**
     * Backing list shared with the adapter; created in initHaomaList, which must run before any
     * query callback or footer pull reads it.
     */
    private ArrayList<LianghaoListResponse.LianghaoItem> mHaomas;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_lianghaolist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        sizeLL.setOnClickListener(this);
        sortLL.setOnClickListener(this);
        priceLL.setOnClickListener(this);
        et_search.setOnEditorActionListener(this);

        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // Derives the next page from what is loaded: with 30 items, 30 / 15 gives page 2,
                // since pages 0 and 1 are already shown. The footer is only enabled when the count
                // is a non-zero multiple of 15, so the division is exact.
                pageNo = mHaomas.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryHaomaList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sizeLL:
                sizeClick();
                break;
            case R.id.priceLL:
                priceClick();
                break;
            case R.id.sortLL:
                sortClick();
                break;
        }
    }

    /**
     * Marks the size tab selected while the popup is open; the popup and its listener are built
     * once and reused, and the dismiss callback clears the selection.
     */
    private void sizeClick() {
        sizeLL.setSelected(true);
        if (mSizePop == null) {
            mSizePop = new SizePop(getActivity());
            mSizePop.setListener(new SizePop.Listener() {
                @Override
                public void onSelected(String selected) {
                    // Picking a size drops any search condition and restarts at page 0 with a
                    // progress indicator; a null size from the all option omits the digit
                    // parameter.
                    size = selected;
                    condition = null;
                    currentMode = MODE_QUERY;
                    pageNo = 0;
                    showBbProgress();
                    queryHaomaList();
                }

                @Override
                public void onDismiss() {
                    sizeLL.setSelected(false);
                }

            });
        }
        mSizePop.showAsDropDown(sizeLL);
    }

    private void priceClick() {
        priceLL.setSelected(true);
        if (mPricePop == null) {
            mPricePop = new PricePop(getActivity());
            mPricePop.setListener(new PricePop.Listener() {
                @Override
                public void onSelected(String selected) {
                    // Same reset as for size; the all option arrives as 0, which is non-empty and
                    // so is still sent as price=0.
                    price = selected;
                    condition = null;
                    currentMode = MODE_QUERY;
                    pageNo = 0;
                    showBbProgress();
                    queryHaomaList();
                }

                @Override
                public void onDismiss() {
                    priceLL.setSelected(false);
                }

            });
        }
        mPricePop.showAsDropDown(priceLL);
    }

    /**
     * Cycles sort from null to asc, asc to desc, and desc back to asc, highlighting the matching
     * arrow, then clears the search box and reloads page 0.
     */
    private void sortClick() {
        condition = null;
        if (sort == null) {
            sort = "asc";
            iv_asc.setImageResource(R.drawable.up_yellow);
            iv_des.setImageResource(R.drawable.down_black);
        } else {
            if (sort.equals("asc")) {
                sort = "desc";
                iv_asc.setImageResource(R.drawable.up_black);
                iv_des.setImageResource(R.drawable.down_yellow);
            } else {
                sort = "asc";
                iv_asc.setImageResource(R.drawable.up_yellow);
                iv_des.setImageResource(R.drawable.down_black);
            }
        }
        et_search.setText("");
        currentMode = MODE_QUERY;
        pageNo = 0;
        showBbProgress();
        queryHaomaList();
    }

    /**
     * An empty box only shows a toast. Otherwise the search term overrides every filter, so size,
     * price and sort and their indicators are cleared before page 0 is queried; returning false
     * leaves the action unconsumed.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        condition = et_search.getText().toString();
        if (TextUtils.isEmpty(condition)) {
            showToastShort("请输入搜索条件");
        } else {
            sizeLL.setSelected(false);
            priceLL.setSelected(false);
            sort = null;
            iv_asc.setImageResource(R.drawable.up_black);
            iv_des.setImageResource(R.drawable.down_black);
            size = null;
            price = null;
            pageNo = 0;
            currentMode = MODE_QUERY;
            showBbProgress();
            queryHaomaList();
        }
        return false;
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so onBuySuccess only receives events
        // while the fragment exists.
        EventBus.getDefault().register(this);

        pullView.setDelayDist(150);
        pullView.setStayTime(0);
        // Header pull is off; only the footer pull for more pages is used.
        pullView.setNeedHeader(false);

        // The list must exist before the first query, whose callback adds to it.
        initHaomaList();
        showBbProgress();
        queryHaomaList();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private HaoMaAdapter adapter;

    private void initHaomaList() {
        mHaomas = new ArrayList<>();
        adapter = new HaoMaAdapter(getActivity(), mHaomas);

        // Three columns; afterBindViewHolder sizes each cell to a third of the screen width to
        // match.
        rv_haoma.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rv_haoma.setAdapter(adapter);
        rv_haoma.addItemDecoration(new VerticalGridDividerItemDecoration.Builder(getActivity()).drawable(R.drawable.shape_div1).build());
    }

    /**
     * With no search text it calls haoma/list? with only the non-empty filters, otherwise search
     * with condition and type=haoma. page and num are always added, e.g. page=0 and num=15 for a
     * fresh query.
     */
    private void queryHaomaList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        String api;
        if (TextUtils.isEmpty(condition)) {
            api = "haoma/list?";
            if (!TextUtils.isEmpty(size)) {
                params.add("digit", size);
            }
            if (!TextUtils.isEmpty(price)) {
                params.add("price", price);
            }
            if (!TextUtils.isEmpty(sort)) {
                params.add("sort", sort);
            }
        } else {//搜索
            api = "search";
            params.add("condition", condition);
            params.add("type", "haoma");
        }
        params.add("page", pageNo + "");
        params.add("num", pageNum + "");
        // Captured so the callback acts on the mode of this request even if currentMode changes
        // before the reply.
        final int mode = currentMode;
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/" + api, params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
                if (mode == MODE_LOADMORE) {
                    stopLoadMore();
                }
                if (mode == MODE_QUERY) {
                    dismissBbProgress();
                }
                // After a failure the footer stays pullable only if the list holds whole pages: 15
                // or 30 items yes, 0 or 22 items no.
                if (mHaomas.size() % pageNum == 0 && mHaomas.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<LianghaoListResponse> typeToken = new TypeToken<LianghaoListResponse>() {
                    };
                    Type type = typeToken.getType();
                    LianghaoListResponse response = gson.fromJson(string, type);
                    // The status code is compared as a string; any other code shows the server
                    // message and leaves the list unchanged. A null response or malformed JSON
                    // throws into the catch below.
                    if (response.getApi_code().equals("200")) {
                        if (mode == MODE_QUERY) {
                            mHaomas.clear();
                        }

                        ArrayList<LianghaoListResponse.LianghaoItem> haomas = response.getData();
                        if (haomas != null && haomas.size() != 0) {
                            mHaomas.addAll(haomas);
                        }

                        adapter.notifyDataSetChangedHandler();
                    } else {
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("查询失败");
                }
                // Runs after both a parsed reply and a caught exception, so the matching spinner
                // or footer is always stopped.
                if (mode == MODE_LOADMORE) {
                    stopLoadMore();
                }
                if (mode == MODE_QUERY) {
                    dismissBbProgress();
                }
                // A short last page, say 7 items after 15 for a total of 22, turns the footer off
                // since no further page is expected.
                if (mHaomas.size() % pageNum == 0 && mHaomas.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }
        });
    }

    /**
     * Holds the same list the fragment fills, so changes appear after notifyDataSetChangedHandler.
     */
    private class HaoMaAdapter extends BaseAdapter<HaoMaHolder, LianghaoListResponse.LianghaoItem> {

        public HaoMaAdapter(Context context, ArrayList<LianghaoListResponse.LianghaoItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_shop_lianghao, parent, false);
        }

        @Override
        protected HaoMaHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new HaoMaHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(HaoMaHolder holder, int position) {
            int width = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 3;
            holder.itemView.getLayoutParams().width = width;

            final LianghaoListResponse.LianghaoItem item = getItem(position);
            holder.tv_haoma.setText(item.getHaoma());
            holder.tv_price.setText(item.getPrice());
            // An empty aging or one equal to 1 shows only the unit; otherwise the number is
            // prefixed, e.g. aging 3 shows 3 followed by the unit.
            String ag = item.getAging();
            if (!TextUtils.isEmpty(ag) && !ag.equals("1")) {
                holder.tv_unit.setText(ag + item.getAging_unit());
            } else {
                holder.tv_unit.setText(item.getAging_unit());
            }
            // Price suffix is the configured balance name plus a slash.
            holder.tv_unit1.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME() + "/");

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the tapped item as the lianghao extra to the purchase screen.
                    Intent intent = new Intent(getContext(), LianghaoBuyActivity.class);
                    intent.putExtra("lianghao", item);
                    getContext().startActivity(intent);
                }
            });
        }
    }


    private class HaoMaHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_haoma)
        private TextView tv_haoma;
        @LibRecInject(R.id.tv_price)
        private TextView tv_price;
        @LibRecInject(R.id.tv_unit)
        private TextView tv_unit;
        @LibRecInject(R.id.tv_unit1)
        private TextView tv_unit1;

        public HaoMaHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Only message 0 is handled, ending the footer's load state.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pullView.footFinish();
                    break;
            }
        }
    };

    /**
     * Posts to mHandler instead of calling footFinish directly, so the footer finishes on a later
     * pass of the handler's message loop.
     */
    private void stopLoadMore() {
        mHandler.sendEmptyMessage(0);
    }

    /**
     * After a purchase the first page is reloaded in query mode, without a progress indicator;
     * ThreadMode.MAIN delivers the event on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuySuccess(LianghaoBuyActivity.BuyResult buyResult) {
        currentMode = MODE_QUERY;
        pageNo = 0;
        queryHaomaList();
    }
}
