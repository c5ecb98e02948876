/*
 * Drives a viewer's room screen through the gift dialog, the bag, red packets, the vote dialog and
 * the game tab, and checks each effect on screen, in what the room server pushes to the anchor's
 * connection, and in the backend's stored balances and points. Each test first calls enter, which
 * logs the viewer in through home, joins the anchor to room 800003 as a RoomPeer, and then opens
 * WatchLiveActivity on that room. The anchor's await reads the server's invokes, and
 * backend.userField reads stored values. The expected numbers assume the viewer's starting balance
 * of 20000, which the dialogs show first.
 */
package com.bratetix.iuandroid.star258.module.room;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.module.StandIn;
import com.bratetix.iuandroid.star258.module.personal.mine.MyBalanceActivity;
import com.bratetix.iuandroid.star258.widget.dialog.FHBDialog;
import com.bratetix.iuandroid.star258.widget.dialog.GiftDialog;
import com.bratetix.iuandroid.star258.widget.dialog.GratuityDialog;
import com.bratetix.iuandroid.star258.widget.dialog.RedPackDialog;
import com.bratetix.iuandroid.star258.widget.dialog.ServiceRedPackDialog;
import com.bratetix.iuandroid.star258.widget.dialog.WebViewDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gifts, the bag, red packets and votes between a viewer's room screen and the anchor's phone. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.bratetix.live"})
public class RoomGiftTest extends RoomTest {

    // Set by enter; every test calls enter first, so both fields are null before that.
    private WatchLiveActivity room;
    private RoomPeer anchor;

    // The anchor joins before the room opens, so the viewer count of 2 counts the viewer and the
    // anchor; home must run first so the gift list and user are stored before the room reads them.
    private void enter() throws Exception {
        home("13800000002", "654321");
        anchor = new RoomPeer("13800000003", "333333", "800003");
        // The room is chosen only by the roomnumber extra, as the hot list passes it.
        room = Robolectric.buildActivity(WatchLiveActivity.class, new Intent().putExtra("roomnumber", "800003")).setup().get();
        assertTrue(StandIn.idleUntil(() -> "2".equals(text(room, R.id.baseroom_tv_viewers))));
    }

    // Returns the newest showing GiftDialog once the gift button's click has shown it and its show
    // listener has run.
    private Dialog giftDialog() throws InterruptedException {
        room.findViewById(R.id.baseroom_tv_gift).performClick();
        return dialog(GiftDialog.class);
    }

    @Test
    public void giftsAndBagReachTheAnchorAndTheBalanceDrops() throws Exception {
        enter();
        Dialog gifts = giftDialog();
        // The balance label fills asynchronously, so sending before it reads 20000 would act on an
        // unknown balance.
        assertTrue(StandIn.idleUntil(() -> "20000".equals(text(gifts, R.id.tv_money))));
        // 掌声 (10), 50 of them.
        item((RecyclerView) gifts.findViewById(R.id.rv_gifts), 1).performClick();
        gifts.findViewById(R.id.countLL).performClick();
        // The count button opens a popup window, not a dialog, so its list is reached through the
        // latest popup; its item 1 sets the count to 50, as the next line checks.
        item((RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rv_num), 1).performClick();
        assertEquals("50", text(gifts, R.id.tv_count));
        gifts.findViewById(R.id.tv_sendgif).performClick();
        // Each fragment must appear in one sendGiftResult line: room, gift image and count; anchor
        // id and name; the sender's name; then 50 × 10 = 500 taken from 20000, giving 19500, and
        // the anchor's points of 5500.
        anchor.await("sendGiftResult SGG800003,|gift/2.png,|50,|100003-800003,|星星主播,|100002-", ",|阿辉,|0|0,|2,|", ",|19500,|5500,|");
        assertTrue(StandIn.idleUntil(() -> "19500".equals(text(gifts, R.id.tv_money))));
        // The banner shows the gift on this side too.
        View banner = room.findViewById(R.id.baseroom_giftview);
        assertTrue(StandIn.idleUntil(() -> banner.getVisibility() == View.VISIBLE && "阿辉".equals(text(banner, R.id.tv_name))));
        assertEquals("送了星星主播", text(banner, R.id.tv_content));
        assertTrue(lineShown(room, "阿辉: 送给星星主播 50个掌声"));
        // Read from the backend, not the screen, so the anchor's points are shown to be stored.
        assertEquals("5500", backend.userField("100003", "point"));

        // The bag: 3 lucky stars, one given.
        gifts.findViewById(R.id.tv_bag).performClick();
        RecyclerView bag = gifts.findViewById(R.id.rv_bag);
        assertEquals("3", text(item(bag, 0), R.id.tv_count));
        item(bag, 0).performClick();
        gifts.findViewById(R.id.countLL).performClick();
        // Count item 0 sends one gift, which the await on the next lines confirms with count 1.
        item((RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rv_num), 0).performClick();
        gifts.findViewById(R.id.tv_sendgif).performClick();
        anchor.await("SGG800003,|gift/101.png,|1,|");
        // The bag entry's count drops from 3 to 2, while the balance stays 19500 and the anchor
        // gains 5 points, so a bag gift is paid from the bag, not from the balance.
        assertTrue(StandIn.idleUntil(() -> "2".equals(text(bag.findViewHolderForAdapterPosition(0).itemView, R.id.tv_count))));
        assertEquals("5505", backend.userField("100003", "point"));
        assertEquals("19500", backend.userField("100002", "balance"));
    }

