/*
 * setMax and setProgress store float values and invalidate the view. onDraw fills the padded box
 * as a background rounded rectangle whose corner radius is half its height, then draws a second
 * rounded rectangle from the left edge whose width follows progress / max. The fill is drawn only
 * when both values are positive, and its width is kept between the bar's height and its full
 * width.
 */
package lib.progressbar.roundcorner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar with rounded ends, filled from the left in proportion to progress / max.
 */
public class RoundCornerProgressBar extends View {

    private float mMax = 100;
    private float mProgress = 0;
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public RoundCornerProgressBar(Context context) {
        this(context, null);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBackgroundPaint.setColor(Color.parseColor("#DDDDDD"));
        mProgressPaint.setColor(Color.parseColor("#E8446A"));
    }

    public void setMax(float max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // The radius is half the inner height, so both ends are semicircles.
        float radius = (bottom - top) / 2;
        // One RectF is reused for both the background and the fill, so onDraw allocates nothing.
        mRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mRect, radius, radius, mBackgroundPaint);
        // Progress or max of 0 or less leaves only the background showing.
        if (mMax > 0 && mProgress > 0) {
            // The fraction is clamped only at 1. For example, 25 of 100 on a bar 200px wide and
            // 20px tall gives 0.25, so the fill is 50px wide.
            float fraction = Math.min(1f, mProgress / mMax);
            // Never narrower than its height, so the rounded end stays round.
            float end = left + Math.max((right - left) * fraction, bottom - top);
            // The minimum width, set to the height, can pass the right edge when the bar is taller
            // than it is wide; min keeps the fill inside the bar.
            mRect.set(left, top, Math.min(end, right), bottom);
            canvas.drawRoundRect(mRect, radius, radius, mProgressPaint);
        }
    }
}
