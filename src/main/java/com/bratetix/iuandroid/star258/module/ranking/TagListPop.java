/*
 * Shows a list of tags in a popup with a vertical RecyclerView and reports which row the user
 * tapped. Callers pass tags through setTags and a Listener through setListener. afterOnCreate
 * binds the adapter to the mTags list, and later setTags calls refill that same list in place and
 * refresh the adapter. Tapping a row calls the listener with the row position and then dismisses
 * the popup, while tapping the outer layout dismisses it without a selection.
 */
package com.bratetix.iuandroid.star258.module.ranking;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.BasePopWindow;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.pojo.ranklist.TagListResponse;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.util.ArrayList;

import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;

public class TagListPop extends BasePopWindow {

    @Inject(R.id.parentLL)
    private LinearLayout parentLL;

    @Inject(R.id.rv_tags)
    private MyRecyclerView rv_tags;

    /**
     * Shared with the adapter: once afterOnCreate has run, the adapter reads this exact list, so
     * it is refilled rather than replaced.
     */
    private ArrayList<TagListResponse.Tag> mTags;
    private Adapter mAdapter;
    private Listener listener;

    public TagListPop(Context context) {
        super(context);
    }

    @Override
    public void onSetAttr() {
        setWidth(1.0f);
        setHeight(0.5f);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.pop_ranktaglist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        // Tapping the outer layout around the list closes the popup without notifying the
        // listener.
        parentLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void afterOnCreate() {
        // Covers the case where setTags was not called before creation, so the adapter never
        // receives a null list.
        if (mTags == null) {
            mTags = new ArrayList<>();
        }
        rv_tags.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new TagListPop.Adapter(getContext(), mTags);
        rv_tags.setAdapter(mAdapter);
        rv_tags.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext()).drawable(R.drawable.shape_div1).build());
    }

    public void setTags(ArrayList<TagListResponse.Tag> tags) {
        // Before afterOnCreate has created the list, the incoming list is adopted as is and later
        // handed to the adapter.
        if (mTags == null) {
            mTags = tags;
        } else {
            // Copying first keeps the data when the caller passes back the same list instance,
            // because clear would otherwise empty it before addAll runs.
            ArrayList<TagListResponse.Tag> copy = new ArrayList<>(tags);
            mTags.clear();
            mTags.addAll(copy);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A concrete class with an empty onSelected, so callers override only that method. poi is the
     * tapped row's position in the tag list.
     */
    public static class Listener {
        public void onSelected(final int poi) {

        }
    }

    private class Holder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.tv_tag)
        public TextView tv_tag;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    private class Adapter extends BaseAdapter<TagListPop.Holder, TagListResponse.Tag> {

        public Adapter(Context context, ArrayList<TagListResponse.Tag> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_ranktaglist, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, final int position) {
            // Each row shows the tag's gift name.
            holder.tv_tag.setText(getItem(position).getGift_name());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener is allowed, and the popup still closes.
                    if (listener != null) {
                        listener.onSelected(position);
                    }
                    dismiss();
                }
            });
        }
    }

}
