package com.bratetix.iuandroid.star258.module.room;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.module.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

import tv.danmaku.ijk.media.widget.media.IjkVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A viewer in a live room, with the anchor's phone in the same room on the room server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.bratetix.live"})
public class WatchLiveTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The room's chat lines, as shown. */
    static String lines(BaseRoomActivity room) {
        ListView list = room.findViewById(R.id.baseroom_lv_messages);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            all.append(list.getAdapter().getItem(i)).append('\n');
        }
        return all.toString();
    }

    /** Idles until the latest toast says text. */
    static boolean toast(String text) throws InterruptedException {
        return StandIn.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void fling(BaseRoomActivity room, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        room.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, fromY, 0));
        room.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 200, (fromY + toY) / 2, 0));
        room.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 200, toY, 0));
    }

    @Test
    public void viewerWatchesChatsSharesAndSwipesOn() throws Exception {
        StandIn.login("13800000001", "123456");
        RoomPeer anchor = new RoomPeer("13800000003", "333333", "800003");
        // A live item of the hot list opens the room this way.
        WatchLiveActivity room = Robolectric.buildActivity(WatchLiveActivity.class,
                new Intent().putExtra("roomnumber", "800003")).setup().get();
        assertTrue(StandIn.idleUntil(() -> "2".equals(text(room, R.id.baseroom_tv_viewers))));
        assertEquals("星星主播", text(room, R.id.baseroom_tv_anchorname));
        assertTrue(((IjkVideoView) room.findViewById(R.id.vv_live)).isPlaying());
        anchor.await("welcome 小星", "\"userid\":\"100001\"", " 2");

        anchor.call("clientAction", "video_stop", "", "", "");
        View pause = room.findViewById(R.id.baseroom_tv_pause);
        assertTrue(StandIn.idleUntil(() -> pause.getVisibility() == View.VISIBLE));
        assertEquals("主播暂时离开，稍后回来", ((TextView) pause).getText().toString());
        anchor.call("clientAction", "video_start", "", "", "");
        assertTrue(StandIn.idleUntil(() -> pause.getVisibility() == View.GONE));

        anchor.call("sendMessage", "ALL", "欢迎大家");
        assertTrue(StandIn.idleUntil(() -> lines(room).contains("星星主播: 欢迎大家")));
        room.findViewById(R.id.baseroom_tv_chat).performClick();
        ((EditText) room.findViewById(R.id.baseroom_et_input)).setText("主播好");
        room.findViewById(R.id.baseroom_tv_send).performClick();
        anchor.await("getMessage 100001-小星-1 ALL 主播好");
        assertTrue(StandIn.idleUntil(() -> lines(room).contains("小星: 主播好")));

        // Share: without WeChat a hint; with it, the share stand-in's error (nothing is counted).
        room.findViewById(R.id.baseroom_tv_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.wxLL).performClick();
        assertTrue(toast("请先安装微信客户端"));
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(room.getPackageManager()).installPackage(wechat);
        room.findViewById(R.id.baseroom_tv_share).performClick();
        share.findViewById(R.id.wxLL).performClick();
        assertTrue(!share.isShowing());

        // An upward swipe goes to the room below (800004); the anchor's room sees the viewer leave.
        fling(room, 900, 100);
        assertTrue(StandIn.idleUntil(() -> "月亮主播".equals(text(room, R.id.baseroom_tv_anchorname))
                && "1".equals(text(room, R.id.baseroom_tv_viewers))));
        anchor.await("bye 100001 800001 1");

        room.findViewById(R.id.baseroom_tv_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(room.isFinishing());
    }
}
