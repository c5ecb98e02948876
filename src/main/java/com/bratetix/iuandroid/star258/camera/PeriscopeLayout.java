/*
 * Creates one dot view per addHeart call at the bottom centre. It then runs a three-second
 * ValueAnimator whose evaluator gets two random control points. Each frame moves and fades the
 * dot, and the end listener removes the view so dots do not pile up.
 */
package com.bratetix.iuandroid.star258.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * The rising "likes": each addHeart sends one coloured dot from the bottom middle up along a
 * random curve (BezierEvaluator), fading out on its way, and removes it at the top.
 */
public class PeriscopeLayout extends RelativeLayout {

    /**
     * One of these opaque colours is picked at random for each dot.
     */
    private static final int[] COLORS = { 0xFFE8446A, 0xFF4CAF50, 0xFF2196F3, 0xFFFFC107 };
    private static final long DURATION_MS = 3000;

    private final Random mRandom = new Random();
    private int mHeartSize;

    public PeriscopeLayout(Context context) {
        this(context, null);
    }

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dot is 24 dp square, e.g. 72 px at density 3.
        mHeartSize = (int) (24 * getResources().getDisplayMetrics().density);
    }

    public void addHeart() {
        final ImageView heart = new ImageView(getContext());
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        dot.getPaint().setColor(COLORS[mRandom.nextInt(COLORS.length)]);
        heart.setImageDrawable(dot);
        LayoutParams lp = new LayoutParams(mHeartSize, mHeartSize);
        lp.addRule(CENTER_HORIZONTAL);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(heart, lp);

        // Coordinates are for the dot's top-left corner, so its size is taken off the room.
        // Clamping to 1 keeps nextInt's bound positive before layout, when getWidth is 0.
        int width = Math.max(getWidth() - mHeartSize, 1);
        int height = Math.max(getHeight() - mHeartSize, 1);
        // E.g. a 300 px wide view with 72 px dots: width=228, and x=114 puts the dot from 114 to
        // 186, centred on 150.
        PointF start = new PointF(width / 2f, height);
        PointF end = new PointF(mRandom.nextInt(width), 0);
        // The first control point lies in the lower half; the +1 keeps nextInt's bound above zero
        // when height/2 is 0.
        PointF control1 = new PointF(mRandom.nextInt(width), height / 2f + mRandom.nextInt(height / 2 + 1));
        // The second control point lies in the upper half.
        PointF control2 = new PointF(mRandom.nextInt(width), mRandom.nextInt(height / 2 + 1));

        ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(control1, control2), start, end);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF p = (PointF) animation.getAnimatedValue();
                // setX and setY override the layout rules' placement once the animation runs.
                heart.setX(p.x);
                heart.setY(p.y);
                // Alpha falls linearly from 1 at the start to 0 at the end.
                heart.setAlpha(1 - animation.getAnimatedFraction());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(heart);
            }
        });
        animator.start();
    }
}
