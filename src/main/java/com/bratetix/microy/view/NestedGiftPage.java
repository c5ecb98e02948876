/*
 * Builds one page of a gift picker: a four-column grid holding the gifts at the given index of
 * Resources.ALLGIFT. Tapping a cell clears every cell's background, stores the position, passes it
 * to the adapter and highlights the tapped cell.
 */
package com.bratetix.microy.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.model.GiftGridAdapter;
import com.bratetix.model.PresentAdapter;
import com.bratetix.model.Resources;

import java.util.ArrayList;
import java.util.List;

public class NestedGiftPage extends LinearLayout {

	public GridView gridView;
	public GiftGridAdapter adapter;
	/**
	 * Tapped position; starts at 0 and nothing highlights it until a tap.
	 */
	public int mSelPos = 0;

	private Context mContext;

	private AdapterView.OnItemClickListener m_gvClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			for (int i = 0; i < adapter.getCount(); i++)
				setUnSelGrid(i);
			mSelPos = position;
			adapter.setSelPos(mSelPos);
			setSelGrid(mSelPos);
		}
	};

	public NestedGiftPage(Context context, int index) {
		super(context);

		mContext = context;
		gridView = new GridView(context);
		adapter = new GiftGridAdapter(context);
		List<PresentAdapter.Gift> list = new ArrayList<PresentAdapter.Gift>();
		for (int i = 0; i < Resources.ALLGIFT.get(index).length; i++) {
			PresentAdapter.Gift gift = Resources.ALLGIFT.get(index)[i];
			list.add(gift);
		}
		adapter.set(list);
		gridView.setAdapter(adapter);

		// The transparent selector hides the default press highlight, so only setSelGrid's
		// background marks the choice.
		gridView.setSelector(new ColorDrawable(0));
		gridView.setNumColumns(4);
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setOnItemClickListener(m_gvClickListener);
		addView(gridView);
	}

	public void setSelGrid(int pos) {
		// getChildAt counts visible child views rather than adapter positions; a missing view is
		// skipped.
		View view = gridView.getChildAt(pos);
		if (view != null) {
			view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.giftlist_item_bg));
		}
	}

	public void setUnSelGrid(int pos) {
		View view = gridView.getChildAt(pos);
		if (view != null) {
			view.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
		}
		// Runs once per cell, because the click handler calls this for every position.
		adapter.notifyDataSetChanged();
	}
}
