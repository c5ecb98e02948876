/*
 * Drives the user screens through Robolectric against a backend started fresh for each test, and
 * each test logs in before it begins. Screens are mostly built from the intents that earlier taps
 * fire (getNextStartedActivity), so a test walks the path a user would. Answers that come after a
 * request are awaited through StandIn.idleUntil, usually on a toast's exact text. The h2000dp
 * qualifier gives every screen a 2000dp-tall window to lay out in. Tests cover search and follow,
 * a profile's follow, photos and report, following back from the fans list, refusals, filtered
 * results and the star match.
 */
package com.bratetix.iuandroid.star258.module.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.entity.SearchParams;
import com.bratetix.iuandroid.star258.module.StandIn;
import com.bratetix.iuandroid.star258.module.home.xingxiu.XingxiuInfoActivity;
import com.bratetix.iuandroid.star258.module.main.MainActivity;
import com.bratetix.iuandroid.star258.widget.activity.LargePhotoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Backend;

import static com.bratetix.iuandroid.star258.module.Views.fetch;
import static com.bratetix.iuandroid.star258.module.Views.image;
import static com.bratetix.iuandroid.star258.module.Views.open;
import static com.bratetix.iuandroid.star258.module.Views.row;
import static com.bratetix.iuandroid.star258.module.Views.shows;
import static com.bratetix.iuandroid.star258.module.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search, profiles, fans and follows, star match: the user screens on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class UserJobsTest {

    /**
     * The registration test also reads the code it sent from this handle through lastCode.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume. A null intent, as
        // MainActivity gets, leaves Robolectric to supply a default one.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static boolean toast(String text) throws InterruptedException {
        // Only the latest toast is compared, so a matching toast that a later one replaced does
        // not count.
        return StandIn.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs in and opens my fans (0) or follows (1) from the profile tab. */
    private static FanFavListActivity fanFav(MainActivity main, int id) {
        main.findViewById(R.id.personalRL).performClick();
        // Runs pending main-thread work from the tab switch, so the view with the given id is in
        // place before it is clicked.
        shadowOf(main.getMainLooper()).idle();
        main.findViewById(id).performClick();
        // The id decides fans or follows. The list screen is built from whatever intent that click
        // started.
        return start(FanFavListActivity.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void searchAndFollowShowsEverywhere() throws Exception {
        StandIn.login("13800000001", "123456");
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.searchRL).performClick();
        SearchActivity search = start(SearchActivity.class, shadowOf(main).getNextStartedActivity());
        EditText key = search.findViewById(R.id.et_key);
        key.setText("主播");
        // Firing IME_ACTION_SEARCH runs the search as the keyboard's search key would.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View list = search.findViewById(R.id.rv_user);
        assertTrue(shows(list, "月亮"));
        ImageView focus = row(list, "月亮").findViewById(R.id.iv_focus);
        // image gives the drawable resource the icon shows: focus_no before the follow and
        // focus_on after it.
        assertEquals(R.drawable.focus_no, image(focus));
        focus.performClick();
        assertTrue(toast("关注成功"));
        assertEquals(R.drawable.focus_on, image(focus));

        // the follow is in my follows and in her profile's fans
        FanFavListActivity follows = fanFav(main, R.id.favLL);
        View users = follows.findViewById(R.id.rv_users);
        assertTrue(shows(users, "月亮主播"));
        // The profile is built from the intent that the follows row starts, so it opens the same
        // user as the list.
        XingxiuInfoActivity profile = start(XingxiuInfoActivity.class, open(follows, users, "月亮主播"));
        assertTrue(shows(profile.getWindow().getDecorView(), "已关注"));
        // A fan count of 1 shows that her fans now include this follow.
        assertEquals("1", ((TextView) profile.findViewById(R.id.tv_fannum)).getText().toString());
    }

    @Test
    public void profileFollowPhotosAndReport() throws Exception {
        StandIn.login("13800000001", "123456");
        XingxiuInfoActivity profile = start(XingxiuInfoActivity.class, new Intent().putExtra("userid", "100003"));
        View root = profile.getWindow().getDecorView();
        assertTrue(shows(root, "星星主播"));
        assertTrue(shows(root, "800003"));
        TextView fans = profile.findViewById(R.id.tv_fannum);
        assertEquals("0", fans.getText().toString());
        // her two givers
        assertEquals(2, ((RecyclerView) profile.findViewById(R.id.rv_contribution)).getAdapter().getItemCount());

        profile.findViewById(R.id.tv_follow).performClick();
        assertTrue(toast("关注成功"));
        assertTrue(shows(root, "已关注"));
        // Following from the profile raises the shown fan count from 0 to 1 in place.
        assertEquals("1", fans.getText().toString());

        // a post's second photo opens the photo viewer on it
        profile.findViewById(R.id.listRL).performClick();
        assertTrue(shows(root, "今晚八点开播"));
        row(root, "今晚八点开播").findViewById(R.id.iv_img2).performClick();
        Intent photos = shadowOf(profile).getNextStartedActivity();
        // The position is zero-based, so the second photo gives 1. The default of -1 makes a
        // missing extra fail.
        assertEquals(1, photos.getIntExtra("position", -1));
        // The viewer must accept this intent and not finish itself straight away.
        assertFalse(start(LargePhotoActivity.class, photos).isFinishing());

        profile.findViewById(R.id.iv_more).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        report.findViewById(R.id.tv_report).performClick();
        assertTrue(toast("举报成功"));
    }

    @Test
    public void myFansFollowBackAndUnfollow() throws Exception {
        StandIn.login("13800000001", "123456");
        FanFavListActivity fans = fanFav(start(MainActivity.class, null), R.id.fanLL);
        View users = fans.findViewById(R.id.rv_users);
        assertTrue(shows(users, "阿辉"));
        ImageView status = row(users, "阿辉").findViewById(R.id.iv_status);
        assertEquals(R.drawable.focus_no, image(status));
        status.performClick();
        assertTrue(toast("关注成功"));
        // The same icon toggles both ways, and each direction has its own toast.
        assertEquals(R.drawable.focus_on, image(status));
        status.performClick();
        assertTrue(toast("取消关注成功"));
        assertEquals(R.drawable.focus_no, image(status));
    }

    @Test
    public void refusedFollowAndUnknownUser() throws Exception {
        StandIn.login("13800000001", "123456");
        FanFavListActivity fans = start(FanFavListActivity.class, new Intent());
        View users = fans.findViewById(R.id.rv_users);
        assertTrue(shows(users, "阿辉"));
        // The real token is saved so it can be put back once the refusal has been checked.
        String token = App.getApp().getUserInfo().getToken();
        // a session the stand-in does not know is refused
        App.getApp().getUserInfo().setToken("stale");
        row(users, "阿辉").findViewById(R.id.iv_status).performClick();
        assertTrue(toast("操作失败"));
        // The session is restored first, so the next toast comes from the unknown user id and not
        // from a refused session.
        App.getApp().getUserInfo().setToken(token);

        start(XingxiuInfoActivity.class, new Intent().putExtra("userid", "999999"));
        assertTrue(toast("用户不存在"));
    }

    @Test
    public void searchResultsByFilter() throws Exception {
        StandIn.login("13800000001", "123456");
        SearchParams params = new SearchParams();
        // The fields are set through reflection. The filter must keep both matching users and
        // leave out 月亮主播.
        ReflectionHelpers.setField(params, "gender", "0");
        ReflectionHelpers.setField(params, "city", "31");
        SearchResultActivity results = start(SearchResultActivity.class, new Intent().putExtra("searchkey", params));
        View users = results.findViewById(R.id.rv_users);
        assertTrue(shows(users, "星星主播"));
        assertTrue(shows(users, "小星"));
        assertNull(text(users, "月亮主播"));
    }

    @Test
    public void starMatchAfterSettingBirthday() throws Exception {
        // a new account has no birthday
        String api = NetConfig.HOST + "iumobile/apis/index.php?mobile=13900000009&action=";
        fetch(api + "phone_message");
        // The backend records the code it sent for this phone, so the registration can pass it
        // without any message being received.
        fetch(api + "phone_register&nickname=newbie&password=999999&code=" + backend.lastCode("13900000009"));
        StandIn.login("13900000009", "999999");
        StarMatchActivity match = start(StarMatchActivity.class, new Intent());
        TextView star = match.findViewById(R.id.tv_mystar);
        // With no birthday the star shows 未知, which makes the first tap open the date dialog.
        assertEquals("未知", star.getText().toString());
        // no birthday yet: the date dialog asks for one
        match.findViewById(R.id.star_btn_automatch).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.datePicker)).updateDate(1993, 7, 15);
        date.findViewById(R.id.tv_confirm).performClick();
        assertTrue(StandIn.idleUntil(() -> "1993-08-15".equals(App.getApp().getUserInfo().getBirthday())));
        // The sign is worked out from the new birthday: August 15 gives 狮子座.
        assertTrue(StandIn.idleUntil(() -> "狮子座".equals(star.getText().toString())));

        // Leo matches Sagittarius
        match.findViewById(R.id.star_btn_automatch).performClick();
        // Now that a birthday is set, the same button matches and selects the Sagittarius button.
        assertTrue(StandIn.idleUntil(() -> "射手座".equals(star.getText().toString())));
        assertTrue(match.findViewById(R.id.star_btn_sagittaus).isSelected());
        match.findViewById(R.id.tv_confirm).performClick();
        // The result intent carries the chosen star's id as a string extra.
        assertEquals("9", shadowOf(match).getResultIntent().getStringExtra("starid"));
    }
}
