/*
 * dispatchTouchEvent watches every gesture and takes it over once the finger has moved past the
 * touch slop toward an edge that the target view can no longer scroll past. At that point the
 * children get a cancel and every child is shifted by translation. The offset follows half the
 * finger's movement. onPullChanged tells the header or footer when the offset crosses the trigger
 * distance. On release, the layout either opens to the header or footer size and calls the
 * listener, or animates back to 0. mState runs from INIT through HEADING or FOOTING to DONE and
 * back to INIT, which happens only once headFinish or footFinish has waited out the stay time and
 * the closing animation has ended.
 */
package lib.pulllayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import lib.pulllayout.headandfoot.AbsBaseFooter;
import lib.pulllayout.headandfoot.AbsBaseHeader;
import lib.pulllayout.imp.PullAbleImp;

/**
 * Wraps one content view with a header above it and a footer below it (left and right when
 * PL_vertical is false). Pulling the content away from its start edge reveals the header and, once
 * released past the trigger distance, starts a refresh (onHeading); pulling from the end edge does
 * the same with the footer (onFooting). The owner ends them with headFinish / footFinish.
 */
public class PullLayout extends ViewGroup {

    /**
     * Both callbacks have empty bodies, so a listener overrides only the direction it uses.
     */
    public interface PullListener {
        default void onHeading(PullLayout pullLayout) {
        }

        default void onFooting(PullLayout pullLayout) {
        }
    }

    /**
     * In INIT a new pull or automatic start is allowed. HEADING and FOOTING wait for their finish
     * call. DONE covers the stay time and the closing animation, and no pull can start during it.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_HEADING = 1;
    private static final int STATE_FOOTING = 2;
    private static final int STATE_DONE = 3;

    /**
     * Finger movement is halved, so the content follows the finger with some resistance.
     */
    private static final float PULL_RATIO = 0.5f;
    /**
     * Duration in milliseconds of every offset animation, whether opening or closing.
     */
    private static final long ANIM_DURATION = 200;

    private final boolean mVertical;
    private final AbsBaseHeader mHeader;
    private final AbsBaseFooter mFooter;
    private final View mHeaderView;
    private final View mFooterView;
    /**
     * Null by default, in which case getTarget falls back to the content child.
     */
    private View mPullableView;
    private PullListener mListener;

    private boolean mCanPullHead = true;
    private boolean mCanPullFoot = true;
    private boolean mNeedHeader = true;
    private boolean mNeedFooter = true;
    /**
     * Read only by checkAutoFooter, which is reached only from the recycler scroll listener.
     * Automatic footing therefore needs a RecyclerView as the target.
     */
    private boolean mNeedAutoFooter = false;
    /**
     * 0 makes the trigger distance equal to the header or footer size.
     */
    private float mDelayDist = 0;
    private long mStayTime = 500;
    private long mFooterStayTime = 500;

    private int mState = STATE_INIT;
    /**
     * Positive while the header shows, negative while the footer shows.
     */
    private float mOffset = 0;
    /**
     * Records whether the release prompt is showing. onRelease and onInit then fire only when the
     * offset crosses the trigger distance, not on every move.
     */
    private boolean mReleaseShown = false;

    /**
     * Pixels the finger must travel from mStartPos before a gesture counts as a drag.
     */
    private final int mTouchSlop;
    /**
     * Position at the down event, or where a pull returned to the edge. mLastPos is the previous
     * event's position and is used for each move's delta.
     */
    private float mStartPos;
    private float mLastPos;
    private boolean mDragging;
    /**
     * mPulling is true while this layout owns the gesture and moves the children. mPullHead
     * records which edge is being pulled.
     */
    private boolean mPulling;
    private boolean mPullHead;

