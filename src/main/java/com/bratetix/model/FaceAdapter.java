/*
 * Fills a grid of 28 image cells built in code, reusing any cell the grid hands back; getItem and
 * getView derive the tag text and the drawable name from the same position, so a picked cell and
 * its picture always agree.
 */
package com.bratetix.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The emoticon grid: position N shows the drawable "faceN", the one a "[faceN]" tag stands for.
 */
public class FaceAdapter extends BaseAdapter {

    /** [face0] to [face27]. */
    public static final int FACE_COUNT = 28;

    @Override
    public int getCount() {
        return FACE_COUNT;
    }

    @Override
    public Object getItem(int position) {
        return "[face" + position + "]";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ImageView v = (ImageView) convertView;
        if (v == null) {
            // A square cell of 36 dp, e.g. 72 pixels at density 2.0; sized only when no recycled
            // cell is passed in.
            int size = (int) (36 * context.getResources().getDisplayMetrics().density);
            v = new ImageView(context);
            v.setLayoutParams(new AbsListView.LayoutParams(size, size));
            v.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // Set on every call, recycled cell or not, because a reused cell still shows the face of
        // its previous position.
        v.setImageResource(context.getResources().getIdentifier("face" + position, "drawable",
                context.getPackageName()));
        return v;
    }
}
