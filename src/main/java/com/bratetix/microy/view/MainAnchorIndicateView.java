/*
 * Shows a horizontally scrolling row of title tabs for an IndexActivity, which must be the view's
 * context because the constructor casts it. initTab builds one tab per title and must run before
 * setPage or any click, since both read strTitles and viewTitles. Tapping a tab asks
 * IndexActivity.setPage for that index, and this view's setPage enlarges the chosen title and
 * scrolls the row. Tab width depends on screen width so up to five tabs fill the screen exactly.
 */
package com.bratetix.microy.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.IndexActivity;

import im.apollox.utils.Utils;

import java.util.ArrayList;

public class MainAnchorIndicateView extends LinearLayout{

	private IndexActivity mIndexActivity;
	private LinearLayout mScrollContent;
	public HorizontalScrollView mScrollView;
	private ArrayList<String> strTitles;
	private TextView[] viewTitles;
	
	
	public MainAnchorIndicateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mIndexActivity=(IndexActivity) context;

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
	public void initTab(ArrayList<String> tempStr){
		strTitles=tempStr;
		
		// viewTitles keeps the same order as strTitles, so a title's list index is its tab index.
		viewTitles=new TextView[strTitles.size()];

		for (int i = 0; i < strTitles.size(); i++) {
		
			viewTitles[i] = new TextView(getContext());
			viewTitles[i].setTextSize(15);
			viewTitles[i].setText(strTitles.get(i));
			viewTitles[i].setClickable(true);
			viewTitles[i].setOnClickListener(mTabClick);

			// The first tab starts at 19sp while setPage later uses 18sp for the selected tab.
			if (i == 0) {
			
				viewTitles[i].setTextColor(0xffffffff);
				viewTitles[i].setTextSize(19);
			
			} else {
				viewTitles[i].setTextColor(0xffffffff);
			}		
			viewTitles[i].setGravity(Gravity.CENTER);
		
			LinearLayout.LayoutParams up ;
			WindowManager wm = (WindowManager) this
			        .getContext().getSystemService(getContext().WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int titlewidth;
			// Fewer than six titles share the screen width; more use a fifth of it. For a 1080px
			// screen, 3 titles give 360px each and 8 give 216px each.
			if(strTitles.size()<=5)
				titlewidth=width/strTitles.size();
			else
				titlewidth=width/5;
			up= new LinearLayout.LayoutParams(titlewidth, Utils.dp2px(40));
			up.setMargins(0, Utils.dp2px(0), Utils.dp2px(0), Utils.dp2px(0));
			up.gravity=Gravity.RIGHT|Gravity.TOP;
			mScrollContent.addView(viewTitles[i], up);
		}
		
	}
	
	private OnClickListener mTabClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Looks up the tapped title's text, so duplicate titles resolve to the first match.
			int index=strTitles.indexOf(((TextView) v).getText());		
			mIndexActivity.setPage(index);
		}
	};
	
	public void setPage(int index) {
		for (int i = 0; i < strTitles.size(); i++) {
			// Every tab is reset to 15sp plain before the chosen one is enlarged, so only one
			// stays large.
			viewTitles[i].setTextSize(15);
			viewTitles[i].setTypeface(null, Typeface.NORMAL);

			if (i == index) {
			
				viewTitles[i].setTextColor(0xffffffff);
				viewTitles[i].setTextSize(18);	
			} else {
				viewTitles[i].setTextColor(0xffffffff);
			}		
		}
		WindowManager wm = (WindowManager) this
		        .getContext().getSystemService(getContext().WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int titlewidth;
		if(strTitles.size()<=5)
			titlewidth=width/strTitles.size();
		else
			titlewidth=width/5;
		// titlewidth is already in pixels, so it is used directly to
		// compute the scroll distance.
		int scroLength;
		// With 8 titles at 216px, index 4 scrolls (4 - 2) * 216 = 432px; index 6 falls through to
		// (8 - 2) * 216 = 1296px.
		if(index<=2)
			scroLength=0;
		else if(index>2&&index<strTitles.size()-3)
			scroLength=(index-2)*titlewidth;
		else
			scroLength=(strTitles.size()-2)*titlewidth;
		mScrollView.scrollTo(scroLength, 0);
	}
	
}
