/*
 * Stand-in for a third-party barrage ("bullet comment") view, com.ldh.view.BarrageView, which no
 * registry serves. generateItem adds the text as a line that crosses the view from right to left
 * on a row picked in turn, and is removed when it has crossed.
 */
package com.ldh.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BarrageView extends FrameLayout {
    private static final int ROWS = 4;
    private static final long CROSS_MS = 6000;
    private int mNextRow;

    public BarrageView(Context context) {
        super(context);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarrageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void generateItem(String text) {
        final TextView item = new TextView(getContext());
        item.setText(text);
        item.setTextColor(Color.WHITE);
        item.setSingleLine(true);
        item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = mNextRow * Math.max(getHeight() / ROWS, item.getMeasuredHeight());
        mNextRow = (mNextRow + 1) % ROWS;
        addView(item, params);
        ObjectAnimator cross = ObjectAnimator.ofFloat(item, View.TRANSLATION_X, getWidth(), -item.getMeasuredWidth());
        cross.setDuration(CROSS_MS);
        cross.setInterpolator(new LinearInterpolator());
        cross.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(item);
            }
        });
        cross.start();
    }
}
