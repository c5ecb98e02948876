/*
 * Shows three bill-record lists as swipeable pages of a ConvenientBanner, under a row of three tab
 * labels with a sliding underline. Pages, tabs and click targets share one index order: 0 charge,
 * 1 send, 2 receive. A tab click only changes the page. The page-selected callback then highlights
 * the matching label, and scroll progress moves the underline between labels.
 */
package com.bratetix.iuandroid.star258.module.personal.record;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseFragmentAdapter;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.base.BaseFragment;
import com.bratetix.iuandroid.star258.application.inject.Inject;

import java.util.ArrayList;

import lib.util.DisplayUtil;
import lib.viewpager.banner.ConvenientBanner;

public class BillRecordActivity extends BaseActivity {
	@Inject(R.id.iv_back)
	private ImageView iv_back;

	@Inject(R.id.tv_charge)
	private TextView tv_charge;
	@Inject(R.id.tv_send)
	private TextView tv_send;
	@Inject(R.id.tv_receive)
	private TextView tv_receive;

	@Inject(R.id.underline)
	private View underline;

	@Inject(R.id.cb_banner)
	private ConvenientBanner cb_banner;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_billrecord);
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void onSetListener() {
		iv_back.setOnClickListener(this);
		tv_charge.setOnClickListener(this);
		tv_receive.setOnClickListener(this);
		tv_send.setOnClickListener(this);

		// Clicks change only the page and rely on this callback for the highlight, so swipes and
		// clicks both keep the tabs in step.
		cb_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					onChargeSelected();
					break;
				case 1:
					onSendSelected();
					break;
				case 2:
					onReceiveSelected();
					break;
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// To move the underline
				float move = position + positionOffset;
				// Shifts the fractional page index so that page 1 maps to zero: page 0 gives -1,
				// page 2 gives 1, and halfway from page 0 to page 1 gives -0.5. The underline's
				// untranslated position therefore belongs to page 1.
				move--;

				float dis = 0;
				// One distance serves both directions, so neighbouring tabs are treated as evenly
				// spaced; with a 200 px gap, page 0 shifts the underline by -200 px and page 2 by
				// +200 px.
				float dis1 = DisplayUtil.getViewDistX(tv_send, tv_charge);
				dis = move * dis1;
				underline.setTranslationX(dis);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_send:
			cb_banner.setCurrentItem(1);
			break;
		case R.id.tv_charge:
			cb_banner.setCurrentItem(0);
			break;
		case R.id.tv_receive:
			cb_banner.setCurrentItem(2);
			break;
		}

	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		// The insertion order fixes each fragment's page index and must agree with onClick and
		// onPageSelected.
		ArrayList<BaseFragment> fragments = new ArrayList<>();

		ChargeRecordFragment crf = new ChargeRecordFragment();
		SendGiftRecordFragment srf = new SendGiftRecordFragment();
		ReceiveGiftRecordFragment rrf = new ReceiveGiftRecordFragment();

		fragments.add(crf);
		fragments.add(srf);
		fragments.add(rrf);

		Adapter adapter = new Adapter(this, getSupportFragmentManager(), fragments);
		cb_banner.setAdapter(adapter);
		// Keeps up to three pages on each side alive, so all three fragments stay created while
		// swiping and keep their loaded lists.
		cb_banner.getViewPager().setOffscreenPageLimit(3);
		cb_banner.setCurrentItem(0);
		// Marks the first tab directly, so the initial highlight does not depend on a page-change
		// callback for page 0.
		onChargeSelected();
	}

	private class Adapter extends BaseFragmentAdapter<BaseFragment> {

		public Adapter(Context context, FragmentManager fm, ArrayList<BaseFragment> mFragmentList) {
			super(context, fm, mFragmentList);
		}
	}

	/**
	 * Each of these three helpers selects exactly one label and clears the other two.
	 */
	private void onChargeSelected() {
		tv_charge.setSelected(true);
		tv_send.setSelected(false);
		tv_receive.setSelected(false);
	}

	private void onSendSelected() {
		tv_charge.setSelected(false);
		tv_send.setSelected(true);
		tv_receive.setSelected(false);
	}

	private void onReceiveSelected() {
		tv_charge.setSelected(false);
		tv_send.setSelected(false);
		tv_receive.setSelected(true);
	}

}
