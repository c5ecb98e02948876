/*
 * Viewer-side live room on top of BaseRoomActivity. It connects to the room named by the
 * "roomnumber" extra, then plays the room's pull address when the anchor is present, or shows the
 * closeRL overlay when not. Anchor connect and disconnect and video pause and restart callbacks
 * become mHandler messages 0–4, so their UI work runs on the handler's thread; message 2 is a
 * delayed follow reminder. New intents and vertical swipes switch rooms through onSkipToRoom,
 * which tears down playback and the connection before reconnecting. Share buttons post through the
 * UMeng share SDK, and a successful share is reported to the server.
 */
package com.bratetix.iuandroid.star258.module.room;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.pojo.room.RoomInfo;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.widget.dialog.ConfirmDialog;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import lib.okhttp.simple.HttpListener;
import lib.util.PackageUtil;

public class WatchLiveActivity extends BaseRoomActivity {

    /**
     * Current room number; getRoomNumber returns it, so it must be updated before connectToRoom
     * when switching rooms.
     */
    private String mRoomNumber;
    /**
     * Set when room info arrives and replaced on the next arrival; it is not cleared on a room
     * switch, so until then swipes use the previous room's neighbours.
     */
    private RoomInfo mRoomInfo;
    private ConfirmDialog mExitConfirm;

    @Override
    protected int getMode() {
        return 1;
    }

    @Inject(R.id.tv_backhome)
    private TextView tv_backhome;

    @Inject(R.id.tv_count1)
    private TextView tv_count1;

    @Inject(R.id.closeRL)
    private RelativeLayout closeRL;
    @Inject(R.id.iv_sina)
    private ImageView iv_sina;
    @Inject(R.id.iv_qq)
    private ImageView iv_qq;
    @Inject(R.id.iv_qqzone)
    private ImageView iv_qqzone;
    @Inject(R.id.iv_weixin)
    private ImageView iv_weixin;
    @Inject(R.id.iv_weixincircle)
    private ImageView iv_weixincircle;

