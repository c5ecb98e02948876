/*
 * Shows mList through the inner adapter mRows, which pads the data with half() blank rows at each
 * end so the first and last items can reach the middle. ArrayWheelAdapter builds the data rows.
 * Row position p shows data index p minus half(), so at rest the first visible position equals the
 * data index of the middle row, which centerIndex and setSelection rely on. mSelection holds the
 * selected data index. Scrolling only recolours; when a scroll stops, snap aligns the wheel,
 * records the selection, calls the listener and refills any joined wheel.
 */
package lib.wheelview.one.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lib.wheelview.one.adapter.ArrayWheelAdapter;

/**
 * A picker wheel: wheelSize rows are visible and the middle one is the selection. When a scroll
 * stops, the wheel snaps to the nearest row and reports it to the listener; a joined wheel is then
 * refilled with the list that joinDatas maps the selected item to, and its first row is selected.
 */
public class WheelView<T> extends ListView {

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    /**
     * backgroundColor is the wheel's background; selectedTextColor, when not 0, colours the
     * middle row's text.
     */
    public static class WheelViewStyle {
        public int backgroundColor;
        public int selectedTextColor;

        public WheelViewStyle() {
        }
    }

    private static final int TEXT_COLOR = Color.GRAY;
    private static final int SELECTED_TEXT_COLOR = Color.BLACK;

    /**
     * Visible row count; half() padding rows sit at each end, and the view is exactly this many
     * rows tall.
     */
    private int mWheelSize = 3;
    /**
     * 40dp in pixels; every row and the wheel's height are multiples of it.
     */
    private final int mItemHeight;
    private ArrayWheelAdapter<T> mAdapter;
    private List<T> mList = new ArrayList<>();
    private int mSelection = 0;
    private WheelViewStyle mStyle = new WheelViewStyle();
    private OnWheelItemSelectedListener<T> mListener;
    private WheelView mJoinWheel;
    /**
     * Keyed by this wheel's items. A missing key gives null, which the joined wheel's setWheelData
     * turns into an empty list.
     */
    private HashMap<T, ? extends List<?>> mJoinDatas;

