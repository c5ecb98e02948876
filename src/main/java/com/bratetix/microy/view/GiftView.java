/*
 * Builds one vertical gift cell holding a 40dp icon, a black name line and an orange price line,
 * all centred horizontally. bindView fills the cell from a PresentAdapter.Gift by loading the icon
 * from the gift static-data path under ApiHandler.DOMAIN and writing the name and the localized
 * money label in front of the price.
 */
package com.bratetix.microy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.microy.utils.ApiHandler;
import com.bratetix.model.PresentAdapter;

import im.apollox.imageloader.PhotoLoader;
import im.apollox.utils.Utils;

public class GiftView extends LinearLayout {

	private ImageView mIcon;
	private TextView mName;
	private TextView mPrice;
	private Context thisContext;
	
	public GiftView(Context context) {
		this(context, null);
		// thisContext is also set by the two-argument constructor, so an instance inflated from
		// XML has it too.
		thisContext = context;
	}

	public GiftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		thisContext = context;

		setOrientation(VERTICAL);

		LayoutParams p;

		mIcon = new ImageView(context);
		p = new LayoutParams(Utils.dp2px(40), Utils.dp2px(40));
		p.gravity = Gravity.CENTER_HORIZONTAL;
		p.topMargin = Utils.dp2px(8);
		addView(mIcon, p);

		mName = new TextView(context);
		mName.setTextSize(12);
		mName.setTextColor(0xFF000000);
		p = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		p.gravity = Gravity.CENTER_HORIZONTAL;
		addView(mName, p);

		mPrice = new TextView(context);
		mPrice.setTextSize(12);
		mPrice.setTextColor(0xFFFDA029);
		// Reuses the name's layout params, so the price is also centred horizontally.
		addView(mPrice, p);
	}

	public void bindView(PresentAdapter.Gift gift) {
		// The icon URL is the domain, then "static_data/gift/", then the gift's mResUrl.
		PhotoLoader.getIntance().bind(ApiHandler.DOMAIN + "static_data/gift/" + gift.mResUrl ,
				mIcon);
		mName.setText(gift.mName);
		// A full-width colon separates the money label from the price value.
		mPrice.setText(thisContext.getString(R.string.money_name)+"："+gift.mPrice);
	}
}
