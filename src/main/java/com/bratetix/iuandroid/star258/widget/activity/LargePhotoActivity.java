/*
 * Full-screen photo viewer that shows a list of images as swipeable pages in a ConvenientBanner.
 * onGetIntent reads the list, a single photo and a start position from the Intent, wraps the lone
 * photo into a list when no list came, and strips null entries. afterOnCreate then uses that
 * cleaned list to build a fragment adapter, so it relies on onGetIntent having filled mImages
 * first. The page indicator and looping are turned on only when there is more than one image, and
 * the back area closes the screen.
 */
package com.bratetix.iuandroid.star258.widget.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseBannerAdapter;
import com.bratetix.iuandroid.star258.application.adapter.BaseListFragmentAdapter;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.fragment.LargePhotoFragment;

import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.viewpager.banner.ConvenientBanner;
import lib.viewpager.banner.adapter.ViewHolder;
import lib.viewpager.inject.LibBannerInject;

public class LargePhotoActivity extends BaseActivity {
    @Inject(R.id.backRL)
    private RelativeLayout backRL;
    @Inject(R.id.cb_photo)
    private ConvenientBanner cb_photo;
    private ArrayList<LargePhotoFragment.Imag> mImages;
    private LargePhotoFragment.Imag mPhoto;
    private int currentPosition;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_largephoto);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        backRL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backRL:
                finish();
                break;
        }
    }

    @Override
    protected void onGetIntent(Intent intent) {
        currentPosition = intent.getIntExtra("position", 0);
        mImages = (ArrayList<LargePhotoFragment.Imag>) intent.getSerializableExtra("list");
        mPhoto = (LargePhotoFragment.Imag) intent.getSerializableExtra("photo");
        // A lone photo extra is used only when the list extra is missing or empty.
        if (mImages == null || mImages.size() == 0) {
            if (mPhoto != null) {
                mImages = new ArrayList<>();
                mImages.add(mPhoto);
            }
        }
        // Nulls are gathered first and removed afterwards because removing inside the for-each
        // loop would throw ConcurrentModificationException; removeAll drops every null entry.
        ArrayList<LargePhotoFragment.Imag> emptys = new ArrayList<>();
        for (LargePhotoFragment.Imag image : mImages) {
            if (image == null) {
                emptys.add(image);
            }
        }
        mImages.removeAll(emptys);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        FragmentAdapter adapter = new FragmentAdapter(this, getSupportFragmentManager(), mImages);
        cb_photo.setAdapter(adapter);
        // With a single image there is nothing to page between, so the indicator is hidden and
        // looping is off to stop a swipe wrapping onto the same picture.
        if (mImages.size() == 1) {
            cb_photo.setPageIndicatorVisible(false);
            cb_photo.setCanLoop(false);
        } else {
            cb_photo.setPageIndicatorVisible(true);
            // The indicator gets two drawables and one dot per image in the cleaned list.
            cb_photo.setPageIndicator(new int[]{R.drawable.shape_indicator_no, R.drawable.shape_indicator_on},
                    mImages.size());
            cb_photo.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.BOTTOM, ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
            cb_photo.setPageIndicatorBacground(R.drawable.shape_indicator_on_largepic);
            cb_photo.setCanLoop(true);
        }
        // Set after the adapter, so the position (default 0) indexes the list left after nulls
        // were removed.
        cb_photo.setCurrentItem(currentPosition);
    }

    private class FragmentAdapter extends BaseListFragmentAdapter<LargePhotoFragment, LargePhotoFragment.Imag> {

        public FragmentAdapter(Context context, FragmentManager fm, ArrayList<LargePhotoFragment.Imag> datas) {
            super(context, fm, datas);
        }

        @Override
        public LargePhotoFragment createFragment(int position) {
            // Every page builds a fresh LargePhotoFragment from its Imag; getItem's result is cast
            // because the base adapter does not return the element type here.
            return new LargePhotoFragment((LargePhotoFragment.Imag) getItem(position));
        }
    }

    /**
     * Binds plain String paths into inflated item_largephoto views with a PhotoHolder per page.
     */
    private class PhotoAdapter extends BaseBannerAdapter<PhotoHolder, String> {

        public PhotoAdapter(Context context, ArrayList<String> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_largephoto, parent, false);
        }

        @Override
        public PhotoHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new PhotoHolder(itemView);
        }

        @Override
        public void onBindViewHolder(PhotoHolder holder, int position) {
            String path = (String) getItem(position);
            // Paths containing the external storage root are shown as local files; anything else
            // is treated as a server path, made into a full URL by NetConfig.getImageUrl and
            // loaded with a progress listener that only calls its super method.
            if (path.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                ImageUtil.showFile(getContext(), holder.iv_photo, path);
            } else {
                ImageUtil.showUrlWithProgress(getContext(), holder.iv_photo, NetConfig.getImageUrl(path), new HttpListener() {
                    @Override
                    public void onResponseProgress(long current, long max, boolean done) {
                        super.onResponseProgress(current, max, done);
                    }
                });
            }
        }
    }

    /**
     * Its iv_photo field is filled from the item view by LibBannerInject.
     */
    private class PhotoHolder extends ViewHolder {
        @LibBannerInject(R.id.iv_photo)
        private ImageView iv_photo;

        public PhotoHolder(View itemView) {
            super(itemView);
        }
    }
}
