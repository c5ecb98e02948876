/*
 * Static helpers that load images into an ImageView through Glide, using the GlideUtil base for
 * the request manager. Remote URLs go through an OkhttpModelLoader whose listener asks HttpUtils
 * for an OkHttp Call per URL, so the app's HTTP client does the download. Local paths and drawable
 * resources skip that loader and use Glide's own loading. The helpers differ only in sizing,
 * bitmap transforms, an optional progress listener and the disk cache strategy chosen.
 */
package com.bratetix.iuandroid.star258.util;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import lib.glide.OkhttpModelLoader;
import lib.glide.simple.GlideUtil;
import lib.okhttp.simple.HttpListener;

import okhttp3.Call;

public class ImageUtil extends GlideUtil {

    /**
     * RESULT caches the decoded, resized output rather than the raw file, and no custom loader is
     * set, so Glide reads the string with its default loaders.
     */
    public static void showFileCacheResult(Object context, ImageView imageView, String file) {
        getGlide(context)
                .load(file)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(imageView);
    }

    public static void showCirUrl(Context context, ImageView imageView, int w, int h, String url) {
        // Log.d is given the url through String.valueOf, so a null url still reaches Glide.
        Log.d("tag_pic", String.valueOf(url));
        // Each image request gets a new loader; the listener passes null as the progress listener
        // to getLoadCall, so no download progress is reported.
        getGlide(context).using(new OkhttpModelLoader(new OkhttpModelLoader.Listener() {
                    @Override
                    public Call getCall(String url) {
                        return HttpUtils.getInstance().getLoadCall(url, null);
                    }
                })).
                load(url).
                asBitmap().
                transform(new CropCircleTransformation(context)).
                override(w, h)
                .into(imageView);
    }

    /**
     * SOURCE caches the original download, so later calls with other w and h values for the same
     * URL can be resized from disk without fetching again.
     */
    public static void showUrl(Object context, ImageView imageView, int w, int h, String url) {
        Log.d("tag_pic", url);
        getGlide(context).using(new OkhttpModelLoader(new OkhttpModelLoader.Listener() {
            @Override
            public Call getCall(String url) {
                return HttpUtils.getInstance().getLoadCall(url, null);
            }
        })).load(url).override(w, h).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    public static void showUrl(Object context, ImageView imageView, String url) {
        Log.d("tag_pic", url);
        getGlide(context).using(new OkhttpModelLoader(new OkhttpModelLoader.Listener() {
            @Override
            public Call getCall(String url) {
                return HttpUtils.getInstance().getLoadCall(url, null);
            }
        })).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    /**
     * The caller's Transformation is applied after asBitmap, so it always receives a still bitmap,
     * and the untransformed source is what gets cached.
     */
    public static void showUrlWithTrans(Object context, ImageView imageView, String url, Transformation trans) {
        Log.d("tag_pic", url);
        getGlide(context).using(new OkhttpModelLoader(new OkhttpModelLoader.Listener() {
                    @Override
                    public Call getCall(String url) {
                        return HttpUtils.getInstance().getLoadCall(url, null);
                    }
                })).
                load(url).
                asBitmap().
                transform(trans).
                diskCacheStrategy(DiskCacheStrategy.SOURCE).
                into(imageView);
    }

    /**
     * The only loader that forwards a caller's listener into HttpUtils.getLoadCall instead of
     * null; the anonymous class captures that parameter.
     */
    public static void showUrlWithProgress(Object context, ImageView imageView, String url, HttpListener listener) {
        Log.d("tag_pic", url);
        getGlide(context).using(new OkhttpModelLoader(new OkhttpModelLoader.Listener() {
                    @Override
                    public Call getCall(String url) {
                        return HttpUtils.getInstance().getLoadCall(url, listener);
                    }
                })).
                load(url).
                diskCacheStrategy(DiskCacheStrategy.SOURCE).
                into(imageView);
    }

    /**
     * Local paths bypass the OkHttp loader; override resizes to w by h while SOURCE keeps the full
     * file in Glide's disk cache.
     */
    public static void showFile(Object context, ImageView imageView, int w, int h, String path) {
        getGlide(context).load(path).override(w, h).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    public static void showFile(Object context, ImageView imageView, String path) {
        getGlide(context).load(path).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    /**
     * Resource ids use RESULT, caching only the decoded output at the view's size.
     */
    public static void showRes(Object context, ImageView imageView, @DrawableRes int resid) {
        getGlide(context).load(resid).diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageView);
    }
}
