/*
 * A gift-sending bar inflated from layout. Once inflated, it wires its target label and its count
 * box to click handlers. Each handler measures where the clicked view sits on screen and passes
 * that position to the hosting KTVActivity, which shows the target picker or the gift-count picker
 * there. The activity reference comes from the constructor's context, so the bar only works inside
 * that activity.
 */
package com.bratetix.microy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.KTVActivity;
import com.bratetix.iuandroid.star258.R;

import im.apollox.utils.Utils;

public class SendGiftBar extends LinearLayout {

	private TextView targetView;
	private FrameLayout countFrameLayout;
	private Button giveButton;
	private CheckBox showgiftCheck;
	private LinearLayout giftWrapper;
	private PopupWindow giftnumWindow;

	private KTVActivity mActivity;

	private OnClickListener mOnTargetSelect = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int width = targetView.getWidth();
			int[] location = new int[2];
			targetView.getLocationOnScreen(location);
			// x is the view's horizontal center less half of Utils.getWidth(). With a left edge of
			// 100, a width of 200 and Utils.getWidth() of 1080, x is 100 - 540 + 100 = -340. y is
			// Utils.getHeight() minus the view's top edge on screen.
			mActivity.showTarget(location[0] - Utils.getWidth() / 2 + width / 2, Utils.getHeight() - location[1],
					width);
		}
	};

	private OnClickListener mOnCountSelect = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int width = countFrameLayout.getWidth();
			int[] location = new int[2];
			countFrameLayout.getLocationOnScreen(location);
			// Same position arithmetic as the target handler, applied here to the count box.
			mActivity.showGiftNum(location[0] - Utils.getWidth() / 2 + width / 2, Utils.getHeight() - location[1],
					width);

		}
	};

	private OnClickListener mOnCheckedChange = new OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	private OnClickListener mOnSendClick = new OnClickListener() {

		@Override
		public void onClick(View view) {
		}
	};

	public SendGiftBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Throws ClassCastException if the bar is inflated with any context that is not a
		// KTVActivity.
		mActivity = (KTVActivity) context;
	}

	@Override
	protected void onFinishInflate() {
		// The inflated layout must contain these ids. If the target or count view is missing,
		// findViewById returns null and the setOnClickListener call after it throws.
		targetView = (TextView) findViewById(R.id.target_text);
		targetView.setOnClickListener(mOnTargetSelect);
		countFrameLayout = (FrameLayout) findViewById(R.id.count_edit_layout);
		countFrameLayout.setOnClickListener(mOnCountSelect);
		giveButton = (Button) findViewById(R.id.sendgift_button);
		giftWrapper = (LinearLayout) findViewById(R.id.send_gift_wrapper);
	}

}
