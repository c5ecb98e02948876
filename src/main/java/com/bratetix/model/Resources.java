/*
 * Keeps shared gift data in static lists, with helpers around it. InitGift fills ALLGIFT and
 * ALLCATE from a JSON array of categories, but only while ALLGIFT is empty. isInited reports
 * whether that has happened, and getGiftById searches the loaded gifts. TOP_RES holds the rank
 * badges used by the rank adapters, and getBitmapFromURL fetches and decodes an image over HTTP.
 */
package com.bratetix.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.microy.utils.ApiHandler;
import com.bratetix.model.PresentAdapter.Gift;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一些公共资源数据
 */
public class Resources {
    /**
     * Index i holds the badge for rank i+1, so rank 1 uses top1 and rank 10 uses top10.
     */
    public static int[] TOP_RES = {R.drawable.top1, R.drawable.top2, R.drawable.top3, R.drawable.top4, R.drawable.top5,
            R.drawable.top6, R.drawable.top7, R.drawable.top8, R.drawable.top9, R.drawable.top10};
    /**
     * ALLGIFT and ALLCATE run in parallel: entry i of ALLGIFT holds the gifts of the category
     * named at entry i of ALLCATE.
     */
    public static ArrayList<Gift[]> ALLGIFT = new ArrayList<PresentAdapter.Gift[]>();
    public static ArrayList<String> ALLCATE = new ArrayList<String>();

    public static void InitGift(String json) throws JSONException {
        JSONArray arrs = new JSONArray(json);
        // The JSON is parsed before this guard, so malformed input still throws even after the
        // data is loaded. The guard itself turns later calls into no-ops.
        if (ALLGIFT.size() == 0) {
            for (int i = 0; i < arrs.length(); i++) {
                JSONObject obj = arrs.getJSONObject(i);
                List<JSONObject> gifts = ApiHandler.parseList(obj, "gifts");
                String cateStr = ApiHandler.parseString(obj, "catename");
                Gift[] gs = new Gift[gifts.size()];
                int count = 0;
                for (JSONObject jo : gifts) {
                    String res = ApiHandler.parseString(jo, "giftimage");
                    String name = ApiHandler.parseString(jo, "giftname");
                    // giftprice must be a decimal integer string; otherwise parseInt throws
                    // NumberFormatException, which is not a JSONException.
                    int price = Integer.parseInt(ApiHandler.parseString(jo, "giftprice"));
                    String id = ApiHandler.parseString(jo, "giftid");
                    gs[count] = new Gift(res, name, price, id);
                    count++;
                }
                ALLGIFT.add(gs);
                ALLCATE.add(cateStr);
            }
        }
    }

    public static Bitmap getBitmapFromURL(String url1) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(url1);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static boolean isInited() {
        return ALLGIFT.size() != 0;
    }

    public static Gift getGiftById(String id) {
        for (Gift[] gs : ALLGIFT) {
            // The search is linear over every category and returns the first match, so a duplicate
            // id resolves to the earliest category.
            for (Gift g : gs) if (g.mId.equals(id)) return g;
        }
        // An unknown id gets a placeholder Gift with blank text fields and price 1 instead of
        // null.
        return new Gift("", "", 1, "");
    }
}
