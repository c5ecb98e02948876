/*
 * Checks blacklisting end to end against a backend started before and stopped after each test. A
 * logged-in user blocks user 100002 from the profile's more menu, reaches the blacklist from
 * settings, sees 阿辉 there, removes that row, and finds the name still missing when the list is
 * built again.
 */
package com.bratetix.iuandroid.star258.module.setting;

import android.content.Intent;
import android.view.View;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.module.StandIn;
import com.bratetix.iuandroid.star258.module.home.xingxiu.XingxiuInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

import static com.bratetix.iuandroid.star258.module.Views.row;
import static com.bratetix.iuandroid.star258.module.Views.settle;
import static com.bratetix.iuandroid.star258.module.Views.shows;
import static com.bratetix.iuandroid.star258.module.Views.text;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlackListJobTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // The handle is kept so tearDown can stop this test's backend.
        backend = StandIn.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void blockedOnTheProfileListedAndRemoved() throws Exception {
        StandIn.login("13800000001", "123456");
        XingxiuInfoActivity profile = Robolectric.buildActivity(XingxiuInfoActivity.class,
                new Intent().putExtra("userid", "100002")).setup().get();
        profile.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_lahei).performClick();
        // The block answers after a request, so idleUntil keeps checking for the toast rather than
        // reading it once.
        assertTrue(StandIn.idleUntil(() -> "拉黑成功".equals(ShadowToast.getTextOfLatestToast())));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.blackLL).performClick();
        // Building the blacklist from the intent the settings row fired checks that this row
        // really starts it.
        BlackListActivity blacklist = Robolectric.buildActivity(BlackListActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        View users = blacklist.findViewById(R.id.rv_users);
        assertTrue(shows(users, "阿辉"));
        row(users, "阿辉").findViewById(R.id.tv_remove).performClick();
        // text gives null once no row shows the name, so this waits until the removal has left the
        // visible list.
        assertTrue(StandIn.idleUntil(() -> text(users, "阿辉") == null));

        // the stand-in no longer lists him
        BlackListActivity again = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        // settle() runs before the check so the new screen has applied its load; otherwise an
        // empty, unloaded list would also pass.
        settle();
        assertNull(text(again.findViewById(R.id.rv_users), "阿辉"));
    }
}
