package lib.wheelview.one.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import lib.wheelview.one.widget.WheelItem;

/**
 * Rows of a WheelView over the list the wheel hands it. By default each row is a WheelItem
 * showing setData(item).
 */
public class ArrayWheelAdapter<T> {

    private Context mContext;
    private List<T> mList = new ArrayList<>();

    public ArrayWheelAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Called by WheelView when its data changes.
     */
    public void setList(List<T> list) {
        // The list is held as given, not copied; WheelView passes its own. Null becomes an empty
        // list, so getCount never fails.
        mList = list == null ? new ArrayList<T>() : list;
    }

    public int getCount() {
        return mList.size();
    }

    public T getItem(int position) {
        return mList.get(position);
    }

    /**
     * The label for an item; by default its toString().
     */
    public String setData(T item) {
        // Overriding this changes the label each row shows.
        return String.valueOf(item);
    }

    public View bindView(int position, View convertView, ViewGroup parent) {
        // Only a WheelItem is reused. WheelView's blank filler rows are plain Views and are never
        // passed in as a label row.
        if (!(convertView instanceof WheelItem)) {
            convertView = new WheelItem(mContext);
        }
        ((WheelItem) convertView).setText(setData(getItem(position)));
        return convertView;
    }
}
