/*
 * The constructor sets up two stroke paints of equal width: a track ring and a progress arc with
 * round caps. setMax and setProgress store their value and invalidate the view. onDraw then draws
 * the whole track and, over it, an arc whose sweep is the clamped progress fraction of 360
 * degrees.
 */
package lib.progressbar.circleprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Ring that fills clockwise from the top in proportion to progress / max.
 */
public class CircleProgressBar extends View {

    private int mMax = 100;
    private int mProgress = 0;
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 4dp converted to pixels for the screen density, for example 12px at density 3.
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mTrackPaint.setColor(Color.parseColor("#55FFFFFF"));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.parseColor("#E8446A"));
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke, because a stroke is centred on its path; this
        // keeps the ring inside the padding.
        float half = mTrackPaint.getStrokeWidth() / 2;
        mOval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(mOval, 0, 360, false, mTrackPaint);
        // A max of 0 or less draws only the track, which also avoids dividing by zero.
        if (mMax > 0) {
            // The fraction is clamped to [0,1]. For example, 30 of 120 gives 0.25, which is a 90
            // degree sweep. Progress above max fills the ring, and negative progress gives a sweep
            // of 0.
            float fraction = Math.max(0f, Math.min(1f, (float) mProgress / mMax));
            // Canvas angle 0 points to the right, so -90 starts the arc at the top, and a positive
            // sweep runs clockwise.
            canvas.drawArc(mOval, -90, 360 * fraction, false, mProgressPaint);
        }
    }
}
