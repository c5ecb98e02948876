/*
 * Wraps an array of layers so the whole stack dims while pressed or focused. Null layers are
 * replaced before the superclass sees them. Each state change sets or clears one shared color
 * filter.
 */
package com.bratetix.microy.view;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Layers that darken while pressed or focused, so a plain image shows its pressed state.
 */
public class StateDrawable extends LayerDrawable {

	/** A null layer draws nothing. */
	public StateDrawable(Drawable[] layers) {
		// nonNull runs before the superclass constructor, because it builds the argument.
		super(nonNull(layers));
	}

	private static Drawable[] nonNull(Drawable[] layers) {
		Drawable[] result = new Drawable[layers.length];
		for (int i = 0; i < layers.length; i++) {
			// An empty, transparent ColorDrawable fills the slot, so the layer count and indices
			// match the input.
			result[i] = layers[i] != null ? layers[i] : new ColorDrawable(Color.TRANSPARENT);
		}
		return result;
	}

	@Override
	protected boolean onStateChange(int[] states) {
		boolean down = false;
		for (int state : states) {
			// Either state alone is enough to dim.
			if (state == android.R.attr.state_pressed || state == android.R.attr.state_focused) {
				down = true;
			}
		}
		if (down) {
			// MULTIPLY by Color.GRAY (0xFF888888) scales each channel by 136/255, about 0.53, so
			// white drops to gray 136.
			setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		} else {
			clearColorFilter();
		}
		// Still lets LayerDrawable pass the states on to its layers.
		return super.onStateChange(states);
	}

	@Override
	public boolean isStateful() {
		// Always true, so a view sends state changes here even when no layer is stateful.
		return true;
	}
}
