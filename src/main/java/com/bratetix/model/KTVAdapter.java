/*
 * Lists KTV venues from KTVModel entries, showing each one's cover image and name in a recycled
 * row. set only replaces the list reference, so the list shows the new entries once the adapter is
 * notified.
 */
package com.bratetix.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;

import im.apollox.imageloader.PhotoLoader;

import java.util.ArrayList;
import java.util.List;

public class KTVAdapter extends BaseAdapter {

    private Context mContext;
    private List<KTVModel> mList;

    public KTVAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<KTVModel>();
    }

    public void set(List<KTVModel> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int pos) {
        return mList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the row id, so ids stay stable only while the list is unchanged.
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        // A row is inflated only when none is recycled. The ViewHolder tag then carries its child
        // views for later binds.
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.ktvlist_item, null);
            holder = new ViewHolder();
            holder.mCoverView = (ImageView) v.findViewById(R.id.ktvlist_item_cover);
            holder.mNameView = (TextView) v.findViewById(R.id.ktvlist_item_name);
            holder.mDistanceView = (TextView) v.findViewById(R.id.ktvlist_item_distance);
            v.setTag(holder);
        }
        holder = (ViewHolder) v.getTag();
        KTVModel model = mList.get(pos);
        // The cover URL goes to PhotoLoader unchanged; unlike the gift adapters, no domain prefix
        // is added here.
        PhotoLoader.getIntance().bind(model.mCoverUrl, holder.mCoverView);
        holder.mNameView.setText(model.mName);
        return v;
    }

    private static class ViewHolder {
        ImageView mCoverView;
        TextView mNameView;
        TextView mDistanceView;
    }

}
