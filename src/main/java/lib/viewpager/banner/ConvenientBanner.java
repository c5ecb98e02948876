/*
 * Wraps a ViewPager and a row of indicator dots in a RelativeLayout and turns pages on a timer
 * through a main-looper Handler. The constructor builds both children and registers one internal
 * page listener. That listener recolours the dots through selectDot and then forwards each
 * callback to the optional mListener. startTurning posts mTurnTask, which reposts itself each
 * interval while mTurning holds. Touch, attach and detach remove or repost that same task, and
 * every post is preceded by a remove, so at most one copy is pending. The dots show nothing until
 * setPageIndicator supplies the drawables and builds the dot views.
 */
package lib.viewpager.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * A ViewPager with an optional row of page indicator dots over it and optional timed turning.
 * Turning moves one page every interval; at the last page it wraps to the first when looping is
 * on and stops otherwise. Touching the banner holds the turning until the finger is lifted.
 */
public class ConvenientBanner extends RelativeLayout {

    public enum PageIndicatorAlign {
        BOTTOM, CENTER_HORIZONTAL, RIGHT
    }

    public enum PageIndicatorOrientation {
        HORIZONTAL
    }

    private final ViewPager mViewPager;
    private final LinearLayout mIndicator;
    /**
     * Dot views in indicator order; selectDot matches page position to dot index modulo the dot
     * count.
     */
    private final ArrayList<ImageView> mDots = new ArrayList<>();
    /**
     * Two drawable ids: [0] for the other pages, [1] for the current page. It is null until
     * setPageIndicator, and while null selectDot does nothing.
     */
    private int[] mDotRes;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Read only by mTurnTask at the last page: true wraps to page 0, false ends the turning.
     */
    private boolean mCanLoop = true;
    /**
     * Set by startTurning and cleared only by mTurnTask when it reaches the last page with looping
     * off. Touch and attach handling repost the task only while it is true.
     */
    private boolean mTurning = false;
    private long mTurningTime;
    /**
     * The main looper makes mTurnTask run on the UI thread, where the pager's current page is
     * changed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTurnTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = mViewPager.getAdapter();
            // Returns without reposting, which ends the chain. It is restarted by startTurning,
            // or, while mTurning is still true, by a touch-up or a reattach.
            if (!mTurning || adapter == null || adapter.getCount() < 2) {
                return;
            }
            // Example: with 4 pages at page 3, next is 4, which is past the end; looping turns it
            // into 0, otherwise turning ends on page 3.
            int next = mViewPager.getCurrentItem() + 1;
            if (next >= adapter.getCount()) {
                if (!mCanLoop) {
                    mTurning = false;
                    return;
                }
                next = 0;
            }
            // A forward step scrolls smoothly, while the wrap to 0 jumps instantly instead of
            // scrolling back over every page.
            mViewPager.setCurrentItem(next, next != 0);
            // Reposting itself makes the task repeat every mTurningTime ms until one of the early
            // returns.
            mHandler.postDelayed(this, mTurningTime);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConvenientBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPager(context);
        // Fragment pages are added into the pager by its id, so it needs one.
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mIndicator = new LinearLayout(context);
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
        // 5dp of padding on every side of the dot row, converted to pixels.
        int padding = dp(5);
        mIndicator.setPadding(padding, padding, padding, padding);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The default position is bottom-centre; setPageIndicatorAlign rewrites these rules later.
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        addView(mIndicator, lp);

        // Registered once. setOnPageChangeListener only swaps the forwarding target, so the dots
        // keep updating even with no outside listener.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mListener != null) {
                    mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The dots change before the outside listener runs, so that listener already sees
                // the new page lit.
                selectDot(position);
                if (mListener != null) {
                    mListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mListener != null) {
                    mListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    private int dp(float dp) {
        // Converts dp to pixels for this display; the int cast drops the fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setAdapter(PagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
        // Lights the dot for the pager's current page once the new adapter is in place.
        selectDot(mViewPager.getCurrentItem());
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Replaces any earlier listener; null stops the forwarding.
        mListener = listener;
    }

    public void setCanLoop(boolean canLoop) {
        mCanLoop = canLoop;
    }

    /**
     * Turns to the next page every turningTime ms; calling it again restarts the interval.
     */
    public void startTurning(long turningTime) {
        mTurningTime = turningTime;
        mTurning = true;
        // Removing first means a second call restarts the interval instead of adding another
        // pending task.
        mHandler.removeCallbacks(mTurnTask);
        // The first turn comes one full interval after the call, not at once.
        mHandler.postDelayed(mTurnTask, turningTime);
    }

