/*
 * Drives the room screen shared by anchor and viewer. A subclass calls connectToRoom; the
 * room-info answer fills mRoomInfo, starts the admin list request and opens the chat connection,
 * and the subclass calls clearRoomInfo before it moves to another room. Server callbacks arrive
 * off the main thread and write shared state directly: viewer count, admins and nicknames. Chat
 * lines, gift banners and red packets are handed to the main thread. The room's dialogs talk back
 * through EventBus events subscribed here, and their actions become calls on the connection such
 * as sendGift, takePacket or toggleAdmin.
 */
package com.bratetix.iuandroid.star258.module.room;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseLivingActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.db.chat.ConversationTable;
import com.bratetix.iuandroid.star258.db.chat.ConversationTableManager;
import com.bratetix.iuandroid.star258.entity.UserInfo;
import com.bratetix.iuandroid.star258.entity.event.AdminEvent;
import com.bratetix.iuandroid.star258.entity.event.CalculationUnreadEvent;
import com.bratetix.iuandroid.star258.entity.event.ContactEvent;
import com.bratetix.iuandroid.star258.entity.event.FHBEvent;
import com.bratetix.iuandroid.star258.entity.event.FocusRoomerEvent;
import com.bratetix.iuandroid.star258.entity.event.GameEvent;
import com.bratetix.iuandroid.star258.entity.event.GiftHandlerEvent;
import com.bratetix.iuandroid.star258.entity.event.GuanLiDialogEvent;
import com.bratetix.iuandroid.star258.entity.event.NotifyBagCountEvent;
import com.bratetix.iuandroid.star258.entity.event.RoomCalculUnreadEvent;
import com.bratetix.iuandroid.star258.entity.event.RoomChatEvent;
import com.bratetix.iuandroid.star258.entity.event.SendGiftEvent;
import com.bratetix.iuandroid.star258.entity.event.SwitchChatEvent;
import com.bratetix.iuandroid.star258.pojo.room.AdminListResponse;
import com.bratetix.iuandroid.star258.pojo.room.GiftListResponse;
import com.bratetix.iuandroid.star258.pojo.room.RoomInfo;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.dialog.AdminListDialog;
import com.bratetix.iuandroid.star258.widget.dialog.AnchorMoreDialog;
import com.bratetix.iuandroid.star258.widget.dialog.BanAndKickListDialog;
import com.bratetix.iuandroid.star258.widget.dialog.ChatDialog;
import com.bratetix.iuandroid.star258.widget.dialog.ConversationDialog;
import com.bratetix.iuandroid.star258.widget.dialog.FHBDialog;
import com.bratetix.iuandroid.star258.widget.dialog.GiftDialog;
import com.bratetix.iuandroid.star258.widget.dialog.GratuityDialog;
import com.bratetix.iuandroid.star258.widget.dialog.GuanliDialog;
import com.bratetix.iuandroid.star258.widget.dialog.RedPackDialog;
import com.bratetix.iuandroid.star258.widget.dialog.ServiceRedPackDialog;
import com.bratetix.iuandroid.star258.widget.dialog.ShareOptionDialog;
import com.bratetix.iuandroid.star258.widget.dialog.UserInfoDialog;
import com.bratetix.iuandroid.star258.widget.dialog.WebViewDialog;
import com.bratetix.iuandroid.star258.widget.pop.RoomGameMorePop;
import com.bratetix.iuandroid.star258.widget.view.RedPackFramLayout;
import com.bratetix.iuandroid.star258.widget.view.ServiceRedPackFramLayout;
import com.bratetix.iuandroid.star258.widget.view.ShowingGiftView;
import com.bratetix.live.core.Publisher;
import com.bratetix.live.entity.AddAdmin;
import com.bratetix.live.entity.ByeInfo;
import com.bratetix.live.entity.DelAdmin;
import com.bratetix.live.entity.HBFInfo;
import com.bratetix.live.entity.HBQInfo;
import com.bratetix.live.entity.PrivateMsg;
import com.bratetix.live.entity.PublicMsg;
import com.bratetix.live.entity.SANInfo;
import com.bratetix.live.entity.SFMInfo;
import com.bratetix.live.entity.SGGInfo;
import com.bratetix.live.entity.SYSInfo;
import com.bratetix.live.entity.ShangMaiInfo;
import com.bratetix.live.entity.UAAInfo;
import com.bratetix.live.entity.WelcomInfo;
import com.bratetix.live.entity.XiaMaiInfo;
import com.bratetix.rtmp.RtmpPublisher;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lib.okhttp.simple.HttpListener;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.widget.media.IjkVideoView;

/**
 * What both sides of a live room share. It loads the room's info (action get_room_info), connects
 * to the room's chat server, and shows the room itself over the video: the anchor bar with the
 * viewer count, the public chat, the gift banner, red packets, the second stream of a user on the
 * mic (lianmai), and the room's dialogs (gifts, red packets, user cards, management, private chat,
 * games). The room server calls the BaseConnectActivity hooks on its own thread, so everything
 * that touches views here goes through runOnUiThread or mHandler. Subclass layouts are placed over
 * the room's views, in baseroom_contentFL.
 */
public abstract class BaseRoomActivity extends BaseLivingActivity {
    /**
     * Tag of the mic stream's log lines.
     */
    private static final String TAG = "BaseRoomActivity";

    /**
     * mHandler codes: 0 hides the gift banner after its time, 1 asks for the next queued gift.
     */
    private static final int MSG_HIDE_GIFT = 0;
    private static final int MSG_NEXT_GIFT = 1;
    /**
     * Milliseconds a gift stays on the banner after it was last shown or updated; a repeat of the
     * same gift restarts this wait.
     */
    private static final long GIFT_SHOW_TIME = 3000;
    /**
     * The chat keeps this many lines; adding the 101st drops the oldest line together with its
     * user id.
     */
    private static final int MAX_LINES = 100;

    /**
     * True while this user is on the mic and publishes a second stream beside the anchor's.
     */
    protected boolean is1Living = false;
    /**
     * True while the second stream of the user on the mic is being played.
     */
    protected boolean is1Watching = false;

