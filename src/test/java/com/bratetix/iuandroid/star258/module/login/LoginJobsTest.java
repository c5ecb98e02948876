/*
 * Exercises login, registration and password reset through their screens against a fresh Backend
 * per test, with no user logged in at the start. Small helpers type into an EditText, click a
 * view, read the class of the next started activity, and compare the latest toast. SMS codes are
 * never read from the app: the test asks the Backend for the last code it issued to a phone
 * number. Outcomes are checked through the user App holds, the toasts, and whether a screen
 * finishes and what it starts.
 */
package com.bratetix.iuandroid.star258.module.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.module.StandIn;
import com.bratetix.iuandroid.star258.module.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Returns null when nothing was started, so a test can assert that no screen opened.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Reading the intent removes it from Robolectric's queue, so a second call sees the next
        // one.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static boolean toast(String text) {
        // Written as text.equals(...), so a missing toast gives false instead of an error.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** Logs in on PreLoginActivity and waits for the toast or the screen to finish. */
    private static PreLoginActivity login(String account, String pwd) throws Exception {
        PreLoginActivity activity = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
        type(activity, R.id.et_account, account);
        type(activity, R.id.et_pwd, pwd);
        // Cleared before the click, so a toast left by an earlier login cannot end the wait.
        ShadowToast.reset();
        click(activity, R.id.tv_login);
        // The outcome of the wait is not asserted here; each caller checks the toast or the
        // finishing itself.
        StandIn.idleUntil(() -> activity.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return activity;
    }

    @Test
    public void preLoginWithPhoneAndPassword() throws Exception {
        PreLoginActivity wrong = login("13800000001", "000000");
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(wrong.isFinishing());
        // A failed login saves no user.
        assertNull(App.getApp().getUserInfo());

        PreLoginActivity right = login("13800000001", "123456");
        assertTrue(right.isFinishing());
        assertEquals("100001", App.getApp().getUserInfo().getUserid());
        // A successful login finishes PreLoginActivity and starts MainActivity.
        assertEquals(MainActivity.class.getName(), next(right));
    }

    @Test
    public void loginActivityLogsInThroughV2() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.et_mobile, "13800000002");
        type(activity, R.id.et_pwd, "654321");
        click(activity, R.id.tv_login);
        assertTrue(StandIn.idleUntil(activity::isFinishing));
        // The login stores a 32-character token on the user.
        assertEquals(32, App.getApp().getUserInfo().getToken().length());
    }

    @Test
    public void registerWithSmsCodeLandsOnMain() throws Exception {
        PreLoginActivity preLogin = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
        click(preLogin, R.id.tv_regist);
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class,
                shadowOf(preLogin).getNextStartedActivity()).setup().get();
        type(regist, R.id.et_phone, "13800000009");
        // Asks the Backend to send a code to the typed phone, which the toast confirms.
        click(regist, R.id.tv_getcode);
        assertTrue(StandIn.idleUntil(() -> toast("验证码已发送，请注意查收")));

        // The code is read from the Backend's record for this phone.
        type(regist, R.id.et_code, backend.lastCode("13800000009"));
        type(regist, R.id.et_nick, "新人");
        type(regist, R.id.et_pwd, "abc123");
        // et_pwd_ holds the repeated password and matches et_pwd.
        type(regist, R.id.et_pwd_, "abc123");
        click(regist, R.id.tv_submit);
        assertTrue(StandIn.idleUntil(regist::isFinishing));
        // The new account gets userid 100005.
        assertEquals("100005", App.getApp().getUserInfo().getUserid());
        // MainActivity is started from preLogin, the screen that opened the registration, not from
        // RegistActivity.
        assertEquals(MainActivity.class.getName(), next(preLogin));
    }

    @Test
    public void resetPasswordWithSmsCodeThenLogIn() throws Exception {
        PwdActivity pwd = Robolectric.buildActivity(PwdActivity.class).setup().get();
        type(pwd, R.id.et_phone, "13800000002");
        click(pwd, R.id.tv_getcode);
        assertTrue(StandIn.idleUntil(() -> toast("验证码已发送，请注意查收")));

        // The code issued for this phone's reset.
        type(pwd, R.id.et_code, backend.lastCode("13800000002"));
        type(pwd, R.id.et_pwd, "new222");
        type(pwd, R.id.et_pwd_, "new222");
        click(pwd, R.id.tv_submit);
        assertTrue(StandIn.idleUntil(pwd::isFinishing));
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

        // The new password logs in through the same form as any other login.
        assertTrue(login("13800000002", "new222").isFinishing());
        assertEquals("100002", App.getApp().getUserInfo().getUserid());
    }

    /**
     * The platform is not available: the user is told so, no sign-in request is made (the login
     * type stays unset), nothing is saved and the screen stays.
     */
    @Test
    public void qqAndWeChatAreNotAvailable() throws Exception {
        PreLoginActivity activity = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
        for (int id : new int[]{R.id.iv_qq, R.id.iv_weixin}) {
            // Cleared for each button, so the second button's check cannot pass on the first
            // button's toast.
            ShadowToast.reset();
            click(activity, id);
            // Runs the tasks posted on the main looper, so a toast posted after the click is
            // counted.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowToast.getTextOfLatestToast().contains("not available"));
            assertEquals("", App.getApp().getLoginType());
            assertNull(App.getApp().getUserInfo());
            // null means no screen was started.
            assertNull(next(activity));
            assertFalse(activity.isFinishing());
        }
    }
}
