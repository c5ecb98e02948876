/*
 * Checks another user's page against the Backend. It signs in and opens UserActivity for user
 * 100003, then waits until the name and constellation have loaded. Clicking the follow button is
 * checked both on screen and through the getuserinfo API, where the fan count goes from 0 to 1 and
 * back.
 */
package com.bratetix.iuandroid.star258;

import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Another user's page (action=profile); its follow button (action=switchfav) follows in the main version too. */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest extends OldScreenTest {

    @Test
    public void followAndUnfollow() throws Exception {
        // The token returned by the sign-in authenticates the direct API queries made later.
        String token = signIn("13800000001", "123456");
        // The user_id extra selects the profile that is loaded; setup() runs the activity through
        // to resumed.
        UserActivity page = Robolectric.buildActivity(UserActivity.class, new Intent().putExtra("user_id", "100003")).setup().get();
        TextView follow = (TextView) page.findViewById(R.id.user_follow);
        TextView name = (TextView) page.findViewById(R.id.user_name);
        // The name arrives asynchronously from the profile request, so the test waits for it
        // before reading any field.
        waitUntil(() -> name.getText().toString().equals("星星主播"));
        assertEquals("双鱼座", ((TextView) page.findViewById(R.id.user_constellation)).getText().toString());
        // Before any click the button shows its initial label, matching an anchor the user does
        // not yet follow.
        assertEquals("关注", follow.getText().toString());

        follow.performClick();
        // The label changes only after the follow request has been answered, so the test waits for
        // it instead of reading it straight after the click.
        waitUntil(() -> follow.getText().toString().equals("取消关注"));
        // the main version's profile of the anchor counts the new fan
        JSONObject detail = new JSONObject(api("action=getuserinfo&userid=100003&token=" + token));
        // is_follow comes back as the string "1", not as a number or boolean.
        assertEquals("1", detail.getString("is_follow"));
        assertEquals(1, detail.getJSONObject("info").getInt("favmy_num"));

        follow.performClick();
        waitUntil(() -> follow.getText().toString().equals("关注"));
        // The second click undoes the follow, so the anchor's fan count returns to 0.
        assertEquals(0, new JSONObject(api("action=getuserinfo&userid=100003&token=" + token)).getJSONObject("info").getInt("favmy_num"));
    }
}
