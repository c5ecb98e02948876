package lib.shapeview.magictextview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView whose text is drawn with a dark outline under the fill, so it stays readable over
 * pictures.
 */
public class MagicTextView extends TextView {

    /**
     * Black with alpha 0x99, about 60% opaque.
     */
    private static final int STROKE_COLOR = Color.parseColor("#99000000");
    private final float mStrokeWidth;
    private boolean mFrozen = false;

    public MagicTextView(Context context) {
        this(context, null);
    }

    public MagicTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagicTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The stroke is centred on the glyph outline, so about half of the 2 dp shows outside the
        // fill.
        mStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text colour is swapped for the outline pass; mFrozen keeps that swap from asking
        // for another draw.
        mFrozen = true;
        // The whole state list is kept so that pressed and disabled colours come back after the
        // outline pass.
        ColorStateList fill = getTextColors();
        Paint paint = getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(mStrokeWidth);
        setTextColor(STROKE_COLOR);
        super.onDraw(canvas);
        // The fill is drawn second so it covers the inner half of the stroke.
        paint.setStyle(Paint.Style.FILL);
        setTextColor(fill);
        super.onDraw(canvas);
        // Cleared so that later text or colour changes redraw and relayout as usual.
        mFrozen = false;
    }

    @Override
    public void invalidate() {
        // Calls are swallowed only while onDraw runs.
        if (!mFrozen) {
            super.invalidate();
        }
    }

    @Override
    public void requestLayout() {
        if (!mFrozen) {
            super.requestLayout();
        }
    }
}
