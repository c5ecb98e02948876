package com.bratetix.microy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bratetix.iuandroid.star258.R;

/**
 * The room's tab row: public chat (0), private chat (1), audience (2) and the treasure box (3).
 * A tap selects its tab and reports its index; setSelected only moves the mark.
 */
public class TabBar extends LinearLayout implements View.OnClickListener {

	public interface OnTabClickListener {
		void onBoxSelected(int index);
	}

	public TabButton mPublicBtn;
	public TabButton mPrivateBtn;
	private TabButton mPeopleBtn;
	private TabButton mBoxBtn;
	private TabButton[] mTabs;
	private int mPeopleNum;
	private OnTabClickListener mListener;

	public TabBar(Context context) {
		this(context, null);
	}

	public TabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mPublicBtn = new TabButton(context, R.string.tab_public);
		mPrivateBtn = new TabButton(context, R.string.tab_private);
		mPeopleBtn = new TabButton(context, R.string.tab_people);
		mBoxBtn = new TabButton(context, R.string.tab_box);
		mTabs = new TabButton[] { mPublicBtn, mPrivateBtn, mPeopleBtn, mBoxBtn };
		for (TabButton tab : mTabs) {
			tab.setOnClickListener(this);
			// Width 0 with weight 1 makes the four tabs share the row equally.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// The public tab starts marked. No listener exists yet, so nothing is reported.
		setSelected(0);
	}

	public void setOnTabClickListener(OnTabClickListener listener) {
		mListener = listener;
	}

	/** The count of unread private messages, shown on the private tab (0 hides it). */
	public void setUnreadnum(int num) {
		mPrivateBtn.setUnreadnum(num);
	}

	/** Adds delta (+1 someone came in, -1 someone left) to the audience count. */
	public void setPeopleNum(int delta) {
		setTotalPeopleNum(mPeopleNum + delta);
	}

	public void setTotalPeopleNum(int num) {
		// Clamped at 0, so a leave without a matching join shows 0: 0 plus -1 gives 0.
		mPeopleNum = Math.max(num, 0);
		mPeopleBtn.setTitle(getContext().getString(R.string.tab_people_num, mPeopleNum));
	}

	/** Marks the tab at index without reporting it. */
	public void setSelected(int index) {
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(i == index);
		}
	}

	public void toPrivate() {
		// Goes through onClick so the listener hears it, unlike setSelected.
		onClick(mPrivateBtn);
	}

	public void toPublic() {
		onClick(mPublicBtn);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < mTabs.length; i++) {
			if (mTabs[i] == v) {
				setSelected(i);
				if (mListener != null) {
					// Called for every tab with its index, 0 to 3.
					mListener.onBoxSelected(i);
				}
				return;
			}
		}
	}
}
