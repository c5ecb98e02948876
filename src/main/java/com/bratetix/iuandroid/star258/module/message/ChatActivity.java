/*
 * Runs a one-to-one chat screen with a single peer. It uses an XMPP connection through Smack and
 * keeps messages and conversations in local tables. On creation it restores any pending camera
 * path and registers for EventBus events. It then fetches the peer's profile over HTTP, opens a
 * chat and loads the newest stored page through QueryMessageTask. Outgoing text, voice and photos
 * are each stored first, shown in the list, then sent on a worker thread, after which the row's
 * success flag and the conversation row are updated. Incoming messages arrive as EventBus events,
 * and changes to mMessages made off the main thread are posted through mHandler.
 */
package com.bratetix.iuandroid.star258.module.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.DIR;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.db.chat.ConversationTable;
import com.bratetix.iuandroid.star258.db.chat.ConversationTableManager;
import com.bratetix.iuandroid.star258.db.chat.MessageTable;
import com.bratetix.iuandroid.star258.db.chat.MessageTableManager;
import com.bratetix.iuandroid.star258.entity.chat.FileXML;
import com.bratetix.iuandroid.star258.entity.chat.UserInfoXML;
import com.bratetix.iuandroid.star258.entity.event.FileReceiveEvent;
import com.bratetix.iuandroid.star258.module.home.xingxiu.XingxiuInfoActivity;
import com.bratetix.iuandroid.star258.pojo.login.UserDetailResponse;
import com.bratetix.iuandroid.star258.pojo.upload.UpLoadFileResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.activity.LargePhotoActivity;
import com.bratetix.iuandroid.star258.widget.fragment.LargePhotoFragment;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;
import com.bratetix.iuandroid.star258.widget.view.VoiceRecordView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;
import lib.util.MediaPlayerUtil;
import lib.util.SysUtil;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;

public class ChatActivity extends BaseActivity {

