/*
 * Checks the home page's tabs under Robolectric for a logged-in user, on a screen 2000dp tall so
 * that whole pages lay out. Each test finds a tab fragment through tab and reads its view with the
 * shared Views helpers: shows to find text, row to find a row, open to tap a row and return the
 * started intent, and fetch to download a page's URL. Taps that start another screen are checked
 * through the intents Robolectric records; some of those intents are then built into activities
 * and checked in turn. The backend and main fields are set fresh in setUp for each test.
 */
package com.bratetix.iuandroid.star258.module.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.module.StandIn;
import com.bratetix.iuandroid.star258.module.home.xingxiu.XingxiuFragment;
import com.bratetix.iuandroid.star258.module.huangjinxianlu.HJXLFragment;
import com.bratetix.iuandroid.star258.module.huangjinxianlu.HJXLRankListActivity;
import com.bratetix.iuandroid.star258.module.live.hot.HomeLiveFragment;
import com.bratetix.iuandroid.star258.module.main.MainActivity;
import com.bratetix.iuandroid.star258.module.room.RoomPeer;
import com.bratetix.iuandroid.star258.module.room.WatchLiveActivity;
import com.bratetix.iuandroid.star258.widget.activity.VideoPlayActivity;
import com.bratetix.iuandroid.star258.widget.activity.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import lib.pulllayout.PullLayout;

import stubserver.Backend;

import static com.bratetix.iuandroid.star258.module.Views.fetch;
import static com.bratetix.iuandroid.star258.module.Views.image;
import static com.bratetix.iuandroid.star258.module.Views.pullUp;
import static com.bratetix.iuandroid.star258.module.Views.row;
import static com.bratetix.iuandroid.star258.module.Views.settle;
import static com.bratetix.iuandroid.star258.module.Views.open;
import static com.bratetix.iuandroid.star258.module.Views.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page's tabs, reached as the user does: log in, MainActivity shows HomeFragment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HomeJobsTest {

    private Backend backend;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
        StandIn.login("13800000001", "123456");
        // Built after login, so the home tabs load as that user.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private <T extends Fragment> T tab(Class<T> type) {
        // The home fragment sits in R.id.framelayout and holds the tabs as its child fragments;
        // the first child of the asked type is returned.
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.framelayout);
        for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // Fails with the type's name instead of returning null and failing later.
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void goldenLinePage() throws Exception {
        View page = tab(HJXLFragment.class).getView();
        // news newest first, the contest's top entrant by stage name, the entrants' shows (nobody in their rooms)
        assertTrue(shows(page, "月亮主播夺得周冠军"));
        assertTrue(shows(page, "星星"));
        assertTrue(shows(page, "0人气"));
        // cb_adv must be visible on this page.
        assertEquals(View.VISIBLE, page.findViewById(R.id.cb_adv).getVisibility());

        Intent news = open(main, page, "月亮主播夺得周冠军");
        assertEquals(WebViewActivity.class.getName(), news.getComponent().getClassName());
        // The news screen gets its page only as a URL extra, so the page is fetched to check its
        // body.
        String url = news.getStringExtra("url");
        assertTrue(fetch(url).contains("本周礼物榜揭晓"));

        // the countdown row opens the sign-up page, for the signed-in user
        row(page.findViewById(R.id.tv_djs)).performClick();
        // The sign-up page's URL is fetched, and its text must greet the signed-in user.
        assertTrue(fetch(shadowOf(main).getNextStartedActivity().getStringExtra("url")).contains("小星，欢迎报名"));

        // the shows on air, equally watched, the newest first
        page.findViewById(R.id.user1RL).performClick();
        // user1RL opens the room of show 800004, the newest of the shows that are equally watched.
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(WatchLiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("800004", live.getStringExtra("roomnumber"));

        // the third show has ended: its replay plays
        page.findViewById(R.id.user3RL).performClick();
        Intent replay = shadowOf(main).getNextStartedActivity();
        // Building the player from the replay intent checks that the intent's extras are enough
        // for the player to stay open.
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, replay).setup().get();
        assertFalse(player.isFinishing());
        // The replay path ends with the ended show's video on demand path.
        assertTrue(replay.getStringExtra("videopath").endsWith("/vod/1"));
    }

    @Test
    public void contestRankingAndFollow() throws Exception {
        // home tab 4 lists the entrants of every group
        View tab4 = tab(XingxiuFragment.class).getView();
        // Entrants from different groups appear together on tab 4, shown with their popularity.
        assertTrue(shows(tab4, "5000 人气"));
        assertTrue(shows(tab4, "1100 人气"));

        View page = tab(HJXLFragment.class).getView();
        assertTrue(shows(page, "星星"));
        page.findViewById(R.id.tv_allrank).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The full ranking screen receives the contest id as a string extra.
        assertEquals("1", intent.getStringExtra("xuanxiuid"));
        HJXLRankListActivity ranking = Robolectric.buildActivity(HJXLRankListActivity.class, intent).setup().get();
        View list = ranking.findViewById(R.id.rv_xingxiu);
        assertTrue(shows(list, "月亮"));
        ImageView follow = row(list, "星星").findViewById(R.id.iv_status);
        // image reads the drawable resource shown, so the follow state is checked through the
        // icon.
        assertEquals(R.drawable.focus_no, image(follow));
        follow.performClick();
        assertTrue(StandIn.idleUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast())));
        // The same ImageView changes after the toast, without the list being reloaded.
        assertEquals(R.drawable.focus_on, image(follow));

        // the second page is empty and leaves the list as it was
        pullUp((PullLayout) ranking.findViewById(R.id.pullView));
        // settle lets the load for the second page finish before the count is read.
        settle();
        // Still two entrants after the empty second page.
        assertEquals(2, ((RecyclerView) list).getAdapter().getItemCount());

        // opened again, the follow comes from the stand-in
        HJXLRankListActivity again = Robolectric.buildActivity(HJXLRankListActivity.class, intent).setup().get();
        // A new activity built from the same intent, so its list comes from the Backend.
        View list2 = again.findViewById(R.id.rv_xingxiu);
        assertTrue(shows(list2, "星星"));
        assertEquals(R.drawable.focus_on, image(row(list2, "星星").findViewById(R.id.iv_status)));
    }

    @Test
    public void hotLives() throws Exception {
        // two people in 星星主播's room, nobody in 月亮主播's: each live counts who is in its room
        RoomPeer anchor = new RoomPeer("13800000003", "333333", "800003");
        new RoomPeer("13800000002", "654321", "800003");
        // Waits until the anchor sees the second peer's welcome, so both are in the room before
        // the lists load.
        anchor.await("welcome 阿辉");
        // Rebuilt so that its tabs load after the peers joined; the activity built in setUp loaded
        // its lists before they did.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = tab(HomeLiveFragment.class).getView();
        assertTrue(shows(page, "月亮主播"));
        // tv_viewer shows the count of who is in the room: 2 here, 0 for the empty room.
        assertEquals("2", ((TextView) row(page, "星星主播").findViewById(R.id.tv_viewer)).getText().toString());
        assertEquals("0", ((TextView) row(page, "月亮主播").findViewById(R.id.tv_viewer)).getText().toString());
        assertTrue(shows(page, "广州"));
        Intent live = open(main, page, "星星主播");
        assertEquals(WatchLiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("800003", live.getStringExtra("roomnumber"));
    }
}