    @Inject(R.id.baseroom_iv_cover)
    private ImageView iv_cover;
    @Inject(R.id.baseroom_tv_pause)
    private TextView tv_pause;
    @Inject(R.id.baseroom_anchorLL)
    private LinearLayout anchorLL;
    @Inject(R.id.baseroom_iv_avatar)
    private ImageView iv_avatar;
    @Inject(R.id.baseroom_tv_anchorname)
    private TextView tv_anchorname;
    @Inject(R.id.baseroom_tv_viewers)
    private TextView tv_viewers;
    @Inject(R.id.baseroom_tv_follow)
    private TextView tv_follow;
    @Inject(R.id.baseroom_tv_close)
    private TextView tv_close;
    /**
     * The small window holds either the played second stream or this user's own camera preview,
     * and it is hidden only when neither runs.
     */
    @Inject(R.id.baseroom_lianmaiFL)
    private FrameLayout lianmaiFL;
    @Inject(R.id.baseroom_vv_lianmai)
    private IjkVideoView vv_lianmai;
    @Inject(R.id.baseroom_gl_lianmai)
    private GLSurfaceView gl_lianmai;
    @Inject(R.id.baseroom_bottomLL)
    private LinearLayout bottomLL;
    @Inject(R.id.baseroom_tv_chat)
    private TextView tv_chat;
    @Inject(R.id.baseroom_tv_message)
    private TextView tv_message;
    @Inject(R.id.baseroom_tv_unread)
    private TextView tv_unread;
    @Inject(R.id.baseroom_tv_share)
    private TextView tv_share;
    @Inject(R.id.baseroom_tv_anchormore)
    private TextView tv_anchormore;
    @Inject(R.id.baseroom_tv_gratuity)
    private TextView tv_gratuity;
    @Inject(R.id.baseroom_tv_gift)
    private TextView tv_gift;
    @Inject(R.id.baseroom_tv_more)
    private TextView tv_more;
    @Inject(R.id.baseroom_inputLL)
    private LinearLayout inputLL;
    @Inject(R.id.baseroom_et_input)
    private EditText et_input;
    @Inject(R.id.baseroom_tv_send)
    private TextView tv_send;
    @Inject(R.id.baseroom_lv_messages)
    private ListView lv_messages;
    @Inject(R.id.baseroom_giftview)
    private ShowingGiftView giftview;
    /**
     * Room packets that arrive while the packet dialog is open are stacked here; serviceredpackFL
     * does the same for server-wide packets.
     */
    @Inject(R.id.baseroom_redpack)
    private RedPackFramLayout redpackFL;
    @Inject(R.id.baseroom_serviceredpack)
    private ServiceRedPackFramLayout serviceredpackFL;

    /**
     * The subclass's layout goes here; it is looked up before injection, because the subclass
     * sets its layout before that.
     */
    private FrameLayout mContentFL;

    /**
     * Read on the room server's thread too, hence volatile. Null until the room info arrives and
     * after clearRoomInfo.
     */
    private volatile RoomInfo mRoomInfo;
    /**
     * True while the anchor is in the room. It is first taken from the room info's end time, then
     * changed by the anchor's connect and bye messages.
     */
    private volatile boolean isZhuboIn = false;
    /**
     * The latest count from the server, kept as the server sent it and shown again when the views
     * are set up.
     */
    private volatile String mViewerCount = "0";
    /**
     * User ids of the room's admins, filled by the admin list request and by the server's add and
     * remove messages. It is synchronized because those writes come on other threads than the main
     * thread that reads it.
     */
    private final Set<String> mAdmins = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Nicknames seen in the room by user id, for the gift recipient's name.
     */
    private final Map<String, String> mNames = new ConcurrentHashMap<>();

    /**
     * Holds the chat lines in step with mLineUsers. Both are changed only in main-thread code, in
     * addLine and clearRoomInfo, so position n in one matches position n in the other.
     */
    private ArrayAdapter<CharSequence> mLineAdapter;
    /**
     * The user id of each chat line, by position, so that a tap opens that user's card.
     */
    private final ArrayList<String> mLineUsers = new ArrayList<>();

    /**
     * The gift now on the banner, or null while the banner is free; mGiftQueue holds the gifts
     * waiting behind it in arrival order.
     */
    private SGGInfo mShowingGift;
    private final LinkedList<SGGInfo> mGiftQueue = new LinkedList<>();

    /**
     * Built on the first mic and reused. mPlay1Usernumber is the user number of the viewer whose
     * stream is played, which the anchor needs to end that mic.
     */
    private Publisher mPublisher1;
    private String mPlay1Usernumber;

    private GestureDetector mGestureDetector;

    /**
     * Each dialog below is built on its first use and reused for the rest of the activity.
     */
    private GiftDialog mGiftDialog;
    private UserInfoDialog mUserInfoDialog;
    private GuanliDialog mGuanliDialog;
    private AdminListDialog mAdminListDialog;
    private BanAndKickListDialog mBanAndKickListDialog;
    private AnchorMoreDialog mAnchorMoreDialog;
    private ChatDialog mChatDialog;
    private ConversationDialog mConversationDialog;
    private FHBDialog mFHBDialog;
    private RedPackDialog mRedPackDialog;
    private ServiceRedPackDialog mServiceRedPackDialog;
    /**
     * The packet the server-wide dialog is showing, so that its open button takes that packet in
     * its own room.
     */
    private HBFInfo mServiceRedPackInfo;
    private GratuityDialog mGratuityDialog;
    private WebViewDialog mWebViewDialog;
    private ShareOptionDialog mShareDialog;
    private RoomGameMorePop mMorePop;

