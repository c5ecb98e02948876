/*
 * Keeps the keys of a LinkedHashMap as a list, in the map's insertion order, and draws them as
 * centred text. Each letter gets an equal share of the height left after the top and bottom
 * padding.
 */
package lib.recyclerview.quickguide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Vertical strip of section letters, drawn top to bottom in the map's order and spread evenly
 * over the view's height.
 */
public class QuickSideBarView extends View {

    private final ArrayList<String> mLetters = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QuickSideBarView(Context context) {
        this(context, null);
    }

    public QuickSideBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickSideBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    /**
     * Only the keys are drawn; the values (where each section starts in the list) are not used
     * here.
     */
    public void setLetters(LinkedHashMap<String, Integer> letters) {
        mLetters.clear();
        if (letters != null) {
            // A null map leaves the list empty, so onDraw then draws nothing.
            mLetters.addAll(letters.keySet());
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLetters.isEmpty()) {
            return;
        }
        // For example, a height of 260 px with no padding and 26 letters gives 10 px per letter,
        // so letter i is centred at 10i + 5.
        float itemHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / mLetters.size();
        float x = getWidth() / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < mLetters.size(); i++) {
            float centerY = getPaddingTop() + itemHeight * i + itemHeight / 2;
            // Ascent is negative, so subtracting half of ascent + descent moves the baseline down,
            // centring the glyph on centerY.
            canvas.drawText(mLetters.get(i), x, centerY - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }
}
