/*
 * Opens the ranking screens as the account logged in during setUp and reads amounts row by row.
 * The contribution test follows an anchor profile's contribution button, checks the month and
 * total pages, then builds the dialog-styled activity of the same simple name with the same
 * intent. The platform test reads RankListActivity's week, event and gift fragments, taken from
 * private fields, and switches each with its buttons and popups. amount finds a row by the name it
 * shows, and pop reaches a popup's content view through a private field.
 */
package com.bratetix.iuandroid.star258.module.ranking;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.abs.AbsBasePopWindow;
import com.bratetix.iuandroid.star258.module.StandIn;
import com.bratetix.iuandroid.star258.module.home.xingxiu.XingxiuInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Backend;

import static com.bratetix.iuandroid.star258.module.Views.row;
import static com.bratetix.iuandroid.star258.module.Views.shows;
import static com.bratetix.iuandroid.star258.module.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contribution and platform rankings, their amounts summed from the gifts the stand-in recorded. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RankingJobsTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
        // Every test here runs as the same account, so the login is done once in setUp instead of
        // in each test.
        StandIn.login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The number shown in the row of the list showing name. */
    private static String amount(View root, String name) {
        // Reads tv_num from the row that the Views row helper picks for the given name.
        return ((TextView) row(root, name).findViewById(R.id.tv_num)).getText().toString();
    }

    private static View pop(Object fragment, String field) {
        // The popup is held in a private field, so it is read by reflection. Its content view is
        // returned so the options inside can be found and clicked.
        AbsBasePopWindow pop = ReflectionHelpers.getField(fragment, field);
        return pop.getPopupWindow().getContentView();
    }

    @Test
    public void contributionRankings() throws Exception {
        XingxiuInfoActivity profile = Robolectric.buildActivity(XingxiuInfoActivity.class,
                new Intent().putExtra("userid", "100003")).setup().get();
        profile.findViewById(R.id.contributionLL).performClick();
        // The button starts the ranking with the anchor's id in the userinfo extra. The same
        // intent is reused for both contribution activities below.
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals("100003", intent.getStringExtra("userinfo"));
        ContributionListActivity ranking = Robolectric.buildActivity(ContributionListActivity.class, intent).setup().get();
        View root = ranking.getWindow().getDecorView();
        // all three pages load: the month page has the recent gift only, the total page them all
        assertTrue(shows(root, "小星"));
        // The pages are taken from the fragment manager by position, with 1 as the month page and
        // 2 as the total page. Reordering the pages would break these casts and reads.
        RankListFragment month = (RankListFragment) ranking.getSupportFragmentManager().getFragments().get(1);
        // Worked example: the same sender has 1000 on the month page and 1100 in total. The other
        // sender's 50 appears only in the total, so the month page leaves that name out.
        assertEquals("1000", amount(month.getView(), "阿辉"));
        assertNull(text(month.getView(), "小星"));
        RankListFragment total = (RankListFragment) ranking.getSupportFragmentManager().getFragments().get(2);
        assertEquals("1100", amount(total.getView(), "阿辉"));
        assertEquals("50", amount(total.getView(), "小星"));

        // the dialog-styled twin adds the user's header
        com.bratetix.iuandroid.star258.widget.dialog.ContributionListActivity dialog = Robolectric.buildActivity(
                com.bratetix.iuandroid.star258.widget.dialog.ContributionListActivity.class, intent).setup().get();
        View header = dialog.getWindow().getDecorView();
        assertTrue(shows(header, "星星主播"));
        assertTrue(shows(header, "5000"));
        assertTrue(shows(header, "阿辉"));
    }

    @Test
    public void platformRankings() throws Exception {
        RankListActivity ranks = Robolectric.buildActivity(RankListActivity.class, new Intent()).setup().get();
        // The fragments are read from private fields by name, so renaming those fields breaks the
        // test at run time, not at compile time.
        WeekListFragment week = ReflectionHelpers.getField(ranks, "mWeekFragment");
        assertTrue(shows(week.getView(), "阿辉"));
        assertEquals("1050", amount(week.getView(), "阿辉"));
        // tv_receive switches the week list from senders to receivers, where a different name
        // leads with its own amount.
        week.getView().findViewById(R.id.tv_receive).performClick();
        assertTrue(shows(week.getView(), "月亮主播"));
        assertEquals("1000", amount(week.getView(), "星星主播"));

        // event gifts: 掌声, its senders, then its receivers
        EventListFragment event = ReflectionHelpers.getField(ranks, "mEventFragment");
        assertTrue(shows(event.getView(), "掌声"));
        assertTrue(shows(event.getView(), "阿辉"));
        assertEquals("150", amount(event.getView(), "阿辉"));
        // typeLL opens the send/receive popup, and its tv_receive option switches the event list
        // to receivers.
        event.getView().findViewById(R.id.typeLL).performClick();
        pop(event, "mSendReceivePop").findViewById(R.id.tv_receive).performClick();
        assertTrue(shows(event.getView(), "月亮主播"));
        assertEquals("50", amount(event.getView(), "月亮主播"));

        // gift stars: 跑车 first; picking 鲜花 in the tag list shows its one sender
        EventListFragment gift = ReflectionHelpers.getField(ranks, "mGiftFragment");
        assertTrue(shows(gift.getView(), "跑车"));
        gift.getView().findViewById(R.id.tagLL).performClick();
        View tags = pop(gift, "mTagListPop");
        // The popup's content is measured and laid out by hand at 1000 by 1000 px. Without a
        // layout pass its list would create no row views for row() to find.
        tags.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        tags.layout(0, 0, 1000, 1000);
        assertNotNull(row(tags, "鲜花"));
        // Picking a gift in the tag list narrows the gift fragment to that gift's senders, which
        // here is a single sender with 50.
        row(tags, "鲜花").performClick();
        assertTrue(shows(gift.getView(), "小星"));
        assertEquals("50", amount(gift.getView(), "小星"));
    }
}
