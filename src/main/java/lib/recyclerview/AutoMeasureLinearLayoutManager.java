package lib.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Linear layout manager that sizes a wrap_content RecyclerView to its items, so a list nested in a
 * scrolling parent shows all of its rows.
 */
public class AutoMeasureLinearLayoutManager extends LinearLayoutManager {

    public AutoMeasureLinearLayoutManager(Context context) {
        super(context);
    }

    public AutoMeasureLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * True makes RecyclerView measure its children during onMeasure, so a wrap_content list takes
     * its items' size.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }
}