    /**
     * Created with the activity on the main thread, so its messages also run there and may touch
     * views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_GIFT:
                    giftview.hide();
                    mShowingGift = null;
                    // Waits for the banner to slide out before the next gift slides in.
                    sendEmptyMessageDelayed(MSG_NEXT_GIFT, 300);
                    break;
                case MSG_NEXT_GIFT:
                    EventBus.getDefault().post(new GiftHandlerEvent());
                    break;
            }
        }
    };

    @Override
    protected void beforeSetContentView() {
        // The parent's layout has to be in place first, because contentLL is looked up in it.
        super.beforeSetContentView();
        // The room's views fill contentLL, above the video or camera preview of LivingActivity's
        // layout.
        ViewGroup contentLL = (ViewGroup) findViewById(R.id.contentLL);
        View room = LayoutInflater.from(this).inflate(R.layout.layout_baseroom, contentLL, false);
        contentLL.addView(room);
        mContentFL = (FrameLayout) room.findViewById(R.id.baseroom_contentFL);
    }

    /**
     * The subclass's layout is put over the room's own views.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The layout is attached inside mContentFL instead of replacing the window's content, so
        // the video and the room's views stay underneath.
        LayoutInflater.from(this).inflate(layoutResID, mContentFL, true);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Each line is one CharSequence shown by the item layout, so spans such as the colored
        // name are kept.
        mLineAdapter = new ArrayAdapter<>(this, R.layout.item_baseroom_message);
        lv_messages.setAdapter(mLineAdapter);
        // Shows whatever count is already known, or "0" until the server reports one.
        tv_viewers.setText(mViewerCount);
        // The anchor sends no gifts to the own room; the tools are the anchor's alone.
        boolean play = getMode() == MODE_PLAY;
        tv_gift.setVisibility(play ? View.GONE : View.VISIBLE);
        tv_gratuity.setVisibility(play ? View.GONE : View.VISIBLE);
        tv_anchormore.setVisibility(play ? View.VISIBLE : View.GONE);

        // A vertical fling moves to the room above or below; the subclass decides which.
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling can come without its down event. Before the room info has loaded, no
                // move to another room is offered.
                if (e1 == null || e2 == null || mRoomInfo == null) {
                    return false;
                }
                float dy = e2.getY() - e1.getY();
                // A fling counts only when it is mostly vertical and longer than 100 dp. For
                // example, where 100 dp is 200 px, a 300 px move up with 50 px sideways calls
                // onMoveUp and consumes the fling, while a 150 px move does nothing.
                if (Math.abs(dy) > Math.abs(e2.getX() - e1.getX()) && Math.abs(dy) > DisplayUtil.dip2px(100, BaseRoomActivity.this)) {
                    if (dy < 0) {
                        onMoveUp();
                    } else {
                        onMoveDown();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onSetListener() {
        super.onSetListener();
        // The activity itself handles these taps and tells them apart by view id in onClick.
        anchorLL.setOnClickListener(this);
        tv_follow.setOnClickListener(this);
        tv_close.setOnClickListener(this);
        lianmaiFL.setOnClickListener(this);
        tv_chat.setOnClickListener(this);
        tv_message.setOnClickListener(this);
        tv_share.setOnClickListener(this);
        tv_anchormore.setOnClickListener(this);
        tv_gratuity.setOnClickListener(this);
        tv_gift.setOnClickListener(this);
        tv_more.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        lv_messages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // System lines and private-message lines store a null user id, which showUserInfo
                // ignores.
                showUserInfo(mLineUsers.get(position));
            }
        });
        redpackFL.setListener(new RedPackFramLayout.Listener() {
            @Override
            public void onOpen(String uid) {
                // A stacked room packet is taken in the room now shown.
                takePacket(getRoomNumber(), uid);
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        super.afterOnCreate(savedInstanceState);
        // Registered only after super runs, and unregistered first thing in onDestroy.
        EventBus.getDefault().register(this);
        // Counts the unread private messages once for the badge.
        EventBus.getDefault().post(new RoomCalculUnreadEvent());
    }

    @Override
    public void onClick(View v) {
        // The parent handles its own views before the room's views are matched here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.baseroom_anchorLL:
                if (mRoomInfo != null) {
                    showUserInfo(mRoomInfo.getUserid());
                }
                break;
            case R.id.baseroom_tv_follow:
                followAnchor();
                break;
            case R.id.baseroom_tv_close:
                onClickClose();
                break;
            case R.id.baseroom_lianmaiFL:
                // Tapping the small window leaves the mic, or, for the anchor, ends the mic.
                if (is1Living) {
                    stopPublish1();
                } else if (getMode() == MODE_PLAY && is1Watching) {
                    finishLianMai(getRoomNumber(), mPlay1Usernumber);
                }
                break;
            case R.id.baseroom_tv_chat:
                showInput();
                break;
            case R.id.baseroom_tv_send:
                sendInput();
                break;
            case R.id.baseroom_tv_message:
                showConversations();
                break;
            case R.id.baseroom_tv_share:
                showShare();
                break;
            case R.id.baseroom_tv_anchormore:
                showAnchorMore();
                break;
            case R.id.baseroom_tv_gratuity:
                showGratuity();
                break;
            case R.id.baseroom_tv_gift:
                showGiftDialog(null);
                break;
            case R.id.baseroom_tv_more:
                showMorePop();
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mGestureDetector != null) {
            // The detector only watches: every event still reaches super, so the views below get
            // their taps and scrolls.
            mGestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onDestroy() {
        // Pending gift messages are dropped so they don't touch the banner after the activity is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        // These two dialogs are registered on the bus when they are built; unregistering them here
        // keeps the bus from holding them after the activity is gone.
        if (mGiftDialog != null && EventBus.getDefault().isRegistered(mGiftDialog)) {
            EventBus.getDefault().unregister(mGiftDialog);
        }
        if (mUserInfoDialog != null && EventBus.getDefault().isRegistered(mUserInfoDialog)) {
            EventBus.getDefault().unregister(mUserInfoDialog);
        }
        // Both streams stop before super runs the parent's teardown; stopPublish1 also tells the
        // room that the mic was left.
        if (is1Watching) {
            stopPlay1();
        }
        if (is1Living) {
            stopPublish1();
        }
        super.onDestroy();
    }

    ///////////////////////////////////////////////////////////
    // The room: its info, its connection and the hooks the two sides override
    ///////////////////////////////////////////////////////////

    /**
     * Loads the info of getRoomNumber()'s room, then connects to the room's chat server. The answer
     * for a room that was left in the meantime is dropped.
     */
    protected void connectToRoom() {
        // The room number is captured so the answer can be checked against the room still shown
        // when it arrives.
        final String roomnumber = getRoomNumber();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("get_room_info");
        params.add("roomnumber", roomnumber);
        params.add("token", App.getApp().getUserInfo().getToken());
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // No retry: the room stays unloaded until connectToRoom is called again.
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                // An answer that comes after the activity was destroyed, or after a move to
                // another room, changes nothing.
                if (isDestroy || !TextUtils.equals(roomnumber, getRoomNumber())) {
                    return;
                }
                RoomInfo roomInfo = null;
                // A body that isn't valid JSON leaves roomInfo null and ends in the failure toast
                // below.
                try {
                    roomInfo = new Gson().fromJson(string, RoomInfo.class);
                } catch (Exception e) {
                }
                // A room without the anchor's user id is treated like a failed request.
                if (roomInfo == null || TextUtils.isEmpty(roomInfo.getUserid())) {
                    showToastShort("获取房间信息失败");
                    return;
                }
                mRoomInfo = roomInfo;
                // A show without an end time is still on.
                isZhuboIn = TextUtils.isEmpty(roomInfo.getEndtime());
                // The anchor bar and the anchor's name in mNames are filled before the connection
                // is opened.
                onGetRoomInfoSuccess(roomInfo);
                // The admin list loads on its own; its answer is merged into mAdmins whenever it
                // comes.
                getAdminList(roomnumber);

                UserInfo user = App.getApp().getUserInfo();
                // The chat server address is ROOM_SERVER with the room number appended.
                setRoomAddress(NetConfig.ROOM_SERVER + roomnumber);
                connectToService(user.getNickName(), user.getToken(), user.getUserNumber(), user.getUserid());
                // Called right after the connection was started, not once it is established.
                onConnectedToRoom();
            }
        });
    }

    /**
     * Shows the anchor in the room's bar. Runs on the main thread.
     */
    protected void onGetRoomInfoSuccess(RoomInfo roomInfo) {
        // ConcurrentHashMap rejects null values, so a missing nickname is stored as "".
        mNames.put(roomInfo.getUserid(), roomInfo.getNickname() == null ? "" : roomInfo.getNickname());
        tv_anchorname.setText(roomInfo.getNickname());
        // The avatar address includes the update time, so a changed avatar gets a new address.
        ImageUtil.showUrl(this, iv_avatar, 100, 100, NetConfig.getAvatar(roomInfo.getUserid(), roomInfo.getUpdate_avatar_time()));
        // Only a viewer who doesn't follow the anchor yet is offered to follow.
        tv_follow.setVisibility(getMode() != MODE_PLAY && "0".equals(roomInfo.getIsfav()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs once the connection to the room's chat server has been started.
     */
    protected void onConnectedToRoom() {
    }

    /**
     * Forgets the room left: its info, chat, gifts, red packets and any mic. Call it before
     * leaving the room's connection.
     */
    protected void clearRoomInfo() {
        // The streams stop first; stopPublish1 reports the mic's end with getRoomNumber(), so it
        // runs while that still names the room being left.
        if (is1Watching) {
            stopPlay1();
        }
        if (is1Living) {
            stopPublish1();
        }
        // Without room info, flings, the gift panel, sharing and a tap on the anchor bar do
        // nothing until the next room loads.
        mRoomInfo = null;
        isZhuboIn = false;
        mAdmins.clear();
        mViewerCount = "0";
        tv_viewers.setText(mViewerCount);
        tv_anchorname.setText("");
        tv_follow.setVisibility(View.GONE);
        mLineUsers.clear();
        // Both chat lists are cleared together so their positions stay aligned.
        mLineAdapter.clear();
        mGiftQueue.clear();
        mShowingGift = null;
        // Pending banner messages from the old room are dropped, so they can't hide or advance the
        // banner in the next room.
        mHandler.removeMessages(MSG_HIDE_GIFT);
        mHandler.removeMessages(MSG_NEXT_GIFT);
        giftview.setVisibility(View.INVISIBLE);
        redpackFL.removeAllViews();
        serviceredpackFL.removeAllViews();
        hideCover();
        hideAnchorPause();
    }

    protected boolean isZhuboIn() {
        return isZhuboIn;
    }

    /**
     * The anchor came into the room.
     */
    protected void onZhuboConnected() {
        // A subclass that overrides this must call super, or isZhuboIn stops following the anchor.
        isZhuboIn = true;
    }

    /**
     * The anchor left the room.
     */
    protected void onZhuboDisConnected() {
        isZhuboIn = false;
    }

    protected String getViewerCount() {
        return mViewerCount;
    }

    /**
     * The close button, or close in the more menu, was tapped.
     */
    protected void onClickClose() {
    }

    /**
     * A fling upwards.
     */
    protected void onMoveUp() {
    }

    /**
     * A fling downwards.
     */
    protected void onMoveDown() {
    }

    /**
     * Asks to move to another room.
     */
    protected void onSkipToRoom(String roomnumber) {
    }

    protected void enableShare(boolean enable) {
        tv_share.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    protected void enableAnchorMore(boolean enable) {
        tv_anchormore.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    protected void showCover(String url) {
        iv_cover.setVisibility(View.VISIBLE);
        ImageUtil.showUrl(this, iv_cover, url);
    }

    protected void hideCover() {
        iv_cover.setVisibility(View.GONE);
    }

    protected void showAnchorPause(String msg) {
        tv_pause.setText(msg);
        tv_pause.setVisibility(View.VISIBLE);
    }

    protected void hideAnchorPause() {
        tv_pause.setVisibility(View.GONE);
    }

    /**
     * The server put this user out of the room: the room is left.
     */
    @Override
    public void kickOut() {
        // The activity is finished on the main thread, because this may be called from the
        // server's thread.
        super.kickOut();
        showToastShort("您已被踢出房间");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * The room was closed by the server.
     */
    @Override
    protected void onForceClose() {
        super.onForceClose();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity is not finished; only the notice is shown over the room.
                showAnchorPause("直播间已关闭");
            }
        });
    }

    ///////////////////////////////////////////////////////////
    // What the room server reports (on its own thread)
    ///////////////////////////////////////////////////////////

    @Override
    protected void onSomeOneConnected(WelcomInfo welcomInfo) {
        // Only the anchor's arrival changes state here.
        if (welcomInfo != null && welcomInfo.getUserinfo() != null && isAnchor(welcomInfo.getUserinfo().getUserid())) {
            onZhuboConnected();
        }
    }

    @Override
    protected void onSomeOneDisConnected(ByeInfo byeInfo) {
        if (isAnchor(byeInfo.getUserid())) {
            onZhuboDisConnected();
        }
    }

    @Override
    protected void onViewerCountChanged(final String count) {
        // A missing count keeps the count already shown.
        if (count == null) {
            return;
        }
        // Written on the server's thread and read later on the main thread, hence the volatile
        // field.
        mViewerCount = count;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_viewers.setText(count);
            }
        });
    }

    /**
     * The back end put a user out; if it is this user, the room is left.
     */
    @Override
    protected void onCutOff(UAAInfo uaaInfo) {
        // This user's own removal leaves the room through kickOut; anyone else's removal is only a
        // chat line.
        if (isMe(uaaInfo.getUserid())) {
            kickOut();
        } else {
            addLine(uaaInfo.getUserid(), uaaInfo.getNickname(), "被请出了房间");
        }
    }

    @Override
    protected void onGetRedPack(final HBFInfo hbfInfo) {
        addLine(hbfInfo.getFromid(), hbfInfo.getFromname(), "发了一个钱袋");
        // The sender's balance comes with the packet; it changes this user's balance only when
        // this user sent the packet.
        updateBalance(hbfInfo.getFromid(), hbfInfo.getFromyue());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showRedPack(hbfInfo);
            }
        });
    }

    @Override
    protected void onGetServiceRedPack(final HBFInfo hbfInfo) {
        addLine(hbfInfo.getFromid(), hbfInfo.getFromname(), "发了一个全服钱袋");
        updateBalance(hbfInfo.getFromid(), hbfInfo.getFromyue());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showServiceRedPack(hbfInfo);
            }
        });
    }

    @Override
    protected void onTakeRedPackResult(HBQInfo hbqInfo) {
        addLine(hbqInfo.getUserid(), hbqInfo.getUsername(), "抢到了" + hbqInfo.getGet());
    }

    @Override
    protected void onGetGift(final SGGInfo giftinfo) {
        // The arrival time is stamped on the gift before it is shown or queued.
        giftinfo.setTime(System.currentTimeMillis());
        // The name comes from the locally stored gift catalogue; a gift that is not in it gets "".
        giftinfo.setGiftname(getGiftName(giftinfo.getGiftid()));
        // Both names are kept, so a later gift to either user can carry that user's name.
        rememberName(giftinfo.getFromid(), giftinfo.getFromname());
        rememberName(giftinfo.getToid(), giftinfo.getToname());
        updateBalance(giftinfo.getFromid(), giftinfo.getFromyue());
        addLine(giftinfo.getFromid(), giftinfo.getFromname(), "送给" + giftinfo.getToname() + " " + giftinfo.getGiftcount() + "个" + giftinfo.getGiftname());
        if (isMe(giftinfo.getFromid()) && TextUtils.isEmpty(giftinfo.getGiftname())) {
            // Not in the catalogue: an item of the bag, which now holds fewer.
            EventBus.getDefault().post(new NotifyBagCountEvent(giftinfo.getGiftid(), Integer.parseInt(giftinfo.getGiftcount())));
        }
        // The banner is handled on the main thread, the only thread that touches mShowingGift and
        // mGiftQueue.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showGift(giftinfo);
            }
        });
    }

    @Override
    protected void onGetSysMsg(SYSInfo SYSInfo) {
        // No user id, so tapping a system line opens no card.
        addLine(null, "系统消息", SYSInfo.getMsg());
    }

    @Override
    protected void onGetFlyMsg(SFMInfo sfmInfo) {
        updateBalance(sfmInfo.getFromid(), sfmInfo.getFromyue());
        addLine(sfmInfo.getFromid(), sfmInfo.getFromname(), sfmInfo.getMsg());
    }

    @Override
    protected void onGetServiceMsg(SANInfo sanInfo) {
        updateBalance(sanInfo.getFromid(), sanInfo.getFromyue());
        addLine(sanInfo.getFromid(), sanInfo.getFromname(), sanInfo.getMsg());
    }

    @Override
    protected void onGetPublicMessage(PublicMsg publicMsg) {
        rememberName(publicMsg.getFromid(), publicMsg.getFromname());
        addLine(publicMsg.getFromid(), publicMsg.getFromname(), publicMsg.getContent());
    }

    @Override
    protected void onGetPrivateMessage(PrivateMsg privateMsg) {
        // The sender is neither shown nor linked; the line appears under a fixed label.
        addLine(null, "私聊", privateMsg.getContent());
    }

    @Override
    protected void onAddAdmin(AddAdmin addAdmin) {
        // Keeps the card buttons in step with the admin changes the server announces.
        mAdmins.add(addAdmin.getUserid());
    }

    @Override
    protected void onDelAdmin(DelAdmin addAdmin) {
        mAdmins.remove(addAdmin.getUserid());
    }

    /**
     * Someone went on the mic: this user publishes, everyone else plays the second stream.
     */
    @Override
    protected void onSomeOneShangMai(final ShangMaiInfo info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A viewer whose user number matches publishes. The anchor, or any other viewer,
                // plays the announced stream if it has an address.
                if (getMode() != MODE_PLAY && TextUtils.equals(info.getUsernumber(), App.getApp().getUserInfo().getUserNumber())) {
                    startPublish1(info.getVideourl());
                } else if (!TextUtils.isEmpty(info.getVideourl())) {
                    mPlay1Usernumber = info.getUsernumber();
                    startPlay1(info.getVideourl());
                }
            }
        });
    }

    /**
     * The mic was left: the second stream ends.
     */
    @Override
    protected void onSomeOneXiaMai(XiaMaiInfo info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (is1Watching) {
                    stopPlay1();
                }
                if (is1Living) {
                    // stopPublisher1, not stopPublish1: the room already announced the mic's end,
                    // so no finishLianMai is sent back.
                    stopPublisher1();
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////
    // The second stream of the mic (lianmai)
    ///////////////////////////////////////////////////////////

    private void startPlay1(String url) {
        lianmaiFL.setVisibility(View.VISIBLE);
        vv_lianmai.setVisibility(View.VISIBLE);
        vv_lianmai.setVideoPath(url);
        vv_lianmai.start();
        // Set last, after playback was started.
        is1Watching = true;
    }

    protected void stopPlay1() {
        vv_lianmai.stopPlayback();
        vv_lianmai.setVisibility(View.GONE);
        is1Watching = false;
        // The window stays visible while this user's own stream still uses it.
        if (!is1Living) {
            lianmaiFL.setVisibility(View.GONE);
        }
    }

    /**
     * Publishes this user's camera to url in the small window.
     */
    private void startPublish1(String url) {
        String usernumber = App.getApp().getUserInfo().getUserNumber();
        // Without an address or camera permission the mic is ended at once, so the room isn't left
        // waiting for a stream that never starts.
        if (TextUtils.isEmpty(url) || !checkCameraPermission()) {
            showToastShort("请开启相机权限");
            finishLianMai(getRoomNumber(), usernumber);
            return;
        }
        // Built once and reused for later mics; the surface's GL ES version is set before the
        // publisher is given the surface.
        if (mPublisher1 == null) {
            mPublisher1 = new Publisher();
            mPublisher1.setPublishEventHandler(new Publisher1Handler());
            // The camera is previewed at 640x480, and the stream is sent at the smaller 240x320.
            mPublisher1.setPreviewResolution(640, 480);
            mPublisher1.setOutputResolution(240, 320);
            gl_lianmai.setEGLContextClientVersion(2);
            mPublisher1.setGLSurfaceView(gl_lianmai);
        }
        lianmaiFL.setVisibility(View.VISIBLE);
        gl_lianmai.setVisibility(View.VISIBLE);
        try {
            // A camera that fails to open ends the mic the same way as a missing permission.
            mPublisher1.startCamera();
        } catch (RuntimeException e) {
            showToastShort("打开相机失败，请检查是否开启相机权限");
            gl_lianmai.setVisibility(View.GONE);
            finishLianMai(getRoomNumber(), usernumber);
            return;
        }
        mPublisher1.startPublish(url);
        // Set only after the camera opened and publishing began.
        is1Living = true;
    }

    /**
     * Leaves the mic: the own second stream stops and the room is told.
     */
    protected void stopPublish1() {
        // The stream stops before the room is told, using this user's own number.
        stopPublisher1();
        finishLianMai(getRoomNumber(), App.getApp().getUserInfo().getUserNumber());
    }

    private void stopPublisher1() {
        // No publisher exists if no mic has yet got as far as building one.
        if (mPublisher1 != null) {
            mPublisher1.stopPublish();
            mPublisher1.stopCamera();
        }
        gl_lianmai.setVisibility(View.GONE);
        is1Living = false;
        if (!is1Watching) {
            lianmaiFL.setVisibility(View.GONE);
        }
    }

    /**
     * Static, so it holds no reference to the activity; it only logs the stream's state.
     */
    private static class Publisher1Handler implements RtmpPublisher.EventHandler {
        @Override
        public void onRtmpConnecting(String msg) {
            Log.d(TAG, "lianmai onRtmpConnecting--" + msg);
        }

        @Override
        public void onRtmpConnected(String msg) {
            Log.d(TAG, "lianmai onRtmpConnected--" + msg);
        }

        @Override
        public void onRtmpVideoStreaming(String msg) {
        }

        @Override
        public void onRtmpAudioStreaming(String msg) {
        }

        @Override
        public void onRtmpStopped(String msg) {
            Log.d(TAG, "lianmai onRtmpStopped--" + msg);
        }

        @Override
        public void onRtmpDisconnected(String msg) {
            Log.d(TAG, "lianmai onRtmpDisconnected--" + msg);
        }

        @Override
        public void onRtmpOutputFps(double fps) {
        }

        @Override
        public void onRtmpException(Throwable e) {
            Log.e(TAG, "lianmai onRtmpException", e);
        }
    }

    ///////////////////////////////////////////////////////////
    // What the room's dialogs ask for (EventBus)
    ///////////////////////////////////////////////////////////

    /**
     * A user card's gift button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendGiftEvent(SendGiftEvent event) {
        // An empty user id makes the anchor the recipient.
        showGiftDialog(event.getUserid());
    }

    /**
     * A user card's private message button: the in-room private chat.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomChatEvent(RoomChatEvent event) {
        showChat(event.getUserid(), event.getNickname());
    }

    /**
     * The anchor asks a viewer onto the mic from the viewer's card.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactEvent(ContactEvent event) {
        startLianMai(getRoomNumber(), event.getUsernumber());
    }

    /**
     * A user card's manage button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGuanLiDialogEvent(GuanLiDialogEvent event) {
        showGuanli(event.getUserid(), event.isban());
    }

    /**
     * Mute or unmute, from the manage dialog or the ban list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchChatEvent(SwitchChatEvent event) {
        switchChat(getRoomNumber(), event.getUserid());
    }

    /**
     * An admin removed in the admin list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdminEvent(AdminEvent event) {
        // The server is asked to change the admin, and the local set drops the user at once
        // without waiting for a server message.
        toggleAdmin(getRoomNumber(), event.getUserId());
        mAdmins.remove(event.getUserId());
    }

    /**
     * From the anchor's card: 0 follows the anchor through the room, 1 says it was unfollowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFocusRoomerEvent(FocusRoomerEvent event) {
        if (event.getEvent() == 0) {
            // Follows through the room connection and hides the follow button.
            focusRoomer();
            tv_follow.setVisibility(View.GONE);
        } else if (getMode() != MODE_PLAY) {
            tv_follow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The red packet entry of the gift panel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFHBEvent(FHBEvent event) {
        showFHB();
    }

    /**
     * A game of the gift panel's game tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameEvent(GameEvent event) {
        if (mWebViewDialog == null) {
            // Built on first use; each game replaces the name and address shown.
            mWebViewDialog = new WebViewDialog(this);
        }
        mWebViewDialog.setData(event.getName(), event.getUrl());
        mWebViewDialog.show();
    }

    /**
     * The gift banner is free: the next queued gift is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftHandlerEvent(GiftHandlerEvent event) {
        // Starts the next gift only when the banner is free; a call while a gift is showing does
        // nothing.
        if (mShowingGift == null && !mGiftQueue.isEmpty()) {
            showGift(mGiftQueue.poll());
        }
    }

    /**
     * The private chat or conversation list was closed.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRoomCalculUnreadEvent(RoomCalculUnreadEvent event) {
        // Runs on a background thread because it reads the conversation table; the badge itself is
        // set on the main thread.
        countUnread();
    }

    /**
     * A private message came in.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCalculationUnreadEvent(CalculationUnreadEvent event) {
        countUnread();
    }

    ///////////////////////////////////////////////////////////
    // The room's views and dialogs
    ///////////////////////////////////////////////////////////

    /**
     * Adds one line to the public chat; userid makes it open that user's card.
     */
    private void addLine(final String userid, final String name, final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SpannableStringBuilder line = new SpannableStringBuilder();
                // A line without a name is the text alone, with no colon.
                if (!TextUtils.isEmpty(name)) {
                    line.append(name);
                    // Only the name's characters, from 0 to its length, are colored; ": " and the
                    // text keep the default color.
                    line.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.baseroom_name)), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    line.append(": ");
                }
                line.append(text == null ? "" : text);
                // The user id goes in at the same position as its line, and it is null for lines
                // with no user.
                mLineUsers.add(userid);
                mLineAdapter.add(line);
                // Example: with 100 lines, adding one makes 101, so the first line and its user id
                // are removed, which leaves 100.
                if (mLineUsers.size() > MAX_LINES) {
                    mLineUsers.remove(0);
                    mLineAdapter.remove(mLineAdapter.getItem(0));
                }
            }
        });
    }

    /**
     * One gift at a time slides in; a repeat of the gift on show updates it in place, others wait.
     */
    private void showGift(SGGInfo info) {
        // Example: A sends a rose and it slides in. A's next rose within three seconds updates the
        // banner and restarts the wait, while B's gift meanwhile is queued. When the wait ends the
        // banner hides, and 300 ms later the queued gift is polled.
        if (mShowingGift == null) {
            mShowingGift = info;
            giftview.newSgginfo(info);
        } else if (TextUtils.equals(mShowingGift.getFromid(), info.getFromid()) && TextUtils.equals(mShowingGift.getGiftid(), info.getGiftid())) {
            mShowingGift = info;
            giftview.setSgginfo(info);
        } else {
            // A queued gift starts no timer; it waits until the banner is freed.
            mGiftQueue.add(info);
            return;
        }
        // The wait restarts from the latest update of the banner.
        mHandler.removeMessages(MSG_HIDE_GIFT);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_GIFT, GIFT_SHOW_TIME);
    }

    /**
     * One packet opens as a dialog; packets that come while it is open stack up over the room.
     */
    private void showRedPack(final HBFInfo hbfInfo) {
        // Built once; its open button takes the packet in the room now shown.
        if (mRedPackDialog == null) {
            mRedPackDialog = new RedPackDialog(this);
            mRedPackDialog.setListener(new RedPackDialog.Listener() {
                @Override
                public void onOpen(String uid) {
                    takePacket(getRoomNumber(), uid);
                }
            });
        }
        // While the dialog shows a packet, a new packet is stacked instead of replacing it.
        if (mRedPackDialog.isShowing()) {
            redpackFL.addPack(hbfInfo);
        } else {
            mRedPackDialog.setHBFInfo(hbfInfo);
            mRedPackDialog.show();
        }
    }

    /**
     * Like showRedPack; a server-wide packet is taken in the room it was sent from.
     */
    private void showServiceRedPack(final HBFInfo hbfInfo) {
        // A packet that names no room is taken in the room now shown.
        final String roomnumber = TextUtils.isEmpty(hbfInfo.getRoomnumber()) ? getRoomNumber() : hbfInfo.getRoomnumber();
        if (mServiceRedPackDialog == null) {
            mServiceRedPackDialog = new ServiceRedPackDialog(this);
            mServiceRedPackDialog.setListener(new ServiceRedPackDialog.Listener() {
                @Override
                public void onOpen(String suiji) {
                    // Read when the button is tapped, so it uses the room of the packet the dialog
                    // holds at that moment.
                    String room = mServiceRedPackInfo == null || TextUtils.isEmpty(mServiceRedPackInfo.getRoomnumber()) ? getRoomNumber() : mServiceRedPackInfo.getRoomnumber();
                    takePacket(room, suiji);
                }
            });
        }
        if (mServiceRedPackDialog.isShowing()) {
            // Each stacked packet keeps its own room number, captured when it arrived.
            serviceredpackFL.addPack(hbfInfo, new ServiceRedPackFramLayout.Listener() {
                @Override
                public void onOpen(String uid) {
                    takePacket(roomnumber, uid);
                }
            });
        } else {
            // Stored before show so the open button knows the packet's room.
            mServiceRedPackInfo = hbfInfo;
            mServiceRedPackDialog.setHBFInfo(hbfInfo);
            mServiceRedPackDialog.show();
        }
    }

    private GiftDialog getGiftDialog() {
        if (mGiftDialog == null) {
            mGiftDialog = new GiftDialog(this);
            // The panel follows the balance (posted as the panel itself) and the bag counts.
            EventBus.getDefault().register(mGiftDialog);
            mGiftDialog.setListener(new GiftDialog.Listener() {
                @Override
                public void onShow() {
                    // The bottom bar hides while the panel is up and comes back when it closes.
                    bottomLL.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onHide() {
                    bottomLL.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean onSendGift(String giftid, String toid, int count) {
                    // The result tells the panel whether the gift was sent.
                    return sendGiftTo(giftid, toid, count);
                }
            });
        }
        return mGiftDialog;
    }

    /**
     * Gifts go to the anchor unless userid names another user.
     */
    private void showGiftDialog(String userid) {
        // Before the room info arrives no recipient is known, so the panel isn't opened.
        if (mRoomInfo == null) {
            return;
        }
        GiftDialog dialog = getGiftDialog();
        dialog.setUserid(TextUtils.isEmpty(userid) ? mRoomInfo.getUserid() : userid);
        dialog.show();
    }

    /**
     * Sends count of the gift to toid through the room; false when the room isn't connected.
     */
    private boolean sendGiftTo(String giftid, String toid, int count) {
        // The volatile field is read once, so both uses below see the same room info.
        RoomInfo roomInfo = mRoomInfo;
        if (roomInfo == null || !isConnectedToRoom()) {
            showToastShort("未连接到直播间");
            return false;
        }
        if (TextUtils.isEmpty(toid)) {
            // No recipient means the anchor.
            toid = roomInfo.getUserid();
        }
        // A recipient never seen in this room is sent with "" as the name.
        String toname = mNames.get(toid);
        UserInfo user = App.getApp().getUserInfo();
        sendGift(giftid, count, toid, toname == null ? "" : toname, user.getUserid(), user.getNickName(), "", roomInfo.getShowid(), getRoomNumber());
        return true;
    }

    private UserInfoDialog getUserInfoDialog() {
        if (mUserInfoDialog == null) {
            mUserInfoDialog = new UserInfoDialog(this);
            // The card keeps its mute state in step with mute and unmute.
            EventBus.getDefault().register(mUserInfoDialog);
        }
        return mUserInfoDialog;
    }

    /**
     * A user's card, with the buttons of what this user may do to that user.
     */
    private void showUserInfo(String userid) {
        if (TextUtils.isEmpty(userid)) {
            return;
        }
        boolean anchor = isAnchor(userid);
        int witch;
        // The checks run in order: this user's own card first, then the anchor looking at anyone,
        // then a viewer looking at the anchor, then an admin looking at another viewer.
        if (isMe(userid)) {
            witch = UserInfoDialog.SELF;
        } else if (getMode() == MODE_PLAY) {
            witch = UserInfoDialog.ZHUBO_GUANZONG;
        } else if (anchor) {
            witch = UserInfoDialog.GUANZONG_ZHUBO;
        } else if (mAdmins.contains(App.getApp().getUserInfo().getUserid())) {
            witch = UserInfoDialog.ADMIN_GUANZONG;
        } else {
            // A viewer on another viewer's card may not manage: the card without those buttons.
            witch = UserInfoDialog.SELF;
        }
        UserInfoDialog dialog = getUserInfoDialog();
        dialog.setUserId(getRoomNumber(), userid, anchor, witch);
        dialog.show();
    }

    /**
     * The room's management; without userid only the admin and ban lists are offered.
     */
    private void showGuanli(String userid, boolean isban) {
        if (mGuanliDialog == null) {
            mGuanliDialog = new GuanliDialog(this);
            mGuanliDialog.setListener(new GuanliDialog.Listener() {
                @Override
                public void onSetAdmin(String userid, boolean isAdmin) {
                    // Only the user is sent; the server's add or remove message then updates
                    // mAdmins.
                    toggleAdmin(getRoomNumber(), userid);
                }

                @Override
                public void onOpenAdminList() {
                    if (mAdminListDialog == null) {
                        mAdminListDialog = new AdminListDialog(BaseRoomActivity.this);
                    }
                    // The lists get the current room number each time they open.
                    mAdminListDialog.setRoomNumber(getRoomNumber());
                    mAdminListDialog.show();
                }

                @Override
                public void onOpenBlockList() {
                    if (mBanAndKickListDialog == null) {
                        mBanAndKickListDialog = new BanAndKickListDialog(BaseRoomActivity.this);
                    }
                    mBanAndKickListDialog.setRoomNumber(getRoomNumber());
                    mBanAndKickListDialog.show();
                }

                @Override
                public void onKickOut(String userid) {
                    kickOut(getRoomNumber(), userid);
                }
            });
        }
        // The admin flag is checked only for a named user; with null the dialog gets false.
        mGuanliDialog.setUserId(userid, userid != null && mAdmins.contains(userid), isban);
        mGuanliDialog.show();
    }

    private void showChat(String userid, String username) {
        if (mChatDialog == null) {
            mChatDialog = new ChatDialog(this);
        }
        mChatDialog.seteUser(userid, username);
        mChatDialog.show();
    }

    private void showConversations() {
        if (mConversationDialog == null) {
            mConversationDialog = new ConversationDialog(this);
            mConversationDialog.setListener(new ConversationDialog.Listener() {
                @Override
                public void onClickItem(String userid, String username) {
                    showChat(userid, username);
                }
            });
        }
        mConversationDialog.show();
    }

    private void showFHB() {
        if (mFHBDialog == null) {
            mFHBDialog = new FHBDialog(this);
            mFHBDialog.setListener(new FHBDialog.Listener() {
                @Override
                public void onConfirm(String count, String total, boolean service, String msg) {
                    // When not connected, nothing is sent.
                    if (!isConnectedToRoom()) {
                        showToastShort("未连接到直播间");
                        return;
                    }
                    // A server-wide packet is sent with money type "1", a room packet with "0".
                    sendPacket(getRoomNumber(), count, total, service ? "1" : "0", msg);
                }
            });
        }
        mFHBDialog.show();
    }

    private void showGratuity() {
        if (mGratuityDialog == null) {
            mGratuityDialog = new GratuityDialog(this);
            mGratuityDialog.setListener(new GratuityDialog.Listener() {
                @Override
                public void onVote(String gift) {
                    // A vote is one of the two vote gifts, given to the anchor.
                    sendGiftTo(gift, null, 1);
                }
            });
        }
        mGratuityDialog.show();
    }

    private void showAnchorMore() {
        if (mAnchorMoreDialog == null) {
            mAnchorMoreDialog = new AnchorMoreDialog(this);
            mAnchorMoreDialog.setListener(new AnchorMoreDialog.Listener() {
                @Override
                public void onClickCamera() {
                    toggleCamera();
                }

                @Override
                public void onClickAdmin() {
                    showGuanli(null, false);
                }

                @Override
                public void onClickBeauty() {
                    toggleBeauty();
                    // The status is refreshed after each toggle so the buttons match the new
                    // state.
                    mAnchorMoreDialog.updateStatus(isBeautyOn(), isLightOn(), isFaceCamera());
                }

                @Override
                public void onClickLight() {
                    toggleLight();
                    mAnchorMoreDialog.updateStatus(isBeautyOn(), isLightOn(), isFaceCamera());
                }
            });
        }
        // Refreshed before every show, because the camera, beauty or light state may have changed
        // since the last one.
        mAnchorMoreDialog.updateStatus(isBeautyOn(), isLightOn(), isFaceCamera());
        mAnchorMoreDialog.show();
    }

    private void showShare() {
        RoomInfo roomInfo = mRoomInfo;
        if (roomInfo == null) {
            return;
        }
        if (mShareDialog == null) {
            mShareDialog = new ShareOptionDialog(this);
            mShareDialog.setListener(new UMShareListener() {
                @Override
                public void onResult(SHARE_MEDIA share_media) {
                    // Reports a finished share with no parameters; the answer is ignored.
                    HttpUtils.getInstance().get(NetConfig.HOST + "v2/share/success?", null, new HttpListener());
                }

                @Override
                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {
                }
            });
        }
        mShareDialog.setImage(new UMImage(this, NetConfig.getAvatar(roomInfo.getUserid(), roomInfo.getUpdate_avatar_time())));
        // A room without a show title is titled with the anchor's nickname.
        mShareDialog.setTitle(TextUtils.isEmpty(roomInfo.getShowtitle()) ? roomInfo.getNickname() + "的直播间" : roomInfo.getShowtitle());
        mShareDialog.setText(roomInfo.getNickname() + "正在星辉星播卖萌，还不进来围观");
        // The shared link is the room's web page for the current room number.
        mShareDialog.setTarget(NetConfig.HOST + "iumobile/h5/room.php?roomnumber=" + getRoomNumber());
        mShareDialog.show();
    }

    /**
     * Chat, gift and close.
     */
    private void showMorePop() {
        if (mMorePop == null) {
            mMorePop = new RoomGameMorePop(this);
            mMorePop.setListener(new RoomGameMorePop.Listener() {
                @Override
                public void onGift() {
                    showGiftDialog(null);
                }

                @Override
                public void onChat() {
                    showInput();
                }

                @Override
                public void onClose() {
                    onClickClose();
                }
            });
        }
        // Opens below the more button.
        mMorePop.showAsDropDown(tv_more);
    }

    private void showInput() {
        // The input bar takes the place of the bottom bar.
        bottomLL.setVisibility(View.INVISIBLE);
        inputLL.setVisibility(View.VISIBLE);
        et_input.requestFocus();
        showSoftInput(et_input);
    }

    private void sendInput() {
        String text = et_input.getText().toString();
        // Empty text sends nothing and just closes the input.
        if (!TextUtils.isEmpty(text)) {
            // When not connected, the method returns with the input still open and the text kept.
            if (!isConnectedToRoom()) {
                showToastShort("未连接到直播间");
                return;
            }
            sendMessage(text);
            et_input.setText("");
        }
        hideSoftInput();
        inputLL.setVisibility(View.GONE);
        bottomLL.setVisibility(View.VISIBLE);
    }

    private void followAnchor() {
        if (!isConnectedToRoom()) {
            showToastShort("未连接到直播间");
            return;
        }
        focusRoomer();
        tv_follow.setVisibility(View.GONE);
        showToastShort("关注成功");
    }

    ///////////////////////////////////////////////////////////

    /**
     * The room's admins, for the manage buttons of the user cards.
     */
    private void getAdminList(final String roomnumber) {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // A single request for page 0 with up to 1000 admins.
        params.add("page", "0");
        params.add("num", "1000");
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/live/" + roomnumber + "/guard/list?", params, new HttpListener() {
            @Override
            public void onHttpSuccess(String t) {
                try {
                    AdminListResponse response = new Gson().fromJson(t, AdminListResponse.class);
                    // The answer is used only when its code is "200" and the room shown is still
                    // the one asked for.
                    if (response.getApi_code().equals("200") && TextUtils.equals(roomnumber, getRoomNumber()) && response.getData() != null) {
                        for (AdminListResponse.Admin admin : response.getData()) {
                            // Ids are only added here; clearRoomInfo empties the set between
                            // rooms.
                            mAdmins.add(admin.getGuard().getId());
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void countUnread() {
        // Summed as a long across all conversations; for example, counts 3, 0 and 5 show 8.
        long unread = 0;
        List<ConversationTable> list = ConversationTableManager.getInstance().findBySelf(App.getApp().getUserInfo().getUserid());
        if (list != null) {
            for (ConversationTable conversation : list) {
                unread = unread + conversation.getUnreadcount();
            }
        }
        final long count = unread;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_unread.setText(String.valueOf(count));
                // INVISIBLE rather than GONE keeps the badge's space, so the bar doesn't shift; a
                // count of zero hides it.
                tv_unread.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * A balance the room server reports for this user becomes the user's balance.
     */
    private void updateBalance(String fromid, String yue) {
        // Only this user's own balance is taken; an empty value or one equal to EXCEPTION is
        // skipped.
        if (isMe(fromid) && !TextUtils.isEmpty(yue) && !EXCEPTION.equals(yue)) {
            UserInfo user = App.getApp().getUserInfo();
            user.setBalance(yue);
            // The changed user info is stored back through App.
            App.getApp().setUserInfo(user);
            if (mGiftDialog != null) {
                // Posted only once the panel exists.
                EventBus.getDefault().post(mGiftDialog);
            }
        }
    }

    private String getGiftName(String giftid) {
        // Looked up in the stored catalogue; the first gift with a matching id wins.
        ArrayList<GiftListResponse.Gift> gifts = App.getApp().getGiftListFromPreference();
        if (gifts != null) {
            for (GiftListResponse.Gift gift : gifts) {
                if (TextUtils.equals(gift.getId(), giftid)) {
                    return gift.getName();
                }
            }
        }
        return "";
    }

    private void rememberName(String userid, String name) {
        // Nulls are skipped, since ConcurrentHashMap takes neither a null key nor a null value.
        if (userid != null && name != null) {
            mNames.put(userid, name);
        }
    }

    private boolean isAnchor(String userid) {
        // The volatile room info is read once into a local.
        RoomInfo roomInfo = mRoomInfo;
        return roomInfo != null && userid != null && userid.equals(roomInfo.getUserid());
    }

    private boolean isMe(String userid) {
        return userid != null && userid.equals(App.getApp().getUserInfo().getUserid());
    }
}
