/*
 * Builds two full-size layers, a behind layer holding the menu and an above layer holding the
 * activity's views, and moves only the above layer by its translationX. slideTo animates that
 * offset, setPosition applies each step and fades the menu, and dispatchDraw paints the shadow at
 * the content's moving edge. Touches are intercepted to tell swipes from taps, and mMenuShowing,
 * set before each slide starts, decides how touches are read and where onSizeChanged places the
 * content.
 */
package im.apollox.slidingmenu;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu lying behind the activity's content: showMenu slides the content aside (to the right for
 * a LEFT menu, to the left for a RIGHT one) until only the behind offset of it stays on screen;
 * showContent slides it back. A horizontal swipe on the content does the same, where the touch
 * mode allows it, and a tap on the shown part of the content closes the menu.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    /**
     * Where a swipe may start while the menu is closed: only in the margin strip on the menu's
     * side, anywhere, or nowhere.
     */
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    /** attachToActivity: the whole window content (title bar included) slides. */
    public static final int SLIDING_WINDOW = 0;
    /** attachToActivity: only the content view slides. */
    public static final int SLIDING_CONTENT = 1;

    private static final int ANIMATION_MS = 250;

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private final int mTouchSlop;
    /**
     * The edge strip for TOUCHMODE_MARGIN, 48 dp, e.g. 96 pixels at density 2.0.
     */
    private final int mMarginWidth;

    private int mMode = LEFT;
    private int mTouchMode = TOUCHMODE_MARGIN;
    /**
     * At 0 the menu spans the whole width and the content slides fully off screen.
     */
    private int mBehindOffset;
    private int mShadowWidth;
    private Drawable mShadowDrawable;
    private float mFadeDegree;
    /**
     * Set as soon as showMenu or showContent is called, so during a slide it tells where the
     * content is heading, not where it is.
     */
    private boolean mMenuShowing;
    private ValueAnimator mAnimator;

    private float mDownX, mDownY;
    private boolean mSwiping;

    public SlidingMenu(Activity activity) {
        super(activity);
        Context context = activity;
        mBehind = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        mBehind.setVisibility(View.INVISIBLE);
        // Added first, so it lies under the content layer and shows only where the content has
        // moved aside.
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMarginWidth = (int) (48 * getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    public void setMenu(View menu) {
        mBehind.removeAllViews();
        mBehind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layoutBehind();
    }

    /** LEFT or RIGHT: the side the menu lies on. */
    public void setMode(int mode) {
        mMode = mode;
        layoutBehind();
    }

    public void setShadowWidth(int width) {
        mShadowWidth = width;
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    /** The width, in pixels, of the content that stays on screen while the menu shows. */
    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        layoutBehind();
    }

    /** 0 to 1: how dim the menu starts when it begins to show. */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    /** TOUCHMODE_MARGIN, TOUCHMODE_FULLSCREEN or TOUCHMODE_NONE: where a swipe opens the menu. */
    public void setTouchModeAbove(int mode) {
        mTouchMode = mode;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showMenu() {
        mMenuShowing = true;
        slideTo(menuPosition());
    }

    public void showContent() {
        mMenuShowing = false;
        slideTo(0);
    }

    /**
     * Puts the activity's views into the sliding part and this menu in their place.
     * slideStyle: SLIDING_WINDOW or SLIDING_CONTENT.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup host;
        if (slideStyle == SLIDING_CONTENT) {
            host = (ViewGroup) activity.findViewById(android.R.id.content);
        } else {
            host = (ViewGroup) activity.getWindow().getDecorView();
        }
        // Always takes child 0: each removal shifts the rest down, so every child moves over in
        // its original order.
        while (host.getChildCount() > 0) {
            View child = host.getChildAt(0);
            host.removeViewAt(0);
            mAbove.addView(child);
        }
        host.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private int menuWidth() {
        // Before the first layout getWidth is 0, so the screen width stands in; e.g. a width of
        // 1080 with offset 200 gives an 880-pixel menu, and max clamps an offset wider than the
        // view to 0.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.max(width - mBehindOffset, 0);
    }

    /** The content's offset while the menu shows. */
    private int menuPosition() {
        // Negative for RIGHT, since the content moves left to uncover a menu at the right edge.
        return mMode == RIGHT ? -menuWidth() : menuWidth();
    }

    private void layoutBehind() {
        LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
        lp.width = menuWidth();
        lp.gravity = mMode == RIGHT ? android.view.Gravity.RIGHT : android.view.Gravity.LEFT;
        mBehind.setLayoutParams(lp);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Deferred with post so the menu layer is resized after the current layout pass; an open
        // menu then jumps to the new open offset without animation.
        post(new Runnable() {
            @Override
            public void run() {
                layoutBehind();
                if (mMenuShowing) {
                    setPosition(menuPosition());
                }
            }
        });
    }

    private void slideTo(int position) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Shown before any slide, even one back to 0; setPosition hides it again once the content
        // reaches 0.
        mBehind.setVisibility(View.VISIBLE);
        mAnimator = ValueAnimator.ofFloat(mAbove.getTranslationX(), position);
        mAnimator.setDuration(ANIMATION_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPosition((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void setPosition(float x) {
        mAbove.setTranslationX(x);
        int width = menuWidth();
        // open runs from 0 when closed to 1 when fully open; e.g. a fade degree of 0.4 at half
        // open gives alpha 1 - 0.4 * 0.5 = 0.8, and fully open gives 1.
        float open = width == 0 ? 0 : Math.abs(x) / width;
        mBehind.setAlpha(1 - mFadeDegree * (1 - open));
        mBehind.setVisibility(x == 0 ? View.INVISIBLE : View.VISIBLE);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShadowDrawable != null && mShadowWidth > 0 && mAbove.getTranslationX() != 0) {
            // The content's current left edge on screen; the shadow, mShadowWidth wide and full
            // height, sits left of that edge for a LEFT menu and right of the content's right edge
            // for a RIGHT one.
            int edge = (int) (mAbove.getLeft() + mAbove.getTranslationX());
            if (mMode == RIGHT) {
                edge += mAbove.getWidth();
                mShadowDrawable.setBounds(edge, 0, edge + mShadowWidth, getHeight());
            } else {
                mShadowDrawable.setBounds(edge - mShadowWidth, 0, edge, getHeight());
            }
            mShadowDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                // a touch on the part of the content still shown closes the menu
                return mMenuShowing && onContent(ev.getX());
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // A move becomes a swipe once it passes the system touch slop horizontally and is
                // more horizontal than vertical; taking it over then withdraws the gesture from
                // the child views.
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && swipeAllowed()) {
                    mSwiping = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reached when this view owns the gesture from its down (a down on the shown content, or
        // one no child took), so the swipe test is repeated here.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mSwiping) {
            float dx = ev.getX() - mDownX;
            mSwiping = Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY) && swipeAllowed();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - mDownX;
            if (mSwiping) {
                // Only the direction decides, not the distance: for a LEFT menu any swipe past the
                // slop to the right opens it and any to the left closes it.
                boolean towardsMenu = mMode == RIGHT ? dx < 0 : dx > 0;
                if (towardsMenu) {
                    showMenu();
                } else {
                    showContent();
                }
            } else if (mMenuShowing) {
                showContent();
            }
            mSwiping = false;
        }
        return true;
    }

    private boolean onContent(float x) {
        // Uses the translated position, so while open it matches only the strip of content still
        // on screen.
        float left = mAbove.getLeft() + mAbove.getTranslationX();
        return x >= left && x <= left + mAbove.getWidth();
    }

    private boolean swipeAllowed() {
        // Once the menu is open, a swipe anywhere may close it, whatever the touch mode.
        if (mMenuShowing) {
            return true;
        }
        if (mTouchMode == TOUCHMODE_FULLSCREEN) {
            return true;
        }
        if (mTouchMode == TOUCHMODE_MARGIN) {
            // Judged by where the finger went down: for a LEFT menu with a 96-pixel margin, a down
            // at x=80 may swipe and one at x=120 may not.
            return mMode == RIGHT ? mDownX >= getWidth() - mMarginWidth : mDownX <= mMarginWidth;
        }
        return false;
    }
}
