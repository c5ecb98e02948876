/*
 * Starts SplashActivity twice, before and after signIn stores a login, and checks which screen
 * each start hands off to.
 */
package com.bratetix.iuandroid.star258;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The older launcher: after 800 ms, the older home when MicroyPref holds a login, else the older login. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends OldScreenTest {

    private String next() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the main looper 800 ms ahead so the delayed hand-off fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void routesByTheStoredLogin() throws Exception {
        // No login is stored yet, so the first run goes to the login screen.
        assertEquals(LoginActivity.class.getName(), next());
        signIn("13800000002", "654321");
        assertEquals(IndexActivity.class.getName(), next());
    }
}
