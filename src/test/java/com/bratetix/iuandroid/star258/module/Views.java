package com.bratetix.iuandroid.star258.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lib.pulllayout.PullLayout;

import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

/** Finding what a screen shows: texts, list rows, images; and what it started. */
public class Views {

    /** The first TextView under root showing text, or null. */
    public static TextView text(View root, String text) {
        // contentEquals compares the shown CharSequence as a whole. isShown drops views that are
        // hidden themselves or under a hidden ancestor, so a copy on an unseen tab never matches.
        // A null text throws.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth first, children in index order, so the first match in that order wins.
                TextView found = text(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Idles until root shows text; true when it does. */
    public static boolean shows(View root, String text) throws InterruptedException {
        return StandIn.idleUntil(() -> text(root, text) != null);
    }

    /** The list row (a RecyclerView's item) showing text. */
    public static View row(View root, String text) {
        return row(text(root, text));
    }

    /** The list row (a RecyclerView's item) holding view. */
    public static View row(View view) {
        // Stops at the direct child of the RecyclerView, which is the item view. A null view stays
        // null.
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Clicks the row showing text and returns what it started (null: nothing). */
    public static Intent open(Activity activity, View root, String text) {
        // If no row shows text, row gives null and this throws instead of returning null.
        row(root, text).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Pulls a list up as the user does to load its next page. */
    public static void pullUp(PullLayout layout) {
        // Reads the private field "mListener" by reflection, so renaming it in PullLayout breaks
        // this. The listener is called directly, with no gesture.
        PullLayout.PullListener listener = ReflectionHelpers.getField(layout, "mListener");
        listener.onFooting(layout);
    }

    /** Lets answers that change nothing on screen arrive (about half a second). */
    public static void settle() throws InterruptedException {
        // 25 × 20 ms is about 500 ms of real time. Each sleep lets other threads post their
        // results, and idle then runs them on the main looper.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The drawable resource an ImageView shows. */
    public static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The body of a GET of url. */
    public static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // "\\A" matches only at the start of input, so next() returns the whole body. An empty
            // body throws NoSuchElementException.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
