/*
 * Wraps every drawable set on this ImageView in a StateDrawable built from a one-element array, so
 * the image is always drawn through that wrapper.
 */
package com.bratetix.microy.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ColorFilterImageView extends ImageView {

	public ColorFilterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorFilterImageView(Context context) {
		this(context, null);
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		Drawable d = new StateDrawable(new Drawable[] { drawable });
		super.setImageDrawable(d);
	}
}
