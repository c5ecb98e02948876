/*
 * Bottom dialog with two linked wheels for picking a province and one of its cities, reporting the
 * pair to a Listener on confirm. The data comes from setCitys as a province list plus a map from
 * each province to its cities. join and joinDatas tie the city wheel to the province wheel through
 * that map. The current choice lives in province and city: each wheel's selection callback updates
 * it, and afterOnCreate seeds it with the first entries. setCitys may be called before the views
 * exist, in which case it only stores the data for afterOnCreate to apply.
 */
package com.bratetix.iuandroid.star258.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.BaseDialog;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.db.city.CityTable;
import com.bratetix.iuandroid.star258.db.city.ProvinceTable;

import java.util.ArrayList;
import java.util.HashMap;

import lib.wheelview.one.adapter.ArrayWheelAdapter;
import lib.wheelview.one.widget.WheelItem;
import lib.wheelview.one.widget.WheelView;

public class CityChooseDialog extends BaseDialog implements View.OnClickListener {

    private HashMap<ProvinceTable, ArrayList<CityTable>> mCitis;
    private ArrayList<ProvinceTable> mProvinces;
    @Inject(R.id.wv_province)
    private WheelView wv_province;
    @Inject(R.id.wv_city)
    private WheelView wv_city;
    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;
    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;

    private Listener listener;
    /**
     * Current selection, passed as is to onSelected; it stays null until data is applied in
     * afterOnCreate or a wheel reports a selection.
     */
    private ProvinceTable province;
    private CityTable city;

    public CityChooseDialog(Context context) {
        super(context);
    }

    public CityChooseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CityChooseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_choosecity);
    }

    @Override
    protected void initViews() {
        initWindow(1.0f, 0, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        wv_province.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<ProvinceTable>() {
            @Override
            public void onItemSelected(int position, ProvinceTable o) {
                province = o;
            }
        });

        wv_city.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<CityTable>() {
            @Override
            public void onItemSelected(int position, CityTable o) {
                city = o;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (listener != null) {
                    listener.onSelected(province, city);
                }
                break;
        }
        // Every click, whether confirm or cancel, ends in cancel(); only confirm notifies the
        // listener, and it does so before the dialog closes.
        cancel();
    }

    public void setCitys(ArrayList<ProvinceTable> provinces, HashMap<ProvinceTable, ArrayList<CityTable>> citis) {
        mProvinces = provinces;
        mCitis = citis;
        // A null wheel means the views are not injected yet, so the data is only stored. In this
        // branch province and city are not reseeded and keep their earlier values until a wheel
        // reports a selection.
        if (wv_province != null) {

            wv_province.setWheelAdapter(new ProvinceAdapter(getActivity()));
            wv_city.setWheelAdapter(new CityAdapter(getActivity()));
            wv_province.setWheelData(mProvinces);

            wv_province.join(wv_city);
            wv_province.joinDatas(mCitis);
        }

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Each wheel shows 5 rows.
        wv_province.setWheelSize(5);
        wv_city.setWheelSize(5);
        if (mProvinces != null) {

            wv_province.setWheelAdapter(new ProvinceAdapter(getActivity()));
            wv_city.setWheelAdapter(new CityAdapter(getActivity()));
            wv_province.setWheelData(mProvinces);
            // Requires mProvinces to be non-empty and the first province to map to a non-empty
            // city list, else get(0) throws; seeding here lets a confirm without scrolling return
            // the first province and its first city.
            province = mProvinces.get(0);
            wv_province.setSelection(0);

            wv_city.setWheelData(mCitis.get(province));
            city = mCitis.get(province).get(0);
            wv_city.setSelection(0);

            wv_province.join(wv_city);
            wv_province.joinDatas(mCitis);
        }

        // One style object is shared by both wheels: transparent background and steelblue text for
        // the selected row.
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = getContext().getResources().getColor(R.color.transparent);
        style.selectedTextColor = getContext().getResources().getColor(R.color.steelblue);

        wv_province.setStyle(style);
        wv_city.setStyle(style);
    }


    private class ProvinceAdapter extends ArrayWheelAdapter<ProvinceTable> {

        private Context mContext;

        public ProvinceAdapter(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is passed in and otherwise builds a WheelItem; the cast
            // assumes any reused view is a WheelItem.
            if (convertView == null) {
                convertView = new WheelItem(mContext);
            }
            WheelItem wheelItem = (WheelItem) convertView;
            ProvinceTable item = (ProvinceTable) getItem(position);
            wheelItem.setText(item.getRegion_name());
            return convertView;
        }
    }

    private class CityAdapter extends ArrayWheelAdapter<CityTable> {

        public CityAdapter(Context context) {
            super(context);
        }

        /**
         * City rows get their label from setData rather than a custom bindView, using the same
         * region name field as provinces.
         */
        @Override
        public String setData(CityTable item) {
            return item.getRegion_name();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Listener is a class with an empty default, so callers override only the callback they need.
     */
    public static class Listener {
        public void onSelected(ProvinceTable province, CityTable city) {

        }
    }
}
