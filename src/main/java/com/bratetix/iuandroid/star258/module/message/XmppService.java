/*
 * Keeps an XMPP chat connection open for the logged-in user and turns incoming messages into
 * notifications or stored chat rows. onCreate builds the connection from the user's id and token,
 * and a background thread retries connect and login until it is authenticated or the service is
 * destroyed, then hands the connection to App.initXmpp. A chat listener attaches the message
 * listener to chats the remote side opens, and messages are routed by the sender's local part:
 * "admin" and "pubsub" become notifications, and anything else is saved as a message and
 * conversation row with EventBus events. onDestroy raises the flag that ends the retry loop,
 * disconnects and detaches the listeners.
 */
package com.bratetix.iuandroid.star258.module.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.config.DIR;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.db.chat.ConversationTable;
import com.bratetix.iuandroid.star258.db.chat.ConversationTableManager;
import com.bratetix.iuandroid.star258.db.chat.MessageTable;
import com.bratetix.iuandroid.star258.db.chat.MessageTableManager;
import com.bratetix.iuandroid.star258.entity.UserInfo;
import com.bratetix.iuandroid.star258.entity.chat.FileXML;
import com.bratetix.iuandroid.star258.entity.chat.UserInfoXML;
import com.bratetix.iuandroid.star258.entity.event.CalculationUnreadEvent;
import com.bratetix.iuandroid.star258.entity.event.FileReceiveEvent;
import com.bratetix.iuandroid.star258.entity.event.XmppEvent;
import com.bratetix.iuandroid.star258.util.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.okhttp.simple.HttpListener;
import lib.util.DateUtil;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.json.JSONException;
import org.json.JSONObject;

public class XmppService extends Service {

    /**
     * Created in connectXmpp and shared between the main thread and the login thread; onDestroy
     * disconnects it.
     */
    private XMPPTCPConnection conn;
    private ChatManager mChatManager;

    private ReconnectionManager mReconnectionManager;

    private static final String TAG = "XMPPConnection";

    /** Time before a first connect or login that failed is tried again. */
    private static final long RETRY_DELAY = 10000;
    /**
     * Volatile because onDestroy writes it on the main thread while the login thread reads it in
     * its loop condition.
     */
    private volatile boolean mDestroyed;

