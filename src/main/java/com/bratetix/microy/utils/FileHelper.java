/*
 * Picks a storage directory for app images, writes downscaled JPEG copies there, and computes MD5
 * hashes of files. initialze must run before getImageFile or scaleImage, because both build paths
 * on mDirPath; external storage is used when mounted writable, otherwise the app's internal files
 * directory.
 */
package com.bratetix.microy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import im.apollox.imageloader.PhotoLoaderTask;
import im.apollox.utils.IOHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileHelper {

	private static boolean mExternalStorageAvailable = false;
	private static boolean mExternalStorageWriteable = false;

	private static String mDirPath;

	public static void initialze(Context context) {
		if (isExternalWriteable()) {
			mDirPath = context.getExternalFilesDir(null).getAbsolutePath();
		} else {
			mDirPath = context.getFilesDir().getAbsolutePath();
		}
	}

	public static File getImageFile(String imageName) {
		return new File(mDirPath, imageName);
	}

	public static void scaleImage(String pathStr, String hash) {
		final String path = Uri.parse(pathStr).getPath();
		Bitmap bitmap = PhotoLoaderTask.readFileBitmap(new File(path), 200);

		FileOutputStream output = null;

		try {
			// The output file is named by the hash argument inside mDirPath; an IOException
			// returns quietly, and finally closes the stream either way.
			output = new FileOutputStream(getImageFile(hash));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
		} catch (IOException ex) {
			return;
		} finally {
			IOHelper.closeQuietly(output);
		}
	}

	public static String getFileMD5(File file) {
		String result = null;

		if (file.isFile()) {
			byte[] buffer = new byte[1024];
			MessageDigest digest;

			try {
				digest = MessageDigest.getInstance("MD5");
				FileInputStream in = new FileInputStream(file);

				int len;
				// Reads in 1024-byte chunks so the file need not fit in memory.
				while ((len = in.read(buffer, 0, 1024)) != -1) {
					digest.update(buffer, 0, len);
				}

				in.close();
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}

			// Signum 1 keeps the value positive; BigInteger drops leading zero hex digits, so the
			// string can be shorter than 32 characters.
			result = new BigInteger(1, digest.digest()).toString(16);
		}

		return result;
	}

	public static boolean isExternalAvailable() {
		updateStorageState();
		return mExternalStorageAvailable;
	}

	public static boolean isExternalWriteable() {
		updateStorageState();
		return mExternalStorageAvailable && mExternalStorageWriteable;
	}

	private static void updateStorageState() {
		String state = Environment.getExternalStorageState();

		// Mounted means readable and writable, read-only means readable only, and any other state
		// means neither; both public checks refresh this before reading the flags.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
	}
}
