/*
 * Stand-in for Chris Banes' Android-PullToRefresh library (com.handmark.pulltorefresh.library) in
 * the modified copy the old screens used, which no registry serves. A working replacement, drawn
 * plainly: no header, arrow or animation; the content moves with the finger.
 * Pulling the refreshable view past its start (or end) by more than 64dp and letting go refreshes:
 * the OnRefreshListener2 gets onPullDownToRefresh (or onPullUpToRefresh) and the view stays
 * refreshing until onRefreshComplete. setRefreshing starts a refresh from code. Every state change
 * goes to the OnPullEventListener. Children given to this view go into the refreshable view.
 * The ptr XML attributes are not read: the mode is BOTH unless a constructor gives one.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * This stub has no DISABLED or MANUAL_REFRESH_ONLY mode, both of which the library's Mode also
     * offers.
     */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH
    }

    /**
     * The library's State also has OVERSCROLLING, which this stub lacks.
     */
    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING
    }

    public enum AnimationStyle {
        ROTATE, FLIP
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2f;

    private T mRefreshableView;
    private Mode mMode = Mode.BOTH;
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    private OnPullEventListener<T> mOnPullEventListener;
    private OnRefreshListener2<T> mOnRefreshListener;

    private int mTouchSlop;
    private int mRefreshDistance;
    private float mDownY;
    private Mode mPullMode;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        mMode = mode;
        init(context, null);
    }

    /**
     * animStyle is ignored in this stub, while the library uses it to choose the ROTATE or FLIP
     * loading layout.
     */
    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        this(context, mode);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshDistance = Math.round(64 * context.getResources().getDisplayMetrics().density);
        mRefreshableView = createRefreshableView(context, attrs);
        super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    public final void setOnPullEventListener(OnPullEventListener<T> listener) {
        mOnPullEventListener = listener;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * doScroll is ignored in this stub and nothing scrolls into view, whereas the library scrolls
     * its header in when doScroll is true.
     */
    public final void setRefreshing(boolean doScroll) {
        if (!isRefreshing()) {
            startRefresh(State.MANUAL_REFRESHING, mMode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START);
        }
    }

    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    /** Moves the content by the pull distance, positive when pulled from the start. */
    protected void setHeaderScroll(int value) {
        scrollTo(0, -value);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPullMode = null;
                break;
            case MotionEvent.ACTION_MOVE:
                return detectPull(event.getY() - mDownY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPullMode = null;
                return !isRefreshing() && (isReadyForPullStart() || isReadyForPullEnd());
            case MotionEvent.ACTION_MOVE: {
                float dy = event.getY() - mDownY;
                if (mPullMode == null && !detectPull(dy)) {
                    return true;
                }
                int scroll = Math.round((mPullMode == Mode.PULL_FROM_START ? Math.max(0f, dy) : Math.min(0f, dy)) / FRICTION);
                setHeaderScroll(scroll);
                State state = Math.abs(scroll) >= mRefreshDistance ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
                if (state != mState) {
                    mCurrentMode = mPullMode;
                    setState(state);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPullMode != null) {
                    Mode mode = mPullMode;
                    mPullMode = null;
                    setHeaderScroll(0);
                    if (mState == State.RELEASE_TO_REFRESH) {
                        startRefresh(State.REFRESHING, mode);
                    } else if (mState == State.PULL_TO_REFRESH) {
                        setState(State.RESET);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private boolean detectPull(float dy) {
        if (mPullMode == null && !isRefreshing()) {
            if (dy > mTouchSlop && mMode != Mode.PULL_FROM_END && isReadyForPullStart()) {
                mPullMode = Mode.PULL_FROM_START;
            } else if (dy < -mTouchSlop && mMode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
                mPullMode = Mode.PULL_FROM_END;
            }
        }
        return mPullMode != null;
    }

    /**
     * Private in this stub, while the library's isRefreshing is public.
     */
    private boolean isRefreshing() {
        return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
    }

    private void startRefresh(State state, Mode mode) {
        mCurrentMode = mode;
        setState(state);
        if (mOnRefreshListener != null) {
            if (mode == Mode.PULL_FROM_START) {
                mOnRefreshListener.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    private void setState(State state) {
        mState = state;
        if (mOnPullEventListener != null) {
            mOnPullEventListener.onPullEvent(this, state, mCurrentMode);
        }
    }
}
