/*
 * Fills the sign-up form, picks female and submits. Once the screen finishes, MicroyPref must hold
 * a new user id and the nickname, and the home screen must have started. Logging in with the new
 * phone and password must then return the same user id and gender 1.
 */
package com.bratetix.iuandroid.star258;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older sign-up screen: action=register makes the account and signs it in. */
@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest extends OldScreenTest {

    @Test
    public void registeringMakesAnAccountThatCanLogIn() throws Exception {
        final SignupActivity activity = Robolectric.buildActivity(SignupActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.signup_phone_number)).setText("13900000009");
        ((EditText) activity.findViewById(R.id.signup_nickname)).setText("新人");
        ((EditText) activity.findViewById(R.id.signup_passwd)).setText("abc123");
        activity.findViewById(R.id.signup_female).performClick();
        // Clicking the female button marks it selected; the later login reports this as gender 1.
        assertTrue(activity.findViewById(R.id.signup_female).isSelected());
        activity.findViewById(R.id.signup_next_btn).performClick();
        // The screen finishes only after the register request is answered, so the stored account
        // is read after this wait.
        waitUntil(activity::isFinishing);

        String id = MicroyPref.getUserId(activity);
        assertNotNull(id);
        assertEquals("新人", MicroyPref.getUserName(activity));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        String login = api("action=login&mobileno=13900000009&password=abc123");
        // The login text is checked by substring, so the order of fields in the JSON does not
        // matter.
        assertTrue(login, login.contains("\"userid\":\"" + id + "\"") && login.contains("\"gender\":\"1\""));
    }
}
