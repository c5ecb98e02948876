/*
 * Signs in through the login action, stores the account in MicroyPref, and edits the profile twice
 * in ProfileActivity. After each save it reads the values back with getuserinfo. The first pass
 * changes only the nickname after the stored birthday has loaded. The second pass also picks a
 * birthday in the DatePicker and checks the new values in both MicroyPref and the backend.
 */
package com.bratetix.iuandroid.star258;

import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The older profile edit: nickname and birthday through action=full, stored on the backend. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends OldScreenTest {

    @Test
    public void savingSendsNicknameAndBirthday() throws Exception {
        JSONObject login = new JSONObject(api("action=login&mobileno=13800000001&password=123456"));
        String token = login.getString("token");
        // Stores the user id, nickname, token and shower flag 0 directly rather than through
        // signIn.
        MicroyPref.login(RuntimeEnvironment.getApplication(), "100001", "小星", token, "0");

        // The stored birthday shows, so a new nickname alone can be saved.
        ProfileActivity first = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TextView birthday = (TextView) first.findViewById(R.id.profile_birthday);
        // The screen fills the birthday from an HTTP answer, so the test runs the looper until it
        // appears.
        waitUntil(() -> "1995-05-01".equals(birthday.getText().toString()));
        ((EditText) first.findViewById(R.id.profile_nickname)).setText("星儿");
        first.findViewById(R.id.profile_commit).performClick();
        // The screen finishes once the save has been answered, which marks the request as done.
        waitUntil(first::isFinishing);
        assertEquals("星儿", new JSONObject(api("action=getuserinfo&token=" + token)).getJSONObject("info").getString("nickname"));

        final ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.profile_nickname)).setText("小星星");
        activity.findViewById(R.id.profile_birthday).performClick();
        ((DatePicker) activity.findViewById(R.id.birthday_date_picker)).updateDate(1996, 4, 2);
        // The back button closes the picker and writes the chosen date into the birthday label.
        activity.findViewById(R.id.birthday_back_btn).performClick();
        assertEquals("1996-5-2", ((TextView) activity.findViewById(R.id.profile_birthday)).getText().toString());
        activity.findViewById(R.id.profile_commit).performClick();
        waitUntil(activity::isFinishing);

        assertEquals("小星星", MicroyPref.getUserName(activity));
        assertEquals("1996-5-2", MicroyPref.getBirthday(activity));
        JSONObject info = new JSONObject(api("action=getuserinfo&token=" + token)).getJSONObject("info");
        assertEquals("小星星", info.getString("nickname"));
        assertEquals("1996-5-2", info.getString("birthday"));
    }
}
