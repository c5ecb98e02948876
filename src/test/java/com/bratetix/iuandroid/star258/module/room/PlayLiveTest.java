/*
 * Runs an anchor's broadcast from MainActivity's live button in PlayLiveActivity, with RoomPeer
 * viewers in room 800001 that read room state through get_room_info. goLive is the shared path: it
 * builds the room from the started intent, types a title, begins, then waits for the viewer's
 * welcome, for the room info to show the title with an empty end time, and for a viewer count of
 * 2. The first test adds a fan's own chat connection to receive the on-air push, then covers a
 * follow, a gift, the anchor's tools and the finish figures. The second drives the viewer's card
 * and manage dialogs through mic, admin, mute, kick and the block list. Robolectric instruments
 * com.bratetix.live so that its classes are loaded through Robolectric's class loader.
 */
package com.bratetix.iuandroid.star258.module.room;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.entity.ConfigInfo;
import com.bratetix.iuandroid.star258.module.StandIn;
import com.bratetix.iuandroid.star258.module.main.MainActivity;
import com.bratetix.iuandroid.star258.module.personal.verify.IdentityActivity;
import com.bratetix.iuandroid.star258.widget.dialog.AdminListDialog;
import com.bratetix.iuandroid.star258.widget.dialog.AnchorMoreDialog;
import com.bratetix.iuandroid.star258.widget.dialog.BanAndKickListDialog;
import com.bratetix.iuandroid.star258.widget.dialog.ConfirmDialog;
import com.bratetix.iuandroid.star258.widget.dialog.FinishLiveDialog;
import com.bratetix.iuandroid.star258.widget.dialog.GuanliDialog;
import com.bratetix.iuandroid.star258.widget.dialog.MainPlusDialog;
import com.bratetix.iuandroid.star258.widget.dialog.UserInfoDialog;

import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An anchor's broadcast from the home page's live button, with viewers' phones in the room. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.bratetix.live"})
public class PlayLiveTest extends RoomTest {

    // Rewrites NEED_PERSON_VERIFY in the config saved in preferences, so the live button's next
    // check sees the new value. The first test sets it back to false before going live.
    private static void verification(boolean asked) {
        ConfigInfo config = App.getApp().getConfigInfoFromPrefrence();
        config.setNEED_PERSON_VERIFY(asked);
        App.getApp().saveConfigInfoToPrefrence(config);
    }

