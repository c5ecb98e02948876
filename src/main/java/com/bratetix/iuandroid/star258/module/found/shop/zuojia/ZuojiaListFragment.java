/*
 * Fetches grouped items from the server and shows them in a three-column grid, with a full-width
 * header before each group. afterOnCreate configures the pull layout, then initList creates
 * mHorses and hands that same list to the adapter and to the span lookup. queryAllHorse refills
 * mHorses after a successful response, using fix to turn the groups into one flat list of header
 * entries and items. The adapter shows a header wherever fix set isfirstcolumn, and colours each
 * header by its group index. Tapping a cell opens ZuojiaBuyActivity with that cell's item.
 */
package com.bratetix.iuandroid.star258.module.found.shop.zuojia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseGroupAdapter;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseFragment;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.pojo.shop.zuojia.HorseListResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;
import lib.util.DisplayUtil;

public class ZuojiaListFragment extends BaseFragment {
    @Inject(R.id.rv_zuojia)
    private MyRecyclerView rv_zuojia;
    @Inject(R.id.pullView)
    private PullLayout pullView;

    /**
     * Flat list of header entries and items. The adapter and the span lookup both read it, so it
     * is cleared and refilled in place and never reassigned.
     */
    private ArrayList<HorseListResponse.HorseItem> mHorses;
    private TestGroupAdapter mTestGroupAdapter;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_zuojialist);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Header, footer and auto footer are all switched off. The only load of data is the
        // queryAllHorse call below.
        pullView.setStayTime(0);
        pullView.setDelayDist(150);
        pullView.setNeedHeader(false);
        pullView.setNeedFooter(false);
        pullView.setNeedAutoFooter(false);

        // initList must run first, because the response callback clears mHorses and notifies
        // mTestGroupAdapter, and both are created there.
        initList();
        queryAllHorse();
    }

    private void initList() {
        mHorses = new ArrayList<HorseListResponse.HorseItem>();
        mTestGroupAdapter = new TestGroupAdapter(getActivity(), mHorses);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header entries, which fix marks invisible, take all 3 spans, so each group
                // starts on a new row, while real items take 1 span. A group of 4 items gives a
                // header row, then a row of 3 items, then a row of 1.
                return mHorses.get(position).isInVisible() ? 3 : 1;
            }
        });
        rv_zuojia.setLayoutManager(layoutManager);
        rv_zuojia.setAdapter(mTestGroupAdapter);
    }

    private void queryAllHorse() {
        // Both the exception path and the success path dismiss this indicator.
        showBbProgress();
        StringBuilder sb = new StringBuilder();
        sb.append(NetConfig.HOST)
                .append("v2/horse/list?");
        HttpUtils.getInstance().get(sb.toString(), null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    TypeToken<HorseListResponse> tt = new TypeToken<HorseListResponse>() {
                    };
                    Type type = tt.getType();
                    Gson gson = new Gson();
                    HorseListResponse responseResult = gson.fromJson(result, type);
                    // Only an api_code of "200" changes the list. Any other code leaves the
                    // current items in place, and a null code throws into the empty catch below.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<HorseListResponse.HorseGroup> data = responseResult.getData();
                        // The list is cleared before the empty check, so an empty or missing data
                        // array empties the grid.
                        mHorses.clear();
                        if (data == null || data.size() == 0) {//无数据
                        } else {
                            mHorses.addAll(fix(data));
                        }
                        mTestGroupAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                }
                // This call sits after the try block, so the indicator is dismissed even when
                // parsing or notifying fails.
                dismissBbProgress();
            }
        });
    }

    /**
     * Flattens the groups in order. Each group gets a new header entry, flagged invisible and
     * first-column, followed by its own item objects, which are updated in place. Every entry
     * receives the group's type, id and name, plus the zero-based group index in p_position. A
     * group with no items gets no header, because the header is added only when i is 0. Example:
     * groups of sizes 2 and 4 become h0, a, b, h1, c, d, e, f, with p_position 0, 0, 0, 1, 1, 1,
     * 1, 1.
     */
    private ArrayList<HorseListResponse.HorseItem> fix(ArrayList<HorseListResponse.HorseGroup> list) {
        ArrayList<HorseListResponse.HorseItem> newlist = new ArrayList<HorseListResponse.HorseItem>();
        int index = 0;
        for (HorseListResponse.HorseGroup temp : list) {
            ArrayList<HorseListResponse.HorseItem> horses = temp.getHorses();
            int size = horses.size();
            for (int i = 0; i < size; i++) {
                if (i == 0) {
                    HorseListResponse.HorseItem headitem = new HorseListResponse.HorseItem();
                    headitem.setType(temp.getType());
                    headitem.setTypeid(temp.getId());
                    headitem.setTypename(temp.getName());
                    headitem.setInVisible(true);
                    headitem.setIsfirstcolumn(true);
                    headitem.setP_position(index);
                    newlist.add(headitem);
                }
                HorseListResponse.HorseItem horse = horses.get(i);
                horse.setType(temp.getType());
                horse.setTypeid(temp.getId());
                horse.setTypename(temp.getName());
                horse.setInVisible(false);
                // Items at index 0, 3, 6 and so on within their group start a new grid row,
                // because the full-width header before them resets the column count.
                if (i % 3 == 0) {
                    horse.setIsfirstcolumn(true);
                } else {
                    horse.setIsfirstcolumn(false);
                }
                horse.setP_position(index);
                newlist.add(horse);
            }

            // Counts groups, not items, so p_position stays the same across one group's header and
            // all of its items.
            index++;
        }
        return newlist;
    }


    /**
     * Binds header entries as collapsed cells and items as square cells. All lookups go through
     * getItem, which reads the shared mHorses list.
     */
    private class TestGroupAdapter extends BaseGroupAdapter<HorseGroupHeadHolder, HorseHolder, HorseListResponse.HorseItem> {

        private boolean isvip = false;

        public TestGroupAdapter(Context context, ArrayList<HorseListResponse.HorseItem> srcData) {
            super(context, srcData);
            // The VIP expiry is compared in seconds, since the current milliseconds are divided by
            // 1000. A value of zero or less never sets isvip.
            long viptime = App.getApp().getUserInfo().getVip_util();
            if (viptime > 0) {
                long current = DateUtil.getCurrentMS() / 1000;
                if (current < viptime) {
                    isvip = true;
                }
            }
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_horselist, parent, false);
        }

        @Override
        public View createGroupItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_horse_group, parent, false);
        }

        @Override
        protected HorseGroupHeadHolder createGroupHolder(ViewGroup parent, View groupView, int viewType) {
            return new HorseGroupHeadHolder(groupView);
        }

        @Override
        protected HorseHolder createViewHolder(ViewGroup parent, View child, int viewType) {
            return new HorseHolder(child);
        }

        @Override
        protected void afterBindViewHolder(HorseHolder holder, final int position) {
            // The cell side is one third of the screen width, so a 1080 px wide screen gives 360
            // px squares.
            int width = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 3;
            HorseListResponse.HorseItem item = (HorseListResponse.HorseItem) getItem(position);
            if (item.isInVisible()) {
                // The header entry still holds a grid position, and setting its height to zero
                // collapses that cell.
                holder.itemView.getLayoutParams().height = 0;
            } else {
                holder.itemView.getLayoutParams().width = width;
                holder.itemView.getLayoutParams().height = width;
                ImageUtil.showUrl(getContext(), holder.iv_car, 150, 150, NetConfig.getImageUrl(item.getImages()));
                holder.tv_name.setText(item.getName());
                holder.tv_price.setText(String.valueOf(item.getPrice()));
                holder.tv_unit.setText(item.getAging_unit());

            }
            // The item is looked up again at click time from the bound position. This listener is
            // also attached to the collapsed header entries.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBuyDialog((HorseListResponse.HorseItem) getItem(position));
                }
            });
        }

        @Override
        public void onBindHeaderViewHolder(HorseGroupHeadHolder holder, int position) {
            HorseListResponse.HorseItem item = (HorseListResponse.HorseItem) getItem(position);
            holder.tv_type.setText(item.getTypename());
            // Header colours cycle by group index: groups 0, 1, 2 and 3 get green, red, orange and
            // blue, and group 4 starts again at green.
            if (item.getP_position() % 4 == 0) {
                holder.tv_type.setBackgroundResource(R.drawable.green_horselist_bg);
            } else if (item.getP_position() % 4 == 1) {
                holder.tv_type.setBackgroundResource(R.drawable.red_horselist_bg);
            } else if (item.getP_position() % 4 == 2) {
                holder.tv_type.setBackgroundResource(R.drawable.ora_horselist_bg);
            } else if (item.getP_position() % 4 == 3) {
                holder.tv_type.setBackgroundResource(R.drawable.blue_horselist_bg);
            }
        }

        @Override
        public long getHeaderId(int position) {
            return super.getHeaderId(position);
        }

        @Override
        public boolean showHeader(int position) {
            // True for each group's header entry and for every third item, as fix set them.
            return ((HorseListResponse.HorseItem) getItem(position)).isfirstcolumn();
        }

        @Override
        public String getHeaderString(int position) {
            // Returns the group id, so every entry in one group shares the same header key.
            return ((HorseListResponse.HorseItem) getItem(position)).getTypeid();
        }

    }

    private class HorseGroupHeadHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_type)
        public TextView tv_type;

        public HorseGroupHeadHolder(View view) {
            super(view);
        }
    }

    private class HorseHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_car)
        private ImageView iv_car;
        @LibRecInject(R.id.tv_name)
        private TextView tv_name;
        @LibRecInject(R.id.tv_price)
        private TextView tv_price;
        @LibRecInject(R.id.tv_unit)
        private TextView tv_unit;

        public HorseHolder(View view) {
            super(view);
        }
    }

    private void showBuyDialog(HorseListResponse.HorseItem horse) {
        Intent intent = new Intent(getActivity(), ZuojiaBuyActivity.class);
        // putExtra accepts the item only because HorseItem is Serializable or Parcelable.
        // ZuojiaBuyActivity reads it under the key "horse".
        intent.putExtra("horse", horse);
        startActivity(intent);
    }
}
