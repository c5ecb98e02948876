/*
 * Builds the main screen as a SlidingMenu whose menu panel is a MenuBar. Each MenuTab swaps a
 * fragment into dash_board_root. onCreate sets up the menu through preInit and then registers the
 * home and ranking tabs. onPostCreate attaches the menu once the content view exists. Activities
 * opened from the menu are started for result. When they return, the profile is refreshed, and
 * RESULT_OK sends the user back to LoginActivity through restart().
 */
package com.bratetix.iuandroid.star258;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.bratetix.microy.frag.RankingFragment;
import com.bratetix.microy.view.MainNavigationBarFragment;
import com.bratetix.microy.view.MenuBar;

import im.apollox.slidingmenu.SlidingMenu;
import im.apollox.utils.Utils;

public class DashBoard extends AbsActivity {
	private SlidingMenu mSlideMenu;
	private MenuBar mMenuBar;

	public void showMenu(boolean shown) {
		if (shown) {
			mSlideMenu.showMenu();
		} else {
			mSlideMenu.showContent();
		}
	}

	/**
	 * Hides the menu first and uses request code 0. Any child that returns RESULT_OK triggers
	 * restart() in onActivityResult.
	 */
	public void open(final Class<?> clazz) {
		showMenu(false);
		Intent i = new Intent(this, clazz);
		startActivityForResult(i, 0);
	}

	public void backHome() {
		mMenuBar.backHome();
	}

	public void exit() {
		new AlertDialog.Builder(this).setTitle("确认退出吗？").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clears the stored preferences before reporting RESULT_OK to this activity's own
				// caller.
				MicroyPref.clear(DashBoard.this);
				setResult(RESULT_OK);
				finish();
			}
		}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	/**
	 * Reports RESULT_OK to the caller, finishes this screen and launches a new LoginActivity.
	 */
	public void restart(){
		Intent i = new Intent(this, LoginActivity.class);
		setResult(RESULT_OK);
		finish();
		startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dash_board);
		preInit();
		Bundle args = new Bundle();
		// The home tab is bound separately, and the ranking tab is added with its icon and label.
		mMenuBar.bindHome(new DashBoard.MenuTab(this, MainNavigationBarFragment.class));
		mMenuBar.addMenu(R.drawable.ranking, R.string.ranking, new DashBoard.MenuTab(this, RankingFragment.class));
		mMenuBar.bindExit();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Attached after onCreate has set the content view that the menu wraps.
		mSlideMenu.attachToActivity(this, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The profile is refreshed after every return, whatever the result code.
		mMenuBar.setProfile();
		if (resultCode == RESULT_OK) {
			restart();
		}
	}

	/**
	 * Back does nothing here, so exit() and restart() are the ways this screen finishes.
	 */
	@Override
	public void onBackPressed() {

	}

	private void preInit() {
		// 1.创建SlidingMenu
		mSlideMenu = new SlidingMenu(this);
		// 2.添加子菜单

		mMenuBar = new MenuBar(this);
		mSlideMenu.setMenu(mMenuBar);
		// 模式
		mSlideMenu.setMode(1);
		mSlideMenu.setShadowWidth(Utils.dp2px(60));
		mSlideMenu.setShadowDrawable(R.drawable.menu_shadow);
		// The offset is the width minus 200dp. For example, with a width of 1080 and
		// dp2px(200)=600, the offset is 480, which leaves a 600px menu panel.
		mSlideMenu.setBehindOffset(Utils.getWidth() - Utils.dp2px(200));
		// 渐变的色度
		mSlideMenu.setFadeDegree(0.35f);
		mSlideMenu.setTouchModeAbove(1);
	}

	/**
	 * Creates its fragment lazily on the first selection and afterwards only attaches or detaches
	 * it, so the same instance is reused.
	 */
	public static class MenuTab {

		private final Class<?> mClazz;
		private final Bundle mBundle;
		private final DashBoard mContext;
		private Fragment mFragment;

		public MenuTab(DashBoard activity, Class<?> clazz) {
			this(activity, clazz, null);
		}

		public MenuTab(DashBoard activity, Class<?> clazz, Bundle bundle) {
			mContext = activity;
			mClazz = clazz;
			mBundle = bundle;
		}

		public void onTabSelected() {
			FragmentTransaction ft = mContext.getFragmentManager().beginTransaction();
			// The first selection instantiates the fragment by class name with the optional bundle
			// and adds it. Later selections reattach that instance.
			if (mFragment == null) {
				mFragment = Fragment.instantiate(mContext, mClazz.getName(), mBundle);
				ft.add(R.id.dash_board_root, mFragment).commit();
			} else {
				ft.attach(mFragment).commit();
			}

			mContext.showMenu(false);
		}

		public void onTabReSelected() {
			// 重新显示内容
			mContext.showMenu(false);
		}

		public void onTabUnSelected() {
			// Does nothing if the tab was never selected. Detaching keeps the fragment in the
			// manager for a later reattach.
			if (mFragment != null) {
				// 移除
				FragmentTransaction ft = mContext.getFragmentManager().beginTransaction();
				ft.detach(mFragment).commit();
			}
		}
	}
}