    /**
     * Request codes for the camera and gallery activities; onActivityResult tells the two results
     * apart by them.
     */
    private static final int TAKE_PHOTO = 0;
    private static final int CHOOSE_PHOTO = 1;
    private String mUserName;
    private String mUserId;
    /**
     * Avatar update time from the profile fetched in queryUser. Both send paths put it into the
     * UserInfoXML extension of outgoing stanzas, so it stays empty until that request succeeds.
     */
    private String mAvatarUpdate = "";
    @Inject(R.id.rv_list)
    private MyRecyclerView rv_list;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.iv_voice)
    private ImageView iv_voice;
    @Inject(R.id.iv_input)
    private ImageView iv_input;
    @Inject(R.id.et_input)
    private EditText et_input;
    @Inject(R.id.tv_send)
    private TextView tv_send;
    @Inject(R.id.tv_name)
    private TextView tv_name;
    @Inject(R.id.iv_detail)
    private ImageView iv_detail;
    @Inject(R.id.tv_voice)
    private TextView tv_voice;

    @Inject(R.id.recordview)
    private VoiceRecordView recordview;

    @Inject(R.id.iv_take)
    private ImageView iv_take;
    @Inject(R.id.iv_choose)
    private ImageView iv_choose;
    @Inject(R.id.moreLL)
    private LinearLayout moreLL;
    @Inject(R.id.iv_more)
    private ImageView iv_more;

    private ChatManager mChatManager;
    /**
     * Keeps only chats that this side created, which is the one requested in createChat; chats
     * started by the other side are not stored here.
     */
    private ChatManagerListener mChatManagerListener = new ChatManagerListener() {
        @Override
        public void chatCreated(Chat chat, boolean createdLocally) {
            if (createdLocally) {
                mChat = chat;
            }

        }
    };
    /**
     * Stays null when createChat found no connection; sendMessage calls on it then throw, the
     * exception is caught, and the message is recorded as failed.
     */
    private Chat mChat;
    /**
     * Backing list shared with mAdapter, ordered oldest first; older pages are inserted at index 0
     * and new messages appended at the end.
     */
    private ArrayList<MessageTable> mMessages;
    private MessageAdapter mAdapter;
    /**
     * Cached conversation row for this peer; updateConversation inserts a new one when it is still
     * null.
     */
    private ConversationTable mConversation;
    /**
     * Passed to the message query together with startId to limit how many rows each page returns.
     */
    private int pageNum = 15;
    /**
     * -1 means load the newest page and replace the list; any other value is the id of the oldest
     * loaded message, used as the cursor for the next older page.
     */
    private long startId = -1;
    /**
     * Y position where the record gesture started; later MOVE and UP events compare against it to
     * detect the upward cancel slide.
     */
    private float downY;
    /**
     * Peer avatar URL built in queryUser; empty until then, in which case the adapter builds a URL
     * from the remote id instead.
     */
    private String mRemoteAvatar = "";
    /**
     * Runs on the main thread. What 0 scrolls to the last item, reading mMessages.size() when the
     * message is handled, not when it was sent.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    rv_list.scrollToPositionWithOffset(mMessages.size() - 1, 0);
                    break;
            }
        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_chat);
    }

    @Override
    protected void initViews() {
        tv_name.setText(mUserName);
        // Every screen start, and every new peer from onNewIntent, begins in text input mode.
        inputMode();
    }

    private void inputMode() {
        iv_voice.setVisibility(View.VISIBLE);
        iv_input.setVisibility(View.INVISIBLE);
        et_input.setVisibility(View.VISIBLE);
        tv_voice.setVisibility(View.INVISIBLE);
    }

    private void voiceMode() {
        // The layout only switches to voice mode when checkRecordAudioPermission(0) returns true;
        // otherwise the text input stays visible.
        if (checkRecordAudioPermission(0)) {
            iv_voice.setVisibility(View.INVISIBLE);
            iv_input.setVisibility(View.VISIBLE);
            et_input.setVisibility(View.INVISIBLE);
            tv_voice.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        iv_detail.setOnClickListener(this);
        iv_voice.setOnClickListener(this);
        iv_input.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        iv_take.setOnClickListener(this);
        iv_choose.setOnClickListener(this);
        iv_more.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                if (mMessages != null && mMessages.size() != 0) {
                    MessageTable messageTable = mMessages.get(0);
                    startId = messageTable.getId();
                    new QueryMessageTask().execute();
                }
                pullView.headFinish();
            }
        });
        recordview.setListener(new VoiceRecordView.Listener() {
            @Override
            public void onStart() {
                // Label changes to "release to send" while recording.
                tv_voice.setText("松开发送");
            }

            @Override
            public void onException() {
                tv_voice.setText("按住录音");
            }

            @Override
            public void onCancel() {
                tv_voice.setText("按住录音");
            }

            @Override
            public void onFinish(String filepath, long interval) {
                tv_voice.setText("按住录音");
                // Interval is in milliseconds, matching the adapter's division by 1000 for
                // display, so recordings under half a second are dropped with a "recording too
                // short" toast instead of being sent.
                if (interval < 500) {
                    showToastShort("录音时间太短");
                } else {
                    sendVoice(filepath, interval);
                }
            }
        });
        tv_voice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 手指放下开始录音
                        if (checkRecordAudioPermission(0)) {
                            downY = event.getY();
                            // Each recording gets its own file in the chat directory, named after
                            // the current time in milliseconds.
                            recordview.start(DIR.CHAT + DateUtil.getCurrentMS() + ".mp3");
                        } else {
                            return false;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // 手离开
                        float upY = event.getY();
                        // Releasing more than 150 pixels above the press point discards the
                        // recording; a smaller or downward move stops and finishes it, which leads
                        // to onFinish. For example, down at 800 and up at 600 gives 200 and
                        // cancels.
                        if ((downY - upY) > 150) {
                            recordview.cancel();
                        } else {
                            recordview.stop();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 滑动
                        float nowY = event.getY();
                        // Uses the same 150 pixel threshold as ACTION_UP, so the tip always
                        // matches what releasing at that point would do: "release to cancel" above
                        // it, "slide up to cancel" below it.
                        if ((downY - nowY) > 150) {
                            recordview.notifyTip("松开取消发送");
                        } else {
                            recordview.notifyTip("上滑取消发送");
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        recordview.cancel();
                        break;
                }
                // Consuming the gesture is what keeps MOVE and UP events arriving after a DOWN
                // that started recording.
                return true;
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                ChatActivity.this.finish();
                break;
            case R.id.tv_send:
                sendText();
                break;
            case R.id.iv_detail:
                toUserDetailActivity();
                break;
            case R.id.iv_voice:
                voiceMode();
                break;
            case R.id.iv_input:
                inputMode();
                break;
            case R.id.iv_more:
                // Toggles the extra panel holding the take-photo and choose-photo buttons.
                if (moreLL.getVisibility() == View.VISIBLE) {
                    moreLL.setVisibility(View.GONE);
                } else {
                    moreLL.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_choose:
                SysUtil.choosePhoto(ChatActivity.this, CHOOSE_PHOTO);
                break;
            case R.id.iv_take:
                if (checkCameraPermission(0)) {
                    // The chosen path is stored in a field, and saved in instance state, because
                    // the camera result only reports success and sendPic needs this path
                    // afterwards.
                    mTakePhoto = DIR.CHAT + DateUtil.getCurrentMS() + ".jpg";
                    SysUtil.startCamera(ChatActivity.this, new File(mTakePhoto), TAKE_PHOTO);
                }
                break;
        }
    }

    private void toUserDetailActivity() {
        Intent intent = new Intent(this, XingxiuInfoActivity.class);
        intent.putExtra("userid", mUserId);
        startActivity(intent);
    }


    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        mUserName = intent.getStringExtra("title");
        mUserId = intent.getStringExtra("userinfo");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reuses this activity for another peer: the old chat listener and chat are torn down
        // before a new chat is created for the new id. Resetting startId to -1 makes the query
        // clear the list and load the newest page.
        super.onNewIntent(intent);
        mUserName = intent.getStringExtra("title");
        mUserId = intent.getStringExtra("userinfo");
        initViews();
        if (mChatManager != null) {
            mChatManager.removeChatListener(mChatManagerListener);
        }
        if (mChat != null) {
            mChat.close();
        }
        createChat();
        startId = -1;
        new QueryMessageTask().execute();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the camera target path when the activity was recreated while the camera was
            // open.
            mTakePhoto = savedInstanceState.getString("takephoto");
        }
        EventBus.getDefault().register(this);
        pullView.setNeedFooter(false);
        pullView.setNeedHeader(false);
        pullView.setNeedAutoFooter(false);
        // The profile request is asynchronous, so initList runs before its callback can touch
        // mAdapter.
        queryUser();
        createChat();
        initList();
        // The first load uses startId -1, so the list is filled with the newest page and scrolled
        // to the bottom.
        new QueryMessageTask().execute();
        // Permissions are requested up front; voiceMode, the record touch handler and the camera
        // button check them again before use.
        checkRecordAudioPermission(0);
        checkCameraPermission(0);
    }

    private void queryUser() {
        HttpUtils.RequestParam pam = new HttpUtils.RequestParam();
        pam.action("getuserinfo");
        pam.add("token", App.getApp().getUserInfo().getToken());
        pam.add("userid", mUserId);
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", pam, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
            }

            @Override
            public void onHttpSuccess(String json) {
                try {
                    Gson gson = new Gson();
                    TypeToken<UserDetailResponse> typeToken = new TypeToken<UserDetailResponse>() {
                    };
                    Type type = typeToken.getType();
                    UserDetailResponse responseResult = gson.fromJson(json, type);
                    // Only an api_code of "200" updates the peer fields. Any parse error or
                    // missing field is swallowed, leaving the previous values in place.
                    if (responseResult.getApi_code().equals("200")) {
                        mUserName = responseResult.getNickname();
                        mAvatarUpdate = responseResult.getUpdate_avatar_time();
                        mRemoteAvatar = NetConfig.getAvatar(responseResult.getId(), responseResult.getUpdate_avatar_time());
                        // The callback thread is not known here, so the handler-based refresh of
                        // the adapter is used.
                        mAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    private void initList() {
        mMessages = new ArrayList<>();
        mAdapter = new MessageAdapter(this, mMessages);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        rv_list.setAdapter(mAdapter);
    }

    private void createChat() {
        XMPPConnection xmppConnection = App.getApp().getXmppConnection();
        if (xmppConnection != null) {
            mChatManager = ChatManager.getInstanceFor(xmppConnection);
            // The listener is added before createChat so the chatCreated callback that Smack
            // raises for a locally created chat stores the new Chat in mChat.
            mChatManager.addChatListener(mChatManagerListener);
            // The peer address is the user id joined with the chat server domain, e.g. id 42 gives
            // "42@" followed by NetConfig.CHAT_SERVER.
            mChatManager.createChat(mUserId + "@" + NetConfig.CHAT_SERVER);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus and releases the chat listener and chat so neither keeps
        // delivering to a destroyed screen.
        EventBus.getDefault().unregister(this);
        if (mChatManager != null) {
            mChatManager.removeChatListener(mChatManagerListener);
        }
        if (mChat != null) {
            mChat.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("takephoto", mTakePhoto);
    }

    @Override
    protected void onPause() {
        // Stops any voice playback started from the list when the screen leaves the foreground.
        MediaPlayerUtil.getInstance().stop();
        super.onPause();
    }

    private void sendText() {
        final String text = et_input.getText().toString();
        // Empty input is ignored. The network send runs on a new thread, while clearing the field
        // and scheduling the scroll happen right away on the main thread.
        if (!TextUtils.isEmpty(text)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendText(text);
                }
            }).start();
            et_input.setText("");
            scrollToLastDelay();
        }
    }

    private void scrollToLastDelay() {
        // The 500 ms delay gives the add that the worker thread posts to mHandler time to run
        // before the scroll reads the list size.
        mHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Runs on a worker thread. The row is stored as successful before sending so it first appears
     * without the resend control. After the send, the real result is written back to the row, the
     * list refreshes and the conversation row is updated.
     */
    private void sendText(String text) {
        final MessageTable messageTable = new MessageTable();
        messageTable.setRemotename(mUserName);
        messageTable.setRemoteid(mUserId);
        messageTable.setType(0);
        messageTable.setRemoteavatar(mRemoteAvatar);
        messageTable.setTime(DateUtil.getCurrentMS());
        messageTable.setSelfid(App.getApp().getUserInfo().getUserid());
        messageTable.setSelfname(App.getApp().getUserInfo().getNickName());
        messageTable.setSelfavatar(NetConfig.getAvatar(App.getApp().getUserInfo()));
        messageTable.setIssend(true);
        // Own messages are stored as already read.
        messageTable.setIsread(true);

        messageTable.setText(text);
        messageTable.setSuccess(true);
        MessageTableManager.getInstance().insertWithId(messageTable);
        // The list may only change on the main thread, so the add and its refresh are posted
        // rather than done here.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMessages.add(messageTable);
                mAdapter.notifyDataSetChanged();
            }
        });
        boolean success = sendText(messageTable);
        messageTable.setSuccess(success);
        MessageTableManager.getInstance().update(messageTable);
        mAdapter.notifyDataSetChangedHandler();
        updateConversation(messageTable, null);
    }

    private boolean sendText(MessageTable messageTable) {
        org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
        // Text goes into the stanza body. The UserInfoXML extension carries the sender's name and
        // mAvatarUpdate alongside it.
        message.addBody("", messageTable.getText());

        UserInfoXML userinfoextension = new UserInfoXML();
        userinfoextension.setAvatar(mAvatarUpdate);
        userinfoextension.setName(messageTable.getSelfname());
        message.addExtension(userinfoextension);
        boolean success = false;
        try {
            mChat.sendMessage(message);
            success = true;
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    private void updateConversation(MessageTable messageTable, String filepath) {
        if (mConversation == null) {
            mConversation = new ConversationTable();
            ConversationTableManager.getInstance().insertWithId(mConversation);
        }
        // Unread count is reset because the latest message is this user's own. filepath is null
        // for text and the local file path for voice and photo messages.
        mConversation.setUnreadcount(0);
        mConversation.setRemoteavatar(messageTable.getRemoteavatar());
        mConversation.setRemoteid(messageTable.getRemoteid());
        mConversation.setRemotename(messageTable.getRemotename());
        mConversation.setSelfid(messageTable.getSelfid());
        mConversation.setTime(messageTable.getTime());
        mConversation.setType(messageTable.getType());
        mConversation.setFile(filepath);
        mConversation.setText(messageTable.getText());
        ConversationTableManager.getInstance().update(mConversation);
    }


    /**
     * Loads one page of this peer's messages off the main thread and, as a side effect, resets the
     * conversation's unread count. It reads startId both in the query and in onPostExecute, so
     * that field must not change while a task runs.
     */
    private class QueryMessageTask extends AsyncTask<Void, Void, ArrayList<MessageTable>> {

        @Override
        protected ArrayList<MessageTable> doInBackground(Void... voids) {

            // Also refreshes the cached mConversation, so a later send updates the stored row
            // instead of inserting a new one.
            mConversation = ConversationTableManager.getInstance().findByRemoteAndSelf(mUserId, App.getApp().getUserInfo().getUserid());
            if (mConversation != null) {
                mConversation.setUnreadcount(0);
                ConversationTableManager.getInstance().update(mConversation);
            }

            ArrayList<MessageTable> messageTables = (ArrayList<MessageTable>) MessageTableManager.getInstance().findByRemoteAndSelf(mUserId, App.getApp().getUserInfo().getUserid(), pageNum, startId);
            return messageTables;
        }

        @Override
        protected void onPostExecute(ArrayList<MessageTable> messageTables) {
            // A first page, with startId -1, replaces the whole list; older pages are prepended to
            // what is shown.
            if (startId == -1) {
                mMessages.clear();
            }
            if (messageTables != null && messageTables.size() != 0) {
                mMessages.addAll(0, messageTables);
            }
            mAdapter.notifyDataSetChanged();

            // For the first page the view jumps to the newest message. For an older page it
            // scrolls to the index just past the inserted rows, which is where the previous top
            // message now sits. For example, with 15 rows loaded that message moves from index 0
            // to 15.
            if (startId == -1 && messageTables != null && messageTables.size() != 0) {
                rv_list.scrollToPositionWithOffset(mMessages.size() - 1, 0);
            }
            if (startId != -1 && messageTables != null && messageTables.size() != 0) {
                rv_list.scrollToPositionWithOffset(messageTables.size(), 0);
            }
        }
    }

    /**
     * Binds each MessageTable to one of six row layouts chosen by direction and type, and handles
     * avatar display, image preview, voice playback and resend taps.
     */
    private class MessageAdapter extends BaseAdapter<MessageHolder, MessageTable> {

        public MessageAdapter(Context context, ArrayList<MessageTable> datas) {
            super(context, datas);
        }

        @Override
        public int getItemViewType(int position) {
            MessageTable messageTable = getItem(position);
            int viewtype = 0; // 文本-接收
            if (messageTable.issend()) {
                switch (messageTable.getType()) {
                    case 0:
                        viewtype = 1;//文本-发送
                        break;
                    case 1:
                        viewtype = 5;//图片-发送
                        break;
                    case 2:
                        viewtype = 3;//语音-发送
                        break;
                }
            } else {
                switch (messageTable.getType()) {
                    case 0:
                        viewtype = 0;//文本-接收
                        break;
                    case 1:
                        viewtype = 4;//图片-接收
                        break;
                    case 2:
                        viewtype = 2;//语音-接收
                        break;
                }
            }

            return viewtype;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_left_text, parent, false);
                    break;
                case 1:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_right_text, parent, false);
                    break;
                case 2:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_left_voice, parent, false);
                    break;
                case 3:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_right_voice, parent, false);
                    break;
                case 4:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_left_pic, parent, false);
                    break;
                case 5:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_right_pic, parent, false);
                    break;
            }
            return view;
        }

        /**
         * One field for the whole adapter, so only one voice animation is tracked at a time; a new
         * tap resets the previous one before taking over.
         */
        private AnimationDrawable animationDrawable;

        @Override
        protected MessageHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            MessageHolder holder = new MessageHolder(itemView);
            return holder;
        }

        @Override
        protected void afterBindViewHolder(final MessageHolder holder, final int position) {

            final MessageTable message = getItem(position);
            // Once the peer name is known, stored rows with an older name are rewritten to the
            // database as they are bound.
            if (!TextUtils.isEmpty(mUserName)) {
                if (!message.getRemotename().equals(mUserName)) {
                    message.setRemotename(mUserName);
                    MessageTableManager.getInstance().update(message);
                }
            }

            if (message.issend()) {
                ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(App.getApp().getUserInfo()));
            } else {
                // Received rows use the fetched avatar URL when present, otherwise a URL built
                // from the remote id with an empty update time.
                ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, TextUtils.isEmpty(mRemoteAvatar) ? NetConfig.getAvatar(message.getRemoteid(), "") : mRemoteAvatar);
                if (!TextUtils.isEmpty(mRemoteAvatar)) {
                    // Stored rows with a different avatar URL are rewritten the same way as the
                    // name above.
                    if (!mRemoteAvatar.equals(message.getRemoteavatar())) {// 更新头像地址
                        message.setRemoteavatar(mRemoteAvatar);
                        MessageTableManager.getInstance().update(message);
                    }
                }
            }

            switch (message.getType()) {
                case 0:// 消息
                    holder.tv_text.setText(message.getText());
                    break;
                case 1:// 图片
                    ImageUtil.showFileCacheResult(getContext(), holder.iv_pic, message.getFile());
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getContext(), LargePhotoActivity.class);
                            LargePhotoFragment.Imag imag = new LargePhotoFragment.Imag();
                            imag.setLarge(message.getFile());
                            intent.putExtra("photo", imag);
                            getContext().startActivity(intent);
                        }
                    });
                    break;
                case 2:// 语音
                    // Stored interval is in milliseconds and is shown in whole seconds, truncated;
                    // e.g. 2700 gives 2".
                    int interval = (int) (message.getInterval() / 1000);
                    holder.tv_interval.setText(interval + "\"");
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Stops any animation left from an earlier tap and returns it to its
                            // first frame before this row's drawable takes over.
                            if (animationDrawable != null) {
                                animationDrawable.stop();
                                animationDrawable.selectDrawable(0);
                                holder.iv_anim.setVisibility(View.GONE);
                                holder.iv_voice.setVisibility(View.VISIBLE);
                            }
                            animationDrawable = (AnimationDrawable) holder.iv_anim.getDrawable();
                            // The listener is replaced on each tap, so only the row tapped last
                            // reacts to start, finish and error. The finish and error callbacks
                            // both restore the static icon and clear the shared drawable.
                            MediaPlayerUtil.getInstance().setListener(new MediaPlayerUtil.Listener() {
                                @Override
                                public void onStart() {
                                    if (holder.iv_anim != null) {
                                        holder.iv_anim.setVisibility(View.VISIBLE);
                                    }
                                    if (holder.iv_voice != null) {
                                        holder.iv_voice.setVisibility(View.GONE);
                                    }
                                    if (animationDrawable != null) {
                                        animationDrawable.start();
                                    }
                                }

                                @Override
                                public void onException() {
                                    if (animationDrawable != null) {
                                        animationDrawable.stop();
                                        animationDrawable.selectDrawable(0);
                                        animationDrawable = null;
                                    }
                                    if (holder.iv_anim != null) {
                                        holder.iv_anim.setVisibility(View.GONE);
                                    }
                                    if (holder.iv_voice != null) {
                                        holder.iv_voice.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    if (animationDrawable != null) {
                                        animationDrawable.stop();
                                        animationDrawable.selectDrawable(0);
                                        animationDrawable = null;
                                    }
                                    if (holder.iv_anim != null) {
                                        holder.iv_anim.setVisibility(View.GONE);
                                    }
                                    if (holder.iv_voice != null) {
                                        holder.iv_voice.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            MediaPlayerUtil.getInstance().play(message.getFile());
                        }
                    });
                    break;
            }
            // Rows whose send failed show the resend control. The click listener is attached
            // either way, but it is only reachable while the control is visible.
            if (message.isSuccess()) {
                holder.v_resend.setVisibility(View.INVISIBLE);
            } else {
                holder.v_resend.setVisibility(View.VISIBLE);
            }
            holder.v_resend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resendMessage(message);
                }
            });
            // The first row always shows its time; later rows show it only after a gap, see
            // needShowTime.
            if (needShowTime(position)) {
                holder.tv_time.setText(DateUtil.getFixedTime(message.getTime(), "MM-dd HH:mm"));
                holder.tv_time.setVisibility(View.VISIBLE);
            } else {
                holder.tv_time.setVisibility(View.INVISIBLE);
            }
        }


    }

    private class MessageHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_pic)
        private ImageView iv_pic;
        @LibRecInject(R.id.iv_avatar)
        private ImageView iv_avatar;
        @LibRecInject(R.id.iv_anim)
        private ImageView iv_anim;
        @LibRecInject(R.id.iv_voice)
        private ImageView iv_voice;
        @LibRecInject(R.id.tv_interval)
        private TextView tv_interval;
        @LibRecInject(R.id.tv_time)
        private TextView tv_time;
        @LibRecInject(R.id.tv_text)
        private TextView tv_text;
        @LibRecInject(R.id.v_resend)
        private View v_resend;

        public MessageHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The gap is measured in whole minutes by integer division and must exceed 15, so only a gap
     * of 16 minutes or more shows the time. For example, 16 min 30 s is 990000 ms, which gives 990
     * s and 16 min, so it is shown; 15 min 59 s gives 15, so it is not.
     */
    private boolean needShowTime(int postion) {
        boolean show = false;
        if (postion == 0) {
            show = true;
        } else {
            long last = mMessages.get(postion - 1).getTime();
            long self = mMessages.get(postion).getTime();
            show = Math.abs((self - last) / 1000 / 60) > 15;
        }
        return show;
    }

    /**
     * The upload and send run on a new thread; the scroll is scheduled from the calling thread.
     */
    private void sendVoice(final String filepath, final long interval) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendFile(2, filepath, interval);
            }
        }).start();
        scrollToLastDelay();
    }

    private void sendPic(final String filepath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendFile(1, filepath, 0);
            }
        }).start();
        scrollToLastDelay();
    }

    /**
     * Mirrors sendText(String) for files: type 1 is a picture and type 2 is voice. interval is 0
     * for pictures. The conversation row also records the local file path.
     */
    private void sendFile(int type, String filepath, long interval) {
        final MessageTable messageTable = new MessageTable();
        messageTable.setRemotename(mUserName);
        messageTable.setRemoteid(mUserId);
        messageTable.setType(type);
        messageTable.setRemoteavatar(mRemoteAvatar);
        messageTable.setTime(DateUtil.getCurrentMS());
        messageTable.setSelfid(App.getApp().getUserInfo().getUserid());
        messageTable.setSelfname(App.getApp().getUserInfo().getNickName());
        messageTable.setSelfavatar(NetConfig.getAvatar(App.getApp().getUserInfo()));
        messageTable.setIssend(true);
        messageTable.setIsread(true);

        messageTable.setFile(filepath);
        messageTable.setInterval(interval);
        messageTable.setSuccess(true);
        // Inserted as successful before the upload so the row appears at once; the result replaces
        // the flag after sendFile returns.
        MessageTableManager.getInstance().insertWithId(messageTable);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMessages.add(messageTable);
                mAdapter.notifyDataSetChanged();
            }
        });
        boolean success = sendFile(messageTable);
        messageTable.setSuccess(success);
        MessageTableManager.getInstance().update(messageTable);
        mAdapter.notifyDataSetChangedHandler();

        updateConversation(messageTable, filepath);
    }

    /**
     * Uploads the local file first and only on success sends a stanza with no body. Its FileXML
     * extension carries the type, the interval and the uploaded URL. An upload failure returns
     * false without touching mChat.
     */
    private boolean sendFile(MessageTable messageTable) {
        boolean success = false;
        UpLoadFileResponse file = upLoadFile(messageTable.getFile());
        if (file != null) {
            org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
            UserInfoXML userinfoextension = new UserInfoXML();
            userinfoextension.setAvatar(mAvatarUpdate);
            userinfoextension.setName(messageTable.getSelfname());
            message.addExtension(userinfoextension);
            FileXML fileextension = new FileXML();
            fileextension.setType(messageTable.getType());
            fileextension.setTime(messageTable.getInterval());
            fileextension.setFilename(file.getUrl());
            message.addExtension(fileextension);
            try {
                mChat.sendMessage(message);
                success = true;
            } catch (Exception e) {
                success = false;
            }
        }
        return success;
    }

    /**
     * Target file for the camera; survives recreation through onSaveInstanceState and
     * afterOnCreate.
     */
    private String mTakePhoto;

    /**
     * Blocks the calling thread on the POST, so it must only run off the main thread, as
     * sendFile's callers do. It returns null when there is no response, when the body cannot be
     * read or parsed, or when api_code is not "200".
     */
    private UpLoadFileResponse upLoadFile(String file) {
        HttpUtils.RequestParam pam = new HttpUtils.RequestParam();
        pam.action("message_upload");
        pam.add("token", App.getApp().getUserInfo().getToken());
        pam.add("file", new File(file));
        Response response = HttpUtils.getInstance().executePost(NetConfig.HOST + "iumobile/apis/index.php?", pam, new HttpListener());
        UpLoadFileResponse responseResult = null;
        if (response != null) {
            String json = null;
            try {
                // An unreadable body leaves json null; Gson then returns null and the api_code
                // check throws, which the catch below turns into a null result.
                json = response.body().string();
            } catch (IOException e) {
            }
            if (response != null) {
                try {
                    Gson gson = new Gson();
                    responseResult = gson.fromJson(json, UpLoadFileResponse.class);
                    if (!responseResult.getApi_code().equals("200")) {
                        responseResult = null;
                    }
                } catch (Exception e) {
                    responseResult = null;
                }
            }
        }
        return responseResult;
    }


    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onGetMessage(final MessageTable messageTable) {
        // Events arrive for every conversation. Only messages from the peer shown here are marked
        // read and appended. Because of the BACKGROUND thread mode, the list change and its
        // refresh go through the handler.
        if (messageTable.getRemoteid().equals(mUserId)) {
            messageTable.setIsread(true);
            MessageTableManager.getInstance().update(messageTable);

            mConversation = ConversationTableManager.getInstance().findByRemoteAndSelf(mUserId, App.getApp().getUserInfo().getUserid());
            if (mConversation != null) {
                mConversation.setUnreadcount(0);
                ConversationTableManager.getInstance().update(mConversation);
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mMessages.add(messageTable);
                    mAdapter.notifyDataSetChanged();
                }
            });
            scrollToLastDelay();
        }
    }

    /**
     * Resends an existing failed row without inserting a new one: text goes back through the
     * stanza path, and pictures and voice go through upload and then stanza again. Only the
     * success flag is updated, so the conversation row is left as it was.
     */
    private void resendMessage(final MessageTable message) {
        switch (message.getType()) {
            case 0:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = sendText(message);
                        message.setSuccess(success);
                        MessageTableManager.getInstance().update(message);
                        // Called from the worker thread, so the handler-based refresh is used.
                        mAdapter.notifyDataSetChangedHandler();
                    }
                }).start();
                break;
            case 1:
            case 2:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = sendFile(message);
                        message.setSuccess(success);
                        MessageTableManager.getInstance().update(message);
                        mAdapter.notifyDataSetChangedHandler();
                    }
                }).start();
                break;
        }
    }

    /**
     * Delivered on the main thread, so the adapter can be refreshed directly, for example once a
     * received file is available for display.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileReceived(FileReceiveEvent event) {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so no message row is created for them.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PHOTO:
                    // Uses the path stored before the camera was launched.
                    sendPic(mTakePhoto);
                    break;
                case CHOOSE_PHOTO:
                    // Gallery results come back as a content URI, which is resolved to a file path
                    // before sending.
                    String path = SysUtil.getRealpathFromUri(ChatActivity.this, data.getData());
                    sendPic(path);
                    break;
            }
        }
    }
}