    private static Intent liveButton(MainActivity main) throws InterruptedException {
        // The bottom bar's live button (the home page's list has a view of that id too).
        ((View) main.findViewById(R.id.homeRL).getParent()).findViewById(R.id.liveRL).performClick();
        // MainPlusDialog opens first, and its liveLL entry starts the room. When verification is
        // required, a ConfirmDialog appears instead, and the first test ignores the value
        // returned.
        dialog(MainPlusDialog.class).findViewById(R.id.liveLL).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Home page, live button, begin: the anchor (小星, room 800001) on air; the viewer (阿辉) waits in the room. */
    private PlayLiveActivity goLive(MainActivity main, RoomPeer viewer, String title) throws Exception {
        Intent play = liveButton(main);
        assertEquals("800001", play.getStringExtra("roomnumber"));
        PlayLiveActivity room = Robolectric.buildActivity(PlayLiveActivity.class, play).setup().get();
        // The room screen fills tv_place as it starts up. Waiting for it lets that loading finish
        // before the title is typed and the broadcast begun.
        assertTrue(StandIn.idleUntil(() -> "北京市".equals(text(room, R.id.tv_place))));
        ((EditText) room.findViewById(R.id.et_title)).setText(title);
        room.findViewById(R.id.tv_beginlive).performClick();
        // Moments is chosen to share on: without WeChat a hint, and the broadcast begins.
        assertTrue(toast("请先安装微信客户端"));
        viewer.await("welcome 小星");
        // The publisher connected and the show is on (its video_start to the room may come before
        // the room's connection is up, and is lost then; viewers play on the anchor's welcome).
        assertTrue(StandIn.idleUntil(() -> onAir(viewer, title)));
        // A count of 2 fits the count falling to 1 once the only viewer is kicked in the second
        // test.
        assertTrue(StandIn.idleUntil(() -> "2".equals(text(room, R.id.baseroom_tv_viewers))));
        return room;
    }

    private static boolean onAir(RoomPeer viewer, String title) {
        try {
            // A failed request or missing field throws, and the catch turns that into false, so
            // idleUntil keeps polling instead of the test failing.
            return title.equals(roomInfo(viewer, "showtitle")) && "".equals(roomInfo(viewer, "endtime"));
        } catch (Exception e) {
            return false;
        }
    }

    private static String roomInfo(RoomPeer viewer, String field) throws Exception {
        // Fetches the room's JSON with the viewer's token. JSONObject.getString throws when the
        // field is absent, which onAir relies on.
        return new JSONObject(RoomPeer.get("iumobile/apis/index.php?action=get_room_info&roomnumber=800001&token=" + viewer.token)).getString(field);
    }

    @Test
    public void anchorGoesOnAirTheFansAreToldAndTheFinishShowsTheGains() throws Exception {
        MainActivity main = home("13800000001", "123456");
        verification(true);
        liveButton(main);
        // With verification required, confirming the dialog starts IdentityActivity rather than
        // the room.
        dialog(ConfirmDialog.class).findViewById(R.id.tv_confirm).performClick();
        assertEquals(IdentityActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        verification(false);

        RoomPeer fan = new RoomPeer("13800000002", "654321", "800001");
        // The fan's phone logs in to the chat server as a separate XMPP resource with the
        // RoomPeer's id and token, so it receives the on-air push as a chat message.
        XMPPTCPConnection fanPhone = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(fan.userid, fan.token).setServiceName(NetConfig.CHAT_SERVER)
                .setHost(NetConfig.CHAT_SERVER).setResource("phone").build());
        fanPhone.connect();
        fanPhone.login();
        List<String> pushes = new CopyOnWriteArrayList<>();
        // Smack calls these listeners on its own threads while the test thread streams over the
        // list, hence the copy-on-write list.
        ChatManager.getInstanceFor(fanPhone).addChatListener((chat, local) -> chat.addMessageListener((c, m) -> pushes.add(m.getBody())));
        // A title of its own, so that pushes kept from earlier runs don't count.
        String title = "今晚聊天" + System.currentTimeMillis();
        PlayLiveActivity room = goLive(main, fan, title);
        assertEquals("", roomInfo(fan, "endtime"));
        assertEquals(title, roomInfo(fan, "showtitle"));
        assertTrue(StandIn.idleUntil(() -> pushes.stream().anyMatch(p -> p.contains(title))));
        // The push body is JSON: its content joins the anchor's nickname, a fixed phrase and the
        // title, and roomnumber names the room.
        JSONObject push = new JSONObject(pushes.stream().filter(p -> p.contains(title)).findFirst().get());
        assertEquals("小星开播了：" + title, push.getString("content"));
        assertEquals("800001", push.getString("roomnumber"));
        fanPhone.disconnect();

        // A new fan follows from the room; a gift comes in and shows on the anchor's side.
        RoomPeer newFan = new RoomPeer("13800000004", "444444", "800001");
        // This follow is the 1 new fan the finish screen reports, and the third viewer in the
        // count.
        newFan.call("clientAction", "add_fav", "", "", "", "");
        fan.call("sendMessage", "ALL", "主播好");
        // A gift of 10 of gift id 2 goes from 100002 to anchor 100001 in the current show. The
        // finish screen later shows it as 100 in tv_newxingzuan.
        fan.call("sendGift", "2", 10, "", "100001", "800001", roomInfo(fan, "showid"), "小星", "100002", "阿辉", 0);
        assertTrue(lineShown(room, "阿辉: 主播好"));
        View banner = room.findViewById(R.id.baseroom_giftview);
        assertTrue(StandIn.idleUntil(() -> banner.getVisibility() == View.VISIBLE && "送了小星".equals(text(banner, R.id.tv_content))));
        assertTrue(StandIn.idleUntil(() -> "3".equals(text(room, R.id.baseroom_tv_viewers))));

        // The anchor's tools: beauty off, the back camera, its light on.
        room.findViewById(R.id.baseroom_tv_anchormore).performClick();
        AnchorMoreDialog more = dialog(AnchorMoreDialog.class);
        more.findViewById(R.id.beautyLL).performClick();
        // getCreatedFromResId tells which drawable the icon was set from after the toggle, here
        // the beauty-off image.
        assertEquals(R.drawable.anchor_beauty_off, shadowOf(((ImageView) more.findViewById(R.id.iv_beauty)).getDrawable()).getCreatedFromResId());
        more.findViewById(R.id.cameraLL).performClick();
        // The tools are opened again before the light toggle, and the light icon is then read
        // through the earlier reference, which is dismissed once checked.
        room.findViewById(R.id.baseroom_tv_anchormore).performClick();
        dialog(AnchorMoreDialog.class).findViewById(R.id.lightLL).performClick();
        assertEquals(R.drawable.anchor_light_on, shadowOf(((ImageView) more.findViewById(R.id.iv_light)).getDrawable()).getCreatedFromResId());
        more.dismiss();

        room.findViewById(R.id.baseroom_tv_close).performClick();
        dialog(FinishLiveDialog.class).findViewById(R.id.tv_close).performClick();
        // Confirming the close starts the finish screen, whose count extra carries the viewer
        // count of 3 seen just before.
        Intent finish = shadowOf(room).getNextStartedActivity();
        assertEquals("3", finish.getStringExtra("count"));
        PlayLiveFinishActivity figures = Robolectric.buildActivity(PlayLiveFinishActivity.class, finish).setup().get();
        assertTrue(StandIn.idleUntil(() -> "100".equals(text(figures, R.id.tv_newxingzuan))));
        assertEquals("1", text(figures, R.id.tv_newfans));
        assertEquals("3", text(figures, R.id.tv_viewercount));
        assertTrue(StandIn.idleUntil(() -> room.isFinishing()));
        // The viewer gets a bye message naming the anchor and the room. The room info's endtime
        // then holds a value beginning with four digits and a slash instead of the empty string it
        // had on air.
        fan.await("bye 100001 800001 2");
        assertTrue(roomInfo(fan, "endtime").matches("\\d{4}/.*"));
    }

    /** The card of the viewer whose line is at the top of the chat. */
    private static UserInfoDialog card(PlayLiveActivity room) throws InterruptedException {
        ListView lines = room.findViewById(R.id.baseroom_lv_messages);
        // Item 0 is the top chat line, here the viewer's message, and clicking it opens that
        // viewer's card. The wait for the name makes sure the card has loaded.
        lines.performItemClick(null, 0, 0);
        UserInfoDialog card = dialog(UserInfoDialog.class);
        assertTrue(StandIn.idleUntil(() -> "阿辉".equals(text(card, R.id.tv_name))));
        return card;
    }

    /** That card's manage dialog. */
    private static GuanliDialog manage(PlayLiveActivity room) throws InterruptedException {
        UserInfoDialog card = card(room);
        // The card must offer the manage entry before tv_guanli is clicked to open GuanliDialog.
        assertEquals("管理", text(card, R.id.tv_guanli));
        card.findViewById(R.id.tv_guanli).performClick();
        return dialog(GuanliDialog.class);
    }

    @Test
    public void anchorManagesAViewerAdminMuteKickAndLetIn() throws Exception {
        MainActivity main = home("13800000001", "123456");
        RoomPeer viewer = new RoomPeer("13800000002", "654321", "800001");
        PlayLiveActivity room = goLive(main, viewer, "聊天");
        viewer.call("sendMessage", "ALL", "你好");
        assertTrue(lineShown(room, "阿辉: 你好"));

        // The anchor calls the viewer onto the mic: the viewer's stream plays in the small window, until the anchor ends it.
        card(room).findViewById(R.id.tv_contact).performClick();
        // The mic call reaches the viewer as a lianmai_user update naming the viewer's stream.
        // Ending it sends the same update with the fields emptied, and the small window hides
        // again.
        viewer.await("userInfoUpdate lianmai_user 800002,|rtmp://127.0.0.1/live/800002_lianmai,|1");
        View mic = room.findViewById(R.id.baseroom_lianmaiFL);
        assertTrue(StandIn.idleUntil(() -> mic.getVisibility() == View.VISIBLE));
        mic.performClick();
        viewer.await("userInfoUpdate lianmai_user ,|,|1");
        assertTrue(StandIn.idleUntil(() -> mic.getVisibility() == View.GONE));

        manage(room).findViewById(R.id.tv_setadmin).performClick();
        viewer.await("userInfoUpdate setadminadd 100002");
        // The admin list (from the anchor's tools) removes the admin again.
        room.findViewById(R.id.baseroom_tv_anchormore).performClick();
        dialog(AnchorMoreDialog.class).findViewById(R.id.adminLL).performClick();
        dialog(GuanliDialog.class).findViewById(R.id.tv_adminlist).performClick();
        // item, from RoomTest, returns the row view at that position of the admin list.
        View admin = item((RecyclerView) dialog(AdminListDialog.class).findViewById(R.id.rv_users), 0);
        assertEquals("阿辉", text(admin, R.id.tv_nick));
        admin.findViewById(R.id.tv_remove).performClick();
        viewer.await("userInfoUpdate setadmindel 100002");

        Dialog guanli = manage(room);
        // The label is checked first so the click is known to mute rather than unmute.
        assertEquals("禁言", text(guanli, R.id.tv_switchchat));
        guanli.findViewById(R.id.tv_switchchat).performClick();
        viewer.await("switchChat");
        viewer.call("sendMessage", "ALL", "还能说话吗");
        // After the mute, the viewer's message is refused and the viewer alone gets an alert.
        viewer.await("infoAlert 您在此房间已经被禁言");
        manage(room).findViewById(R.id.tv_kick).performClick();
        viewer.await("kickOut");
        assertTrue(StandIn.idleUntil(() -> "1".equals(text(room, R.id.baseroom_tv_viewers))));
        // A new connection for the kicked account gets kickOut as its only message, so re-entry is
        // refused at once.
        RoomPeer again = new RoomPeer("13800000002", "654321", "800001");
        again.await("kickOut");
        assertEquals(1, again.got.size());

        // The ban and kick list lets the viewer in again.
        room.findViewById(R.id.baseroom_tv_anchormore).performClick();
        dialog(AnchorMoreDialog.class).findViewById(R.id.adminLL).performClick();
        dialog(GuanliDialog.class).findViewById(R.id.tv_blocklist).performClick();
        RecyclerView blocked = dialog(BanAndKickListDialog.class).findViewById(R.id.rv_users);
        // Both entries come from the one viewer, who was muted and kicked. Index 1 lifts the entry
        // ban, and only that one is removed here.
        assertEquals("解除禁言", text(item(blocked, 0), R.id.tv_remove));
        assertEquals("解除限入", text(item(blocked, 1), R.id.tv_remove));
        item(blocked, 1).findViewById(R.id.tv_remove).performClick();
        assertTrue(toast("删除成功"));
        // A fresh RoomPeer for the same account now gets the welcome instead of kickOut.
        new RoomPeer("13800000002", "654321", "800001").await("welcome 阿辉");
    }
}
