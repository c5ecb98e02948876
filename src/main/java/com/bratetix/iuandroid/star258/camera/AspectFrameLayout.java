/*
 * Sizes itself so the area inside its padding keeps the ratio set by setAspectRatio: onMeasure
 * trims the too-long side and hands FrameLayout exact specs.
 */
package com.bratetix.iuandroid.star258.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that keeps a width-to-height ratio, shrinking one side to fit; a ratio of 0 (the
 * default) leaves the size as measured.
 */
public class AspectFrameLayout extends FrameLayout {

    private double mTargetAspect;

    public AspectFrameLayout(Context context) {
        super(context);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(double aspectRatio) {
        if (aspectRatio < 0) {
            throw new IllegalArgumentException("ratio < 0: " + aspectRatio);
        }
        // Only a changed ratio calls requestLayout, so repeating the same value does nothing.
        if (mTargetAspect != aspectRatio) {
            mTargetAspect = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mTargetAspect > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
            // A zero content size skips the ratio, which also avoids dividing by zero.
            if (width > 0 && height > 0) {
                // E.g. content 1080x1920 and ratio 16/9: 0.5625 is below 1.78, so width stays and
                // height becomes (int)(1080/1.78)=607.
                if ((double) width / height > mTargetAspect) {
                    width = (int) (height * mTargetAspect);
                } else {
                    height = (int) (width / mTargetAspect);
                }
                // Padding is added back so the exact specs cover the whole view.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width + getPaddingLeft() + getPaddingRight(), MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
