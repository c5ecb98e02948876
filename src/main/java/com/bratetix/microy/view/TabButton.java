/*
 * A tab header built in code. It has a centered title, a bottom indicator bar shown only while the
 * tab is selected, and a top-right unread badge that stays hidden until a nonzero count is set.
 * Only the constructor taking a title resource creates these children. The single-argument
 * constructor leaves them null, so setTitle, setUnreadnum and setSelected need the title
 * constructor.
 */
package com.bratetix.microy.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;

import im.apollox.utils.Utils;

public class TabButton extends FrameLayout {

	private TextView mTitleView;
	private TextView mUnreadView;
	private View mIndicator;

	public TabButton(Context context) {
		super(context);
	}

	public TabButton(Context context, int title) {
		super(context);
		mTitleView = new TextView(context);
		mTitleView.setTextSize(14);
		// title is a string resource id, so setText(int) resolves it to the localized text.
		mTitleView.setText(title);
		mTitleView.setTextColor(0xffffffff);
		FrameLayout.LayoutParams tp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tp.gravity = Gravity.CENTER;
		addView(mTitleView, tp);

		mIndicator = new ImageView(context);
		mIndicator.setBackgroundColor(0xFFFD62B0);
		mIndicator.setVisibility(View.INVISIBLE);
		FrameLayout.LayoutParams ip = new FrameLayout.LayoutParams(Utils.dp2px(40), Utils.dp2px(6));
		ip.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		addView(mIndicator, ip);

		mUnreadView = new TextView(context);
		mUnreadView.setTextSize(10);
		mUnreadView.setText("0");
		mUnreadView.setTextColor(0xffffffff);
		mUnreadView.setGravity(Gravity.CENTER);
		mUnreadView.setBackgroundResource(R.drawable.number_bg);
		FrameLayout.LayoutParams up = new FrameLayout.LayoutParams(Utils.dp2px(20), Utils.dp2px(20));
		up.setMargins(0, Utils.dp2px(2), Utils.dp2px(15), 0);
		up.gravity = Gravity.RIGHT | Gravity.TOP;
		mUnreadView.setVisibility(View.GONE);
		addView(mUnreadView, up);
	}

	public void setUnreadnum(int num) {
		// Zero hides the badge and resets its text to "0". Any other value, negative included, is
		// shown as it is, so 3 displays "3".
		if (num == 0) {
			mUnreadView.setText("0");
			mUnreadView.setVisibility(View.GONE);
			return;
		}
		mUnreadView.setText(String.valueOf(num));
		mUnreadView.setVisibility(View.VISIBLE);
	}

	public void setTitle(String t) {
		mTitleView.setText(t);
	}

	/**
	 * setSelected called when selected or not selected
	 */
	@Override
	public void setSelected(boolean selected) {
		// Does not call super, so only the title color and indicator change; the view's own
		// selected state, which state-based drawables read, stays as it was.
		if (selected) {
			mTitleView.setTextColor(0xFFFD62B0);
			mIndicator.setVisibility(View.VISIBLE);
		} else {
			mTitleView.setTextColor(0xffffffff);
			mIndicator.setVisibility(View.INVISIBLE);
		}
	}

}
