/*
 * Signs in, opens the dashboard and walks its menu: the rankings entry, each ranking tab and its
 * rows, a pull-down refresh, a row click, the profile, charge and setting entries, and sign-out
 * from the settings screen back to login. Rankings load asynchronously, so each check waits for
 * the expected row count first.
 */
package com.bratetix.iuandroid.star258;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sliding-menu shell: its menu entries, and the rankings (showerlist, richerlist, giftlist) with pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class DashBoardTest extends OldScreenTest {

    /**
     * Builds the row's view straight from the adapter, so it works whatever is on screen, and
     * joins its name and description with a space.
     */
    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.rank_item_name)).getText() + " " + ((TextView) row.findViewById(R.id.rank_item_desc)).getText();
    }

    @Test
    public void menuOpensRankingsAndScreens() throws Exception {
        signIn("13800000001", "123456");
        DashBoard board = Robolectric.buildActivity(DashBoard.class).setup().get();
        // The menu header shows the signed-in user's name.
        assertEquals("小星", ((TextView) board.findViewById(R.id.menu_name)).getText().toString());

        ((ViewGroup) board.findViewById(R.id.container)).getChildAt(1).performClick(); // 排行榜
        // Idling the main looper runs the work posted by the click before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) board.findViewById(R.id.rank_list);
        // Polled because the ranking loads in the background, and the adapter stays null until the
        // first load.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("星星主播 收礼：1150", row(list, 0));
        assertEquals("月亮主播 收礼：1050", row(list, 1));

        board.findViewById(R.id.ranking_rich).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("阿辉 " + board.getString(R.string.sendgift) + "2150", row(list, 0));
        // pulled down from the top, the list loads again
        Object first = list.getAdapter().getItem(0);
        long t = SystemClock.uptimeMillis();
        // A drag from y 10 to y 300 at the top of the list is the pull-down gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300, 0));
        waitUntil(() -> list.getAdapter().getItem(0) != first);
        // Clicking position 1 must open the user screen with that row's user id.
        list.performItemClick(list, 1, 0);
        Intent user = shadowOf(board).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("100001", user.getStringExtra("user_id"));

        board.findViewById(R.id.ranking_gift).performClick(); // the gifts 小星 gave
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("星星主播 收礼：50", row(list, 0));

        int[] entries = {R.id.menu_profile, R.id.menu_charge, R.id.menu_setting};
        Class<?>[] screens = {ProfileActivity.class, ChargeActivity.class, SettingActivity.class};
        Intent opened = null;
        // Each entry is clicked in turn and must start its own screen; opened ends as the settings
        // intent, which is reused below.
        for (int i = 0; i < entries.length; i++) {
            board.findViewById(entries[i]).performClick();
            opened = shadowOf(board).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
        }
        // signing out in the settings: MicroyPref cleared, back to the old login screen
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, opened).setup().get();
        setting.findViewById(R.id.setting_logout).performClick();
        assertFalse(MicroyPref.isLogin(setting));
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        // The two activities were built separately, so the settings result is handed to the
        // dashboard with receiveResult. The dashboard must then start the login screen and finish
        // itself.
        shadowOf(board).receiveResult(opened, Activity.RESULT_OK, null);
        assertEquals(LoginActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
        assertTrue(board.isFinishing());
    }
}
