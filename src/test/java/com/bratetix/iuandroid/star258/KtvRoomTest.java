/*
 * Runs KTVActivity as a viewer and CameraStreamingActivity as an anchor against the backend's room
 * server, with a RoomPeer signed in as the other side. Each test signs in, opens a room by number
 * through the intent, then alternates UI actions with RoomPeer.await on the exact message the
 * server relays. Balances are checked in the backend through mBackend.userField. Chat output is
 * read from the last URL the chat WebView loaded. The test calls onPageFinished itself so the room
 * treats the chat page as ready.
 */
package com.bratetix.iuandroid.star258;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.camera.CameraStreamingActivity;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.module.room.RoomPeer;
import com.bratetix.microy.utils.ApiHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older rooms on the room server stand-in: KTVActivity (a viewer) and CameraStreamingActivity (an anchor). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.bratetix.iuandroid.star258.KTVActivity"})
public class KtvRoomTest extends OldScreenTest {

    private KTVActivity mRoom;
    private WebView mChat;

    // Points the room screens' NetConfig host at the backend domain. JUnit 4 runs the superclass
    // @Before first, so ApiHandler.DOMAIN is already set.
    @Before
    public void roomHost() {
        NetConfig.HOST = ApiHandler.DOMAIN;
    }

    /** Opens the room; the chat page has loaded once the WebView shows it (the WebView stand-in runs no page). */
    private void enter(String mobile, String password) throws Exception {
        signIn(mobile, password);
        // Room 800003 is the one the anchor RoomPeer joins in the viewer tests.
        mRoom = Robolectric.buildActivity(KTVActivity.class, new Intent().putExtra("roomnumber", "800003")).setup().get();
        mChat = (WebView) mRoom.findViewById(R.id.ktv_room_content);
        shadowOf(mChat).getWebViewClient().onPageFinished(mChat, "file:///android_asset/chat.html");
    }

    private String js() {
        // String.valueOf keeps the waitUntil conditions from throwing while no URL has been loaded
        // yet.
        return String.valueOf(shadowOf(mChat).getLastLoadedUrl());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private View gifts() {
        mRoom.findViewById(R.id.ktv_room_gift_btn).performClick();
        // The gift panel is a PopupWindow, so its views are found through the application's latest
        // popup and not through the activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void viewerChatsGivesGiftsAndTakesASofa() throws Exception {
        // The anchor peer connects before the viewer enters, so it can await the welcome the
        // server sends for the viewer.
        RoomPeer anchor = new RoomPeer("13800000003", "333333", "800003");
        enter("13800000001", "123456");
        // The audience label is the first child of the third tab. It reaches a count of two once
        // both the anchor and the viewer are in.
        View people = ((ViewGroup) ((ViewGroup) mRoom.findViewById(R.id.ktv_room_tabs)).getChildAt(2)).getChildAt(0);
        waitUntil(() -> "观众(2)".equals(text(people)));
        anchor.await("welcome 小星");

        ((EditText) mRoom.findViewById(R.id.ktv_room_input)).setText("晚上好");
        mRoom.findViewById(R.id.ktv_room_send_btn).performClick();
        anchor.await("getMessage 100001-小星-1 100003-星星主播 晚上好"); // said to the anchor, chosen when the room opened
        waitUntil(() -> js().contains("晚上好"));
        // A message the anchor sends to ALL must also reach the viewer's chat page.
        anchor.call("sendMessage", "ALL", "欢迎");
        waitUntil(() -> js().contains("欢迎"));

        View popup = gifts();
        // The balance label fills after an HTTP answer and starts at 500.
        waitUntil(() -> "余额：500星币".equals(text(popup.findViewById(R.id.my_coins))));
        ((EditText) popup.findViewById(R.id.count_edit)).setText("5");
        popup.findViewById(R.id.sendgift_button).performClick();
        // The relayed gift lists the room, the gift image, the count 5, then the receiver and the
        // sender. The balance then goes from 500 to 495, so each of these gifts costs 1.
        anchor.await("SGG800003,|gift/1.png,|5,|100003-800003,|星星主播,|100001-1,|小星,|");
        waitUntil(() -> "余额：495星币".equals(text(popup.findViewById(R.id.my_coins))));
        ((EditText) gifts().findViewById(R.id.count_edit)).setText("1000");
        popup.findViewById(R.id.sendgift_button).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(mRoom.getString(R.string.nomoney), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) gifts().findViewById(R.id.count_edit)).setText("");
        popup.findViewById(R.id.sendgift_button).performClick(); // a cleared count sends nothing

        // The first sofa: one sofa (100) buys it, and the room shows its holder.
        mRoom.findViewById(R.id.sofa1).findViewById(R.id.id_grad_sofa).performClick();
        // Confirming the dialog sends one unit of the sofa gift. The balance goes from 495 to 395.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        anchor.await("SGG800003,|gift/4.png,|1,|");
        waitUntil(() -> "小星".equals(text(mRoom.findViewById(R.id.sofa1).findViewById(R.id.id_sofa_status_text))));
        // The balance is read from the backend's own record, not from the screen.
        assertEquals("395", mBackend.userField("100001", "balance"));

        // A notice from the more menu's page goes to every room as an announcement (100).
        mRoom.findViewById(R.id.ktv_room_more_btn).performClick();
        // The more menu is also a popup. Its item 0 opens the notice page for a result.
        ListView more = (ListView) shadowOf(mRoom.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.id_more_pop_listview);
        more.performItemClick(more, 0, 0);
        // The notice page is not run. Its result is handed to the room directly with ANN_RESULT,
        // the text and result 1.
        shadowOf(mRoom).receiveResult(shadowOf(mRoom).getNextStartedActivityForResult().intent, KTVActivity.ANN_RESULT,
                new Intent().putExtra("info", "大家好").putExtra("result", 1));
        anchor.await("announce SAN800003,|大家好,|小星,|100001,|");
        // The announcement costs 100, from 395 to 295.
        assertEquals("295", mBackend.userField("100001", "balance"));

        // A song from the song page (200, the song's id as the count) is charged (50) and the room hears it.
        mRoom.findViewById(R.id.ktv_room_more_btn).performClick();
        more.performItemClick(more, 1, 0);
        // Result 2 comes back as the song's id. The server relays the song by name, and the
        // balance goes from 295 to 245.
        shadowOf(mRoom).receiveResult(shadowOf(mRoom).getNextStartedActivityForResult().intent, KTVActivity.SONG_RESULT,
                new Intent().putExtra("result", 2));
        anchor.await("DGG800003,|甜蜜蜜,|1,|");
        assertEquals("245", mBackend.userField("100001", "balance"));
    }

