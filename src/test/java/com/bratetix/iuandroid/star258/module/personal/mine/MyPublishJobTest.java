/*
 * Opens MyPublishActivity for a logged-in user through PostJobsTest's start helper and switches
 * its list to the other mode. It then deletes the only post through the confirm dialog and opens
 * MainActivity to check that the post has left the feed too. The tall h2000dp screen qualifier
 * gives the lists room to lay out their rows, so child views can be found in them.
 */
package com.bratetix.iuandroid.star258.module.personal.mine;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.module.StandIn;
import com.bratetix.iuandroid.star258.module.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Backend;

import static com.bratetix.iuandroid.star258.module.Views.image;
import static com.bratetix.iuandroid.star258.module.Views.shows;
import static com.bratetix.iuandroid.star258.module.Views.text;
import static com.bratetix.iuandroid.star258.module.found.dynamic.PostJobsTest.feed;
import static com.bratetix.iuandroid.star258.module.found.dynamic.PostJobsTest.start;
import static com.bratetix.iuandroid.star258.module.found.dynamic.PostJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** My posts (MyPublishActivity, started as Android starts the declared activity): list and grid, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MyPublishJobTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void myPostsGridAndDelete() throws Exception {
        StandIn.login("13800000001", "123456");
        MyPublishActivity mine = start(MyPublishActivity.class, null);
        RecyclerView list = mine.findViewById(R.id.rv_dynamic);
        // Before any deletion, the user has exactly one post, and it shows its text in list mode.
        assertTrue(shows(list, "周末去爬山"));
        assertEquals(1, list.getAdapter().getItemCount());

        ImageView mode = mine.findViewById(R.id.iv_mode);
        mode.performClick();
        assertEquals(R.drawable.listmode, image(mode));
        // After the switch, the single row still exists but no longer shows the post's text. That
        // is how the wait tells that the other layout has been drawn.
        assertTrue(StandIn.idleUntil(() -> list.getChildCount() == 1 && text(list, "周末去爬山") == null));
        // iv_more on the row opens a confirmation dialog, and tv_confirm in it sends the delete.
        list.getChildAt(0).findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(toast("删除成功"));
        // The adapter empties only after the delete request returns, hence the wait after the
        // success toast.
        assertTrue(StandIn.idleUntil(() -> list.getAdapter().getItemCount() == 0));

        // gone from the feed too
        View feed = feed(start(MainActivity.class, null));
        assertTrue(shows(feed, "今晚八点开播"));
        assertNull(text(feed, "周末去爬山"));
    }
}
