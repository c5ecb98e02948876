package com.bratetix.iuandroid.star258.module.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.config.DIR;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.module.StandIn;
import com.bratetix.iuandroid.star258.module.login.PreLoginActivity;
import com.bratetix.iuandroid.star258.module.main.MainActivity;
import com.bratetix.iuandroid.star258.widget.activity.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
        StandIn.login("13800000001", "123456");
        // Started intents and toasts are cleared so that follow and the toast checks see only what
        // this test causes, not what login or an earlier test left behind.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ShadowToast.reset();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Compares against the newest toast only, so an older toast with the same text does not count
     * once another toast has been shown.
     */
    private static boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** The screen from's last click started, checked to be of class to and set up. */
    private static <T extends Activity> T follow(Activity from, Class<T> to) {
        // Takes the oldest recorded started intent and removes it from the queue, so each call
        // consumes exactly one start; if nothing was started the intent is null and the next line
        // throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        // Building from the captured intent passes its extras to the new screen, and setup runs it
        // through create, start and resume.
        return Robolectric.buildActivity(to, intent).setup().get();
    }

    private static SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void settingsPushSwitchCacheRateAndLogOut() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.personalRL);
        // Runs the tasks the tab click posted to the main looper before the app's answer is
        // awaited.
        shadowOf(Looper.getMainLooper()).idle();
        // the profile tab's own answer has come (a later one would set the push switch back)
        assertTrue(StandIn.idleUntil(() -> "3400".equals(text(main, R.id.tv_popular))));
        click(main, R.id.settingLL);
        File cached = new File(DIR.CACHE_PICTURE, "a.jpg");
        cached.getParentFile().mkdirs();
        // 3 * 1024 + 512 = 3584 bytes, which is 3.5 KiB, so the settings screen is expected to
        // show "3.5K" as the picture cache size.
        Files.write(cached.toPath(), new byte[3 * 1024 + 512]);
        SettingActivity setting = follow(main, SettingActivity.class);
        assertTrue(StandIn.idleUntil(() -> text(setting, R.id.tv_cache).equals("3.5K")));

        // The first tap turns push on; the app's user info and the backend's stored field must
        // both say so.
        click(setting, R.id.sb_push);
        assertTrue(StandIn.idleUntil(() -> App.getApp().getUserInfo().isPushOn()));
        assertEquals("1", backend.userField("100001", "push"));
        // The second tap turns it off; here the wait is on the backend, because the value being
        // checked is the stored "0".
        click(setting, R.id.sb_push);
        assertTrue(StandIn.idleUntil(() -> "0".equals(backend.userField("100001", "push"))));

        // Clearing must delete the cached picture from disk and reset the shown size to "0.0K".
        click(setting, R.id.clearcacheLL);
        assertTrue(StandIn.idleUntil(() -> text(setting, R.id.tv_cache).equals("0.0K")));
        assertFalse(cached.exists());

        click(setting, R.id.pingfenLL);
        // Rating opens a VIEW intent for a market page rather than one of the app's own screens.
        Intent rate = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("m.anzhi.com", rate.getData().getHost());

        click(setting, R.id.tv_loginout);
        // Logging out drops the signed-in user at once, before the next screen is built.
        assertNull(App.getApp().getUserInfo());
        PreLoginActivity next = follow(setting, PreLoginActivity.class);
        // PreLoginActivity is neither finishing nor starting another screen, so it is where the
        // user ends up.
        assertFalse(next.isFinishing());
        assertNull(shadowOf(next).getNextStartedActivity());
    }

    @Test
    public void bindPhoneRefusesAWrongCodeThenBinds() throws Exception {
        SettingActivity setting = settings();
        click(setting, R.id.bindLL);
        BindMobileActivity bind = follow(setting, BindMobileActivity.class);
        ((EditText) bind.findViewById(R.id.et_mobile)).setText("13800000011");
        click(bind, R.id.tv_sendcode);
        assertTrue(StandIn.idleUntil(() -> toast("验证码已发送，请注意查收")));
        String code = backend.lastCode("13800000011");

        ((EditText) bind.findViewById(R.id.et_code)).setText(code.equals("000000") ? "111111" : "000000");
        click(bind, R.id.tv_bind);
        assertTrue(StandIn.idleUntil(() -> toast("验证码错误")));
        assertFalse(bind.isFinishing());
        // After the wrong code the stored mobile is still the login number, so a refused bind
        // changes nothing in the backend.
        assertEquals("13800000001", backend.userField("100001", "mobile"));

        ((EditText) bind.findViewById(R.id.et_code)).setText(code);
        click(bind, R.id.tv_bind);
        assertTrue(StandIn.idleUntil(bind::isFinishing));
        assertEquals("绑定手机成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000011", backend.userField("100001", "mobile"));
        // The settings screen behind the bind screen shows the new number without being reopened.
        assertEquals("13800000011", text(setting, R.id.tv_mobile));
    }

    @Test
    public void bindWeChatIsNotAvailable() throws Exception {
        SettingActivity setting = settings();
        click(setting, R.id.wxLL);
        BindWXActivity bind = follow(setting, BindWXActivity.class);
        click(bind, R.id.tv_bind);
        assertTrue(StandIn.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not available"));
        // A null snstype means the refused bind stored nothing for the user.
        assertNull(backend.userField("100001", "snstype"));
        assertFalse(bind.isFinishing());
    }

    @Test
    public void helpListOpensTheStandInsPages() throws Exception {
        SettingActivity setting = settings();
        click(setting, R.id.helpLL);
        HelpActivity help = follow(setting, HelpActivity.class);
        RecyclerView list = help.findViewById(R.id.rv_questions);
        // The help list fills in later from the backend, which serves six questions.
        assertTrue(StandIn.idleUntil(() -> list.getAdapter().getItemCount() == 6));
        // A measure and layout pass makes the RecyclerView create its row views; without it
        // getChildAt(0) would have no row to return.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        TextView first = list.getChildAt(0).findViewById(R.id.feedback_authenticate_tv);
        assertEquals("如何绑定手机？", first.getText().toString());

        list.getChildAt(0).performClick();
        WebViewActivity page = follow(help, WebViewActivity.class);
        assertEquals("账号与绑定", text(page, R.id.tv_title));
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(get(url).contains("验证码即可绑定"));
    }

    @Test
    public void feedbackIsKeptAndAnEmptyOneRefused() throws Exception {
        SettingActivity setting = settings();
        click(setting, R.id.feedbackLL);
        FeedBackActivity feedback = follow(setting, FeedBackActivity.class);
        click(feedback, R.id.tv_submit);
        // The empty submit is refused on the spot, with no waiting, and the screen stays open.
        assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.et_what)).setText("希望增加夜间模式");
        click(feedback, R.id.tv_submit);
        assertTrue(StandIn.idleUntil(feedback::isFinishing));
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // A list with one text shows that only the filled-in feedback was kept and the empty
        // submit stored nothing.
        assertEquals("[希望增加夜间模式]", backend.feedbacks("100001").toString());
    }

    /** The update tip on screen, or null. */
    private static Dialog updateTip() {
        // Every dialog ever shown is scanned, so one must be showing and carry the exact update
        // text to count.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView tip = dialog.findViewById(R.id.tv_content);
            if (dialog.isShowing() && tip != null && tip.getText().toString().equals("发现新版，是否更新？")) {
                return dialog;
            }
        }
        return null;
    }

    /** The update tip's "yes" downloads the apk the stand-in serves and hands it to the installer. */
    private static void confirmUpdate(Activity activity) throws Exception {
        assertTrue(StandIn.idleUntil(() -> updateTip() != null));
        updateTip().findViewById(R.id.tv_confirm).performClick();
        // Peeking leaves the intent in the queue, so the next line can still take it.
        assertTrue(StandIn.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent install = shadowOf(activity).getNextStartedActivity();
        StandIn.leaveApp(install, activity);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("1.7.8.apk"));
        // the installer reads the apk through the Uri it was given
        try (InputStream apk = activity.getContentResolver().openInputStream(install.getData())) {
            // The apk read through the installer's Uri must match, byte for byte as text, the file
            // the backend serves at the same version's download path.
            assertEquals(get(NetConfig.HOST + "download/android-1.7.8.apk"), new String(apk.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aboutShowsVersionPagesAndUpdates() throws Exception {
        SettingActivity setting = settings();
        click(setting, R.id.aboutLL);
        AboutActivity about = follow(setting, AboutActivity.class);
        // Before anything is published the newest version is the installed 1.7.7, so the first
        // check reports it as current.
        assertEquals("1.7.7", text(about, R.id.tv_version));

        click(about, R.id.tiaokuan);
        WebViewActivity terms = follow(about, WebViewActivity.class);
        assertTrue(get(shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl()).contains("服务条款"));
        click(about, R.id.lianxi);
        WebViewActivity contact = follow(about, WebViewActivity.class);
        assertTrue(get(shadowOf((WebView) contact.findViewById(R.id.webview)).getLastLoadedUrl()).contains("联系我们"));

        click(about, R.id.check);
        assertTrue(StandIn.idleUntil(() -> toast("当前是最新版本")));
        // Publishing 1.7.8 makes the second check offer an update.
        backend.publishApp("android", "1.7.8");
        click(about, R.id.check);
        confirmUpdate(about);

        // Clearing the dialog record keeps updateTip from finding the about screen's tip, so the
        // next check must find a tip shown by the main screen.
        ShadowDialog.reset();
        // With 1.7.8 published, opening the main screen alone must offer the same update and
        // download.
        confirmUpdate(Robolectric.buildActivity(MainActivity.class).setup().get());
    }
}
