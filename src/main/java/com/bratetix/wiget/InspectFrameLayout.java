package com.bratetix.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout that takes the largest size of the target's aspect ratio that fits in the original
 * size, e.g. a 960x1280 target in a 1080x1920 original gives 1080x1440. Until both sizes are set it
 * measures like a plain FrameLayout.
 */
public class InspectFrameLayout extends FrameLayout {
    private int mOriginalWidth;
    private int mOriginalHeight;
    private int mTargetWidth;
    private int mTargetHeight;

    public InspectFrameLayout(Context context) {
        super(context);
    }

    public InspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InspectFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOriginalWH(int width, int height) {
        mOriginalWidth = width;
        mOriginalHeight = height;
        requestLayout();
    }

    public void setTargetWH(int width, int height) {
        mTargetWidth = width;
        mTargetHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any unset or non-positive size keeps the plain measure; this also keeps the divisions
        // below from dividing by zero.
        if (mOriginalWidth <= 0 || mOriginalHeight <= 0 || mTargetWidth <= 0 || mTargetHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = mOriginalWidth;
        // Fit the width first; the long product cannot overflow int, e.g. 1080 * 1280 / 960 =
        // 1440.
        int height = (int) ((long) mOriginalWidth * mTargetHeight / mTargetWidth);
        // Too tall: fit the height, e.g. a 960x1280 target in 1080x1200 gives 1200 high and 1200 *
        // 960 / 1280 = 900 wide.
        if (height > mOriginalHeight) {
            height = mOriginalHeight;
            width = (int) ((long) mOriginalHeight * mTargetWidth / mTargetHeight);
        }
        // EXACTLY ignores the parent's specs, so the children are measured against this size.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }
}
