/*
 * Shows a simple menu list in which each More entry supplies an icon resource id and a label. set
 * replaces the list and refreshes it. Every row is freshly inflated.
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

import java.util.ArrayList;
import java.util.List;

public class MoreListViewAdapter extends BaseAdapter {

    public static class More {
        public int mImg;
        public String mText;
    }

    private List<More> mList;
    private Context mContext;

    public MoreListViewAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<MoreListViewAdapter.More>();
    }

    public void set(List<More> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        More more = mList.get(position);
        // convertView is ignored and a new row is inflated each time. This keeps the divider
        // hidden on the last row from leaking into rows that are reused.
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_text_list_item, null);
        ImageView image = (ImageView) v.findViewById(R.id.moreimg);
        TextView title = (TextView) v.findViewById(R.id.moretxt);
        image.setImageResource(more.mImg);
        title.setText(more.mText);
        // Only the last row hides its bottom divider; with three entries, the row at position 2
        // has none.
        if (position == mList.size() - 1) {
        	v.findViewById(R.id.more_item_bottomline).setVisibility(View.GONE);
        }
        return v;
    }

}
