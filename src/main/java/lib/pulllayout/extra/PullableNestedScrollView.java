/*
 * A NestedScrollView that tells the pull layout whether it is at its top or bottom edge. It also
 * turns its own touch and scroll callbacks into touch-scroll, fling and idle states for an
 * optional listener. Touch events set inTouch, and onScrollChanged reads it to choose between
 * touch-scroll and fling. A finger lift and each fling step both store scrollY in lastT and post a
 * delayed check, which the handler resolves by comparing lastT with the current scrollY.
 */
package lib.pulllayout.extra;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import lib.pulllayout.imp.PullAbleImp;

public class PullableNestedScrollView extends NestedScrollView implements
        PullAbleImp {

    /**
     * Null until setOnScrollListener is called. While it is null, onScrollChanged sends no
     * callbacks and posts no check, though a finger lift still posts one that then does nothing.
     */
    private OnScrollListener onScrollListener;
    /**
     * True from ACTION_DOWN or ACTION_MOVE until ACTION_UP or ACTION_CANCEL, and decides whether a
     * change in scrollY counts as touch-scroll or fling.
     */
    private boolean inTouch = false;
    /**
     * The scrollY at the moment the pending check was posted; an equal value when the check
     * arrives means the view has stopped.
     */
    private int lastT = 0;

    private static final int CHECK_STATE = 0;

    /**
     * Idle is only detected by polling: if scrollY has not moved since lastT when the message
     * arrives, well after the next frame, scrolling is taken as stopped.
     */
    private Handler checkStateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_STATE:
                    if (lastT == getScrollY() && onScrollListener != null) {
                        onScrollListener.onScrollStateChanged(
                                PullableNestedScrollView.this,
                                OnScrollListener.SCROLL_STATE_IDLE);
                        // The bottom test uses the full scroll range: with height 400 and range
                        // 1000, scrollY 600 gives 1000, so onBottomArrived fires only when idle at
                        // the end.
                        if (getScrollY() + getHeight() >= computeVerticalScrollRange())
                            onScrollListener.onBottomArrived();
                    }
                    break;
            }
        }
    };

    public PullableNestedScrollView(Context context) {
        super(context);
    }

    public PullableNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableNestedScrollView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Head pulling is allowed only when the content is scrolled fully to its top, scrollY 0.
     */
    @Override
    public boolean canPullHead() {
        return getScrollY() == 0;
    }

    /**
     * With child height 1000 and measured height 400 this is true from scrollY 600, and a child
     * shorter than the view gives a negative bound, so it is true at any position.
     */
    @Override
    public boolean canPullFoot() {
        // scrolled to the bottom: scrollY reaches the child's height minus the visible height
        return getScrollY() >= (getChildAt(0).getHeight() - getMeasuredHeight());

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The flag is updated before delegating, so any onScrollChanged raised by
        // super.onTouchEvent already sees the current touch state.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                inTouch = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                inTouch = false;
                lastT = getScrollY();
                // Removing first keeps at most one check pending, so the wait restarts from the
                // scrollY at release.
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
            // Movement under the finger only reports touch-scroll and posts no check; the idle
            // check after a drag comes from the lift instead.
            if (inTouch) {
                if (t != oldt)
                    onScrollListener.onScrollStateChanged(this,
                            OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            } else {
                if (t != oldt) {
                    onScrollListener.onScrollStateChanged(this,
                            OnScrollListener.SCROLL_STATE_FLING);
                    // Each fling step re-arms the delayed check from the new position, so idle fires
                    // only after a step-free gap.
                    lastT = t;
                    checkStateHandler.removeMessages(CHECK_STATE);
                    checkStateHandler.sendEmptyMessageDelayed(CHECK_STATE,
                            ViewConfiguration.getScrollDefaultDelay());
                }
            }
            // Offsets are forwarded on every call, including changes where t equals oldt and no
            // state callback was sent.
            onScrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * The methods are empty so a listener overrides only the callbacks it needs; the three
     * constants are the scrollState values passed to onScrollStateChanged.
     */
    public static class OnScrollListener {
        public static int SCROLL_STATE_IDLE = 0;
        public static int SCROLL_STATE_TOUCH_SCROLL = 1;
        public static int SCROLL_STATE_FLING = 2;

        public void onScrollStateChanged(NestedScrollView v, int scrollState) {

        }

        public void onBottomArrived() {

        }

        public void onScrollChanged(int l, int t, int oldl, int oldt) {

        }
    }

}
