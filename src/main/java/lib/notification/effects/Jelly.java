/*
 * Pops a view in with X and Y scale keyframes that wobble out of step before settling at full
 * size, and removes it with a plain fade.
 */
package lib.notification.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class Jelly extends BaseEffect {

	@Override
	protected void setInAnimation(View target) {
		long dur = mDuration;
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(target, "scaleX", 0.3f, 0.5f, 0.9f,
						0.8f, 0.9f, 1).setDuration(dur),
				ObjectAnimator.ofFloat(target, "scaleY", 0.3f, 0.5f, 0.8f,
						0.9f, 0.8f, 1).setDuration(dur),
				ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration(
						dur * 3 / 2));
	}

	@Override
	protected void setOutAnimation(View target) {
		long dur = mDuration;

		// The out fade lasts two thirds of mDuration, e.g. 300 ms gives 200 ms.
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(target, "alpha", 1, 0).setDuration(
						dur * 2 / 3));
	}

	@Override
	protected long getAnimDuration(long aniDuration) {
		return aniDuration;
	}
}
