/*
 * Drives the profile tab's screens against a Backend started for each test: avatar and cover
 * uploads, editing the profile, verification, daily sign-in, task rewards, live time, contest
 * sign-up and levels. Static helpers stand in for user actions: click, type and choose press views
 * and dialogs, row binds a list row off-screen, and follow brings up the screen that a click
 * started. pick and crop answer the gallery and crop screens with a generated JPEG. Each test logs
 * in first, then checks both what the screens show and what the backend stored, through userField
 * and lastCode.
 */
package com.bratetix.iuandroid.star258.module.personal;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.db.city.ProvinceTableManager;
import com.bratetix.iuandroid.star258.module.StandIn;
import com.bratetix.iuandroid.star258.module.launcher.LauncherActivity;
import com.bratetix.iuandroid.star258.module.main.MainActivity;
import com.bratetix.iuandroid.star258.module.personal.livetime.HistoryTimeActivity;
import com.bratetix.iuandroid.star258.module.personal.livetime.LiveTimeActivity;
import com.bratetix.iuandroid.star258.module.personal.mine.MyLevelActivity;
import com.bratetix.iuandroid.star258.module.personal.verify.BBIdentityActivity;
import com.bratetix.iuandroid.star258.module.personal.verify.IdentitingActivity;
import com.bratetix.iuandroid.star258.module.personal.verify.IdentityActivity;
import com.bratetix.iuandroid.star258.module.personal.xuanxiu.MyXuanXiuListActivity;
import com.bratetix.iuandroid.star258.widget.activity.ImageCropActivity;
import com.bratetix.iuandroid.star258.widget.activity.WebViewActivity;

