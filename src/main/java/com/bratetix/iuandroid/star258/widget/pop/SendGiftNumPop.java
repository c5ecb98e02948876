/*
 * Popup that lists fixed gift quantities in a vertical list. Tapping a row passes that number to
 * the Listener and then dismisses the popup. The list and adapter are built in afterOnCreate. The
 * row click reads the popup's listener field at tap time, so setListener may be called any time
 * before the tap.
 */
package com.bratetix.iuandroid.star258.widget.pop;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.BasePopWindow;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.util.ArrayList;

import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;

public class SendGiftNumPop extends BasePopWindow {

    @Inject(R.id.rv_num)
    private MyRecyclerView rv_num;

    /**
     * Fixed choices in display order, from 1 up to 3344; afterOnCreate rebuilds the list each time
     * it runs.
     */
    private ArrayList<Integer> mNums;
    private Adapter mAdapter;
    private Listener listener;

    public SendGiftNumPop(Context context) {
        super(context);
    }

    @Override
    public void onSetAttr() {

    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.pop_sendgift_num);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void afterOnCreate() {
        mNums = new ArrayList<>();
        mNums.add(1);
        mNums.add(50);
        mNums.add(99);
        mNums.add(100);
        mNums.add(300);
        mNums.add(520);
        mNums.add(999);
        mNums.add(1314);
        mNums.add(3344);
        // The adapter gets this same list, so each row position maps directly onto one of these
        // values.
        mAdapter = new Adapter(getContext(), mNums);

        rv_num.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_num.setAdapter(mAdapter);
        // Draws the shape_div drawable between rows.
        rv_num.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .drawable(R.drawable.shape_div).build());
    }


    /**
     * A non-static inner class, so its click handler can reach the popup's listener and dismiss.
     */
    private class Adapter extends BaseAdapter<Holder, Integer> {

        public Adapter(Context context, ArrayList<Integer> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_sendgift_num, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, final int position) {
            // getItem returns the Integer at the position; for example, position 5 shows "520".
            holder.tv_num.setText(String.valueOf(getItem(position)));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told before the popup is dismissed; without a listener the
                    // tap only closes it.
                    if (listener != null) {
                        listener.onSelected(getItem(position));
                    }
                    dismiss();
                }
            });
        }

    }

    /**
     * tv_num is not assigned in this constructor; it relies on the LibRecInject annotation.
     */
    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_num)
        public TextView tv_num;

        public Holder(View itemView) {
            super(itemView);
        }
    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Base class with an empty onSelected, so callers override only that method.
     */
    public static class Listener {
        public void onSelected(int num) {
        }
    }
}