    /**
     * count dots, drawn with drawableRes[0] and, for the current page, drawableRes[1].
     */
    public void setPageIndicator(int[] drawableRes, int count) {
        // Needs at least two entries, since selectDot reads [0] and [1].
        mDotRes = drawableRes;
        // Old dots leave both the layout and mDots, so a second call rebuilds the row rather than
        // appending to it.
        mIndicator.removeAllViews();
        mDots.clear();
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // 3dp on each side leaves 6dp between neighbouring dots.
            lp.setMargins(dp(3), 0, dp(3), 0);
            mIndicator.addView(dot, lp);
            mDots.add(dot);
        }
        // New dots have no image until selectDot sets one here; with count 0 nothing is drawn.
        selectDot(mViewPager.getCurrentItem());
    }

    public void setPageIndicatorVisible(boolean visible) {
        // GONE also frees the indicator's space in the layout.
        mIndicator.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPageIndicatorBacground(int drawableRes) {
        mIndicator.setBackgroundResource(drawableRes);
    }

    /**
     * vertical counts only as BOTTOM; any other value removes bottom alignment, leaving the row at
     * the top. horizontal picks centre or right, and any other value clears both, leaving the row
     * at the left.
     */
    public void setPageIndicatorAlign(PageIndicatorAlign vertical, PageIndicatorAlign horizontal) {
        LayoutParams lp = (LayoutParams) mIndicator.getLayoutParams();
        lp.addRule(ALIGN_PARENT_BOTTOM, vertical == PageIndicatorAlign.BOTTOM ? TRUE : 0);
        lp.addRule(CENTER_HORIZONTAL, horizontal == PageIndicatorAlign.CENTER_HORIZONTAL ? TRUE : 0);
        lp.addRule(ALIGN_PARENT_RIGHT, horizontal == PageIndicatorAlign.RIGHT ? TRUE : 0);
        // Setting the params again makes the changed rules apply on the next layout.
        mIndicator.setLayoutParams(lp);
    }

    public void setPageIndicatorOrientation(PageIndicatorOrientation orientation) {
        // The enum has one value, so the row is made horizontal whatever is passed.
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
    }

    private void selectDot(int position) {
        if (mDotRes == null || mDots.isEmpty()) {
            return;
        }
        // Modulo lets more pages than dots reuse the dots: with 3 dots, page 4 lights dot 1.
        int selected = position % mDots.size();
        for (int i = 0; i < mDots.size(); i++) {
            // Every dot is reset on each call, so only the selected one shows drawable [1].
            mDots.get(i).setImageResource(mDotRes[i == selected ? 1 : 0]);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches change the timer only while turning is on, and every event still goes on to the
        // children.
        if (mTurning) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // A finger down cancels the pending turn, so the page does not move while it is
                // held.
                mHandler.removeCallbacks(mTurnTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mHandler.removeCallbacks(mTurnTask);
                // Lift or cancel starts a full interval again, so the next turn comes mTurningTime
                // ms after release.
                mHandler.postDelayed(mTurnTask, mTurningTime);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Turning stopped by a detach resumes one interval after the banner is attached again.
        if (mTurning) {
            mHandler.removeCallbacks(mTurnTask);
            mHandler.postDelayed(mTurnTask, mTurningTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the task so no turn fires while detached; mTurning stays set so
        // onAttachedToWindow can resume.
        mHandler.removeCallbacks(mTurnTask);
        super.onDetachedFromWindow();
    }
}
