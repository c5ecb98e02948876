/*
 * Runs one flow across two accounts against the Backend that each test starts and stops. The first
 * account likes a post, comments on it and follows its author. The second account then logs in and
 * checks the home badge, the notice list and that the badge clears. App's logged-in account, the
 * Robolectric record of started activities and the default EventBus carry state from one step to
 * the next, so the steps must run in this order.
 */
package com.bratetix.iuandroid.star258.module.message;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.entity.event.XmppEvent;
import com.bratetix.iuandroid.star258.module.StandIn;
import com.bratetix.iuandroid.star258.module.found.dynamic.DynamicDetailActivity;
import com.bratetix.iuandroid.star258.module.home.xingxiu.XingxiuInfoActivity;
import com.bratetix.iuandroid.star258.module.main.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.Backend;

import static com.bratetix.iuandroid.star258.module.Views.open;
import static com.bratetix.iuandroid.star258.module.Views.row;
import static com.bratetix.iuandroid.star258.module.Views.settle;
import static com.bratetix.iuandroid.star258.module.Views.shows;
import static com.bratetix.iuandroid.star258.module.found.dynamic.PostJobsTest.feed;
import static com.bratetix.iuandroid.star258.module.found.dynamic.PostJobsTest.start;
import static com.bratetix.iuandroid.star258.module.found.dynamic.PostJobsTest.toast;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A like, comment and follow leave their owner notices; reading them clears the home page's badge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NoticeJobTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own backend from StandIn.start, and tearDown stops it.
        backend = StandIn.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void noticesAndUnreadCount() throws Exception {
        // 小星 likes and comments on 阿辉's post and follows him
        StandIn.login("13800000001", "123456");
        MainActivity main = start(MainActivity.class, null);
        View feed = feed(main);
        assertTrue(shows(feed, "新歌练习中"));
        // row binds the feed row that shows the post text, and the click goes to that row's like
        // control.
        row(feed, "新歌练习中").findViewById(R.id.zanLL).performClick();
        assertTrue(toast("点赞成功"));
        // open returns the intent for the post's detail screen, and start brings that screen up.
        DynamicDetailActivity detail = start(DynamicDetailActivity.class, open(main, feed, "新歌练习中"));
        // the comments have come (a later first page would replace the list the new comment returns)
        assertTrue(shows(detail.getWindow().getDecorView(), "加油"));
        ((EditText) detail.findViewById(R.id.et_comment)).setText("唱得真好");
        // Publishing sends the comment typed into et_comment; the next assertion waits for it to
        // appear in the list.
        detail.findViewById(R.id.tv_publish).performClick();
        assertTrue(shows(detail.getWindow().getDecorView(), "唱得真好"));
        detail.findViewById(R.id.detailLL).performClick();
        // The detailLL click records an intent to start the author's profile, and
        // getNextStartedActivity takes it from the shadow.
        XingxiuInfoActivity profile = start(XingxiuInfoActivity.class, shadowOf(detail).getNextStartedActivity());
        assertTrue(shows(profile.getWindow().getDecorView(), "阿辉"));
        profile.findViewById(R.id.tv_follow).performClick();
        assertTrue(toast("关注成功"));

        // 阿辉 (after a logout): three new notices and the seeded comment
        settle();
        // cancelAccount drops the first user before the second account logs in.
        App.getApp().cancelAccount();
        StandIn.login("13800000002", "654321");
        // Clears the intents queued so far, so the later getNextStartedActivity returns the one
        // the push event starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        TextView badge = home.get().findViewById(R.id.tv_count);
        // The badge must reach 4: the like, the comment and the follow, plus the comment already
        // seeded on the post; idleUntil reports whether that happened while idling.
        assertTrue(StandIn.idleUntil(() -> "4".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE));
        // the push notice's event opens the list
        XmppEvent event = new XmppEvent();
        event.setType(1);
        // The home activity's subscriber must start the notice list on this type-1 event for the
        // next line to find an intent.
        EventBus.getDefault().post(event);
        NoticeListActivity notices = start(NoticeListActivity.class, shadowOf(home.get()).getNextStartedActivity());
        View list = notices.findViewById(R.id.rv_list);
        assertTrue(shows(list, "关注了"));
        assertTrue(shows(list, "唱得真好"));
        assertTrue(shows(list, "赞了"));
        assertTrue(shows(list, "加油"));
        // Pausing and resuming makes home ask for its count again; the notices are now read, so
        // the badge must go invisible.
        home.pause().resume();
        assertTrue(StandIn.idleUntil(() -> badge.getVisibility() == View.INVISIBLE));
    }
}
