/*
 * Wraps a ViewPager whose pages are ImageViews built by initSlide. A self-posting Runnable moves
 * to the next page on each tick. initSlide rebuilds the pages, sets a fresh adapter and restarts
 * the timer. Detaching removes the timer, and only another initSlide call starts it again.
 */
package com.bratetix.microy.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import im.apollox.imageloader.PhotoLoader;

/**
 * Banner that shows the given images one after another, turning every 4 seconds while attached;
 * they can also be swiped.
 */
public class SlideShowView extends FrameLayout {

	private static final long INTERVAL_MS = 4000;

	private final ViewPager mPager;
	/**
	 * Starts empty, so a tick before initSlide sees length 0 and turns nothing.
	 */
	private ImageView[] mImages = new ImageView[0];

	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			// With zero or one image there is nothing to turn to, yet the Runnable still posts
			// itself again.
			if (mImages.length > 1) {
				// Wraps around at the end. With 3 images, from page 2 it goes to (2 + 1) % 3 = 0.
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mImages.length);
			}
			// Reposting from inside run keeps the timer going until removeCallbacks clears it.
			postDelayed(this, INTERVAL_MS);
		}
	};

	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Replaces the shown images with those at the given addresses. */
	public void initSlide(String[] imageUrls) {
		// All old pages are dropped. A null array throws here.
		mImages = new ImageView[imageUrls.length];
		for (int i = 0; i < imageUrls.length; i++) {
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			PhotoLoader.getIntance().bind(imageUrls[i], image);
			mImages[i] = image;
		}
		// A new adapter on each call makes the pager rebuild its pages from the new array.
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mImages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The object returned by instantiateItem is the ImageView itself, so a plain
				// identity check matches page and view.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A view can have only one parent, so destroyItem must remove a page before the
				// pager adds it again.
				container.addView(mImages[position]);
				return mImages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Clears any pending tick first. Without this, repeated calls would stack timers and turn
		// several pages per interval.
		removeCallbacks(mNext);
		postDelayed(mNext, INTERVAL_MS);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the reposting loop so nothing runs on a view that is no longer shown.
		removeCallbacks(mNext);
		super.onDetachedFromWindow();
	}
}
