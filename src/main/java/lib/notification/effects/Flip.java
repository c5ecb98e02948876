/*
 * Swings a view in and out about its top edge, rotating around the X axis between edge-on and flat
 * while fading.
 */
package lib.notification.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class Flip extends BaseEffect {
	/**
	 * Captured from the inherited mDuration once, at construction; later changes to mDuration
	 * don't reach these fields.
	 */
	long inDuration = mDuration;
	long outDuration = mDuration;

	@Override
	protected void setInAnimation(View target) {
		target.setPivotX(target.getWidth() / 2);
		target.setPivotY(0);

		// The fade runs half again as long as the rotation, e.g. 300 ms rotation and 450 ms fade.
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(target, "rotationX", -90, 0)
						.setDuration(inDuration),
				ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration(
						inDuration * 3 / 2));
	}

	@Override
	protected void setOutAnimation(View target) {
		target.setPivotX(target.getWidth() / 2);
		target.setPivotY(0);

		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(target, "rotationX", 0, -90)
						.setDuration(outDuration),
				ObjectAnimator.ofFloat(target, "alpha", 1, 0).setDuration(
						outDuration * 3 / 2));
	}

	@Override
	protected long getAnimDuration(long aniDuration) {
		return aniDuration;
	}
}
