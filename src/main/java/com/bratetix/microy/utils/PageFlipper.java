/*
 * Animates a card flip between two views about their Y axis: the visible one turns edge-on, then
 * the hidden one is shown and turns in from the opposite edge.
 */
package com.bratetix.microy.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class PageFlipper {

	private final View mFrontPage;
	private final View mBackPage;

	private Interpolator accelerator = new AccelerateInterpolator();
	private Interpolator decelerator = new DecelerateInterpolator();

	public PageFlipper(View frontPage, View backPage) {
		mFrontPage = frontPage;
		mBackPage = backPage;
	}

	public void flipit() {

		final View visiblePage;
		final View invisiblePage;

		float destination = 0F;

		if (mFrontPage.getVisibility() == View.VISIBLE) {
			visiblePage = mFrontPage;
			invisiblePage = mBackPage;
			// From the front, the front turns 0 to -90 degrees and the back then 90 to 0; from the
			// back, the back turns 0 to 90 and the front -90 to 0, so both halves keep one
			// direction.
			destination = -90.0F;
		} else {
			visiblePage = mBackPage;
			invisiblePage = mFrontPage;
			destination = 90.0F;
		}

		final ObjectAnimator visToInvis = ObjectAnimator.ofFloat(visiblePage, "rotationY", 0f, destination);
		visToInvis.setDuration(300);
		visToInvis.setInterpolator(accelerator);

		final ObjectAnimator invisToVisToInvis = ObjectAnimator.ofFloat(invisiblePage, "rotationY", -destination, 0f);
		invisToVisToInvis.setDuration(300);
		invisToVisToInvis.setInterpolator(decelerator);

		visToInvis.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator anim) {
				visiblePage.setVisibility(View.GONE);
				// The swap waits for the first half to end, so the hidden page stays gone until
				// then; each half takes 300 ms, 600 ms in all.
				invisToVisToInvis.start();
				invisiblePage.setVisibility(View.VISIBLE);
			}
		});

		visToInvis.start();
	}
}
