/*
 * Stand-in for a third-party picture helper, com.kenchung.upload.ImageUtil, which no registry
 * serves: the intents to pick a picture or take one, the folder taken pictures go to, and the file
 * path of the picture an intent returned.
 */
package com.kenchung.upload;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class ImageUtil {

    public static Intent choosePicture() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    /** Takes a full-size picture into a new file of getDirPath(). */
    public static Intent takeBigPicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(getDirPath(), "IMG_" + System.currentTimeMillis() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    public static String getDirPath() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "upload").getPath();
    }

    /**
     * The file of the picture: the capture's output file when source asked for one, otherwise the
     * picked item of data, a file or a media-store entry. null when it has no file.
     */
    public static String retrievePath(Context context, Intent source, Intent data) {
        Uri output = source == null ? null : (Uri) source.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            return output.getPath();
        }
        Uri picked = data == null ? null : data.getData();
        if (picked == null) {
            return null;
        }
        if ("file".equals(picked.getScheme())) {
            return picked.getPath();
        }
        Cursor cursor = context.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