    private final BaseAdapter mRows = new BaseAdapter() {
        @Override
        public int getCount() {
            // Example: 5 items with wheel size 3 give 1 + 5 + 1 = 7 rows.
            return mList.size() + half() * 2;
        }

        @Override
        public Object getItem(int position) {
            // Padding positions return null.
            int index = position - half();
            return index >= 0 && index < mList.size() ? mList.get(index) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Type 0 is a blank padding row and type 1 a data row, so recycled blank views and
            // data views are kept apart.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            int index = position - half();
            return index >= 0 && index < mList.size() ? 1 : 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // All rows are disabled, so taps neither select nor highlight; the selection comes
            // only from scrolling and setSelection.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int index = position - half();
            View row;
            if (index < 0 || index >= mList.size()) {
                // Blank rows above and below the data let the first and last items reach the
                // middle.
                row = convertView != null ? convertView : new View(getContext());
            } else {
                row = mAdapter.bindView(index, convertView, parent);
                colour(row, index == mSelection);
            }
            // Every row, padding included, is forced to mItemHeight so the position arithmetic in
            // centerIndex holds.
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight));
            return row;
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        // No divider and no overscroll, so rows stay exactly mItemHeight apart and the list cannot
        // be pulled past its ends.
        setDivider(null);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Snapping waits until the list is at rest.
                if (scrollState == SCROLL_STATE_IDLE) {
                    snap();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Recolours on every scroll step, so the highlight follows the row nearest the
                // middle.
                refreshColours(centerIndex());
            }
        });
    }

    /**
     * Wheel size 3 gives 1 padding row per end and 5 gives 2; the even size 4 also gives 2.
     */
    private int half() {
        return mWheelSize / 2;
    }

    public void setWheelSize(int wheelSize) {
        // Clamped so at least one row shows.
        mWheelSize = Math.max(1, wheelSize);
        mRows.notifyDataSetChanged();
        requestLayout();
    }

    public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
        mAdapter = adapter;
        // The adapter receives the same list object as mList, not a copy.
        mAdapter.setList(mList);
        setAdapter(mRows);
    }

    public void setWheelData(List<T> list) {
        mList = list == null ? new ArrayList<T>() : list;
        if (mAdapter == null) {
            // The first data creates a default adapter, so setWheelAdapter is optional.
            setWheelAdapter(new ArrayWheelAdapter<T>(getContext()));
        }
        mAdapter.setList(mList);
        // An out-of-range selection restarts at 0; the list is not scrolled here.
        if (mSelection >= mList.size()) {
            mSelection = 0;
        }
        mRows.notifyDataSetChanged();
    }

    /**
     * Scrolls the item at position (an index into the data) to the middle, without telling the
     * listener.
     */
    @Override
    public void setSelection(int position) {
        // Clamped into the data range; on an empty list size - 1 is -1, and max brings it to 0.
        mSelection = Math.max(0, Math.min(position, mList.size() - 1));
        // The data index serves as the first visible row position; with wheel size 3 and index 2,
        // rows 2 to 4 show and the middle row 3 holds data 2.
        super.setSelection(mSelection);
        refreshColours(mSelection);
    }

    public void setStyle(WheelViewStyle style) {
        mStyle = style;
        // The default backgroundColor 0 is transparent.
        setBackgroundColor(style.backgroundColor);
        refreshColours(mSelection);
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        mListener = listener;
    }

    /**
     * The joined wheel follows this one: see joinDatas.
     */
    public void join(WheelView wheelView) {
        mJoinWheel = wheelView;
    }

    /**
     * For each item of this wheel, the list the joined wheel shows while that item is selected.
     */
    public void joinDatas(HashMap<T, ? extends List<?>> datas) {
        mJoinDatas = datas;
    }

    private int centerIndex() {
        View first = getChildAt(0);
        if (first == null) {
            return mSelection;
        }
        int index = getFirstVisiblePosition();
        // If the top row is more than half scrolled off, the next row is nearer the middle. With
        // 40px rows and the first row's top at -25, the index goes up by one.
        if (-first.getTop() > mItemHeight / 2) {
            index++;
        }
        // Clamped into the data range; on an empty list this gives 0, and snap returns before
        // using it.
        return Math.max(0, Math.min(index, mList.size() - 1));
    }

    private void snap() {
        if (mList.isEmpty()) {
            return;
        }
        int index = centerIndex();
        // Aligns the middle row exactly before recording it as the selection.
        super.setSelection(index);
        mSelection = index;
        refreshColours(index);
        T item = mList.get(index);
        if (mListener != null) {
            mListener.onItemSelected(index, item);
        }
        if (mJoinWheel != null && mJoinDatas != null) {
            // The joined wheel's data is replaced by the list mapped to the item just selected.
            mJoinWheel.setWheelData(mJoinDatas.get(item));
            mJoinWheel.setSelection(0);
            // notifySelected tells only the joined wheel's listener; only that wheel's snap would
            // refill its own joined wheel.
            mJoinWheel.notifySelected();
        }
    }

    private void notifySelected() {
        if (mListener != null && !mList.isEmpty()) {
            mListener.onItemSelected(mSelection, mList.get(mSelection));
        }
    }

    private void refreshColours(int selected) {
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            // Child i shows row first + i, whose data index is half() lower.
            int index = first + i - half();
            if (index >= 0 && index < mList.size()) {
                colour(getChildAt(i), index == selected);
            }
        }
    }

    private void colour(View row, boolean selected) {
        if (row instanceof TextView) {
            // A selectedTextColor of 0 falls back to black.
            int selectedColour = mStyle.selectedTextColor != 0 ? mStyle.selectedTextColor : SELECTED_TEXT_COLOR;
            ((TextView) row).setTextColor(selected ? selectedColour : TEXT_COLOR);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to exactly wheel size times row height, e.g. 3 × 40dp = 120dp,
        // whatever the parent offers; the width is measured normally.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(mItemHeight * mWheelSize, MeasureSpec.EXACTLY));
    }
}
