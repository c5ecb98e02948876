package lib.notification.effects;

import android.animation.AnimatorSet;
import android.view.View;

/**
 * Base of the notification effects: a subclass adds its animators for showing and hiding a view
 * to the shared AnimatorSet, timed from mDuration.
 */
public abstract class BaseEffect {

	/**
	 * Set here, before any subclass field initializer reads it.
	 */
	protected long mDuration = 400;

	/**
	 * One set per effect instance, reached by subclasses only through getAnimatorSet().
	 */
	private final AnimatorSet mAnimatorSet = new AnimatorSet();

	protected AnimatorSet getAnimatorSet() {
		return mAnimatorSet;
	}

	protected abstract void setInAnimation(View target);

	protected abstract void setOutAnimation(View target);

	/**
	 * Given a duration, returns the duration the subclass animates with.
	 */
	protected abstract long getAnimDuration(long aniDuration);
}
