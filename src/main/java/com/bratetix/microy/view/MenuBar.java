/*
 * Builds the side menu for a DashBoard activity, which must be the view's context because every
 * click handler casts it. Profile, charge and setting entries open their activities through
 * DashBoard.open, and the exit entry calls DashBoard.exit. The home entry and each entry added by
 * addMenu act as tabs: mTabs maps each view to its MenuTab, and toggleTab moves selection between
 * them, calling the matching MenuTab callbacks. bindHome must run before any tab is clicked,
 * because it sets mCurrentView, which toggleTab reads.
 */
package com.bratetix.microy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.ChargeActivity;
import com.bratetix.iuandroid.star258.DashBoard;
import com.bratetix.iuandroid.star258.DashBoard.MenuTab;
import com.bratetix.iuandroid.star258.MicroyPref;
import com.bratetix.iuandroid.star258.ProfileActivity;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.SettingActivity;
import com.bratetix.microy.utils.ApiHandler;

import im.apollox.imageloader.PhotoLoader;
import im.apollox.utils.Utils;

import java.util.HashMap;

public class MenuBar extends RelativeLayout {

	private View mExitView;
	private View mHomeView;
	/**
	 * The selected tab view; set first by bindHome and then only by toggleTab.
	 */
	private View mCurrentView;
	private ImageView mAvatarView;
	private TextView mUserName;
	private LinearLayout mMenuGroup;
	
	public MenuBar(Context context) {
		this(context, null);
	}

	public MenuBar(Context context, AttributeSet attr) {
		super(context ,attr);
		LayoutInflater.from(context).inflate(R.layout.menu, this);
		setBackgroundColor(0xFF4C5156);

		// bind events
		findViewById(R.id.menu_profile).setOnClickListener(mListener);
		findViewById(R.id.menu_charge).setOnClickListener(mListener);
		findViewById(R.id.menu_setting).setOnClickListener(mListener);
		
		mMenuGroup = (LinearLayout) findViewById(R.id.container);
		mHomeView = findViewById(R.id.menu_home); 
		mAvatarView = (ImageView) findViewById(R.id.menu_avatar);
		mUserName = (TextView) findViewById(R.id.menu_name);
		// Fills the header once at construction; call setProfile again to show changed user data.
		setProfile();
	}

	public void setProfile() {
		mUserName.setText(MicroyPref.getUserName(getContext()));
		PhotoLoader.getIntance().bind(ApiHandler.getAvatar(MicroyPref.getUserId(getContext())), mAvatarView);
	}
	
	/**
	 * Makes home the selected tab and fires its onTabSelected straight away, without going through
	 * toggleTab.
	 */
	public void bindHome(MenuTab home) {
		mTabs.put(mHomeView, home);
		mHomeView.setOnClickListener(mListener);
		mHomeView.setSelected(true);
		mCurrentView = mHomeView;
		home.onTabSelected();
	}

	public void bindExit() {
		// The exit entry is never put in mTabs, so the listener must check it before falling
		// through to toggleTab.
		mExitView = newMenu(R.drawable.back, R.string.exit);
		mExitView.setOnClickListener(mListener);
		mMenuGroup.addView(mExitView);
	}

	public void backHome() {
		toggleTab(mHomeView);
	}

	/**
	 * Entries are appended in call order below the existing menu group contents.
	 */
	public void addMenu(int icon, int title, MenuTab tab) {
		View menu = newMenu(icon, title);
		mMenuGroup.addView(menu);
		mTabs.put(menu, tab);
	}
	
	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Exit is matched by identity because the entry is created in code without an id.
			if (v == mExitView) {
				((DashBoard) getContext()).exit();
			} else {
				int id = v.getId();
				if (id == R.id.menu_profile) {
					((DashBoard) getContext()).open(ProfileActivity.class);
				} else if (id == R.id.menu_charge) {
					((DashBoard) getContext()).open(ChargeActivity.class);
				} else if (id == R.id.menu_setting) {
					((DashBoard) getContext()).open(SettingActivity.class);
				} else {
					// Any view without one of the three fixed ids is handled as a tab, so it must
					// have been registered in mTabs.
					toggleTab(v);
				}
			}
		}
	};

	/**
	 * Each entry is a 44dp row with a 30dp icon and a title whose colour follows the selected
	 * state through a colour state list.
	 */
	private View newMenu(int icon, int title) {
		LinearLayout menu = new LinearLayout(getContext());
		menu.setOrientation(LinearLayout.HORIZONTAL);
		menu.setBackgroundResource(R.drawable.menu_bg);

		// Setting the listener here gives every created entry the shared click handling.
		menu.setOnClickListener(mListener);

		ImageView iconView = new ImageView(getContext());
		iconView.setImageResource(icon);
		LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(Utils.dp2px(30), Utils.dp2px(30));
		ip.leftMargin = Utils.dp2px(8);
		ip.gravity = Gravity.CENTER_VERTICAL;
		menu.addView(iconView, ip);
		
		TextView text = new TextView(getContext());
		text.setText(title);
		text.setTextColor(getResources().getColorStateList(R.drawable.menu_title));
		text.setTextSize(16);
		LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tp.leftMargin = Utils.dp2px(4);
		tp.gravity = Gravity.CENTER_VERTICAL;
		menu.addView(text, tp);
		
		menu.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.dp2px(44)));
		return menu;
	}
	
	private HashMap<View, MenuTab> mTabs = new HashMap<View, DashBoard.MenuTab>();
	/**
	 * Clicking the current tab fires only onTabReSelected; otherwise the old tab is deselected and
	 * notified before the new one is selected and notified.
	 */
	private void toggleTab(View v) {
		if (mCurrentView == v) {
			mTabs.get(mCurrentView).onTabReSelected();
		} else {
			mCurrentView.setSelected(false);
			mTabs.get(mCurrentView).onTabUnSelected();
			mCurrentView = v;
			mCurrentView.setSelected(true);
			mTabs.get(mCurrentView).onTabSelected();
		}
	}
}
