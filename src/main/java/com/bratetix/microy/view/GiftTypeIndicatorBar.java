/*
 * Shows a horizontally scrolling strip of text tabs, one per entry in Resources.ALLCATE, and keeps
 * one of them highlighted. A tapped tab reports its category index to the hosting KTVActivity
 * through onGiftChange, while setPage moves the highlight and scrolls the strip so the chosen tab
 * stays in view. The two-argument constructor builds the scroll view and its inner row.
 * createCateView must then run once before setPage, because setPage resets mSelectedView and
 * indexes into mAllTextView, both filled there.
 */
package com.bratetix.microy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.KTVActivity;
import com.bratetix.model.Resources;

import im.apollox.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GiftTypeIndicatorBar extends LinearLayout {
	
	private HorizontalScrollView mScrollView;
	private LinearLayout mScrollContent;
	private Context mContext;
	/**
	 * The currently highlighted tab; its colour is reset when setPage picks another.
	 */
	private TextView mSelectedView;
	/**
	 * Tabs in creation order, so position i matches Resources.ALLCATE index i.
	 */
	private List<TextView> mAllTextView = new ArrayList<TextView>();
	
	public GiftTypeIndicatorBar(Context context) {
		super(context);
	
	}
	public GiftTypeIndicatorBar(Context context, AttributeSet attrs) {
		super(context,attrs);
		
		mContext=context;
		
		mScrollView = new HorizontalScrollView(context);
		mScrollView.setVerticalScrollBarEnabled(false);
		mScrollView.setHorizontalScrollBarEnabled(false);	
		addView(mScrollView, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	
		mScrollContent = new LinearLayout(context);
		mScrollContent.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mScrollView.addView(mScrollContent);
	}
	
	public void createCateView(){
		
		for (int i = 0; i < Resources.ALLCATE.size();  i++) {
		
			TextView textView = new TextView(getContext());
			textView.setTextSize(16);
			textView.setText(Resources.ALLCATE.get(i));
			textView.setClickable(true);
			textView.setOnClickListener(mTabClick);
			// The first tab starts highlighted so setPage always has a previous selection to
			// reset.
			if (i == 0) {
				textView.setTextColor(0xFFFFC107);
				mSelectedView=textView;
			} else {
				textView.setTextColor(0xFF8A8A8A);
			}		
			textView.setGravity(Gravity.CENTER);
		
			LinearLayout.LayoutParams up ;
			up= new LinearLayout.LayoutParams(Utils.dp2px(70), Utils.dp2px(36));
			up.setMargins(0, Utils.dp2px(2), Utils.dp2px(0), 0);
			up.gravity=Gravity.TOP|Gravity.CENTER_HORIZONTAL;
			mScrollContent.addView(textView, up);
			
			mAllTextView.add(textView);
		}
		
	}
	
	private OnClickListener mTabClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
				// The index is recovered by finding the tab's text in ALLCATE, so two categories
				// with the same name map to the first one.
				int index=Resources.ALLCATE.indexOf(((TextView) v).getText());		
			((KTVActivity)mContext).onGiftChange(index);
			
		}
	};
	
	public void setPage(int index) {
	
		mSelectedView.setTextColor(0xFF8A8A8A);
		mSelectedView=mAllTextView.get(index);
		mSelectedView.setTextColor(0xFFFFC107);
		
		int scroLength;
		// Tabs are 70dp wide, so the offset counts whole tabs: with 10 categories and index 5, 5 <
		// 7 gives (5 - 2) * 70dp, leaving two tabs to the left; index 8 takes the last branch.
		if(index<=2)
			scroLength=0;
		else if(index>2&&index<Resources.ALLCATE.size()-3)
			scroLength=(index-2)*Utils.dp2px(70);
		else
			scroLength=(Resources.ALLCATE.size()-2)*Utils.dp2px(70);
		mScrollView.scrollTo(scroLength, 0);
	}	
}