    @Test
    public void redPacketFromItsPageIsTakenOnce() throws Exception {
        // A second viewer account takes the packet here, so its welcome and balance differ from
        // the first test's.
        RoomPeer anchor = new RoomPeer("13800000003", "333333", "800003");
        enter("13800000002", "654321");
        anchor.await("welcome 阿辉");
        mRoom.findViewById(R.id.ktv_room_more_btn).performClick();
        ListView more = (ListView) shadowOf(mRoom.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.id_more_pop_listview);
        // Entry 6 of the more menu opens the red packet page for HB_RESULT.
        more.performItemClick(more, 6, 0);
        ShadowActivity.IntentForResult page = shadowOf(mRoom).getNextStartedActivityForResult();
        assertEquals(KTVActivity.HB_RESULT, page.requestCode);
        // The page's form: 2 parts of 20.
        String sent = get(page.intent.getStringExtra("url") + "&num=2&money=20");
        String link = links(sent).stream().filter(l -> l.contains("ios/func/HBF")).findFirst().get();
        RoomWebview packetPage = Robolectric.buildActivity(RoomWebview.class, page.intent).setup().get();
        WebView web = (WebView) packetPage.findViewById(R.id.charge_webview);
        // Following the HBF link sets the RoomWebview's result, which the next line delivers to
        // the room by hand.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        shadowOf(mRoom).receiveResult(page.intent, shadowOf(packetPage).getResultCode(), shadowOf(packetPage).getResultIntent());
        // The packet id is whatever follows HBF in the link.
        String uuid = link.substring(link.indexOf("HBF") + 3);
        anchor.await("userInfoUpdate HBF 阿辉,|" + uuid);
        waitUntil(() -> js().contains("fhb(\"阿辉\",\"" + uuid + "\")"));
        // After sending the packet, the sender's balance is 19980.
        assertEquals("19980", mBackend.userField("100002", "balance"));

        // Taken from the chat page's packet; a second time is refused.
        assertTrue(shadowOf(mChat).getWebViewClient().shouldOverrideUrlLoading(mChat, "http://qhb:" + uuid));
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("恭喜您抢到了"));
        // The toast's digits are the amount taken. The same number must appear in the HBQ message
        // and be added to 19980 in the backend.
        String got = ShadowToast.getTextOfLatestToast().replaceAll("\\D", "");
        anchor.await("userInfoUpdate HBQ 阿辉,|" + got);
        assertEquals(String.valueOf(19980 + Long.parseLong(got)), mBackend.userField("100002", "balance"));
        // Taking the same id a second time must bring up the already-taken toast.
        shadowOf(mChat).getWebViewClient().shouldOverrideUrlLoading(mChat, "http://qhb:" + uuid);
        waitUntil(() -> "您已经抢过这个钱袋了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void mobileLiveRoomOpensOnItsStream() throws Exception {
        signIn("13800000001", "123456");
        // Room 800004 is opened with the mobile-live flag.
        mRoom = Robolectric.buildActivity(KTVActivity.class,
                new Intent().putExtra("roomnumber", "800004").putExtra("ismobilelive", true)).setup().get();
        View video = mRoom.findViewById(R.id.ktv_room_video);
        // A single ACTION_DOWN at (10, 10) on the video is enough to show the full-screen image
        // view.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, mRoom.findViewById(R.id.full_img).getVisibility());
    }

    @Test
    public void olderAnchorRoomGoesOnAirAndChats() throws Exception {
        signIn("13800000001", "123456");
        // Here the signed-in user is the anchor of room 800001, and the peer is the viewer.
        RoomPeer viewer = new RoomPeer("13800000002", "654321", "800001");
        CameraStreamingActivity camera = Robolectric.buildActivity(CameraStreamingActivity.class,
                new Intent().putExtra("usernumber", "800001")).setup().get();
        viewer.await("welcome 小星");
        // The room counts as on air when the backend's room info, fetched with the viewer's token,
        // has an empty endtime.
        waitUntil(() -> new JSONObject(get(ApiHandler.DOMAIN + "iumobile/apis/index.php?action=get_room_info&roomnumber=800001&token=" + viewer.token))
                .getString("endtime").isEmpty());
        viewer.call("sendMessage", "ALL", "主播好");
        ListView lines = (ListView) camera.findViewById(R.id.listview);
        // The anchor screen lists chat lines in a ListView, so the viewer's line has arrived once
        // the adapter has any item.
        waitUntil(() -> lines.getAdapter().getCount() > 0);
        ((EditText) camera.findViewById(R.id.live_room_input)).setText("谢谢");
        camera.findViewById(R.id.live_room_send_btn).performClick();
        // The anchor's reply goes to ALL under the anchor's own id.
        viewer.await("getMessage 100001-小星-1 ALL 谢谢");
    }
}
