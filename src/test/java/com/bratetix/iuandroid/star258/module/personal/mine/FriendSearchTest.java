/*
 * Checks that searching in MyFriendListActivity lists only the logged-in account's friends. The
 * Backend is started inside the test and stopped in a finally block, so a failed assertion still
 * shuts it down. The search is fired through the editor action, and the result list is looked up
 * inside the framelayout container once it has children.
 */
package com.bratetix.iuandroid.star258.module.personal.mine;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.module.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendSearchTest {

    @Test
    public void searchListsOnlyFriends() throws Exception {
        Backend backend = StandIn.start();
        try {
            StandIn.login("13800000002", "654321"); // follows 100001 (小星), not the anchor 星星主播
            MyFriendListActivity activity = Robolectric.buildActivity(MyFriendListActivity.class).setup().get();
            EditText search = activity.findViewById(R.id.et_search);
            search.setText("星");
            // TextView.onEditorAction runs the view's editor-action listener with
            // IME_ACTION_SEARCH, just as the keyboard's search key would.
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertTrue(StandIn.idleUntil(() -> {
                // Each poll moves the main looper's clock on by 20 ms so that delayed posts can
                // run. rv_users is looked up again each time because the list exists only after
                // the results are shown in the container.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                RecyclerView list = activity.findViewById(R.id.framelayout).findViewById(R.id.rv_users);
                return list != null && list.getChildCount() > 0;
            }));
            RecyclerView users = activity.findViewById(R.id.framelayout).findViewById(R.id.rv_users);
            // Several users may match the query, but only the one friend is kept, so the adapter
            // holds exactly one item.
            assertEquals(1, users.getAdapter().getItemCount());
            assertEquals("小星", ((TextView) users.getChildAt(0).findViewById(R.id.tv_nick)).getText().toString());
        } finally {
            backend.stop();
        }
    }
}
