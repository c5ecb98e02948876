/*
 * Checks private chat and push notices end to end. Two accounts log in in turn, each with a
 * MainActivity and an XmppService built by Robolectric, while the backend from StandIn.start
 * answers the app and can change an account's chat password or send a push. chatLogin destroys the
 * previous account's screen and service and logs out before the next account logs in, and tearDown
 * destroys whatever is left, so one account's session runs at a time. Results are checked in the
 * local message and conversation tables and in the conversation and chat lists, which the test
 * reaches the way the user does.
 */
package com.bratetix.iuandroid.star258.module.message;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.config.DIR;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.db.chat.ConversationTable;
import com.bratetix.iuandroid.star258.db.chat.ConversationTableManager;
import com.bratetix.iuandroid.star258.db.chat.MessageTable;
import com.bratetix.iuandroid.star258.db.chat.MessageTableManager;
import com.bratetix.iuandroid.star258.module.StandIn;
import com.bratetix.iuandroid.star258.module.main.MainActivity;
import com.bratetix.iuandroid.star258.module.room.WatchLiveActivity;

import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stubserver.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Private chat and push notices between accounts logged in to the Prosody that .ci/run starts. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    private Backend backend;
    /**
     * Null until a test starts the service; tearDown and chatLogin use this to tell whether a
     * session is open to close.
     */
    private ServiceController<XmppService> service;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
        // Grants microphone, camera and storage in advance, ahead of the voice and picture steps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // main is always set before service, so checking service alone covers both.
        if (service != null) {
            main.destroy();
            service.destroy();
        }
        backend.stop();
    }

    /** Logs in, opens MainActivity and runs the XmppService it starts until that is logged in to the chat server. */
    private MainActivity chatLogin(String account, String password) throws Exception {
        // The previous account's screen and service are destroyed before logging out, so only the
        // new account's session runs afterwards.
        if (service != null) {
            main.destroy();
            service.destroy();
            App.getApp().cancelAccount(); // logs out
        }
        StandIn.login(account, password);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The service is built and created here, because Robolectric does not run a service just
        // because an activity starts it.
        service = Robolectric.buildService(XmppService.class).create();
        // The session counts as ready once the profile has loaded (nickname set) and the chat
        // connection is authenticated.
        assertTrue(StandIn.idleUntil(() -> App.getApp().getUserInfo().getNickName() != null
                && App.getApp().getXmppConnection() != null && App.getApp().getXmppConnection().isAuthenticated()));
        return main.get();
    }

    @Test
    public void aFailedFirstChatLoginIsTriedAgain() throws Exception {
        // Logs in without chatLogin, so the service starts against a chat password that the
        // backend is about to make wrong.
        StandIn.login("13800000001", "123456");
        // the chat server refuses the session at the service's start, and takes it later
        assertTrue(backend.chatPassword("100001", "stale"));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        service = Robolectric.buildService(XmppService.class).create();
        // The service's connection is read from its conn field so the test can watch it directly.
        XMPPTCPConnection conn = ReflectionHelpers.getField(service.get(), "conn");
        assertTrue(StandIn.idleUntil(conn::isConnected));
        // Two seconds after connecting, the login has still not succeeded, which shows the first
        // attempt was refused.
        Thread.sleep(2000);
        assertFalse(conn.isAuthenticated());
        // Setting the password back to the account's token, which the service logs in with, lets a
        // retry succeed.
        assertTrue(backend.chatPassword("100001", App.getApp().getUserInfo().getToken()));
        // Polls for up to 15 seconds (300 × 50 ms) without idling the main looper, so the retry
        // must come from the connection's own threads.
        for (int i = 0; i < 300 && !conn.isAuthenticated(); i++) {
            Thread.sleep(50);
        }
        assertTrue(conn.isAuthenticated());
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Each try advances the main looper's clock by 20 ms so pending loads and layout run, and
     * scrolls toward position while its holder is not laid out; if the holder never appears, the
     * final lookup throws.
     */
    private static View row(Activity activity, int position) throws Exception {
        RecyclerView list = activity.findViewById(R.id.rv_list);
        StandIn.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (list.findViewHolderForAdapterPosition(position) != null) {
                return true;
            }
            list.scrollToPosition(position);
            return false;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A's conversation with B once the last send is done (the conversation is written after it). */
    private static boolean sent(int type) {
        // Looks up the conversation with self 100001 and remote 100002; its type follows the last
        // message sent, and the sends below expect 0 for text, 1 for a picture and 2 for voice.
        ConversationTable conversation = ConversationTableManager.getInstance().findByRemoteAndSelf("100002", "100001");
        return conversation != null && conversation.getType() == type;
    }

    @Test
    public void textPictureAndVoiceReachTheOtherSide() throws Exception {
        chatLogin("13800000001", "123456");
        // A's token is kept for the later second connection as A, which uses it as the chat
        // password.
        String tokenA = App.getApp().getUserInfo().getToken();
        // A's chat with B, opened as a profile's chat button opens it.
        ActivityController<ChatActivity> chatScreenA = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("userinfo", "100002").putExtra("title", "阿辉")).setup();
        ChatActivity chatA = chatScreenA.get();
        ((EditText) chatA.findViewById(R.id.et_input)).setText("你好");
        chatA.findViewById(R.id.tv_send).performClick();
        assertTrue(StandIn.idleUntil(() -> sent(0)));

        // The bytes of the file A picks; B's downloaded copy must equal them.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        File picked = File.createTempFile("picked", ".png");
        Files.write(picked.toPath(), picture);
        chatA.findViewById(R.id.iv_more).performClick();
        chatA.findViewById(R.id.iv_choose).performClick();
        // The chooser's request is answered by hand with a file: Uri of the picked file.
        shadowOf(chatA).receiveResult(shadowOf(chatA).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        assertTrue(StandIn.idleUntil(() -> sent(1)));

        chatA.findViewById(R.id.iv_voice).performClick();
        View hold = chatA.findViewById(R.id.tv_voice);
        // Pressing the voice button starts the recorder, which creates an .mp3 in DIR.CHAT that
        // the next line finds.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        // The microphone: what the recorder is writing.
        File clip = Arrays.stream(new File(DIR.CHAT).listFiles()).filter(f -> f.getName().endsWith(".mp3")).findFirst().get();
        byte[] voice = {'#', '!', 'A', 'M', 'R', 9, 9};
        // Known bytes overwrite the recording so they can be compared with what B receives.
        Files.write(clip.toPath(), voice);
        // Holding for 1.1 s gives a clip that B's chat later shows as 1".
        Thread.sleep(1100);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100, 0));
        assertTrue(StandIn.idleUntil(() -> sent(2)));

        // B logs in and receives what A sent while B was away (and any that an earlier run left).
        chatScreenA.destroy(); // A's screens close as A logs out
        MainActivity main = chatLogin("13800000002", "654321");
        // Waits until at least three messages from A are stored, the last a voice message, with
        // the picture and voice files both downloaded and non-empty; earlier runs may have left
        // more, so the last three are the ones checked.
        assertTrue(StandIn.idleUntil(() -> {
            List<MessageTable> got = MessageTableManager.getInstance().findByRemoteAndSelf("100001", "100002");
            return got.size() >= 3 && got.get(got.size() - 1).getType() == 2
                    && new File(got.get(got.size() - 2).getFile()).length() > 0 && new File(got.get(got.size() - 1).getFile()).length() > 0;
        }));
        List<MessageTable> got = MessageTableManager.getInstance().findByRemoteAndSelf("100001", "100002");
        int n = got.size();
        assertEquals("你好", got.get(n - 3).getText());
        assertArrayEquals(picture, Files.readAllBytes(new File(got.get(n - 2).getFile()).toPath()));
        assertArrayEquals(voice, Files.readAllBytes(new File(got.get(n - 1).getFile()).toPath()));
        // The sender name stored with the received message is A's nickname.
        assertEquals("小星", got.get(n - 1).getRemotename());

        // B: home page's message button, the conversation list with its unread count, then the chat.
        main.findViewById(R.id.messageRL).performClick();
        MessageActivity conversations = next(main, MessageActivity.class);
        View conversation = row(conversations, 0);
        // Every stored message from A is still unread, so the count equals n; the preview is the
        // voice label of the last one.
        assertEquals(String.valueOf(n), text(conversation, R.id.tv_unread));
        assertEquals("[语音]", text(conversation, R.id.tv_message));
        conversation.performClick();
        ChatActivity chatB = next(conversations, ChatActivity.class);
        // The chat lists all n messages in order, so A's three messages sit at positions n-3 to
        // n-1.
        assertEquals("你好", text(row(chatB, n - 3), R.id.tv_text));
        assertNotNull(row(chatB, n - 2).findViewById(R.id.iv_pic));
        assertEquals("1\"", text(row(chatB, n - 1), R.id.tv_interval));

        // A replies from their phone while B's chat is open.
        XMPPTCPConnection phoneA = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword("100001", tokenA).setServiceName(NetConfig.CHAT_SERVER)
                .setHost(NetConfig.CHAT_SERVER).setResource("phone").build());
        // A second connection as A, with resource phone and A's token as password, sends a reply
        // straight through the chat server.
        phoneA.connect();
        phoneA.login();
        Message reply = new Message();
        reply.setBody("在吗");
        ChatManager.getInstanceFor(phoneA).createChat("100002@" + NetConfig.CHAT_SERVER).sendMessage(reply);
        // The reply appears as row n in B's open chat.
        assertEquals("在吗", text(row(chatB, n), R.id.tv_text));
        phoneA.disconnect();
        // The conversation's unread count is 0 because B's chat is open.
        assertEquals(0, ConversationTableManager.getInstance().findByRemoteAndSelf("100001", "100002").getUnreadcount());
    }

    @Test
    public void pushNoticeBecomesXmppEvent() throws Exception {
        MainActivity main = chatLogin("13800000001", "123456");
        App.getApp().getUserInfo().setPushOn(true); // SettingActivity's push switch
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        // backend.push sends account 100001 a notice with a title, a text and a room number; the
        // service posts one notification for it.
        assertTrue(backend.push("100001", "开播提醒", "星星主播开播了", "800003"));
        assertTrue(StandIn.idleUntil(() -> shadowOf(notifications).size() == 1));
        // The notification's id is the room number.
        Notification show = shadowOf(notifications).getNotification(800003);
        // Sending its content intent and then idling the main looper opens the live room with that
        // room number.
        show.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent watch = shadowOf(main).getNextStartedActivity();
        assertEquals(WatchLiveActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("800003", watch.getStringExtra("roomnumber"));

        // A notice with an empty room number opens the notice list instead.
        assertTrue(backend.push("100001", "通知", "您有一条新通知", ""));
        assertTrue(StandIn.idleUntil(() -> shadowOf(notifications).size() == 2));
        // Sends every notification except the first, which leaves only the new one.
        for (Notification notice : shadowOf(notifications).getAllNotifications()) {
            if (notice != show) {
                notice.contentIntent.send();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NoticeListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
