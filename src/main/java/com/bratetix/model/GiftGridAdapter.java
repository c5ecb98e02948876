/*
 * Shows gift definitions in a grid with image, name and price, and highlights one selected cell.
 * set swaps in the whole list and refreshes it. setSelPos only stores the index that getView
 * compares against, so the highlight moves when the cells are drawn again.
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
import com.bratetix.model.PresentAdapter.Gift;
import com.bratetix.microy.utils.ApiHandler;

import im.apollox.imageloader.PhotoLoader;

import java.util.ArrayList;
import java.util.List;

public class GiftGridAdapter extends BaseAdapter {

	private List<Gift> mList;
	private Context mContext;
	/**
	 * Starts at 0, so the first cell is highlighted until another position is set.
	 */
	private int mSelPos = 0;

	public GiftGridAdapter(Context context) {
		mContext = context;
		mList = new ArrayList<PresentAdapter.Gift>();
	}

	public void set(List<Gift> list) {
		mList = list;
		notifyDataSetChanged();
	}
	
	public void setSelPos(int pos) {
		mSelPos = pos;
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
		Gift gift = mList.get(position);
		View v = convertView;
		ViewHolder holder;
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.newgift_grid, null);
			holder = new ViewHolder();
			holder.img = (ImageView) v.findViewById(R.id.gift_grid_image);
			holder.name = (TextView) v.findViewById(R.id.gift_grid_name);
			holder.price = (TextView) v.findViewById(R.id.gift_grid_price);
			v.setTag(holder);
		}
		holder = (ViewHolder) v.getTag();
		PhotoLoader.getIntance().bind(ApiHandler.DOMAIN + "/static_data/gift/" + gift.mResUrl, holder.img);
		holder.name.setText(gift.mName);
		// The price string is followed directly by the money_name resource text.
		holder.price.setText(gift.mPrice + mContext.getString(R.string.money_name));
		// Both branches set a background because cells are recycled. Without the transparent
		// branch, a reused cell would keep the highlight from the position it last showed.
		if (position == mSelPos) {
			v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.giftlist_item_bg));
		} else {
			v.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
		}
		return v;
	}

	static class ViewHolder {
		public ImageView img;
		public TextView name;
		public TextView price;
	}

}
