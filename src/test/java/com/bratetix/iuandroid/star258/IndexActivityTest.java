/*
 * Drives IndexActivity against the backend that OldScreenTest starts, signing in first so the home
 * screen loads with a token. The first test reads the anchor grid through the adapter of the
 * pager's first GridView. It then searches, opens a room, refreshes and loads more by sending
 * touch events to the scroll view, and presses the anchor start tab. The second test fetches each
 * web tab's page over HTTP, hands one of its links to that tab's WebViewClient and checks which
 * screen starts. The grid and names helpers read the live adapter on each call, so mActivity must
 * be set before they run.
 */
package com.bratetix.iuandroid.star258;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;

import com.bratetix.iuandroid.star258.camera.CameraStreamingActivity;
import com.bratetix.microy.view.PullToRefreshStickyScrollView;
import com.bratetix.model.KTVGirlGridAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older home: anchor grid from iumobile/index_new.php, search, pull to refresh, web tabs, update check. */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest extends OldScreenTest {

    /**
     * Set at the start of each test; grid, names and drag all find their views through it.
     */
    private IndexActivity mActivity;

    /**
     * Returns the adapter of the pager's first page. The cast throws if the pager has no child
     * yet, which is why the first wait checks getChildCount before calling this.
     */
    private KTVGirlGridAdapter grid() {
        ViewPager pager = (ViewPager) mActivity.findViewById(R.id.main_anchor_pager);
        return (KTVGirlGridAdapter) ((GridView) pager.getChildAt(0)).getAdapter();
    }

    /**
     * Appends nickname, room number and played time for each anchor, with a space after each
     * anchor, and trims the last space, so the asserts check both order and content.
     */
    private String names() {
        StringBuilder names = new StringBuilder();
        for (KTVGirlGridAdapter.Girl girl : grid().get()) {
            names.append(girl.nickname).append(girl.roomnumber).append(girl.playedtime).append(' ');
        }
        return names.toString().trim();
    }

    /** A finger dragging the anchor list by dy pixels (down is positive). */
    private void drag(float dy) {
        View view = mActivity.findViewById(R.id.main_scroll_view_bobo);
        long t = SystemClock.uptimeMillis();
        // There are four samples: touch at y=100, move an eighth of the way, move the full way,
        // then lift where the move ended. For dy = 400 that gives 100, 150, 500, 500; for dy =
        // -400 it gives 100, 50, -300, -300.
        float[] ys = {100, 100 + dy / 8, 100 + dy, 100 + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // All events share one down time and are 20 ms apart, at x=50 with no meta state.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 50, ys[i], 0));
        }
    }

    @Test
    public void anchorGridSearchAndPullToRefresh() throws Exception {
        signIn("13800000003", "333333");
        mActivity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the list loads itself 500 ms after it shows
        // Waits for the pager to hold a page and for its adapter to fill, because grid() casts the
        // first child and fails without one.
        waitUntil(() -> ((ViewPager) mActivity.findViewById(R.id.main_anchor_pager)).getChildCount() > 0 && grid().getCount() > 0);
        assertEquals("星星主播800003 月亮主播800004", names());
        // the update check (version 1.6 sent, 1.7.7 served)
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有新版本，现在去下载", shadowOf(update).getTitle().toString());

        ((EditText) mActivity.findViewById(R.id.search_edit)).setText("月亮");
        // The search icon filters by the typed text, which leaves a single anchor.
        mActivity.findViewById(R.id.index_search_icon).performClick();
        assertEquals("月亮主播800004", names());
        GridView grid = (GridView) ((ViewPager) mActivity.findViewById(R.id.main_anchor_pager)).getChildAt(0);
        // Clicking position 0 of the filtered grid opens that anchor's room. The intent carries
        // the room number and the mobile-live flag checked below.
        grid.performItemClick(grid, 0, 0);
        Intent room = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(KTVActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("800004", room.getStringExtra("roomnumber"));
        assertTrue(room.getBooleanExtra("ismobilelive", false));

        // pulling down loads page 1 again: the search is undone
        drag(400);
        // The refresh is done once both anchors are back. The search box then holds its hint text,
        // which reads back as its text.
        waitUntil(() -> grid().getCount() == 2);
        assertEquals("搜索主播昵称,房间号", ((EditText) mActivity.findViewById(R.id.search_edit)).getText().toString());
        mActivity.findViewById(R.id.index_search_icon).performClick(); // the hint is no search key
        assertEquals("星星主播800003 月亮主播800004", names());
        // pulling up at the end loads more: nothing new, nothing twice
        ScrollView scroll = ((PullToRefreshStickyScrollView) mActivity.findViewById(R.id.main_scroll_view_bobo)).getRefreshableView();
        // Scrolls the inner ScrollView by its content height so the upward drag starts at the end
        // of the list, where the view loads the next page.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        ((EditText) mActivity.findViewById(R.id.search_edit)).setText("");
        drag(-400);
        // The test emptied the box before dragging, so refilled text marks the end of the load.
        // The list must then still hold the same two anchors, in order, with none repeated.
        waitUntil(() -> ((EditText) mActivity.findViewById(R.id.search_edit)).length() > 0);
        assertEquals("星星主播800003 月亮主播800004", names());

        // an anchor's own start
        mActivity.findViewById(R.id.main_tab5).performClick();
        // The signed-in account is an anchor, so the start tab opens the camera screen with that
        // account's number.
        Intent start = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(CameraStreamingActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("800003", start.getStringExtra("usernumber"));
    }

    @Test
    public void webTabsOpenTheScreensTheirLinksName() throws Exception {
        signIn("13800000001", "123456");
        mActivity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Clicking the fourth tab shows the wrapper around the third web view. The loop below
        // reads all three web views.
        mActivity.findViewById(R.id.main_tab4).performClick();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.index_webview_wrapper_two).getVisibility());

        // Each row holds the WebView id as a string, text the page must contain, a fragment that
        // picks one link, and the class the link must start.
        String[][] tabs = {
                {"" + R.id.index_webview, "星星主播", "ios/func/openroom800003", KTVActivity.class.getName()},
                {"" + R.id.index_webview_one, "余额：500", "ios/func/topay", ChargeActivity.class.getName()},
                {"" + R.id.index_webview_two, "小星", "ucenter_edit", ProfileActivity.class.getName()}};
        for (String[] tab : tabs) {
            WebView web = (WebView) mActivity.findViewById(Integer.parseInt(tab[0]));
            // The page is fetched again from the URL the WebView last loaded, because
            // Robolectric's WebView does not fetch or render pages.
            String html = get(shadowOf(web).getLastLoadedUrl());
            assertTrue(html, html.contains(tab[1]));
            String link = links(html).stream().filter(l -> l.contains(tab[2])).findFirst().get();
            // A true return means the client handled the link itself by starting a screen, rather
            // than letting the WebView navigate.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
            assertEquals(tab[3], shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
