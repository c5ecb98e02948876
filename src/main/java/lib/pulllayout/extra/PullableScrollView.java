/*
 * A ScrollView that tells the pull layout whether its content is at the top or bottom edge, and
 * reports touch-scroll, fling and idle states to an optional listener. onTouchEvent keeps inTouch
 * current, and onScrollChanged uses it to choose the state for each movement. Lifting the finger
 * and every fling step save scrollY in lastT and post one delayed check. When the check arrives,
 * an unchanged scrollY means idle, and idle at the end of the content also means the bottom was
 * reached.
 */
package lib.pulllayout.extra;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import lib.pulllayout.imp.PullAbleImp;

public class PullableScrollView extends ScrollView implements PullAbleImp {

    /**
     * Stays null until setOnScrollListener is called; while null, scroll changes send nothing and
     * post no idle check.
     */
    private OnScrollListener onScrollListener;
    /**
     * Set by down and move events and cleared by up or cancel; it separates finger-driven
     * scrolling from flinging.
     */
    private boolean inTouch = false;
    /**
     * Holds the scrollY recorded when the current check was posted.
     */
    private int lastT = 0;

    private static final int CHECK_STATE = 0;

    /**
     * Idle is polled: if scrollY still equals lastT when the message arrives, well after the next
     * frame, scrolling
     * has stopped.
     */
    private Handler checkStateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_STATE:
                    if (lastT == getScrollY() && onScrollListener != null) {
                        onScrollListener.onScrollStateChanged(
                                PullableScrollView.this,
                                OnScrollListener.SCROLL_STATE_IDLE);
                        // Example: scrollY 600 plus height 400 meets a range of 1000, so the
                        // bottom callback fires, but only after idle was reported.
                        if (getScrollY() + getHeight() >= computeVerticalScrollRange())
                            onScrollListener.onBottomArrived();
                    }
                    break;
            }
        }
    };

    public PullableScrollView(Context context) {
        super(context);
    }

    public PullableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * True only at scrollY 0, so the head can be pulled only from the very top.
     */
    @Override
    public boolean canPullHead() {
        return getScrollY() == 0;
    }

    /**
     * For a 1000-pixel child in a 400-pixel view this holds from scrollY 600 on; a child shorter
     * than the view makes it true everywhere.
     */
    @Override
    public boolean canPullFoot() {
        // scrolled to the bottom: scrollY reaches the child's height minus the visible height
        return getScrollY() >= (getChildAt(0).getHeight() - getMeasuredHeight());

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // State is set before super.onTouchEvent runs, so the scroll callbacks it triggers use the
        // new value.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                inTouch = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                inTouch = false;
                lastT = getScrollY();
                // Clearing the queue first means only the latest lift or fling step decides when
                // idle is checked.
                checkStateHandler.removeMessages(CHECK_STATE);
                checkStateHandler.sendEmptyMessageDelayed(CHECK_STATE,
                        ViewConfiguration.getScrollDefaultDelay());
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            // During touch only the touch-scroll state is sent; the check that ends a drag is
            // posted on the lift.
            if (inTouch) {
                if (t != oldt)
                    onScrollListener.onScrollStateChanged(this,
                            OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            } else {
                if (t != oldt) {
                    onScrollListener.onScrollStateChanged(this,
                            OnScrollListener.SCROLL_STATE_FLING);
                    // Every fling step restarts the wait, so idle needs a gap with no
                    // movement.
                    lastT = t;
                    checkStateHandler.removeMessages(CHECK_STATE);
                    checkStateHandler.sendEmptyMessageDelayed(CHECK_STATE,
                            ViewConfiguration.getScrollDefaultDelay());
                }
            }
            // The raw offsets go to the listener on each call, even when only the horizontal
            // offset changed.
            onScrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * Callbacks default to no-ops so subclasses override only what they use; the constants are the
     * values given as scrollState.
     */
    public static class OnScrollListener {
        public static int SCROLL_STATE_IDLE = 0;
        public static int SCROLL_STATE_TOUCH_SCROLL = 1;
        public static int SCROLL_STATE_FLING = 2;

        public void onScrollStateChanged(ScrollView v, int scrollState) {

        }

        public void onBottomArrived() {

        }

        public void onScrollChanged(int l, int t, int oldl, int oldt) {

        }
    }

}
