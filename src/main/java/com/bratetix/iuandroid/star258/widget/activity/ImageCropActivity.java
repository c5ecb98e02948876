/*
 * Decodes the picture once in afterOnCreate through crop, shows the result and keeps it in
 * mCropped until confirm saves it, so the preview and the saved file come from the same bitmap. A
 * missing or undecodable picture ends the activity at once with RESULT_CANCELED.
 */
package com.bratetix.iuandroid.star258.widget.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.DIR;

import java.io.File;
import java.io.FileOutputStream;

import lib.util.DateUtil;

/**
 * Crops the picture at the "photo" path to the centre of the image: square for an avatar, 250:310
 * for a cover ("type" 1). Confirm writes the crop to a temp file and returns its path under
 * "photo"; cancel returns RESULT_CANCELED.
 */
public class ImageCropActivity extends BaseActivity {
    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;
    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;
    @Inject(R.id.iv_photo)
    private ImageView iv_photo;

    /**
     * Size limit for decoding only; the crop can come out smaller.
     */
    private static final int MAX_SIDE = 1280;

    private String mPhoto;
    private int mType;
    private Bitmap mCropped;

    @Override
    protected void onGetIntent(Intent intent) {
        mPhoto = intent.getStringExtra("photo");
        mType = intent.getIntExtra("type", 0);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_imagecrop);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.tv_confirm:
                saveAndReturn();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Runs on the main thread; a null result means the path was missing or the file could not
        // be decoded.
        mCropped = crop(mPhoto);
        if (mCropped == null) {
            showToastShort("图片读取失败");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        iv_photo.setImageBitmap(mCropped);
    }

    /**
     * Decodes the file scaled down to at most MAX_SIDE, turns it upright by its EXIF orientation and
     * cuts the largest centred area of the wanted aspect (cover 250:310, otherwise 1:1).
     */
    private Bitmap crop(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample until both sides fit: a 4000x3000 picture stops at 4 and decodes as
        // 1000x750. If the bounds decode fails, both sizes are -1 and the sample stays 1.
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            return null;
        }

        int rotation = getRotation(path);
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // A 90 or 270 degree turn swaps width and height, which is why w and h are read after
            // rotating.
            source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }

        int w = source.getWidth();
        int h = source.getHeight();
        // aspect is width over height. A 1000x750 cover: cropW 1000 gives cropH 1240, too tall, so
        // cropH becomes 750 and cropW (int)(750*250/310)=604, cut from x 198, y 0; as an avatar it
        // gives 750x750 from x 125.
        float aspect = mType == 1 ? 250f / 310f : 1f;
        int cropW = w;
        int cropH = (int) (cropW / aspect);
        if (cropH > h) {
            cropH = h;
            cropW = (int) (cropH * aspect);
        }
        return Bitmap.createBitmap(source, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
    }

    private int getRotation(String path) {
        try {
            // Mirrored orientations, a missing tag or an unreadable file all give 0, leaving the
            // bitmap as decoded.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (Exception e) {
        }
        return 0;
    }

    private void saveAndReturn() {
        File dir = new File(DIR.TEMP);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The current milliseconds give each crop its own file name in DIR.TEMP.
        File out = new File(dir, "crop_" + DateUtil.getCurrentMS() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            mCropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (Exception e) {
            // After a write failure the activity stays open with no result set, so the user can
            // confirm again or cancel.
            showToastShort("图片保存失败");
            return;
        }
        Intent data = new Intent();
        data.putExtra("photo", out.getPath());
        setResult(RESULT_OK, data);
        finish();
    }
}
