/*
 * Lets the user pick a city from a grouped list, a hot-city grid or a search overlay, and returns
 * the choice to the caller. afterOnCreate first builds both lists and then runs
 * QueryLevelListTask. That task reads every row of the city table off the main thread, turns each
 * row into a City, sorts them by first pinyin letter and puts a blank placeholder at index 0. The
 * placeholder slot is drawn as the hot-city grid. Once the data is in mCitys, a handler message
 * builds the letter-to-position index for the side bar. Typing filters mCitys into mSearchs. A tap
 * in any of the three lists sets an OK result carrying cityid, cityname and citycode, then
 * finishes.
 */
package com.bratetix.iuandroid.star258.module.live.city;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.adapter.BaseGroupAdapter;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.db.city.CityAllTable;
import com.bratetix.iuandroid.star258.db.city.CityAllTableManager;
import com.bratetix.iuandroid.star258.pojo.city.CityListResponse;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

import lib.recyclerview.AutoMeasureGrideLayoutManager;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.recyclerview.quickguide.QuickSideBarView;

public class CitySelectedActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.et_search)
    private EditText et_search;
    @Inject(R.id.rv_citys)
    private MyRecyclerView rv_citys;
    @Inject(R.id.rv_search)
    private MyRecyclerView rv_search;
    /**
     * Main grouped list adapter; its first row is the hot-city grid and the rest are single
     * cities.
     */
    private CityAdapter mCityAdapter;
    /**
     * Sorted cities with the placeholder at index 0, filled in place by onPostExecute; search()
     * and setLetters() both iterate it.
     */
    private ArrayList<CityListResponse.City> mCitys;
    @Inject(R.id.qsb_sidebar)
    private QuickSideBarView qsb_sidebar;
    private SearchAdapter mSearchAdapter;
    /**
     * Current search matches, cleared and refilled on each non-empty keystroke.
     */
    private ArrayList<CityListResponse.City> mSearchs;

    /**
     * Built during field initialisation with no Looper argument, so messages run on the thread
     * that creates the activity. Message 0 is sent from onPostExecute, so setLetters runs after
     * the list has been notified.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setLetters();
                    break;
            }
        }
    };
    /**
     * First-letter label mapped to the index of the first city with that letter. LinkedHashMap
     * keeps the labels in the sorted list's order for the side bar.
     */
    private LinkedHashMap<String, Integer> letters;


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_cityselect);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        // The activity itself is the click listener; onClick dispatches on the view id.
        iv_back.setOnClickListener(this);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // An empty box hides the overlay but leaves mSearchs as it was, so the old matches
            // stay in the adapter until the next search.
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(et_search.getText().toString())) {
                    rv_search.setVisibility(View.GONE);
                } else {
                    rv_search.setVisibility(View.VISIBLE);
                    search(et_search.getText().toString());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * initList must run before the task starts, because onPostExecute writes to mCitys and
     * notifies mCityAdapter, both of which initList creates.
     */
    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initList();
        new QueryLevelListTask().execute();
    }

    /**
     * Linear scan of all loaded cities. Pinyin is matched as a case-insensitive substring and the
     * region name as an exact-case substring. For example, key "Bei" lowercases to "bei" and
     * matches pinyin "beijing". If nothing has loaded yet, mCitys is empty and the results are
     * empty.
     */
    private void search(String key) {
        ArrayList<CityListResponse.City> temps = new ArrayList<>();
        for (CityListResponse.City city : mCitys) {
            // Any city whose check throws is dropped from the results, so one bad entry does not
            // abort the whole search.
            try {
                if (city.getPinyin().toLowerCase().contains(key.toLowerCase()) || city.getRegion_name().contains(key)) {
                    temps.add(city);
                }
            } catch (Exception e) {

            }
        }
        // Clear-then-addAll updates the list the adapter was built with, rather than replacing it.
        mSearchs.clear();
        mSearchs.addAll(temps);
        mSearchAdapter.notifyDataSetChanged();
    }


    /**
     * Both lists get a vertical LinearLayoutManager and the same divider drawable; the search list
     * is shown over the main one only while the box has text.
     */
    private void initList() {
        mCitys = new ArrayList<>();
        mCityAdapter = new CityAdapter(this, mCitys);
        rv_citys.setLayoutManager(new LinearLayoutManager(this));
        rv_citys.setAdapter(mCityAdapter);
        rv_citys.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).drawable(R.drawable.shape_div).build());
        mSearchs = new ArrayList<>();
        mSearchAdapter = new SearchAdapter(this, mSearchs);
        rv_search.setLayoutManager(new LinearLayoutManager(this));
        rv_search.setAdapter(mSearchAdapter);
        rv_search.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).drawable(R.drawable.shape_div).build());
    }

    /**
     * Sorts in place and returns the same list. Collections.sort is stable and the comparator
     * looks only at the first letter, so "beijing" and "baoding" keep their table order within the
     * B group.
     */
    private ArrayList<CityListResponse.City> sortCitis(ArrayList<CityListResponse.City> datas) {
        Collections.sort(datas, new CityComparator());
        // The blank City at index 0 is never shown by name: CityAdapter draws position 0 as the
        // hot grid, and the header and letter code treat index 0 as the hot label.
        CityListResponse.City remen = new CityListResponse.City();
        datas.add(0, remen);//加个热门
        return datas;
    }

    /**
     * Walks mCitys once, recording the first index of each letter. For example, [placeholder,
     * anshan, beijing, baoding, changsha] gives {hot label:0, A:1, B:2, C:4}.
     */
    private void setLetters() {
        letters = new LinkedHashMap<String, Integer>();
        int position = 0;
        String letter = null;
        for (CityListResponse.City city : mCitys) {
            // Index 0 is the placeholder, so it gets the hot label instead of a letter read from
            // its pinyin.
            if (position == 0) {
                letter = "热门";
            } else {
                letter = city.getPinyin().substring(0, 1).toUpperCase();
            }
            // Only the first city of each letter is recorded, so each sidebar entry points at the
            // top of its group.
            if (!letters.containsKey(letter)) {
                letters.put(letter, position);
            }
            position++;
        }
        qsb_sidebar.setLetters(letters);
    }


    /**
     * Flat list for search matches; it reuses the plain city row layout and CityHolder.
     */
    private class SearchAdapter extends BaseAdapter<CityHolder, CityListResponse.City> {
        public SearchAdapter(Context context, ArrayList<CityListResponse.City> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_city_item, parent, false);
        }

        @Override
        protected CityHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new CityHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(CityHolder holder, int position) {
            holder.tv_city.setText(getItem(position).getRegion_name());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The three extras carry the result contract shared by all three adapters:
                    // cityid, cityname and citycode.
                    intent.putExtra("cityid", getItem(position).getId());
                    intent.putExtra("cityname", getItem(position).getRegion_name());
                    intent.putExtra("citycode", getItem(position).getCode());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }

    }


    private class HotCityHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_city)
        public TextView tv_city;

        public HotCityHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Drives the grid inside the first row of the main list; a tap on a grid cell returns the same
     * extras as a tap on a plain city row.
     */
    private class HotCityAdapter extends BaseAdapter<HotCityHolder, CityListResponse.City> {
        public HotCityAdapter(Context context, ArrayList<CityListResponse.City> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_city_hot_item, parent, false);
        }

        @Override
        protected HotCityHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new HotCityHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(HotCityHolder holder, int position) {
            holder.tv_city.setText(getItem(position).getRegion_name());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("cityid", getItem(position).getId());
                    intent.putExtra("cityname", getItem(position).getRegion_name());
                    intent.putExtra("citycode", getItem(position).getCode());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }
    }


    /**
     * Used for both row layouts: rv_city is used only for the hot row at position 0, and tv_city
     * only for plain city rows.
     */
    private class CityHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_city)
        public TextView tv_city;
        @LibRecInject(R.id.rv_city)
        public MyRecyclerView rv_city;

        public CityHolder(View itemView) {
            super(itemView);
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_head)
        public TextView tv_head;

        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Grouped adapter over mCitys. A header holder shows each group's label, and the item rows are
     * either the hot grid at position 0 or plain cities after it.
     */
    private class CityAdapter extends BaseGroupAdapter<HeaderHolder, CityHolder, CityListResponse.City> {


        public CityAdapter(Context context, ArrayList<CityListResponse.City> datas) {
            super(context, datas);
        }

        /**
         * Returns the position itself as the view type, so only position 0 equals 0 and inflates
         * the hot layout; every other position gets its own type.
         */
        @Override
        public int getItemViewType(int index) {
            return index;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return viewType == 0 ? LayoutInflater.from(getContext()).inflate(R.layout.item_city_hot, parent, false) : LayoutInflater.from(getContext()).inflate(R.layout.item_city_item, parent, false);
        }

        @Override
        public View createGroupItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_city_header, parent, false);
        }

        @Override
        protected HeaderHolder createGroupHolder(ViewGroup parent, View itemView, int viewType) {
            return new HeaderHolder(itemView);
        }

        @Override
        protected CityHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new CityHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(final CityHolder holder, final int position) {
            // Position 0 holds the placeholder, so instead of binding its data this branch builds
            // the fixed hot-city list and fills the nested grid.
            if (position == 0) {
                // Nine fixed entries, each with the id, name and code that the click handler
                // returns, built anew on every bind of position 0.
                ArrayList<CityListResponse.City> cities = new ArrayList<>();
                CityListResponse.City c1 = new CityListResponse.City();
                c1.setId("2");
                c1.setRegion_name("北京");
                c1.setCode("010");
                CityListResponse.City c2 = new CityListResponse.City();
                c2.setId("10");
                c2.setRegion_name("上海");
                c2.setCode("021");
                CityListResponse.City c3 = new CityListResponse.City();
                c3.setId("235");
                c3.setRegion_name("广州");
                c3.setCode("020");
                CityListResponse.City c4 = new CityListResponse.City();
                c4.setId("237");
                c4.setRegion_name("深圳");
                c4.setCode("0755");
                CityListResponse.City c5 = new CityListResponse.City();
                c5.setId("125");
                c5.setRegion_name("杭州");
                c5.setCode("0571");
                CityListResponse.City c6 = new CityListResponse.City();
                c6.setId("112");
                c6.setRegion_name("南京");
                c6.setCode("025");
                CityListResponse.City c7 = new CityListResponse.City();
                c7.setId("3");
                c7.setRegion_name("天津");
                c7.setCode("022");
                CityListResponse.City c8 = new CityListResponse.City();
                c8.setId("207");
                c8.setRegion_name("武汉");
                c8.setCode("027");
                CityListResponse.City c9 = new CityListResponse.City();
                c9.setId("23");
                c9.setRegion_name("重庆");
                c9.setCode("023");
                cities.add(c1);
                cities.add(c2);
                cities.add(c3);
                cities.add(c4);
                cities.add(c5);
                cities.add(c6);
                cities.add(c7);
                cities.add(c8);
                cities.add(c9);
                HotCityAdapter hotCityAdapter = new HotCityAdapter(getContext(), cities);
                // Three columns, so the nine entries fill three rows.
                holder.rv_city.setLayoutManager(new AutoMeasureGrideLayoutManager(getContext(), 3));
                holder.rv_city.setAdapter(hotCityAdapter);

            } else {
                // Other positions bind the city's name directly; position is captured for the
                // click listener, so the result reads getItem(position) when tapped.
                holder.tv_city.setText(getItem(position).getRegion_name());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("cityid", getItem(position).getId());
                        intent.putExtra("cityname", getItem(position).getRegion_name());
                        intent.putExtra("citycode", getItem(position).getCode());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
            }
        }

        @Override
        public void onBindHeaderViewHolder(HeaderHolder holder, int position) {
            // Header labels match setLetters: the hot label for index 0, and the uppercased first
            // pinyin letter otherwise.
            if (position == 0) {
                holder.tv_head.setText("热门");
            } else {
                holder.tv_head.setText(getItem(position).getPinyin().substring(0, 1).toUpperCase());
            }
        }

        /**
         * Unlike the visible header, this returns the first letter without uppercasing it, so
         * "beijing" yields "b".
         */
        @Override
        public String getHeaderString(int position) {
            String index = null;
            if (position == 0) {
                index = "热门";
            } else {
                index = getItem(position).getPinyin().substring(0, 1);
            }
            return index;
        }
    }


    /**
     * Loads cities from the local table on a background thread and hands the sorted list to
     * onPostExecute on the main thread.
     */
    private class QueryLevelListTask extends AsyncTask<Void, Void, ArrayList<CityListResponse.City>> {

        @Override
        protected ArrayList<CityListResponse.City> doInBackground(Void... params) {
            // The progress indicator shown here is dismissed at the end of onPostExecute.
            showBbProgress();
            ArrayList<CityAllTable> all = (ArrayList<CityAllTable>) CityAllTableManager.getInstance().findAll();
            ArrayList<CityListResponse.City> cityListResponseDatas = null;
            // A null or empty table leaves the result null, so onPostExecute shows an empty list
            // and never builds the letter index.
            if (all != null && all.size() != 0) {
                cityListResponseDatas = new ArrayList<CityListResponse.City>();
                CityListResponse.City temp;
                // Copies id, pinyin, name, parent id, region type and code from each row; sorting
                // and the placeholder are applied only after all rows are copied.
                for (CityAllTable r : all) {
                    temp = new CityListResponse.City();
                    temp.setId(r.getS_id());
                    temp.setPinyin(r.getPinyin());
                    temp.setRegion_name(r.getRegion_name());
                    temp.setParent_id(r.getParent_id());
                    temp.setRegion_type(r.getRegion_type());
                    temp.setCode(r.getCode());
                    cityListResponseDatas.add(temp);
                }
                cityListResponseDatas = sortCitis(cityListResponseDatas);
            }

            return cityListResponseDatas;
        }

        @Override
        protected void onPostExecute(ArrayList<CityListResponse.City> allResponseDatas) {
            // Clearing first means a reload never appends to old data. The adapter is notified
            // even when no result came back.
            mCitys.clear();
            if (allResponseDatas != null && allResponseDatas.size() != 0) {
                mCitys.addAll(allResponseDatas);
                // The letter index is built only when there is data, and through the handler, so
                // it runs after this method returns.
                mHandler.sendEmptyMessage(0);
            }
            mCityAdapter.notifyDataSetChangedHandler();
            dismissBbProgress();
        }
    }


    /**
     * Orders cities by the first character of their pinyin only, using String.compareTo, so
     * uppercase letters sort before lowercase ones. Cities with the same first letter compare as
     * equal and keep their relative order under the stable sort.
     */
    private class CityComparator implements Comparator<CityListResponse.City> {
        @Override
        public int compare(CityListResponse.City lhs, CityListResponse.City rhs) {
            String lhsLetter = lhs.getPinyin().substring(0, 1);
            String rhsLetter = rhs.getPinyin().substring(0, 1);
            return lhsLetter.compareTo(rhsLetter);
        }
    }
}
