package lib.shapeview.xfer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture through a circular mask (the largest circle that fits the
 * view), as used for avatars.
 */
public class XfermodeImageView extends ImageView {

    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XfermodeImageView(Context context) {
        this(context, null);
    }

    public XfermodeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XfermodeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // DST_IN keeps what is already drawn only where the source paints, scaled by the source
        // alpha.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // A view of zero size has nothing to draw, so no empty layer is allocated.
        if (w == 0 || h == 0) {
            return;
        }
        // The offscreen layer limits DST_IN to this view's own pixels. Without it, the mask would
        // also clear what lies beneath the view.
        int layer = canvas.saveLayer(0, 0, w, h, null);
        super.onDraw(canvas);
        // DST_IN keeps the picture only where the circle is drawn.
        canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, mMaskPaint);
        // Restoring the layer composites the masked picture onto the canvas.
        canvas.restoreToCount(layer);
    }
}