    /**
     * At most one offset animation runs at a time, and each new one cancels the previous one
     * first.
     */
    private ValueAnimator mAnimator;
    /**
     * Carries the stay delays and the autoHead runnable; onDetachedFromWindow removes them all.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RecyclerView mWatchedRecycler;

    /**
     * A positive dy (dx when horizontal) means scrolling toward the end, so only those scrolls
     * check for automatic footing.
     */
    private final RecyclerView.OnScrollListener mRecyclerScroll = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if ((mVertical ? dy : dx) > 0) {
                checkAutoFooter();
            }
        }
    };

    public PullLayout(Context context) {
        this(context, null);
    }

    public PullLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // PL_vertical defaults to true. It is read once into a final field, so the orientation
        // never changes after construction.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullLayout);
        mVertical = a.getBoolean(R.styleable.PullLayout_PL_vertical, true);
        a.recycle();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Header and footer are created once, and onInit puts them in their idle look before they
        // are added.
        mHeader = new DefaultHeader(mVertical);
        mHeaderView = mHeader.onCreateHeaderView(context);
        mFooter = new DefaultFooter(mVertical);
        mFooterView = mFooter.onCreateFooterView(context);
        mHeader.onInit();
        mFooter.onInit();
        // Added before any inflated child; the content is whichever other child there is.
        addView(mHeaderView);
        // The header is at child index 0 and the footer at index 1; the content comes after them.
        addView(mFooterView);
    }

    public void setPullListener(PullListener listener) {
        mListener = listener;
    }

    /**
     * The view whose scroll position decides when a pull may start; without one the content child
     * decides. A PullAbleImp answers itself, any other view by whether it can still scroll.
     */
    public void setPullableView(View view) {
        mPullableView = view;
        // Moves the scroll listener from the previously watched RecyclerView to the new target.
        // Passing null goes back to the content child.
        watchRecycler();
    }

    public void setCanPullHead(boolean canPullHead) {
        mCanPullHead = canPullHead;
    }

    public void setCanPullFoot(boolean canPullFoot) {
        mCanPullFoot = canPullFoot;
    }

    /**
     * Without a header the pull still reaches the listener, but nothing is shown for it.
     */
    public void setNeedHeader(boolean needHeader) {
        mNeedHeader = needHeader;
        // INVISIBLE keeps the view measured, so triggerDist still uses its size and a hidden
        // header still has to be pulled that far.
        mHeaderView.setVisibility(needHeader ? VISIBLE : INVISIBLE);
    }

    public void setNeedFooter(boolean needFooter) {
        mNeedFooter = needFooter;
        mFooterView.setVisibility(needFooter ? VISIBLE : INVISIBLE);
    }

    /**
     * When on, scrolling the content to its end starts footing by itself, as long as foot pulling
     * is allowed.
     */
    public void setNeedAutoFooter(boolean needAutoFooter) {
        mNeedAutoFooter = needAutoFooter;
    }

    /**
     * Pull distance in pixels that a release must pass to start heading or footing; never less
     * than the header or footer size.
     */
    public void setDelayDist(float dist) {
        mDelayDist = dist;
    }

    /**
     * How long the header shows its result after headFinish before it closes.
     */
    public void setStayTime(long stayTime) {
        mStayTime = stayTime;
    }

    public void setFooterStayTime(long stayTime) {
        mFooterStayTime = stayTime;
    }

    /**
     * Opens the header and calls onHeading as if the user had pulled, ignoring setCanPullHead. It
     * runs from the message queue, so a listener set later in the same pass is already in place.
     */
    public void autoHead() {
        // The state is checked again when the runnable runs. It does nothing during a pull, a
        // refresh or DONE, or while there is no listener.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState == STATE_INIT && !mPulling && mListener != null) {
                    startHeading();
                }
            }
        });
    }

    public void headFinish() {
        // Any call outside HEADING is ignored, including a second headFinish or a call made while
        // footing.
        if (mState != STATE_HEADING) {
            return;
        }
        // DONE blocks new pulls and autoHead while the result is shown and the header closes.
        mState = STATE_DONE;
        mHeader.onSuccess();
        // After the stay time, which is 0 when the header is hidden, the offset animates to 0.
        // Only when it gets there is the header reset and the state returned to INIT.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateTo(0, new Runnable() {
                    @Override
                    public void run() {
                        mHeader.onDone();
                        mHeader.onInit();
                        mState = STATE_INIT;
                    }
                });
            }
        }, mNeedHeader ? mStayTime : 0);
    }

    public void footFinish() {
        if (mState != STATE_FOOTING) {
            return;
        }
        // Mirrors headFinish for the footer, using mFooterStayTime.
        mState = STATE_DONE;
        mFooter.onSuccess();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateTo(0, new Runnable() {
                    @Override
                    public void run() {
                        mFooter.onDone();
                        mFooter.onInit();
                        mState = STATE_INIT;
                    }
                });
            }
        }, mNeedFooter ? mFooterStayTime : 0);
    }

    private void startHeading() {
        // The state is set before the listener is called, so a listener that calls headFinish
        // synchronously finds HEADING and ends the refresh at once.
        mState = STATE_HEADING;
        mHeader.onHeading();
        // With the header hidden the offset goes to 0, so the content springs back while the
        // refresh runs.
        animateTo(mNeedHeader ? headerSize() : 0, null);
        // mListener is non-null here, because autoHead, release and checkAutoFooter all check it
        // before calling.
        mListener.onHeading(this);
    }

    private void startFooting() {
        mState = STATE_FOOTING;
        mFooter.onFooting();
        // A negative offset moves the children up, or left, to reveal the footer.
        animateTo(mNeedFooter ? -footerSize() : 0, null);
        mListener.onFooting(this);
    }

    private void checkAutoFooter() {
        // Every condition must hold: automatic footing is on, the state is idle, no pull is
        // active, the children are at rest, a listener is set and the target is at its end.
        if (mNeedAutoFooter && mState == STATE_INIT && !mPulling && mOffset == 0
                && mListener != null && canFoot()) {
            startFooting();
        }
    }

    private View getContentView() {
        // The content is the first child that is neither header nor footer. Any further child is
        // ignored by measure and layout but is still moved by setOffset.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView && child != mFooterView) {
                return child;
            }
        }
        return null;
    }

    private View getTarget() {
        return mPullableView != null ? mPullableView : getContentView();
    }

    private boolean canHead() {
        View target = getTarget();
        if (!mCanPullHead || target == null) {
            return false;
        }
        if (target instanceof PullAbleImp) {
            return ((PullAbleImp) target).canPullHead();
        }
        // canScrollVertically(-1) false means the view is already at its top, so pulling down may
        // start.
        return mVertical ? !target.canScrollVertically(-1) : !target.canScrollHorizontally(-1);
    }

    private boolean canFoot() {
        View target = getTarget();
        if (!mCanPullFoot || target == null) {
            return false;
        }
        if (target instanceof PullAbleImp) {
            return ((PullAbleImp) target).canPullFoot();
        }
        // Direction 1 asks whether the view can still scroll toward its bottom, or right.
        return mVertical ? !target.canScrollVertically(1) : !target.canScrollHorizontally(1);
    }

    private int headerSize() {
        return sizeOf(mHeaderView);
    }

    private int footerSize() {
        return sizeOf(mFooterView);
    }

    private int sizeOf(View v) {
        int size = mVertical ? v.getMeasuredHeight() : v.getMeasuredWidth();
        // A size of 0 means the view has not been measured yet, for example when asked before the
        // first layout pass. It is then measured unconstrained to get its wrap size.
        if (size == 0) {
            v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            size = mVertical ? v.getMeasuredHeight() : v.getMeasuredWidth();
        }
        return size;
    }

    private float triggerDist(boolean head) {
        // For example, a 150px header with a delay of 200 triggers at 200. With a delay of 0 it
        // triggers at 150.
        return Math.max(mDelayDist, head ? headerSize() : footerSize());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the coordinate along the pull axis is used, and it is read from pointer index 0.
        float pos = mVertical ? ev.getY() : ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartPos = pos;
                mLastPos = pos;
                mDragging = false;
                mPulling = false;
                // Children still receive the down event, so they can handle taps and scrolls until
                // a pull takes over.
                super.dispatchTouchEvent(ev);
                // Always taken, so the rest of the gesture reaches this layout even when no child
                // wants it.
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Resetting here measures the next move's delta from this event, so a change of
                // pointer does not count as movement.
                mLastPos = pos;
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is positive toward the bottom, or right, which is the header
                // direction.
                float delta = pos - mLastPos;
                mLastPos = pos;
                if (!mDragging && Math.abs(pos - mStartPos) > mTouchSlop) {
                    mDragging = true;
                }
                // A pull can start only in INIT; during a refresh or DONE all moves go to the
                // children.
                if (!mPulling && mDragging && mState == STATE_INIT) {
                    // The offset may be nonzero here while a snap-back animation is still running.
                    // For example, at 60 on its way to 0, a new downward drag cancels the
                    // animation and continues from 60.
                    if (delta > 0 && mOffset >= 0 && canHead()) {
                        mPulling = true;
                        mPullHead = true;
                    } else if (delta < 0 && mOffset <= 0 && canFoot()) {
                        mPulling = true;
                        mPullHead = false;
                    }
                    if (mPulling) {
                        cancelAnimation();
                        // Children get a CANCEL so they stop tracking the gesture, for example a
                        // scroll or a pressed state, while the layout moves.
                        dispatchWithAction(ev, MotionEvent.ACTION_CANCEL);
                    }
                }
                if (mPulling) {
                    // For example, an offset of 40 and a 30px move down gives 40 + 30 × 0.5 = 55.
                    float offset = mOffset + delta * PULL_RATIO;
                    // Clamped at 0, so a head pull can never turn into a foot pull within the same
                    // pull.
                    setOffset(mPullHead ? Math.max(0, offset) : Math.min(0, offset));
                    onPullChanged();
                    if (mOffset == 0) {
                        // Pushed back to the edge: the content gets the gesture again.
                        mPulling = false;
                        mStartPos = pos;
                        mDragging = false;
                        // A synthetic DOWN at the current position lets the children start a fresh
                        // gesture from here, after the CANCEL they received earlier.
                        dispatchWithAction(ev, MotionEvent.ACTION_DOWN);
                    }
                    // Moves that belong to a pull are consumed, and the children see none of them.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Both up and cancel end the pull the same way.
                if (mPulling) {
                    mPulling = false;
                    release();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void dispatchWithAction(MotionEvent ev, int action) {
        // A copy is sent, so the caller's event is left untouched; the copy is recycled after
        // dispatch.
        MotionEvent e = MotionEvent.obtain(ev);
        e.setAction(action);
        super.dispatchTouchEvent(e);
        e.recycle();
    }

    private void onPullChanged() {
        // The absolute offset is used, so the same test covers the footer's negative offsets. For
        // example, a 150px header at offset 160 is past.
        boolean past = Math.abs(mOffset) >= triggerDist(mPullHead);
        if (mPullHead) {
            mHeader.onPulling(mOffset);
            if (past && !mReleaseShown) {
                mHeader.onRelease();
            } else if (!past && mReleaseShown) {
                mHeader.onInit();
            }
        } else {
            // The footer receives a positive pull distance.
            mFooter.onPulling(-mOffset);
            if (past && !mReleaseShown) {
                mFooter.onRelease();
            } else if (!past && mReleaseShown) {
                mFooter.onInit();
            }
        }
        // Stored after the comparison so that the next call detects the crossing.
        mReleaseShown = past;
    }

    private void release() {
        // Uses the result of the last move rather than recomputing it. The flag is cleared for the
        // next pull.
        boolean past = mReleaseShown;
        mReleaseShown = false;
        if (past && mListener != null) {
            if (mPullHead) {
                startHeading();
            } else {
                startFooting();
            }
        } else {
            // Copied into a local, because a new gesture can change mPullHead before the animation
            // ends.
            final boolean head = mPullHead;
            animateTo(0, new Runnable() {
                @Override
                public void run() {
                    if (head) {
                        mHeader.onInit();
                    } else {
                        mFooter.onInit();
                    }
                }
            });
        }
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            // Listeners are removed before cancel, because cancel also fires onAnimationEnd.
            // Otherwise a stale end runnable would run and mAnimator would be nulled.
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void animateTo(float target, final Runnable end) {
        cancelAnimation();
        // If the offset is already at the target, end runs at once and synchronously, for example
        // when startHeading opens a hidden header from offset 0.
        if (mOffset == target) {
            if (end != null) {
                end.run();
            }
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame moves every child through setOffset.
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // mAnimator is cleared before end runs, so end can start another animation.
                mAnimator = null;
                if (end != null) {
                    end.run();
                }
            }
        });
        mAnimator.start();
    }

    private void setOffset(float offset) {
        mOffset = offset;
        // Header, footer and content all move together. The header sits just above the content, so
        // an offset equal to its height brings it fully into the padding box.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (mVertical) {
                child.setTranslationY(offset);
            } else {
                child.setTranslationX(offset);
            }
        }
    }

    private void watchRecycler() {
        if (mWatchedRecycler != null) {
            // The previous recycler is detached first, so at most one RecyclerView holds the
            // listener.
            mWatchedRecycler.removeOnScrollListener(mRecyclerScroll);
            mWatchedRecycler = null;
        }
        View target = getTarget();
        if (target instanceof RecyclerView) {
            mWatchedRecycler = (RecyclerView) target;
            mWatchedRecycler.addOnScrollListener(mRecyclerScroll);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Without an explicit pullable view, a newly added content child becomes the target. The
        // header and footer added in the constructor are skipped.
        if (child != mHeaderView && child != mFooterView && mPullableView == null) {
            watchRecycler();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops pending stay delays and autoHead runnables.
        mHandler.removeCallbacksAndMessages(null);
        cancelAnimation();
        // A detach during DONE has just removed the closing runnable, so the reset is done here
        // directly. HEADING and FOOTING are left as they are and still need their finish call.
        if (mState == STATE_DONE) {
            setOffset(0);
            mHeader.onDone();
            mHeader.onInit();
            mFooter.onDone();
            mFooter.onInit();
            mState = STATE_INIT;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size comes from the content alone; the header and footer add nothing to it.
        int width = 0;
        int height = 0;
        View content = getContentView();
        if (content != null && content.getVisibility() != GONE) {
            measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            width = content.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            height = content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        width = resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec);
        height = resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);

        // Header and footer are measured after the layout's own size is set. They fill the inner
        // cross size exactly and are unconstrained along the pull axis, so they wrap.
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (View v : new View[]{mHeaderView, mFooterView}) {
            if (mVertical) {
                v.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), unspecified);
            } else {
                v.measure(unspecified, MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The padding box in the layout's own coordinates.
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom();
        View content = getContentView();
        if (content != null && content.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            int cl = left + lp.leftMargin;
            int ct = top + lp.topMargin;
            content.layout(cl, ct, cl + content.getMeasuredWidth(), ct + content.getMeasuredHeight());
        }
        int hw = mHeaderView.getMeasuredWidth();
        int hh = mHeaderView.getMeasuredHeight();
        int fw = mFooterView.getMeasuredWidth();
        int fh = mFooterView.getMeasuredHeight();
        if (mVertical) {
            // The header is placed just before the start of the padding box and the footer just
            // after its end, outside the content area until translation brings them in.
            mHeaderView.layout(left, top - hh, left + hw, top);
            mFooterView.layout(left, bottom, left + fw, bottom + fh);
        } else {
            mHeaderView.layout(left - hw, top, left, top + hh);
            mFooterView.layout(right, top, right + fw, top + fh);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // MarginLayoutParams lets XML margins on the content be read; onMeasure and onLayout cast
        // to it.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Any other params are converted by generateLayoutParams(LayoutParams).
        return p instanceof MarginLayoutParams;
    }

    /**
     * Header built from lib_pl_refresh_head (lib_pl_refresh_head_h when horizontal).
     */
    private static class DefaultHeader extends AbsBaseHeader {
        private final boolean vertical;
        private View headerView;
        private ImageView pullIcon;
        private ImageView refreshingIcon;
        private ImageView stateIcon;
        private TextView stateText;

        DefaultHeader(boolean vertical) {
            this.vertical = vertical;
        }

        @Override
        public View onCreateHeaderView(Context context) {
            // Inflated with a null root, so the XML root's layout params are not applied; they are
            // set just below instead. The header fills the cross axis and wraps along the pull
            // axis.
            headerView = LayoutInflater.from(context).inflate(vertical ? R.layout.lib_pl_refresh_head
                    : R.layout.lib_pl_refresh_head_h, null);
            headerView.setLayoutParams(new MarginLayoutParams(
                    vertical ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
                    vertical ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT));
            pullIcon = (ImageView) headerView.findViewById(R.id.pull_icon);
            refreshingIcon = (ImageView) headerView.findViewById(R.id.refreshing_icon);
            stateIcon = (ImageView) headerView.findViewById(R.id.state_iv);
            stateText = (TextView) headerView.findViewById(R.id.state_tv);
            return headerView;
        }

        @Override
        public View getHeaderView() {
            return headerView;
        }

        @Override
        public void onInit() {
            // Returns every part to the idle look: arrow shown, spinner and result icon hidden,
            // pull prompt in the text.
            pullIcon.clearAnimation();
            pullIcon.setVisibility(View.VISIBLE);
            refreshingIcon.clearAnimation();
            refreshingIcon.setVisibility(View.GONE);
            stateIcon.setVisibility(View.GONE);
            stateText.setText(vertical ? R.string.lib_pl_pull_to_refresh : R.string.lib_pl_pull_to_refresh_h);
        }

        @Override
        public void onHeading() {
            pullIcon.clearAnimation();
            pullIcon.setVisibility(View.GONE);
            refreshingIcon.setVisibility(View.VISIBLE);
            // The rotation keeps running until onSuccess, onFailure or onInit clears it.
            refreshingIcon.startAnimation(AnimationUtils.loadAnimation(headerView.getContext(), R.anim.lib_pl_rotating));
            stateText.setText(R.string.lib_pl_refreshing);
        }

        @Override
        public void onRelease() {
            // Only starts an animation on the arrow. onInit clears it if the pull drops back under
            // the trigger distance.
            pullIcon.startAnimation(AnimationUtils.loadAnimation(headerView.getContext(), R.anim.lib_pl_reverse_anim));
            stateText.setText(R.string.lib_pl_release_to_refresh);
        }

        @Override
        public void onSuccess() {
            refreshingIcon.clearAnimation();
            refreshingIcon.setVisibility(View.GONE);
            stateIcon.setImageResource(R.drawable.lib_pl_refresh_succeed);
            stateIcon.setVisibility(View.VISIBLE);
            stateText.setText(R.string.lib_pl_refresh_succeed);
        }

        @Override
        public void onFailure() {
            refreshingIcon.clearAnimation();
            refreshingIcon.setVisibility(View.GONE);
            stateIcon.setImageResource(R.drawable.lib_pl_refresh_failed);
            stateIcon.setVisibility(View.VISIBLE);
            stateText.setText(R.string.lib_pl_refresh_fail);
        }

        @Override
        public void onDone() {
            // Hides only the result icon. PullLayout follows every onDone with onInit, which
            // restores the text.
            stateIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Footer built from lib_pl_load_more (lib_pl_load_more_h when horizontal).
     */
    private static class DefaultFooter extends AbsBaseFooter {
        private final boolean vertical;
        private View footerView;
        private ImageView pullupIcon;
        private ImageView loadingIcon;
        private ImageView stateIcon;
        private TextView stateText;

        DefaultFooter(boolean vertical) {
            this.vertical = vertical;
        }

        @Override
        public View onCreateFooterView(Context context) {
            // Built the same way as the header, inflated with a null root and given explicit
            // params.
            footerView = LayoutInflater.from(context).inflate(vertical ? R.layout.lib_pl_load_more
                    : R.layout.lib_pl_load_more_h, null);
            footerView.setLayoutParams(new MarginLayoutParams(
                    vertical ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
                    vertical ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT));
            pullupIcon = (ImageView) footerView.findViewById(R.id.pullup_icon);
            loadingIcon = (ImageView) footerView.findViewById(R.id.loading_icon);
            stateIcon = (ImageView) footerView.findViewById(R.id.loadstate_iv);
            stateText = (TextView) footerView.findViewById(R.id.loadstate_tv);
            return footerView;
        }

        @Override
        public View getFooterView() {
            return footerView;
        }

        @Override
        public void onInit() {
            // Idle look: up arrow shown, spinner and result icon hidden, load prompt in the text.
            pullupIcon.clearAnimation();
            pullupIcon.setVisibility(View.VISIBLE);
            loadingIcon.clearAnimation();
            loadingIcon.setVisibility(View.GONE);
            stateIcon.setVisibility(View.GONE);
            stateText.setText(vertical ? R.string.lib_pl_pullup_to_load : R.string.lib_pl_pullup_to_load_h);
        }

        @Override
        public void onFooting() {
            pullupIcon.clearAnimation();
            pullupIcon.setVisibility(View.GONE);
            loadingIcon.setVisibility(View.VISIBLE);
            // The spinner runs until onSuccess, onFailure or onInit clears it.
            loadingIcon.startAnimation(AnimationUtils.loadAnimation(footerView.getContext(), R.anim.lib_pl_rotating));
            stateText.setText(R.string.lib_pl_loading);
        }

        @Override
        public void onRelease() {
            pullupIcon.startAnimation(AnimationUtils.loadAnimation(footerView.getContext(), R.anim.lib_pl_reverse_anim));
            stateText.setText(R.string.lib_pl_release_to_load);
        }

        @Override
        public void onSuccess() {
            loadingIcon.clearAnimation();
            loadingIcon.setVisibility(View.GONE);
            stateIcon.setImageResource(R.drawable.lib_pl_load_succeed);
            stateIcon.setVisibility(View.VISIBLE);
            stateText.setText(R.string.lib_pl_load_succeed);
        }

        @Override
        public void onFailure() {
            loadingIcon.clearAnimation();
            loadingIcon.setVisibility(View.GONE);
            stateIcon.setImageResource(R.drawable.lib_pl_load_failed);
            stateIcon.setVisibility(View.VISIBLE);
            stateText.setText(R.string.lib_pl_load_fail);
        }

        @Override
        public void onDone() {
            // Like the header's onDone, this hides only the result icon and leaves the rest to the
            // onInit that follows.
            stateIcon.setVisibility(View.GONE);
        }
    }
}