import lib.pulllayout.PullLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile tab's jobs on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // A new Backend per test means that seeded users, balances and codes start afresh each
        // time.
        backend = StandIn.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Logs in on the login screen; the screens it started are left behind. */
    static void login(String account, String password) throws Exception {
        // Clearing the started-activity record here means follow and crop only see intents from
        // clicks made after the login.
        StandIn.login(account, password);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean toast(String text) {
        // Only the most recent toast is compared, so a toast that a later one replaced no longer
        // matches.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view id in the dialog shown last. */
    static void choose(int id) {
        // getLatestDialog is the dialog shown most recently; calling this before any dialog has
        // been shown fails with a null pointer.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** Row position of a list under root, bound as the list shows it. */
    @SuppressWarnings("unchecked")
    static View row(View root, int list, int position) {
        // Works on the adapter rather than laid-out children, so rows the list has not drawn can
        // still be checked.
        RecyclerView view = root.findViewById(list);
        RecyclerView.Adapter adapter = view.getAdapter();
        // A fresh holder of the row's view type is created and bound at position. The view is not
        // attached to the list, and the tests' clicks on it only work through listeners the
        // adapter sets while binding.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(view, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static View row(Activity activity, int list, int position) {
        return row(activity.getWindow().getDecorView(), list, position);
    }

    static int rows(View root, int list) {
        // Counts the adapter's items, not the children on screen.
        return ((RecyclerView) root.findViewById(list)).getAdapter().getItemCount();
    }

    static int rows(Activity activity, int list) {
        return rows(activity.getWindow().getDecorView(), list);
    }

    /** The view of activity's fragment of the given class. */
    static View tab(FragmentActivity activity, Class<?> fragment) {
        // Returns the view of the first fragment that is an instance of the class; if none is, an
        // AssertionError names the class.
        for (Fragment shown : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(shown)) {
                return shown.getView();
            }
        }
        throw new AssertionError(fragment.getName() + " not shown");
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The profile tab of a new MainActivity, once it shows the user. */
    static MainActivity profileTab(String nickname) throws Exception {
        // Each call builds a new MainActivity, fully set up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.personalRL);
        // Runs the work the tab click posted before polling for the user's name.
        shadowOf(Looper.getMainLooper()).idle();
        // The name appearing shows that the tab has loaded the logged-in user's info.
        assertTrue(StandIn.idleUntil(() -> text(tab(main, PersonalFragment.class), R.id.tv_name).equals(nickname)));
        return main;
    }

    static byte[] get(String url) throws Exception {
        // Fetches the whole body straight from the backend's URL, so a test can compare served
        // bytes with local files.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The screen from's last click started, checked to be of class to and set up. */
    static <T extends Activity> T follow(Activity from, Class<T> to) {
        // Takes the next recorded started intent. If there is none, the getComponent call fails
        // before the class check.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(to, intent).setup().get();
    }

    /** Picks a picture in the gallery that activity opened. */
    static void pick(Activity activity, String name) throws Exception {
        // Writes a 40x30 JPEG into the cache dir under the given name, so each call can leave its
        // own file.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // Checks that the activity really opened a gallery pick before answering it.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // receiveResult replies to the activity as the result of that started intent, carrying the
        // picture's file Uri.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** Picks a picture and answers the crop screen activity then opens; returns the cropped file. */
    static File pickAndCrop(Activity activity) throws Exception {
        pick(activity, "picked.jpg");
        return crop(activity);
    }

    /** Answers the crop screen the activity opened; returns the cropped file. */
    static File crop(Activity activity) throws Exception {
        // The crop screen is the intent the activity started after it received the picked or shot
        // picture.
        Intent cropIntent = shadowOf(activity).getNextStartedActivity();
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropIntent).setup().get();
        click(crop, R.id.tv_confirm);
        // The confirm click sets the crop screen's result; its "photo" extra holds the path of the
        // cropped file.
        Intent cropped = shadowOf(crop).getResultIntent();
        // Passes the crop screen's own result code and intent back to the activity that opened it.
        shadowOf(activity).receiveResult(cropIntent, shadowOf(crop).getResultCode(), cropped);
        return new File(cropped.getStringExtra("photo"));
    }

    @Test
    public void profileShowsTheUserAndAnUploadedAvatarIsServedBack() throws Exception {
        login("13800000001", "123456");
        MainActivity main = profileTab("小星");
        assertEquals("500", text(main, R.id.tv_xingbi));
        assertEquals("1200", text(main, R.id.tv_xingzuan));
        // The popularity comes with the profile tab's own answer, which may follow the home page's.
        assertTrue(StandIn.idleUntil(() -> "3400".equals(text(main, R.id.tv_popular))));
        assertEquals("未认证", text(main, R.id.tv_iden));
        // The avatar URL before the upload must already be served with a non-empty body.
        String placeholder = NetConfig.getAvatar(App.getApp().getUserInfo());
        assertTrue(get(placeholder).length > 0);

        // The header holds the avatar and the name; a tap on it opens the avatar chooser.
        View header = main.findViewById(R.id.personLL);
        assertNotNull(header.findViewById(R.id.iv_avatar));
        assertNotNull(header.findViewById(R.id.tv_name));
        ArrayList<View> found = new ArrayList<>();
        ((View) header.getParent()).findViewsWithText(found, "贡献榜", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.isEmpty());
        click(main, R.id.personLL);
        choose(R.id.tv_dcim);
        File cropped = pickAndCrop(main);
        // The seeded avatar time changes once the upload is accepted, and the new avatar URL is
        // built from that info.
        assertTrue(StandIn.idleUntil(() -> !"1500000000".equals(App.getApp().getUserInfo().getUpdate_avatar_time())));
        assertTrue(toast("头像上传成功"));
        String avatar = NetConfig.getAvatar(App.getApp().getUserInfo());
        assertNotEquals(placeholder, avatar);
        // The served avatar must match the cropped file byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(cropped.toPath()), get(avatar)));
    }

    @Test
    public void editInfoSavesWhatTheDialogsChose() throws Exception {
        login("13800000001", "123456");
        MainActivity main = profileTab("小星");
        // The place dialog is filled from the province table, so the test waits until that table
        // has rows.
        assertTrue(StandIn.idleUntil(() -> ProvinceTableManager.getInstance().findAll().size() > 0));
        click(main, R.id.iv_edit);
        EditInfoActivity edit = follow(main, EditInfoActivity.class);
        // Reads EditInfoActivity's private mProvinces field until it is set, before the place
        // dialog is opened.
        assertTrue(StandIn.idleUntil(() -> ReflectionHelpers.getField(edit, "mProvinces") != null));
        type(edit, R.id.et_nick, "小星星");
        type(edit, R.id.et_qianming, "爱唱歌");
        click(edit, R.id.tv_gender);
        choose(R.id.tv_boy);
        click(edit, R.id.tv_place);
        choose(R.id.tv_confirm);
        click(edit, R.id.tv_birth);
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker)).updateDate(1996, 5, 6);
        choose(R.id.tv_confirm);
        assertEquals("男", text(edit, R.id.tv_gender));
        assertEquals("1996-06-06", text(edit, R.id.tv_birth));
        String place = text(edit, R.id.tv_place);
        // The place dialog is confirmed without moving it, so its first entries are kept; the
        // field joins province and city with "-".
        assertEquals("北京市-北京市", place);
        click(edit, R.id.saveRL);
        assertTrue(StandIn.idleUntil(edit::isFinishing));
        assertTrue(toast("修改成功"));
        // Choosing 男 is stored as gender "1".
        assertEquals("1", backend.userField("100001", "gender"));
        assertEquals(place, backend.userField("100001", "province") + "-" + backend.userField("100001", "city"));
        assertEquals("爱唱歌", backend.userField("100001", "gxqm"));
        // the profile and the cached user show the saved values at once
        assertEquals("小星星", text(tab(main, PersonalFragment.class), R.id.tv_name));
        // The cached user's constellation follows from the saved birthday: 6 June falls under 双子座.
        assertEquals("双子座", App.getApp().getUserInfo().getConstellation());

        // The user pulls the profile down: it shows the saved nickname.
        ((PullLayout) tab(main, PersonalFragment.class).findViewById(R.id.pullView)).autoHead();
        assertTrue(StandIn.idleUntil(() -> text(tab(main, PersonalFragment.class), R.id.tv_name).equals("小星星")));
        assertEquals("1996-06-06", App.getApp().getUserInfo().getBirthday());
    }

    @Test
    public void coverUploadIsServedBack() throws Exception {
        login("13800000001", "123456");
        EditCoverActivity cover = Robolectric.buildActivity(EditCoverActivity.class).setup().get();
        // The camera permission is granted before the tap, so the camera option can go ahead.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(cover, R.id.iv_cover);
        choose(R.id.tv_camera);
        // the camera app writes the photo through the Uri it is handed
        Intent camera = shadowOf(cover).getNextStartedActivity();
        StandIn.leaveApp(camera, cover);
        // Writes the photo through the EXTRA_OUTPUT Uri, where the screen expects the camera to
        // have put it.
        try (OutputStream out = cover.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, because the photo is already at the output Uri.
        shadowOf(cover).receiveResult(camera, Activity.RESULT_OK, null);
        File cropped = crop(cover);
        click(cover, R.id.tv_submit);
        assertTrue(StandIn.idleUntil(() -> App.getApp().getUserInfo().getShowcover() != null
                && App.getApp().getUserInfo().getShowcover().startsWith("upload/")));
        assertTrue(toast("封面上传成功"));
        // getImageUrl turns the relative cover path into a URL the backend serves.
        byte[] served = get(NetConfig.getImageUrl(App.getApp().getUserInfo().getShowcover()));
        assertTrue(Arrays.equals(Files.readAllBytes(cropped.toPath()), served));
    }

    @Test
    public void verificationIsPendingAfterSubmitting() throws Exception {
        login("13800000001", "123456");
        MainActivity main = profileTab("小星");
        click(main, R.id.idenLL);
        IdentityActivity identity = follow(main, IdentityActivity.class);
        type(identity, R.id.et_name, "张小星");
        type(identity, R.id.et_mobile, "13800000001");
        click(identity, R.id.tv_sendcode);
        assertTrue(StandIn.idleUntil(() -> toast("验证码已发送，请注意查收")));
        // lastCode reads the code the backend issued to that mobile number.
        type(identity, R.id.et_code, backend.lastCode("13800000001"));
        type(identity, R.id.et_identify, "11010519491231002X");
        type(identity, R.id.et_job, "歌手");
        click(identity, R.id.iv_id_1);
        pick(identity, "hand.jpg");
        click(identity, R.id.iv_id_2);
        pick(identity, "id.jpg");
        // The submit button must be enabled once all the fields and both images are filled.
        assertTrue(identity.findViewById(R.id.tv_submit).isEnabled());
        click(identity, R.id.tv_submit);
        assertTrue(StandIn.idleUntil(identity::isFinishing));
        // After submitting, person_verify is "2" on the backend and the tab shows 审核中; another tap
        // then opens the pending screen.
        assertEquals("2", backend.userField("100001", "person_verify"));
        assertEquals("审核中", text(main, R.id.tv_iden));
        click(main, R.id.idenLL);
        follow(main, IdentitingActivity.class);

        BBIdentityActivity anchor = Robolectric.buildActivity(BBIdentityActivity.class).setup().get();
        // Waits for the three tags to load, then picks the first.
        assertTrue(StandIn.idleUntil(() -> rows(anchor, R.id.rv_tags) == 3));
        row(anchor, R.id.rv_tags, 0).performClick();
        type(anchor, R.id.et_qq, "10001");
        type(anchor, R.id.et_mobile, "13800000001");
        click(anchor, R.id.tv_sendcode);
        // This screen is checked through the backend's code, not through a toast.
        assertTrue(StandIn.idleUntil(() -> backend.lastCode("13800000001") != null));
        type(anchor, R.id.et_code, backend.lastCode("13800000001"));
        click(anchor, R.id.tv_submit);
        assertTrue(StandIn.idleUntil(anchor::isFinishing));
        assertEquals("2", backend.userField("100001", "beibei_verify"));
    }

    @Test
    public void signInOnceADay() throws Exception {
        login("13800000001", "123456");
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        // The second screen loads before anyone signs in, so it keeps showing 签到 and later tests a
        // repeat sign-in from an outdated screen.
        SignActivity again = Robolectric.buildActivity(SignActivity.class).setup().get();
        assertTrue(StandIn.idleUntil(() -> text(again, R.id.tv_status).equals("签到")));
        click(sign, R.id.tv_status);
        assertTrue(StandIn.idleUntil(() -> text(sign, R.id.tv_status).equals("已签到")));
        assertEquals("本月已签到1天", text(sign, R.id.tv_tip));
        // Cell index of today in the calendar grid. getDayOfWeek runs from Monday 1 to Sunday 7,
        // and %7 makes Sunday 0, so the cells before the 1st are the weekdays since Sunday.
        // Example: a month that begins on a Wednesday gives 3, and the 10th is cell 9 + 3 = 12.
        int today = LocalDate.now().getDayOfMonth() - 1 + LocalDate.now().withDayOfMonth(1).getDayOfWeek().getValue() % 7;
        assertTrue(row(sign, R.id.rv_calendar, today).findViewById(R.id.tv_date).isSelected());

        click(again, R.id.tv_status);
        // The backend refuses the outdated screen's tap with 今天已经签到过了.
        assertTrue(StandIn.idleUntil(() -> toast("今天已经签到过了")));
    }

    @Test
    public void taskRewardIsPaidOnce() throws Exception {
        login("13800000002", "654321");
        profileTab("阿辉");
        TaskActivity tasks = Robolectric.buildActivity(TaskActivity.class).setup().get();
        // Row 0 is the task that leads to editing the profile; saving a signature completes it.
        assertTrue(StandIn.idleUntil(() -> rows(tasks, R.id.rv_tasks) == 3));
        View profileTask = row(tasks, R.id.rv_tasks, 0);
        assertEquals("去完成", text(profileTask, R.id.tv_status));
        profileTask.findViewById(R.id.tv_status).performClick();
        EditInfoActivity edit = follow(tasks, EditInfoActivity.class);
        type(edit, R.id.et_qianming, "每天都开心");
        click(edit, R.id.saveRL);
        assertTrue(StandIn.idleUntil(edit::isFinishing));

        TaskActivity reopened = Robolectric.buildActivity(TaskActivity.class).setup().get();
        // Both screens load after the task is done; one claims the reward and the other keeps its
        // old rows to try again.
        TaskActivity stale = Robolectric.buildActivity(TaskActivity.class).setup().get();
        assertTrue(StandIn.idleUntil(() -> rows(stale, R.id.rv_tasks) == 3 && rows(reopened, R.id.rv_tasks) == 3));
        row(reopened, R.id.rv_tasks, 0).findViewById(R.id.tv_status).performClick();
        assertTrue(StandIn.idleUntil(() -> toast("成功领取奖励")));
        assertTrue(StandIn.idleUntil(() -> text(row(reopened, R.id.rv_tasks, 0), R.id.tv_status).equals("已领取")));
        // The first claim adds the reward to the balance.
        assertEquals("20050", backend.userField("100002", "balance"));

        row(stale, R.id.rv_tasks, 0).findViewById(R.id.tv_status).performClick();
        assertTrue(StandIn.idleUntil(() -> toast("奖励已领取")));
        // The second claim is refused and the balance stays unchanged.
        assertEquals("20050", backend.userField("100002", "balance"));
    }

    @Test
    public void liveTimeAddsUpTheShows() throws Exception {
        login("13800000001", "123456");
        ZoneId zone = ZoneId.systemDefault();
        long yesterday = LocalDate.now().minusDays(1).atStartOfDay(zone).toEpochSecond();
        long end = System.currentTimeMillis() / 1000;
        // The show lasts at most 40 s but starts no earlier than today's midnight, so it counts as
        // today. At 00:00:10 it starts at midnight and lasts 10 s.
        long start = Math.max(end - 40, LocalDate.now().atStartOfDay(zone).toEpochSecond());
        // Yesterday from 01:00 to 01:15, which is 900 s or 15 minutes.
        backend.addShow("100001", yesterday + 3600, yesterday + 3600 + 900);
        backend.addShow("100001", start, end);
        LiveTimeActivity time = Robolectric.buildActivity(LiveTimeActivity.class).setup().get();
        assertTrue(StandIn.idleUntil(() -> text(time, R.id.tv_history_time).startsWith("15分")
                && !text(time, R.id.tv_today_time).isEmpty()));
        // Today's show is at most 40 s, so only seconds are shown; the history adds yesterday's 15
        // minutes to it.
        assertEquals((end - start) + "秒", text(time, R.id.tv_today_time));
        assertEquals("15分" + (end - start) + "秒", text(time, R.id.tv_history_time));

        click(time, R.id.lv_history_time);
        HistoryTimeActivity history = follow(time, HistoryTimeActivity.class);
        click(history, R.id.start_time_ll);
        LocalDate day = LocalDate.now().minusDays(1);
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker))
                .updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        choose(R.id.tv_confirm);
        click(history, R.id.end_time_ll);
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker))
                .updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        choose(R.id.tv_confirm);
        click(history, R.id.tv_query);
        // Querying yesterday alone returns only the 900 s show, shown as 15分0秒.
        assertTrue(StandIn.idleUntil(() -> text(history, R.id.tv_time).equals("查询结果：直播时长15分0秒")));
    }

    @Test
    public void contestSignUpPage() throws Exception {
        login("13800000001", "123456");
        MainActivity main = profileTab("小星");
        click(main, R.id.xuanxiuLL);
        MyXuanXiuListActivity list = follow(main, MyXuanXiuListActivity.class);
        assertTrue(StandIn.idleUntil(() -> rows(list, R.id.rv_tasks) == 2));
        View second = row(list, R.id.rv_tasks, 1);
        assertEquals("夏日新人赛", text(second, R.id.tv_task));
        second.findViewById(R.id.tv_status).performClick();
        WebViewActivity page = follow(list, WebViewActivity.class);
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // The page's URL is fetched directly; "&join=1" assumes it already has a query string, and
        // that request signs the logged-in user up.
        assertTrue(new String(get(url), StandardCharsets.UTF_8).contains("立即报名"));
        assertTrue(new String(get(url + "&join=1"), StandardCharsets.UTF_8).contains("小星，报名成功"));

        MyXuanXiuListActivity again = Robolectric.buildActivity(MyXuanXiuListActivity.class).setup().get();
        assertTrue(StandIn.idleUntil(() -> rows(again, R.id.rv_tasks) == 2));
        // The contest signed up for now shows 已报名, while the other one keeps 去报名.
        assertEquals("已报名", text(row(again, R.id.rv_tasks, 1), R.id.tv_status));
        assertEquals("去报名", text(row(again, R.id.rv_tasks, 0), R.id.tv_status));
    }

    @Test
    public void myLevelComesFromTheLevelsLoadedAtStart() throws Exception {
        // Grants the permissions LauncherActivity asks for, so its startup work can run.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // Moves the main looper's clock 1.5 s forward, so work the launcher posted with a delay
        // runs before login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        login("13800000002", "654321");
        MainActivity main = profileTab("阿辉");
        assertEquals("3", text(main, R.id.tv_level));
        MyLevelActivity level = Robolectric.buildActivity(MyLevelActivity.class).setup().get();
        assertEquals("LV 3", text(level, R.id.tv_level));
        assertEquals("富豪", text(level, R.id.tv_levelname));
        // 15000 spent, in level 3's band of 10000 to 99999
        assertEquals("5000/89999", text(level, R.id.tv_exp));
    }
}
