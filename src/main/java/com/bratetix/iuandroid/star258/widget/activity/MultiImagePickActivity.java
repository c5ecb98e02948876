/*
 * Reads every picture path from the media store once in afterOnCreate and shows them three to a
 * row. mSelected is the only selection state: toggle changes it, the title shows its count, and
 * each row binds against it to show its place. Confirm returns mSelected as it stands, so
 * passed-in paths that the grid does not list still come back picked.
 */
package com.bratetix.iuandroid.star258.widget.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.util.ArrayList;

import lib.recyclerview.inject.LibRecInject;

/**
 * Grid of the device's pictures, newest first, to pick up to "count" of them. The paths in the
 * "photo" extra start out picked. Confirm returns every picked path, in the order picked, as the
 * "photo" string list.
 */
public class MultiImagePickActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;
    @Inject(R.id.rv_images)
    private MyRecyclerView rv_images;

    /**
     * Limit on picks, 9 when the caller gives none; a passed-in list longer than this is kept
     * whole, and toggle then allows only removals.
     */
    private int mCount;
    /**
     * Picked paths in pick order; a path's index plus one is the number its row shows.
     */
    private ArrayList<String> mSelected;
    private ArrayList<String> mImages;
    private Adapter mAdapter;

    @Override
    protected void onGetIntent(Intent intent) {
        mCount = intent.getIntExtra("count", 9);
        mSelected = intent.getStringArrayListExtra("photo");
        if (mSelected == null) {
            mSelected = new ArrayList<>();
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_multiimagepick);
    }

    @Override
    protected void initViews() {
        // Needs onGetIntent to have set mSelected first, because showCount reads its size.
        showCount();
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.tv_confirm:
                Intent data = new Intent();
                data.putStringArrayListExtra("photo", mSelected);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mImages = queryImages();
        mAdapter = new Adapter(this, mImages);
        rv_images.setLayoutManager(new GridLayoutManager(this, 3));
        rv_images.setAdapter(mAdapter);
    }

    /**
     * Only the DATA column is read, newest DATE_ADDED first; rows with a null path are skipped,
     * and on an error a toast is shown and the paths read so far are kept.
     */
    private ArrayList<String> queryImages() {
        ArrayList<String> images = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    images.add(path);
                }
            }
        } catch (Exception e) {
            showToastShort("无法读取相册");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return images;
    }

    private void showCount() {
        tv_title.setText("选择图片 " + mSelected.size() + "/" + mCount);
    }

    private void toggle(String path) {
        // Removing is always allowed; adding is refused once the size reaches mCount.
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() >= mCount) {
            showToastShort("最多选择" + mCount + "张图片");
            return;
        } else {
            mSelected.add(path);
        }
        showCount();
        // The whole grid is rebound because removing one pick renumbers those after it: with A, B,
        // C picked, dropping A turns B into 1 and C into 2.
        mAdapter.notifyDataSetChanged();
    }

    private class Adapter extends BaseAdapter<Holder, String> {

        public Adapter(Context context, ArrayList<String> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_multiimagepick, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final String path = getItem(position);
            ImageUtil.showFile(getContext(), holder.iv_image, 150, 150, path);
            // A picked picture shows its place in the selection.
            int index = mSelected.indexOf(path);
            holder.tv_check.setSelected(index >= 0);
            holder.tv_check.setText(index >= 0 ? String.valueOf(index + 1) : "");
            // A new listener per bind captures this row's path, so a recycled view toggles the
            // picture it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(path);
                }
            });
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_image)
        public ImageView iv_image;
        @LibRecInject(R.id.tv_check)
        public TextView tv_check;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}