    /**
     * Only chats opened by the remote side get the message listener, so chats this client creates
     * itself are not routed through the incoming-message handlers.
     */
    private ChatManagerListener mChatManagerListener = new ChatManagerListener() {
        @Override
        public void chatCreated(Chat chat, boolean createdLocally) {
            if (!createdLocally) {
                chat.addMessageListener(mChatMessageListener);
            }
        }
    };
    private ChatMessageListener mChatMessageListener = new ChatMessageListener() {
        @Override
        public void processMessage(Chat chat, Message message) {
            // The user id is the sender address up to the first "@", e.g. "1234@host/android"
            // gives "1234"; an address without "@" is used whole.
            String userid = message.getFrom().split("@")[0];
            Log.d(TAG, userid);
            if (userid.equals("admin")) {// 来自管理员频道的消息
                if (App.getApp().getUserInfo().isPushOn()) {// 推送开关打开，才显示通知
                    onGetAdminMessage(message);
                }
            } else if (userid.equals("pubsub")) {// 推送消息
                if (App.getApp().getUserInfo().isPushOn()) {// 推送开关打开，才显示通知
                    onGetPubsubMessage(message);
                }
            } else {
                // Any sender other than the two reserved ids is handled as a one-to-one chat,
                // whatever the push setting.
                onGetChatMessage(userid, message);
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        connectXmpp();
    }

    private void connectXmpp() {
        // The user info is dereferenced for the id and token, so it must already be set when the
        // service is created.
        UserInfo userInfo = App.getApp().getUserInfo();
        // The token serves as the password and the host doubles as the service name; TLS is
        // required, so a server that does not offer it fails the connect.
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(userInfo.getUserid(), userInfo.getToken())
                .setHost(NetConfig.CHAT_SERVER)
                .setServiceName(NetConfig.CHAT_SERVER)
                .setResource("android")
                .setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setCompressionEnabled(false)
                .build();
        conn = new XMPPTCPConnection(config);

        // The listener only logs; no callback changes state, and recovery after a drop is left to
        // the reconnection manager.
        conn.addConnectionListener(new ConnectionListener() {
            @Override
            public void connected(XMPPConnection connection) {
                Log.d(TAG, "connected");
            }

            @Override
            public void authenticated(XMPPConnection connection, boolean resumed) {
                Log.d(TAG, "authenticated");
            }

            @Override
            public void connectionClosed() {
                Log.d(TAG, "connectionClosed");
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                Log.d(TAG, "connectionClosedOnError");
            }

            @Override
            public void reconnectionSuccessful() {
                Log.d(TAG, "reconnectionSuccessful");
            }

            @Override
            public void reconnectingIn(int seconds) {
                Log.d(TAG, "reconnectingIn");
            }

            @Override
            public void reconnectionFailed(Exception e) {
                Log.d(TAG, "reconnectionFailed");
            }
        });
          // 建立连接
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A first connect or login that fails is tried again until the service stops: the
                // reconnection manager only acts on a connection that once logged in.
                while (!mDestroyed && !conn.isAuthenticated()) {
                    // Connect is skipped when already connected, so a login that failed after a
                    // good connect retries only the login on the next pass.
                    try {
                        if (!conn.isConnected()) {
                            conn.connect();
                        }
                        conn.login();
                        // Runs only after login returned without throwing, so the app receives an
                        // authenticated connection.
                        App.getApp().initXmpp(conn);
                    } catch (SmackException e) {
                        Log.e(TAG, e.toString(), e);
                    } catch (IOException e) {
                        Log.e(TAG, e.toString(), e);
                    } catch (XMPPException e) {
                        Log.e(TAG, e.toString(), e);
                    }
                    // The thread sleeps only after a failed attempt, so a successful login leaves
                    // the loop at once; after destroy it exits within one delay.
                    if (!conn.isAuthenticated()) {
                        SystemClock.sleep(RETRY_DELAY);
                    }
                }
            }
        }).start();
        // The chat and reconnection managers are set up on the calling thread without waiting for
        // the login thread, so the listener is in place before the first message can arrive.
        mChatManager = ChatManager.getInstanceFor(conn);
        mChatManager.addChatListener(mChatManagerListener);
        mReconnectionManager = ReconnectionManager.getInstanceFor(conn);
        mReconnectionManager.enableAutomaticReconnection();
    }


    @Override
    public void onDestroy() {
        // The flag is set first so the retry loop stops even if the connection never came up.
        mDestroyed = true;
        // Disconnect is attempted only on a live connection; a never-connected one is left to the
        // loop's exit.
        if (conn != null && conn.isConnected()) {
            conn.disconnect();
        }
        if (mChatManager != null) {
            mChatManager.removeChatListener(mChatManagerListener);
            mChatManager = null;
        }
        if (mReconnectionManager != null) {
            mReconnectionManager.disableAutomaticReconnection();
            mReconnectionManager = null;
        }
        super.onDestroy();
    }

    /**
     * The body is JSON with title, content and type, plus roomnumber only when type is "1";
     * optString yields "" for missing keys, and on a parse error the notification still shows
     * whatever fields were read, possibly all empty.
     */
    private void onGetAdminMessage(Message message) {
        String title = "";
        String content = "";
        String type = "";
        String roomnumber = "";
        try {
            String body = message.getBody();
            JSONObject jsonObject = new JSONObject(body);
            title = jsonObject.optString("title");
            content = jsonObject.optString("content");
            type = jsonObject.optString("type");
            if (type.equals("1")) {// 有房间号，则携带房间号
                roomnumber = jsonObject.optString("roomnumber");
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
        showNotify(title, content, type, roomnumber);
    }

    private void onGetPubsubMessage(Message message) {
        String title = "";
        String content = "";
        String type = "";
        String roomnumber = "";
        // Fields are pulled from the whole stanza XML by regex; each loop keeps the last match, a
        // field not found stays "", type captures a single digit and roomnumber only digits, and
        // since "." does not cross line breaks each element must sit on one line.
        XmlStringBuilder xml = message.toXML();
        String regroommumber = "<roomnumber.+>([0-9]+)</roomnumber>";
        String regtype = "<type.+>([0-9])</type>";
        String regcontent = "<content.+>(.+)</content>";
        String regtitle = "<title.+>(.+)</title>";

        Pattern ptitle = Pattern.compile(regtitle);
        Matcher mtitle = ptitle.matcher(xml);
        while (mtitle.find()) {
            title = mtitle.group(1);
        }
        Pattern ptype = Pattern.compile(regtype);
        Matcher mtype = ptype.matcher(xml);
        while (mtype.find()) {
            type = mtype.group(1);
        }
        Pattern pcontent = Pattern.compile(regcontent);
        Matcher mcontent = pcontent.matcher(xml);
        while (mcontent.find()) {
            content = mcontent.group(1);
        }
        Pattern proomnumber = Pattern.compile(regroommumber);
        Matcher mroomnumber = proomnumber.matcher(xml);
        while (mroomnumber.find()) {
            roomnumber = mroomnumber.group(1);
        }
        showNotify(title, content, type, roomnumber);

    }

    private void showNotify(String title, String content, String type, String roomnumber) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        builder.setAutoCancel(true);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setTicker("您有新的消息");
        builder.setContentTitle(title);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setContentText(content);
        // The default id is derived through DateUtil from the current time formatted as
        // "HH:mm:ss".
        int notifyid = (int) DateUtil.formatDate(DateUtil.formatDate(DateUtil.getCurrentMS(), "HH:mm:ss"), "HH:mm:ss");
        Intent intent = new Intent("XmppReceiver_action");
        XmppEvent event = new XmppEvent();
        // For type "1" the room number replaces the default id and marks the event as type 0 with
        // that room, so later notices for the same room replace earlier ones; if it does not parse
        // as an int, the exception is thrown before either setter runs, leaving the time-based id
        // and an unset event.
        if (type.equals("1")) {// 有房间号
            try {
                notifyid = Integer.parseInt(roomnumber);
                event.setRoomnumber(roomnumber);
                event.setType(0);
            } catch (Exception e) {
                // 如果没有或者不是int类型，则表示上面不需要赋值
            }
        } else {// 没有房间号
            event.setType(1);
        }
        intent.putExtra("entity", event);
        // The id doubles as the request code, and with FLAG_UPDATE_CURRENT a pending intent with
        // the same code and action has its extras replaced by this event.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), notifyid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Notifying with an id already shown replaces that notification instead of adding another.
        manager.notify(notifyid, builder.build());

    }

    /**
     * Reads the custom "userinfo" extension (name, avatar) and "fileinfo" extension (download url
     * in filename, type, time); any exception while reading them is logged and the message is
     * stored with whatever was parsed up to that point.
     */
    private void onGetChatMessage(String userid, Message message) {

        List<ExtensionElement> elementList = message.getExtensions();
        UserInfoXML userextension = null;
        FileXML fileextension = null;
        try {
            for (ExtensionElement element : elementList) {
                if (!(element instanceof DefaultExtensionElement)) {
                    continue;
                }
                DefaultExtensionElement defaultele = (DefaultExtensionElement) element;
                if (defaultele.getElementName().equals("userinfo")) {
                    userextension = new UserInfoXML();
                    userextension.setAvatar(defaultele.getValue("avatar"));
                    userextension.setName(defaultele.getValue("name"));
                } else if (defaultele.getElementName().equals("fileinfo")) {
                    fileextension = new FileXML();
                    fileextension.setFilename(defaultele.getValue("filename"));
                    fileextension.setType(Integer.valueOf(defaultele.getValue("type")));
                    try {
                        // A missing or non-numeric time falls back to 0 rather than aborting the
                        // file message.
                        fileextension.setTime(Long.valueOf(defaultele.getValue("time")));
                    } catch (Exception e) {
                        fileextension.setTime(0l);
                    }
                    String url = fileextension.getFilename();
                    // The download target is named by the current millisecond in the chat
                    // directory; the local path replaces the url in the row right away, while
                    // FileReceiveEvent is posted only once the download finishes.
                    File file = new File(getCacheFilePath(DateUtil.getCurrentMS() + ""));// 以当前时间戳命名保存
                    fileextension.setFilename(file.getPath());
                    HttpUtils.getInstance().load(url, file.getAbsolutePath(), new HttpListener() {
                        @Override
                        public void onLoadFileDone(String path) {
                            super.onLoadFileDone(path);
                            EventBus.getDefault().post(new FileReceiveEvent());
                        }
                    });// 加入下载队列
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
        MessageTable messageTable = new MessageTable();

        // Without a userinfo extension the remote name is empty and the avatar is built from the
        // user id with an empty avatar value.
        if (userextension != null) {
            messageTable.setRemotename(userextension.getName());
        } else {
            messageTable.setRemotename("");
        }


        messageTable.setRemoteavatar(NetConfig.getAvatar(userid, userextension != null ? userextension.getAvatar() : ""));

        messageTable.setRemoteid(userid);

        messageTable.setTime(DateUtil.getCurrentMS());
        messageTable.setSelfid(App.getApp().getUserInfo().getUserid());

        messageTable.setSelfname(App.getApp().getUserInfo().getNickName());

        messageTable.setSelfavatar(NetConfig.getAvatar(App.getApp().getUserInfo()));
        // Incoming messages are always stored as received and unread.
        messageTable.setIssend(false);// 收到的消息
        messageTable.setIsread(false);// 收到的消息

        // File messages carry the extension's type, the local path and its time as the interval;
        // plain text messages use type 0.
        if (fileextension != null) {
            messageTable.setType(fileextension.getType());
            messageTable.setFile(fileextension.getFilename());
            messageTable.setInterval(fileextension.getTime());
        } else {
            messageTable.setText(message.getBody());
            messageTable.setType(0);
        }

        MessageTableManager.getInstance().insertWithId(messageTable);

        // The conversation is keyed by remote id plus own id; a new one is inserted with unread
        // count 1 before its fields are set, and the update below writes them, while an existing
        // one goes up by one, e.g. 3 to 4.
        ConversationTable conversationTable = ConversationTableManager.getInstance().findByRemoteAndSelf(userid, messageTable.getSelfid());
        if (conversationTable == null) {
            conversationTable = new ConversationTable();
            conversationTable.setUnreadcount(1);
            ConversationTableManager.getInstance().insertWithId(conversationTable);
        } else {
            conversationTable.setUnreadcount(conversationTable.getUnreadcount() + 1);
        }
        conversationTable.setRemoteavatar(messageTable.getRemoteavatar());
        conversationTable.setRemoteid(messageTable.getRemoteid());
        conversationTable.setRemotename(messageTable.getRemotename());
        conversationTable.setSelfid(messageTable.getSelfid());
        conversationTable.setTime(messageTable.getTime());
        if (fileextension != null) {
            conversationTable.setType(fileextension.getType());
            conversationTable.setFile(fileextension.getFilename());
        } else {
            conversationTable.setText(messageTable.getText());
            conversationTable.setType(0);
        }
        ConversationTableManager.getInstance().update(conversationTable);
        // Posted after the database writes so listeners recount unread messages and refresh from
        // stored rows; the message and conversation objects themselves follow as events.
        EventBus.getDefault().post(new CalculationUnreadEvent());

        EventBus.getDefault().post(messageTable);
        EventBus.getDefault().post(conversationTable);
    }

    private String getCacheFilePath(String file) {
        // No separator is added, so DIR.CHAT has to end with one for the file to land inside that
        // directory.
        return DIR.CHAT + file;
    }
}