    @Test
    public void tooLowBalanceIsRefusedAndOffersRecharge() throws Exception {
        enter();
        // The same account spends from another phone, so this screen's balance is out of date.
        RoomPeer otherPhone = new RoomPeer("13800000002", "654321", "800004");
        // The same account spends 1901 × 10 = 19010 in another room, leaving 990, while this
        // screen still holds the earlier balance.
        otherPhone.call("sendGift", "2", 1901, "", "100004", "800004", "3", "月亮主播", "100002", "阿辉", 0);
        otherPhone.await("SGG800004,|gift/2.png,|1901,|", ",|990,|");
        Dialog gifts = giftDialog();
        // Gift item 2 at the default count costs more than the 990 left.
        item((RecyclerView) gifts.findViewById(R.id.rv_gifts), 2).performClick();
        gifts.findViewById(R.id.tv_sendgif).performClick();
        // This toast, without the exclamation mark, comes from the server's refusal; the balance
        // stays 990.
        assertTrue(toast("余额不足"));
        assertEquals("990", backend.userField("100002", "balance"));
        // With the balance known the dialog refuses by itself, and offers recharge.
        gifts.findViewById(R.id.countLL).performClick();
        item((RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rv_num), 1).performClick();
        gifts.findViewById(R.id.tv_sendgif).performClick();
        // The exclamation mark tells this refusal apart: the dialog now knows the balance and
        // refuses 50 of the gift before sending.
        assertTrue(toast("余额不足！"));
        gifts.findViewById(R.id.chargeLL).performClick();
        // The recharge entry starts MyBalanceActivity from the room, as the shadow records it.
        assertEquals(MyBalanceActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void redPacketsAreSplitAndTakenOnce() throws Exception {
        enter();
        // A third account in the same room, shown in the updates as 小星, takes the second share of
        // the packet.
        RoomPeer viewer = new RoomPeer("13800000001", "123456", "800003");
        // The gift list's first entry is the red packet.
        Dialog gifts = giftDialog();
        // Item 0 opens FHBDialog instead of sending a gift.
        item((RecyclerView) gifts.findViewById(R.id.rv_gifts), 0).performClick();
        Dialog fhb = dialog(FHBDialog.class);
        ((EditText) fhb.findViewById(R.id.et_count)).setText("2");
        ((EditText) fhb.findViewById(R.id.et_total)).setText("100");
        ((EditText) fhb.findViewById(R.id.et_msg)).setText("大家好");
        fhb.findViewById(R.id.tv_confirm).performClick();
        // Two shares of 100 with a message: the viewer receives the HBF update, and the sender's
        // balance drops from 20000 to 19900.
        String hbf = viewer.await("userInfoUpdate HBF 0,|", "\"ann\":\"阿辉,|800002,|100002,|大家好\"", "\"balance\":\"19900\"");
        // Pulls the uuid the grab calls need from the update's JSON; without a uuid field
        // replaceFirst leaves the whole line unchanged.
        String uuid = hbf.replaceFirst(".*\"uuid\":\"(\\w+)\".*", "$1");
        assertEquals("19900", backend.userField("100002", "balance"));
        // It opens on this screen too; both take a part, the anchor finds none left.
        Dialog open = dialog(RedPackDialog.class);
        assertEquals("大家好", text(open, R.id.tv_content));
        // This screen opens its packet while the other account grabs the same uuid; the anchor
        // sees one HBQ update per taker.
        open.findViewById(R.id.tv_open).performClick();
        viewer.call("hongbao", "qiang", "800003", uuid, "", "", "");
        String mine = anchor.await("userInfoUpdate HBQ 阿辉,|");
        String his = anchor.await("userInfoUpdate HBQ 小星,|");
        // The amount is the second field of the update; the two random shares must add up to 100.
        long got = Long.parseLong(mine.split(",\\|")[1]);
        assertEquals(100, got + Long.parseLong(his.split(",\\|")[1]));
        assertTrue(lineShown(room, "阿辉: 抢到了" + got));
        // Only this viewer's share is added back to the 19900 left after sending.
        assertEquals(String.valueOf(19900 + got), backend.userField("100002", "balance"));
        // A second grab by the same account and a grab once every share is taken are refused with
        // different alerts.
        viewer.call("hongbao", "qiang", "800003", uuid, "", "", "");
        viewer.await("infoAlert 您已经抢过这个钱袋了");
        anchor.call("hongbao", "qiang", "800003", uuid, "", "", "");
        anchor.await("infoAlert 钱袋已经被抢光了");

        // Two packets of the anchor's while the first is still open: the second waits over the room.
        anchor.call("hongbao", "fa", "800003", "1", "7", "0", "一");
        // The first packet's dialog shows; the second arrives while it is open and goes into the
        // room's red packet area as a single child view.
        dialog(RedPackDialog.class);
        anchor.call("hongbao", "fa", "800003", "1", "9", "0", "二");
        View stacked = room.findViewById(R.id.baseroom_redpack);
        assertTrue(StandIn.idleUntil(() -> ((android.view.ViewGroup) stacked).getChildCount() == 1));
        // The other account takes the whole of the first packet (7), so opening its dialog here
        // gets the toast that it is gone.
        viewer.call("hongbao", "qiang", "800003", anchor.await("HBF", "一").replaceFirst(".*\"uuid\":\"(\\w+)\".*", "$1"), "", "", "");
        anchor.await("HBQ 小星,|7,|");
        dialog(RedPackDialog.class).findViewById(R.id.tv_open).performClick();
        assertTrue(toast("钱袋已经被抢光了"));
        // The stacked view's own open button takes the second packet, 9 in one share.
        stacked.findViewById(R.id.tv_open).performClick();
        anchor.await("HBQ 阿辉,|9,|");
        assertTrue(lineShown(room, "阿辉: 抢到了9"));
        // A packet of 100 with the third argument set to 1 is refused for the anchor's balance.
        anchor.call("hongbao", "fa", "800003", "1", "100", "1", "全服");
        anchor.await("infoAlert 余额不足");

        // A packet to every room: its open button waits for the countdown.
        gifts = giftDialog();
        item((RecyclerView) gifts.findViewById(R.id.rv_gifts), 0).performClick();
        fhb = dialog(FHBDialog.class);
        ((EditText) fhb.findViewById(R.id.et_count)).setText("1");
        ((EditText) fhb.findViewById(R.id.et_total)).setText("50");
        // This option marks the packet for every room, which the update carries as isbroadcast 1.
        fhb.findViewById(R.id.serviceLL).performClick();
        fhb.findViewById(R.id.tv_confirm).performClick();
        viewer.await("HBF 3,|", "\"isbroadcast\":\"1\"");
        View openService = dialog(ServiceRedPackDialog.class).findViewById(R.id.tv_open);
        // The open button stays disabled until the main looper has run 4 seconds of its countdown.
        assertTrue(!openService.isEnabled());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(openService.isEnabled());
        openService.performClick();
        assertTrue(lineShown(room, "阿辉: 抢到了50"));
        // Starts from the 19900 left after the first packet and adds this viewer's two grabs; the
        // 50 sent here comes back whole because this packet has one share.
        assertEquals(String.valueOf(19900 + got + 9 - 50 - 1000 + 50), backend.userField("100002", "balance"));
    }

    @Test
    public void voteGoesToTheAnchorAndTheGameTabOpensAGame() throws Exception {
        enter();
        room.findViewById(R.id.baseroom_tv_gratuity).performClick();
        Dialog vote = dialog(GratuityDialog.class);
        // Waits for the balance to load before voting, as the gift dialog does.
        assertTrue(StandIn.idleUntil(() -> "20000".equals(text(vote, R.id.tv_balance))));
        vote.findViewById(R.id.tv_vote).performClick();
        // Voting with no gift chosen only shows a hint.
        assertTrue(toast("请选择礼物"));
        vote.findViewById(R.id.lightLL).performClick();
        vote.findViewById(R.id.tv_vote).performClick();
        // Choosing this option sends one gift whose image and name read shandian; the balance
        // falls from 20000 to 19900.
        anchor.await("SGG800003,|gift/shandian.png,|1,|100003-800003,|星星主播,|", ",|shandian,|");
        assertEquals("19900", backend.userField("100002", "balance"));

        Dialog gifts = giftDialog();
        gifts.findViewById(R.id.tv_game).performClick();
        // The game tab's first entry is 幸运转盘; its play button opens the game page in a
        // WebViewDialog.
        View game = item((RecyclerView) gifts.findViewById(R.id.rv_game), 0);
        assertEquals("幸运转盘", text(game, R.id.tv_name));
        game.findViewById(R.id.tv_play).performClick();
        WebViewDialog page = dialog(WebViewDialog.class);
        WebView web = page.findViewById(R.id.webview);
        // The WebView only records the URL, so the page is fetched again through RoomPeer.get,
        // which prepends NetConfig.HOST, hence the host is removed first; the page must name the
        // game and the player.
        String html = RoomPeer.get(shadowOf(web).getLastLoadedUrl().replace(NetConfig.HOST, ""));
        assertTrue(html, html.contains("幸运转盘") && html.contains("玩家：阿辉"));
    }
}
