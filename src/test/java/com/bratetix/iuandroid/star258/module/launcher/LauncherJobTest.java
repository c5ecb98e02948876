/*
 * Follows the app's start with no one logged in, against a fresh Backend. Once storage and
 * phone-state permissions are granted, LauncherActivity fills the local level table and saves the
 * config to preferences. After a delay it starts PreLoginActivity and finishes. PreLoginActivity,
 * given a saved user, goes straight on to MainActivity.
 */
package com.bratetix.iuandroid.star258.module.launcher;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.db.level.LevelTableManager;
import com.bratetix.iuandroid.star258.entity.UserInfo;
import com.bratetix.iuandroid.star258.module.StandIn;
import com.bratetix.iuandroid.star258.module.login.PreLoginActivity;
import com.bratetix.iuandroid.star258.module.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherJobTest {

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
    public void launcherSavesConfigAndLevelsThenOpensPreLoginWhichGoesOnWithASavedUser() throws Exception {
        // Granted before the launcher is built, since buildActivity().setup() runs the activity's
        // start at once.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        // findAll is checked for null before its size, so the wait copes with a table that has not
        // been filled yet; it ends once the table holds four levels.
        assertTrue(StandIn.idleUntil(() -> LevelTableManager.getInstance().findAll() != null
                && LevelTableManager.getInstance().findAll().size() == 4));
        assertEquals("星币", App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        // A delta of 0 requires RMB_XNB to be exactly 10.
        assertEquals(10d, App.getApp().getConfigInfoFromPrefrence().getRMB_XNB(), 0);

        // Advances the main looper's clock by 1500 ms, so that the launcher's delayed start of the
        // next screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PreLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // A user carrying only its userid is enough for PreLoginActivity to skip its form.
        UserInfo user = new UserInfo();
        user.setUserid("100001");
        App.getApp().setUserInfo(user);
        PreLoginActivity preLogin = Robolectric.buildActivity(PreLoginActivity.class, next).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(preLogin).getNextStartedActivity().getComponent().getClassName());
        // PreLoginActivity finishes as it hands off to MainActivity.
        assertTrue(preLogin.isFinishing());
    }
}
