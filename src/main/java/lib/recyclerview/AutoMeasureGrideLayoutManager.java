package lib.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid layout manager that sizes a wrap_content RecyclerView to its rows, so a grid nested in a
 * scrolling parent shows all of its cells.
 */
public class AutoMeasureGrideLayoutManager extends GridLayoutManager {

    public AutoMeasureGrideLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public AutoMeasureGrideLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * True makes RecyclerView measure its children during onMeasure, so a wrap_content grid takes
     * the height of its rows.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }
}
