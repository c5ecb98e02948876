/*
 * Shows a wheel picker of home tags at the bottom of the screen and reports each wheel selection,
 * and the dialog's dismissal, to an optional Listener. A caller supplies the tag list through
 * setData. afterOnCreate then installs the adapter, loads that list into the wheel, preselects its
 * first entry and styles the wheel. The wheel's selection callback keeps mSelected in step with
 * the wheel and forwards each change, and the dismiss listener forwards the close.
 */
package com.bratetix.iuandroid.star258.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.BaseDialog;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.pojo.home.HomeTagsResponse;

import java.util.ArrayList;

import lib.wheelview.one.adapter.ArrayWheelAdapter;
import lib.wheelview.one.widget.WheelItem;
import lib.wheelview.one.widget.WheelView;

/**
 * 动态 选择标签dialog
 */
public class DynamicTagChooseDialog extends BaseDialog {

    @Inject(R.id.wv_tag)
    private WheelView wv_tag;
    /**
     * Tag list shown in the wheel; it must be set, and hold at least one entry, before
     * afterOnCreate runs, because that method loads it and reads element 0.
     */
    private ArrayList<HomeTagsResponse.Data> mData;
    /**
     * Currently chosen tag; it starts as the first list entry and is replaced on every wheel
     * selection.
     */
    private HomeTagsResponse.Data mSelected;
    private Listener listener;

    public DynamicTagChooseDialog(Context context) {
        super(context);
    }

    public DynamicTagChooseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DynamicTagChooseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_dynamictagchoose);
    }

    @Override
    protected void initViews() {
        initWindow(1f, 0f, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        // Each selection is stored before it is forwarded, so mSelected always matches the item
        // the listener has just received.
        wv_tag.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<HomeTagsResponse.Data>() {
            @Override
            public void onItemSelected(int position, HomeTagsResponse.Data o) {
                mSelected = o;
                if (listener != null) {
                    listener.onSelected(mSelected);
                }
            }
        });
        // Dismissal is reported through its own callback, apart from selection, so a caller can
        // act once the picker is gone.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    public void setData(ArrayList<HomeTagsResponse.Data> data) {
        this.mData = data;
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        wv_tag.setWheelSize(5);
        wv_tag.setWheelAdapter(new Adapter(getActivity()));
        wv_tag.setWheelData(mData);

        // Seeds the choice with the first tag so mSelected has a value even if the wheel never
        // reports a selection; a null or empty list throws here.
        mSelected = mData.get(0);
        wv_tag.setSelection(0);

        // The wheel background is transparent so the dialog layout shows through, and the selected
        // row is drawn in steel blue.
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = getContext().getResources().getColor(R.color.transparent);
        style.selectedTextColor = getContext().getResources().getColor(R.color.steelblue);

        wv_tag.setStyle(style);
    }

    public void setListener(Listener l) {
        this.listener = l;
    }


    /**
     * The callbacks have empty bodies, so a caller subclasses this and overrides only the events
     * it needs.
     */
    public static class Listener {

        public void onSelected(HomeTagsResponse.Data select) {
        }

        public void onDismiss() {
        }
    }

    /**
     * Builds each wheel row from a tag by showing its name in a WheelItem, creating one only when
     * no recycled view is passed in.
     */
    private class Adapter extends ArrayWheelAdapter<HomeTagsResponse.Data> {

        private Context mContext;

        public Adapter(Context context) {
            super(context);
            this.mContext = context;
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new WheelItem(mContext);
            }
            WheelItem wheelItem = (WheelItem) convertView;
            HomeTagsResponse.Data item = getItem(position);
            wheelItem.setText(item.getName());
            return convertView;
        }
    }
}
