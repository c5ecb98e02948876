/*
 * Two end-to-end scenes of a viewer in room 800003 with the anchor joined as a RoomPeer. The first
 * logs the viewer in with StandIn.login and follows the video pausing and resuming, room chat both
 * ways, the share dialog before and after the package it checks for is installed, a swipe to the
 * next room and leaving. The second starts the app through home and runs XmppService until its
 * chat-server connection is authenticated, then logs the anchor into the same chat server with a
 * Smack XMPPTCPConnection using the userid and token from the anchor's room login. Follow, report,
 * a private message and its reply are then checked on both ends and in the conversation list.
 */
package com.bratetix.iuandroid.star258.module.room;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.module.StandIn;
import com.bratetix.iuandroid.star258.module.message.XmppService;
import com.bratetix.iuandroid.star258.widget.dialog.ChatDialog;
import com.bratetix.iuandroid.star258.widget.dialog.ConversationDialog;
import com.bratetix.iuandroid.star258.widget.dialog.UserInfoDialog;

import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.widget.media.IjkVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A viewer in a live room, with the anchor's phone in the same room on the room server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.bratetix.live"})
public class WatchLiveTest extends RoomTest {

    @Test
    public void viewerWatchesChatsSharesAndSwipesOn() throws Exception {
        StandIn.login("13800000001", "123456");
        RoomPeer anchor = new RoomPeer("13800000003", "333333", "800003");
        // A live item of the hot list opens the room this way.
        WatchLiveActivity room = Robolectric.buildActivity(WatchLiveActivity.class,
                new Intent().putExtra("roomnumber", "800003")).setup().get();
        // Two viewers: this account and the anchor who joined before it.
        assertTrue(StandIn.idleUntil(() -> "2".equals(text(room, R.id.baseroom_tv_viewers))));
        assertEquals("星星主播", text(room, R.id.baseroom_tv_anchorname));
        assertTrue(((IjkVideoView) room.findViewById(R.id.vv_live)).isPlaying());
        // The anchor's welcome line holds the viewer's name, its userid in the JSON and the online
        // count 2.
        anchor.await("welcome 小星", "\"userid\":\"100001\"", " 2");

        // The anchor's clientAction is relayed to the viewer, whose pause label shows until
        // video_start hides it again.
        anchor.call("clientAction", "video_stop", "", "", "");
        View pause = room.findViewById(R.id.baseroom_tv_pause);
        assertTrue(StandIn.idleUntil(() -> pause.getVisibility() == View.VISIBLE));
        assertEquals("主播暂时离开，稍后回来", text(room, R.id.baseroom_tv_pause));
        anchor.call("clientAction", "video_start", "", "", "");
        assertTrue(StandIn.idleUntil(() -> pause.getVisibility() == View.GONE));

        anchor.call("sendMessage", "ALL", "欢迎大家");
        assertTrue(StandIn.idleUntil(() -> lines(room).contains("星星主播: 欢迎大家")));
        room.findViewById(R.id.baseroom_tv_chat).performClick();
        ((EditText) room.findViewById(R.id.baseroom_et_input)).setText("主播好");
        room.findViewById(R.id.baseroom_tv_send).performClick();
        // The sender field has the form userid-name-1 and ALL marks a message to the whole room.
        anchor.await("getMessage 100001-小星-1 ALL 主播好");
        assertTrue(StandIn.idleUntil(() -> lines(room).contains("小星: 主播好")));

        // Share: without WeChat a hint; with it, the share stand-in's error (nothing is counted).
        room.findViewById(R.id.baseroom_tv_share).performClick();
        // The share dialog's reference is kept; after the install the same button is tried again
        // and the dialog must be closed.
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
        // The anchor's room sees the viewer leave with the online count back to 1.
        anchor.await("bye 100001 800001 1");

        room.findViewById(R.id.baseroom_tv_close).performClick();
        // Closing asks for confirmation; the confirm button finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(room.isFinishing());
    }

