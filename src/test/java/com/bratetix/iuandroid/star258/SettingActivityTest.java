/*
 * Opens SettingActivity signed in, clicks one of its entries, and builds the started screen from
 * the captured intent. The password test submits a wrong old password, then the right one. It then
 * checks that login works with the new password and fails with the old one. The feedback test
 * checks that empty text is refused at once and that filled text reaches the backend.
 */
package com.bratetix.iuandroid.star258;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older settings: change password (action=changepassword) and feedback (action=feedback). */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends OldScreenTest {

    private SettingActivity mSetting;

    /**
     * Clicking the entry starts a screen, and the captured intent is built into an activity of
     * type T, so T must match what the entry starts.
     */
    private <T extends AbsActivity> T open(int entry, Class<T> screen) {
        mSetting.findViewById(entry).performClick();
        return Robolectric.buildActivity(screen, shadowOf(mSetting).getNextStartedActivity()).setup().get();
    }

    private void submit(PasswdActivity passwd, String old, String now) throws Exception {
        ((EditText) passwd.findViewById(R.id.passwd_old)).setText(old);
        ((EditText) passwd.findViewById(R.id.passwd_new)).setText(now);
        ((EditText) passwd.findViewById(R.id.passwd_new_verify)).setText(now);
        // Resetting toasts first makes the wait below see only the answer to this submit, not an
        // earlier toast.
        ShadowToast.reset();
        passwd.findViewById(R.id.passwd_submit).performClick();
        // The result toast appears after the HTTP answer is handled on the main looper.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void passwordChangeNeedsTheOldPassword() throws Exception {
        signIn("13800000001", "123456");
        mSetting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        PasswdActivity passwd = open(R.id.setting_passwd, PasswdActivity.class);
        submit(passwd, "000000", "abcdef");
        assertEquals("修改失败！", ShadowToast.getTextOfLatestToast());
        submit(passwd, "123456", "abcdef");
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        // Login code 200 with the new password and 401 with the old one show the change was
        // stored.
        assertTrue(api("action=login&mobileno=13800000001&password=abcdef").contains("\"code\":200"));
        assertTrue(api("action=login&mobileno=13800000001&password=123456").contains("\"code\":401"));
    }

    @Test
    public void feedbackIsKeptUnlessEmpty() throws Exception {
        signIn("13800000001", "123456");
        mSetting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        FeedBackActivity feedback = open(R.id.setting_feedback, FeedBackActivity.class);
        // With an empty box the warning toast shows at once, without a wait.
        feedback.findViewById(R.id.feedback_confirm).performClick();
        assertEquals("请输入需要反馈的内容！", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_input)).setText("直播间卡顿");
        feedback.findViewById(R.id.feedback_confirm).performClick();
        // The stored feedback list must hold exactly the one submitted text, so the earlier empty
        // attempt stored nothing.
        waitUntil(() -> !mBackend.feedbacks("").isEmpty());
        assertEquals(Collections.singletonList("直播间卡顿"), mBackend.feedbacks(""));
    }
}
