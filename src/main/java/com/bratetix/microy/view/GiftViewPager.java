/*
 * Pages through gift groups, one NestedGiftPage per entry in Resources.ALLGIFT, and tells the
 * hosting KTVActivity through onGiftChange whenever a page is selected. setAdapterData builds the
 * pages and adapter; setPage switches pages programmatically.
 */
package com.bratetix.microy.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.bratetix.iuandroid.star258.KTVActivity;
import com.bratetix.model.GiftViewPagerAdapter;
import com.bratetix.model.Resources;

import java.util.ArrayList;
import java.util.List;

public class GiftViewPager extends ViewPager {
	
	public List<View> listNestedGift = new ArrayList<View>();

	public GiftViewPager(Context context) {
		super(context);
	}

	public GiftViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
			
			// Needs a KTVActivity context, or the cast fails when a page is selected.
			@Override
			public void onPageSelected(int position) {
				((KTVActivity)getContext()).onGiftChange(position);
			}
		});
	}
	
	public void setAdapterData() {
		// A fresh list is built on each call, so the new adapter gets only the current ALLGIFT
		// pages.
		listNestedGift = new ArrayList<View>();
		for (int i = 0; i < Resources.ALLGIFT.size(); i++){
			NestedGiftPage view = new NestedGiftPage(getContext(),i);
			listNestedGift.add(view);
		}	
		GiftViewPagerAdapter adapter = new GiftViewPagerAdapter(listNestedGift);
		setAdapter(adapter);
	}
	
	public void setPage(int index){
		setCurrentItem(index);
	}
}
