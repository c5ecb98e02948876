/*
 * Turns a list of Gift entries into grid cells. set swaps in a new list and asks the grid to
 * redraw. getView builds a cell for one position, showing the gift image loaded from the API host,
 * its name, and its price after the money_name label.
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

public class OldGiftGridAdapter extends BaseAdapter
{
	private Context mContext;
	private List<Gift> mList;

	public OldGiftGridAdapter(Context c)
	{
		this.mContext = c;
		mList = new ArrayList<Gift>();
	}

	public void set(List<Gift> b)
	{
		// The list is kept by reference, so the grid shows whatever that list holds when it next
		// draws.
		this.mList = b;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every item reports id 0, so item ids cannot tell gifts apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Gift g = mList.get(position);
		// convertView is ignored, so each call inflates a brand-new cell.
		View view = LayoutInflater.from(mContext).inflate(R.layout.gift_grid, null);
		ImageView iv = (ImageView) view.findViewById(R.id.gift_grid_image);
		// The image path from the gift is appended to the API host (ApiHandler.DOMAIN).
		PhotoLoader.getIntance().bind(ApiHandler.DOMAIN + g.mResUrl, iv);
		TextView tv = (TextView) view.findViewById(R.id.gift_grid_name);
		tv.setText(g.mName);
		tv = (TextView) view.findViewById(R.id.gift_grid_price);
		// The price text is the money_name string, a full-width colon, then the integer price, for
		// example money_name + "：" + 50.
		tv.setText(mContext.getString(R.string.money_name) + "：" + g.mPrice);
		return view;
	}

}
