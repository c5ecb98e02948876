/*
 * Drops a view in from half its height above while growing from 30% and fading in; the out
 * animation rises, shrinks to nothing and fades.
 */
package lib.notification.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class Scale extends BaseEffect {

	@Override
	protected void setInAnimation(View target) {
		long dur = mDuration;

		// Only scaleY overshoots to 1.1 before settling at 1; alpha lasts 1.5 times mDuration.
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(target, "translationY",
						-target.getHeight() / 2, 0).setDuration(dur),
				ObjectAnimator.ofFloat(target, "scaleX", 0.3f, 0.5f, 1).setDuration(dur),
				ObjectAnimator.ofFloat(target, "scaleY", 0.3f, 0.5f, 1, 1.1f,
						1).setDuration(dur),
				ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration(
						dur * 3 / 2));
	}

	@Override
	protected void setOutAnimation(View target) {
		long dur = mDuration;

		// Halving truncates, so a height of 201 moves the view up by 100 px.
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(target, "translationY", 0,
						-target.getHeight() / 2).setDuration(dur),
				ObjectAnimator.ofFloat(target, "scaleX", 1, 0.5f, 0).setDuration(dur),
				ObjectAnimator.ofFloat(target, "scaleY", 1, 0.5f, 0).setDuration(dur),
				ObjectAnimator.ofFloat(target, "alpha", 1, 0).setDuration(
						dur * 3 / 2));
	}

	@Override
	protected long getAnimDuration(long aniDuration) {
		return aniDuration;
	}
}
