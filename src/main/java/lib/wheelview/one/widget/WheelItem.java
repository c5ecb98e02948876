/*
 * Text row for the wheel, set up once in the constructor as centred, single-line, 16sp gray text;
 * WheelView recolours it when it is the selected row.
 */
package lib.wheelview.one.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One row of a WheelView: a centred single-line label.
 */
public class WheelItem extends TextView {

    public WheelItem(Context context) {
        this(context, null);
    }

    public WheelItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        // Sized in sp, so the text follows the user's font scale.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setTextColor(Color.GRAY);
    }
}