    @Override
    protected String getRoomNumber() {
        return mRoomNumber;
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        mRoomNumber = intent.getStringExtra("roomnumber");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String roomnumber = intent.getStringExtra("roomnumber");
        // A new intent delivered to this running instance switches rooms in place; an empty number
        // or the current room is ignored by onSkipToRoom.
        onSkipToRoom(roomnumber);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_watchlive);
    }

    @Override
    protected void initViews() {
        super.initViews();
        enableAnchorMore(false);
    }

    @Override
    protected void onSetListener() {
        super.onSetListener();
        tv_backhome.setOnClickListener(this);
        iv_sina.setOnClickListener(this);
        iv_qq.setOnClickListener(this);
        iv_qqzone.setOnClickListener(this);
        iv_weixin.setOnClickListener(this);
        iv_weixincircle.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own view ids first; this switch adds only the share buttons
        // and back-home.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_sina:
                share(SHARE_MEDIA.SINA);
                break;
            case R.id.iv_qqzone:
                share(SHARE_MEDIA.QZONE);
                break;
            case R.id.iv_qq:
                share(SHARE_MEDIA.QQ);
                break;
            case R.id.iv_weixin:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.iv_weixincircle:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.tv_backhome:
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        super.afterOnCreate(savedInstanceState);
        connectToRoom();
    }

    @Override
    protected void onGetRoomInfoSuccess(RoomInfo roomInfo) {
        super.onGetRoomInfoSuccess(roomInfo);
        mRoomInfo = roomInfo;

        if (isZhuboIn()) {
            closeRL.setVisibility(View.INVISIBLE);
            setPullAddress(mRoomInfo.getDownload_video_add());
            startPlay();

            // The follow reminder is queued only when the room is not favourited ("0") and this
            // activity is in the foreground. It fires 10 seconds later as message 2 unless onPause
            // or a room switch removes it first.
            if ("0".equals(mRoomInfo.getIsfav()) && PackageUtil.isForeground(WatchLiveActivity.this, this.getClass().getName())) {
                mHandler.sendEmptyMessageDelayed(2, 10000);
            }
        } else {
            closeRL.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onVideoRestart() {
        super.onVideoRestart();
        mHandler.sendEmptyMessage(3);
    }

    @Override
    protected void onVideoPause() {
        super.onVideoPause();
        mHandler.sendEmptyMessage(4);
    }

    @Override
    protected void onClickClose() {
        super.onClickClose();
        showExitConfirm();
    }

    /**
     * After base handling, playback and the service connection are stopped, but the activity is
     * not finished here.
     */
    @Override
    public void kickOut() {
        super.kickOut();
        stopPlay();
        disconnectFromService();
    }

    @Override
    protected void onForceClose() {
        super.onForceClose();
        stopPlay();
        disconnectFromService();
    }

    @Override
    protected void onMoveDown() {
        // Before room info has loaded, there is no neighbouring room to move to.
        if (mRoomInfo == null) {
            return;
        }

        // Moving down goes to the room_top neighbour; onMoveUp goes to room_bottom.
        onSkipToRoom(mRoomInfo.getRoom_top());

        closeRL.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onMoveUp() {
        if (mRoomInfo == null) {
            return;
        }
        onSkipToRoom(mRoomInfo.getRoom_bottom());

        closeRL.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onZhuboDisConnected() {
        super.onZhuboDisConnected();
        mHandler.sendEmptyMessage(1);
    }

    @Override
    protected void onZhuboConnected() {
        super.onZhuboConnected();
        mHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onSkipToRoom(String roomnumber) {
        // Order matters: old state and playback are torn down, and the connection is dropped,
        // before mRoomNumber changes. connectToRoom then reads the new number, and any pending
        // follow reminder for the old room is dropped.
        if (!TextUtils.isEmpty(roomnumber) && !roomnumber.equals(getRoomNumber())) {
            clearRoomInfo();

            stopPlay();
            disconnectFromService();
            mRoomNumber = roomnumber;
            connectToRoom();
            mHandler.removeMessages(2);
        }
    }

    @Override
    protected void onPause() {
        // A pending follow reminder is cancelled so it cannot appear while the room is not
        // visible.
        mHandler.removeMessages(2);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending message, so none runs against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //主播连接
                    closeRL.setVisibility(View.INVISIBLE);
                    startPlay();
                    break;
                case 1: //主播断开
                    stopPlay();
                    // When the anchor leaves, playback stops and the current viewer count is
                    // written to tv_count1.
                    tv_count1.setText(getViewerCount());
                    closeRL.setVisibility(View.VISIBLE);
                    break;
                case 2: //提示关注
                    WatchLiveActivity.this.showToastShort("喜欢主播可以点左上方关注哦");
                    break;
                case 3: //继续播放
                    startPlay();
                    hideAnchorPause();
                    break;
                case 4: //暂停播放
                    showAnchorPause("主播暂时离开，稍后回来");
                    break;

            }
        }
    };

    @Override
    protected void onConnectedToRoom() {
        super.onConnectedToRoom();
    }

    @Override
    protected void onPlayPrepared() {
        // The cover set in onPlayStart stays until the stream is ready to render.
        hideCover();
    }

    @Override
    protected void onPlayStart() {
        // Uses the uploaded cover when set; otherwise it shows the anchor's avatar, keyed by user
        // id and avatar update time. This reads mRoomInfo without a null check.
        if (TextUtils.isEmpty(mRoomInfo.getUpload_cover())) {
            showCover(NetConfig.getAvatar(mRoomInfo.getUserid(), mRoomInfo.getUpdate_avatar_time()));
        } else {
            showCover(NetConfig.getCover(mRoomInfo.getUpload_cover()));
        }
    }

    private void showExitConfirm() {
        // The dialog is built once and reused. Its confirm action stops the main playback, and
        // also the secondary publish or playback when is1Living or is1Watching is set, before
        // finishing.
        if (mExitConfirm == null) {
            mExitConfirm = new ConfirmDialog(this);
            mExitConfirm.setTitle("温馨提示");
            mExitConfirm.setTip("您确定要离开房间吗?");
            mExitConfirm.setConfirm("确定");
            mExitConfirm.setListener(new ConfirmDialog.Listener() {
                @Override
                public void onConfirm() {
                    stopPlay();
                    if (is1Living) {
                        stopPublish1();
                    }
                    if (is1Watching) {
                        stopPlay1();
                    }
                    finish();
                }
            });

        }
        mExitConfirm.show();
    }

    //分享
    private void share(SHARE_MEDIA platform) {
        // Sharing goes ahead only when the target client is installed; otherwise a per-platform
        // install hint is shown.
        if (UMShareAPI.get(this).isInstall(this, platform) == true) {
            // Progress dialogs for the share SDK to show while the share is processed.
            Config.dialog = getProgressDialog("正在处理，请稍后");
            Config.wxdialog = getProgressDialog("正在处理，请稍后");
            UMImage image = new UMImage(WatchLiveActivity.this, NetConfig.getAvatar(mRoomInfo.getUserid(), mRoomInfo.getUpdate_avatar_time()));
            ShareAction shareAction = new ShareAction(WatchLiveActivity.this);
            // The title falls back to nickname + "的直播间" when showtitle is empty, and the link is
            // the H5 room page for the current room number.
            shareAction.setPlatform(platform)
                    .withMedia(image)
                    .withTitle(TextUtils.isEmpty(mRoomInfo.getShowtitle()) ? mRoomInfo.getNickname() + "的直播间" : mRoomInfo.getShowtitle())
                    .withText(mRoomInfo.getNickname() + "正在星辉星播卖萌，还不进来围观")
                    .withTargetUrl(NetConfig.HOST + "iumobile/h5/room.php?roomnumber=" + getRoomNumber())
                    .setCallback(mUMShareListener);
            shareAction.share();

        } else {
            switch (platform) {
                case WEIXIN:
                    showToastShort("请先安装微信客户端");
                    break;
                case WEIXIN_CIRCLE:
                    showToastShort("请先安装微信客户端");
                    break;
                case QQ:
                    showToastShort("请先安装手机QQ客户端");
                    break;
                case QZONE:
                    showToastShort("请先安装手机QQ客户端");
                    break;
                case SINA:
                    showToastShort("请先安装新浪微博客户端");
                    break;
            }
        }
    }

    /**
     * Only a successful share has an effect; errors and cancellations are ignored.
     */
    private UMShareListener mUMShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            //分享成功
            addShareCount();

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    private void addShareCount() {
        // The GET is sent with no parameters, and its result is not read.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/share/success?", null, new HttpListener() {
        });
    }

}