    @Test
    public void viewerCardFollowsAndChatsPrivatelyOverTheChatServer() throws Exception {
        home("13800000001", "123456");
        // Only created, not started; destroyed at the end of the test.
        ServiceController<XmppService> xmpp = Robolectric.buildService(XmppService.class).create();
        assertTrue(slowly(() -> App.getApp().getXmppConnection() != null && App.getApp().getXmppConnection().isAuthenticated()));
        RoomPeer anchor = new RoomPeer("13800000003", "333333", "800003");
        // The anchor signs in to the chat server with the room login's userid and token, under the
        // resource phone.
        XMPPTCPConnection anchorPhone = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(anchor.userid, anchor.token).setServiceName(NetConfig.CHAT_SERVER)
                .setHost(NetConfig.CHAT_SERVER).setResource("phone").build());
        anchorPhone.connect();
        anchorPhone.login();
        List<String> got = new CopyOnWriteArrayList<>();
        // Every chat that opens on the anchor's connection gets a listener that records message
        // bodies; the list is copy-on-write, so a listener thread can add while the test reads.
        ChatManager.getInstanceFor(anchorPhone).addChatListener((chat, local) -> chat.addMessageListener((c, m) -> got.add(m.getBody())));
        WatchLiveActivity room = Robolectric.buildActivity(WatchLiveActivity.class,
                new Intent().putExtra("roomnumber", "800003")).setup().get();
        View follow = room.findViewById(R.id.baseroom_tv_follow);
        // The follow button shows only while the anchor is not followed.
        assertTrue(StandIn.idleUntil(() -> follow.getVisibility() == View.VISIBLE));

        // The anchor's card: follow (through the room), then a private message.
        room.findViewById(R.id.baseroom_anchorLL).performClick();
        UserInfoDialog card = dialog(UserInfoDialog.class);
        assertTrue(StandIn.idleUntil(() -> "星星主播".equals(text(card, R.id.tv_name))));
        // For this viewer the card's management button reads 举报.
        assertEquals("举报", text(card, R.id.tv_guanli));
        card.findViewById(R.id.tv_follow).performClick();
        // The button hides at once; the backend's isfav flag is polled, and any failed fetch or
        // parse counts as not yet.
        assertEquals(View.GONE, follow.getVisibility());
        assertTrue(StandIn.idleUntil(() -> {
            try {
                return "1".equals(new JSONObject(RoomPeer.get("iumobile/apis/index.php?action=get_room_info&roomnumber=800003&token="
                        + App.getApp().getUserInfo().getToken())).getString("isfav"));
            } catch (Exception e) {
                return false;
            }
        }));
        card.findViewById(R.id.tv_guanli).performClick();
        assertTrue(toast("举报成功"));
        card.findViewById(R.id.tv_private).performClick();
        ChatDialog chat = dialog(ChatDialog.class);
        assertEquals("星星主播", text(chat, R.id.tv_name));
        Thread.sleep(500); // the user types once the chat's history has loaded
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) chat.findViewById(R.id.et_input)).setText("在吗");
        chat.findViewById(R.id.tv_send).performClick();
        assertTrue(StandIn.idleUntil(() -> got.contains("在吗")));
        Message reply = new Message();
        reply.setBody("在的");
        // The anchor answers from their app, which opens its own chat.
        ChatManager.getInstanceFor(anchorPhone).createChat("100001@" + NetConfig.CHAT_SERVER).sendMessage(reply);
        // Two rows: the message sent and the reply received.
        assertTrue(slowly(() -> ((RecyclerView) chat.findViewById(R.id.rv_list)).getAdapter().getItemCount() == 2));
        chat.findViewById(R.id.iv_back).performClick();
        anchorPhone.disconnect();

        // The room's message button lists the conversation; it opens the chat again.
        room.findViewById(R.id.baseroom_tv_message).performClick();
        // The conversation list's first row shows the last message, the anchor's reply, and opens
        // the same chat again.
        View conversation = item((RecyclerView) dialog(ConversationDialog.class).findViewById(R.id.rv_list), 0);
        assertEquals("在的", text(conversation, R.id.tv_message));
        conversation.performClick();
        assertTrue(dialog(ChatDialog.class).isShowing());
        xmpp.destroy();
    }
}
