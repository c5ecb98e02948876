/*
 * Base of the room tests: before each test it starts the backend through StandIn.start and grants
 * camera, audio, location, storage and phone-state permissions, and after it stops that backend.
 * The static helpers wait by idling the main looper through StandIn.idleUntil and read what
 * Robolectric's shadows record: shown dialogs, the latest toast, the chat list's adapter and
 * RecyclerView rows after a forced layout. home repeats the app's start so the room screens find
 * config, login, user and gift list already stored in App.
 */
package com.bratetix.iuandroid.star258.module.room;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.module.StandIn;
import com.bratetix.iuandroid.star258.module.launcher.LauncherActivity;
import com.bratetix.iuandroid.star258.module.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The room jobs' tests: the stand-ins (the room server registered by StandIn.start) and what they look at. */
public abstract class RoomTest {

    /**
     * A new backend per test, stopped after it, so balances read with userField start fresh in
     * each test.
     */
    protected Backend backend;

    @Before
    public void startStandIns() throws Exception {
        backend = StandIn.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopStandIns() {
        backend.stop();
    }

    /** As the user starts the app: the launcher's config, the login, then the home page once it has the user and the gifts. */
    static MainActivity home(String account, String password) throws Exception {
        // The launcher must store the config (its balance name) before login, and the home page
        // must store the gift list and the user's number before a room is opened.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertTrue(StandIn.idleUntil(() -> App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME() != null));
        StandIn.login(account, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(StandIn.idleUntil(() -> App.getApp().getGiftListFromPreference() != null
                && App.getApp().getUserInfo().getUserNumber() != null));
        return main;
    }

    /** Like StandIn.idleUntil, for what takes longer (a first TLS connection to the chat server): up to about 15 s. */
    static boolean slowly(BooleanSupplier done) throws InterruptedException {
        // Three waits in a row; it stops at the first success and returns false only if all three
        // time out.
        return StandIn.idleUntil(done) || StandIn.idleUntil(done) || StandIn.idleUntil(done);
    }

    /**
     * One overload each for Activity, Dialog and View, since findViewById is declared on each; a
     * view that is no TextView throws ClassCastException.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The room's chat lines, as shown. */
    static String lines(BaseRoomActivity room) {
        // Joins each adapter item's toString with a newline, so a line matches even as part of a
        // longer one.
        ListView list = room.findViewById(R.id.baseroom_lv_messages);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            all.append(list.getAdapter().getItem(i)).append('\n');
        }
        return all.toString();
    }

    static boolean lineShown(BaseRoomActivity room, String line) throws InterruptedException {
        return StandIn.idleUntil(() -> lines(room).contains(line));
    }

    /** Idles until a dialog of type shows (and its show is handled); returns the one shown last. */
    static <T extends Dialog> T dialog(Class<T> type) throws InterruptedException {
        // The assertion message is the dialog class's simple name, so a timeout says which dialog
        // never showed.
        assertTrue(type.getSimpleName(), StandIn.idleUntil(() -> shown(type) != null));
        shadowOf(Looper.getMainLooper()).idle(); // its OnShowListener
        return shown(type);
    }

    /**
     * Searches newest first and skips dismissed dialogs, so a dialog shown again for a later step
     * is the one returned; null if none shows.
     */
    private static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    /** Idles until the latest toast says text. */
    static boolean toast(String text) throws InterruptedException {
        // Only the latest toast counts, so a wanted toast already replaced by another does not
        // match.
        return StandIn.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The item view at position of a list, once laid out. */
    static View item(RecyclerView list, int position) throws InterruptedException {
        StandIn.idleUntil(() -> {
            // Each try measures the list 1080 wide and up to 1920 tall, lays it out and runs 20 ms
            // of the looper, so view holders for the position exist; if it never appears the next
            // line throws NullPointerException.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Three touch events at x 200 over 60 ms with a move at the midpoint; from 900 to 100 is an
     * upward swipe.
     */
    static void fling(BaseRoomActivity room, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        room.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, fromY, 0));
        room.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 200, (fromY + toY) / 2, 0));
        room.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 200, toY, 0));
    }
}
