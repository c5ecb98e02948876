package com.bratetix.iuandroid.star258.module.theme;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.module.StandIn;
import com.bratetix.iuandroid.star258.module.room.WatchLiveActivity;
import com.bratetix.iuandroid.star258.module.theme.extra.ExtraFragment;
import com.bratetix.iuandroid.star258.module.theme.yugao.YugaoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.Backend;

import static com.bratetix.iuandroid.star258.module.Views.fetch;
import static com.bratetix.iuandroid.star258.module.Views.image;
import static com.bratetix.iuandroid.star258.module.Views.open;
import static com.bratetix.iuandroid.star258.module.Views.settle;
import static com.bratetix.iuandroid.star258.module.Views.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ThemeJobTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
        StandIn.login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The wait's result is not asserted; if no fragment of the type shows up, the loop below finds
     * none and the AssertionError names the missing type.
     */
    private static <T extends Fragment> T page(ThemeListActivity activity, Class<T> type) throws InterruptedException {
        // the pages are built when the theme's answer comes
        StandIn.idleUntil(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ThemeListActivity theme(String themeId) {
        // The theme id travels as the "themeid" string extra; setup runs the screen through
        // create, start and resume.
        return Robolectric.buildActivity(ThemeListActivity.class, new Intent().putExtra("themeid", themeId)).setup().get();
    }

    @Test
    public void themeShowsPreviewAndSubscribe() throws Exception {
        ThemeListActivity theme = theme("1");
        View root = theme.getWindow().getDecorView();
        // the theme's anchors on air, and the extra tab on a page of the stand-in
        assertTrue(shows(root, "今晚唱歌"));
        assertTrue(shows(root, "规则"));
        Intent live = open(theme, root, "晚安电台");
        assertEquals(WatchLiveActivity.class.getName(), live.getComponent().getClassName());
        // Tapping the anchor must open the live room with that anchor's room number passed as
        // "roomnumber".
        assertEquals("800003", live.getStringExtra("roomnumber"));
        WebView extra = page(theme, ExtraFragment.class).getView().findViewById(R.id.webview);
        assertTrue(fetch(shadowOf(extra).getLastLoadedUrl()).contains("主播同台献唱"));

        View preview = page(theme, YugaoFragment.class).getView();
        assertTrue(shows(preview, "夏日歌会"));
        TextView count = preview.findViewById(R.id.tv_num);
        assertEquals("1", count.getText().toString());
        preview.findViewById(R.id.subscribeRL).performClick();
        assertTrue(StandIn.idleUntil(() -> "2".equals(count.getText().toString())));

        // opened again, the stand-in has the subscription
        View again = page(theme("1"), YugaoFragment.class).getView();
        assertTrue(shows(again, "夏日歌会"));
        // On the reopened screen the icon shows the subscribed drawable and the count is still 2,
        // so both come from the backend.
        assertEquals(R.drawable.subscribe_on, image((ImageView) again.findViewById(R.id.iv_subscribe)));
        assertEquals("2", ((TextView) again.findViewById(R.id.tv_num)).getText().toString());
    }

    @Test
    public void aClosedOrRecreatedThemeDoesNotCrashAndASignedOutTapDoesNothing() throws Exception {
        // closed right after a tap on subscribe: the answer that comes later draws nothing
        ActivityController<ThemeListActivity> closed = Robolectric.buildActivity(ThemeListActivity.class, new Intent().putExtra("themeid", "1")).setup();
        View subscribe = page(closed.get(), YugaoFragment.class).getView();
        assertTrue(shows(subscribe, "夏日歌会"));
        subscribe.findViewById(R.id.subscribeRL).performClick();
        // Destroyed right after the click, before the subscribe answer can arrive.
        closed.pause().stop().destroy();
        // Lets the late answer be handled; the test only needs that nothing fails after the screen
        // is gone.
        settle();

        // recreated, as after a rotation, each page has its theme again
        ActivityController<ThemeListActivity> controller = Robolectric.buildActivity(ThemeListActivity.class, new Intent().putExtra("themeid", "1")).setup();
        // Waiting for the pages first means the recreation happens after the theme's answer has
        // built them.
        page(controller.get(), ExtraFragment.class);
        ThemeListActivity theme = controller.recreate().get();
        View root = theme.getWindow().getDecorView();
        assertTrue(shows(root, "今晚唱歌"));
        assertTrue(shows(root, "夏日歌会"));
        WebView extra = root.findViewById(R.id.webview);
        assertTrue(fetch(shadowOf(extra).getLastLoadedUrl()).contains("主播同台献唱"));

        // signed out, a tap on subscribe does nothing
        App.getApp().cancelAccount();
        // The preview is opened after signing out, so the tap below runs with no user.
        View preview = page(theme("1"), YugaoFragment.class).getView();
        assertTrue(shows(preview, "夏日歌会"));
        String count = ((TextView) preview.findViewById(R.id.tv_num)).getText().toString();
        preview.findViewById(R.id.subscribeRL).performClick();
        // The count is compared right after the tap, with no waiting, so this checks that nothing
        // changed at once.
        assertEquals(count, ((TextView) preview.findViewById(R.id.tv_num)).getText().toString());
    }
}
