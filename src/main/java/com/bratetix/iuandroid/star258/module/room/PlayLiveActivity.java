/*
 * Runs the broadcaster's side of a live room: a pre-live overlay where the host sets a title, a
 * location and an optional share target, then the stream itself through the BaseRoomActivity
 * hooks. Pressing begin either shares first or calls beginLive directly, which hides the overlay
 * and connects to the room. Publishing starts only once the room info has arrived and the activity
 * has resumed after any share, as tracked by isGetRoomInfo and isOnShareResum. The first RTMP
 * connection reports startshow, a GL error pauses and restarts publishing through EventBus and
 * mHandler, and closing goes through a confirm dialog that reports endshow and opens the finish
 * screen.
 */
package com.bratetix.iuandroid.star258.module.room;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bratetix.exception.GlErrorException;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.pojo.room.RoomInfo;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.widget.dialog.FinishLiveDialog;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import lib.okhttp.simple.HttpListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主播端
 */
public class PlayLiveActivity extends BaseRoomActivity {

    @Inject(R.id.beforeliveRL)
    private RelativeLayout beforeliveRL;

    @Inject(R.id.et_title)
    private EditText et_title;

    @Inject(R.id.iv_close_beforelive)
    private ImageView iv_close_beforelive;

    @Inject(R.id.tv_beginlive)
    private TextView tv_beginlive;

    @Inject(R.id.iv_disablelocation)
    private ImageView iv_disablelocation;

    @Inject(R.id.iv_sina)
    private ImageView iv_sina;
    @Inject(R.id.iv_qqzone)
    private ImageView iv_qqzone;
    @Inject(R.id.iv_qq)
    private ImageView iv_qq;
    @Inject(R.id.iv_weixin)
    private ImageView iv_weixin;
    @Inject(R.id.iv_weixincircle)
    private ImageView iv_weixincircle;
    @Inject(R.id.tv_place)
    private TextView tv_place;

    private String locationCity;
    private FinishLiveDialog mExitConfirm;
    private AMapLocationClient mLocationClient;

    /**
     * Set by onGetRoomInfoSuccess for the current connection. beginLive resets it, so a new
     * connectToRoom must complete before publishing starts.
     */
    private boolean isGetRoomInfo = false;
    /**
     * True when the activity has resumed since the last share began. share sets it false before
     * leaving for the share app and onResume sets it back, so publishing waits for whichever comes
     * last: the room info or the return from sharing.
     */
    private boolean isOnShareResum = false;
    /**
     * Makes a GL error pause publishing only once, until the restart in mHandler clears the flag
     * again.
     */
    private boolean isGlErrorHandled = false;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 0 is the delayed restart scheduled by onRtmpDisconnected after a GL
                // error. Clearing the flag first lets a later GL error be handled again.
                case 0:
                    isGlErrorHandled = false;
                    startPublish();
                    break;
            }
        }
    };
    private RoomInfo mRoomInfo;
    private String mRoomNumber;
    /**
     * Cleared by tapping the disable icon and set again by tapping the place text. startShow sends
     * the city only while this is true.
     */
    private boolean enableLocation = true;
    /**
     * Guards startShow, so reconnections after a GL restart do not report the show a second time.
     */
    private boolean hasStart = false;
    /**
     * Fan count and points captured when the activity starts, then passed to the finish screen as
     * the "fans" and "point" extras.
     */
    private int oldFans;
    private int oldPoint;

    /**
     * At most one of these five flags is true, because each select method toggles its own flag and
     * clears the other four.
     */
    private boolean isQQShare;
    private boolean isQQZone;
    private boolean isWeiXinShare;
    private boolean isWeiXinCircleShare;
    private boolean isSinaShare;


    @Override
    protected int getMode() {
        return 0;
    }

    @Override
    protected String getRoomNumber() {
        return mRoomNumber;
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        // The room number comes from the "roomnumber" extra and is returned by getRoomNumber.
        this.mRoomNumber = intent.getStringExtra("roomnumber");
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_playlive);
    }

    @Override
    protected void initViews() {
        super.initViews();
        enableShare(false);
    }

    @Override
    protected void onSetListener() {
        super.onSetListener();
        tv_beginlive.setOnClickListener(this);
        iv_close_beforelive.setOnClickListener(this);
        iv_disablelocation.setOnClickListener(this);
        tv_place.setOnClickListener(this);

        iv_sina.setOnClickListener(this);
        iv_qq.setOnClickListener(this);
        iv_qqzone.setOnClickListener(this);

        iv_weixin.setOnClickListener(this);
        iv_weixincircle.setOnClickListener(this);

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        super.afterOnCreate(savedInstanceState);
        beforeliveRL.setVisibility(View.VISIBLE);

        // Location starts here only if permission is already granted. Otherwise
        // onLocationPermission starts it once the request is answered.
        if (checkLocationPermission(0)) {
            initLocation();
        }
        // If reading the fan count throws NumberFormatException, the baseline falls back to 0.
        try {
            oldFans = (int) App.getApp().getUserInfo().getFannum();
        } catch (NumberFormatException e) {
            oldFans = 0;
        }
        // A points value such as "12a", or null, makes Integer.valueOf throw
        // NumberFormatException, so the baseline becomes 0.
        try {
            oldPoint = Integer.valueOf(App.getApp().getUserInfo().getTotalpoint());
        } catch (NumberFormatException e) {
            oldPoint = 0;
        }

        // Starts with the WeChat moments target selected: the flag is false at this point, so the
        // toggle turns it on.
        weixincircleShareSelected();
    }

    @Override
    public void onLocationPermission(int result_code, boolean result) {
        if (result) {
            initLocation();
        } else {
            showToastShort("请开启定位权限");
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_place:
                // Re-enabling location shows the last city found, which stays unset until a
                // location result has arrived.
                enableLocation = true;
                iv_disablelocation.setVisibility(View.VISIBLE);
                tv_place.setText(this.locationCity);
                break;
            case R.id.iv_disablelocation:
                enableLocation = false;
                iv_disablelocation.setVisibility(View.INVISIBLE);
                tv_place.setText("开启定位");
                break;
            case R.id.iv_close_beforelive:
                finish();
                break;
            case R.id.iv_sina:
                sinaShareSelected();
                break;
            case R.id.iv_qqzone:
                qqzoneShareSelected();
                break;
            case R.id.iv_qq:
                qqShareSelected();
                break;
            case R.id.iv_weixin:
                weixinShareSelected();
                break;
            case R.id.iv_weixincircle:
                weixincircleShareSelected();
                break;
            case R.id.tv_beginlive:
                checkShare();
                break;
        }
    }

    private void checkShare() {
        // With at most one flag set, the order of these checks does not change the result. With no
        // flag set, the broadcast starts without sharing.
        if (isQQShare) {
            share(SHARE_MEDIA.QQ);
        } else if (isQQZone) {
            share(SHARE_MEDIA.QZONE);
        } else if (isWeiXinShare) {
            share(SHARE_MEDIA.WEIXIN);
        } else if (isWeiXinCircleShare) {
            share(SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if (isSinaShare) {
            share(SHARE_MEDIA.SINA);
        } else {
            beginLive();
        }
    }

    private void beginLive() {
        // Hiding the overlay and clearing isGetRoomInfo before connectToRoom means the next
        // onGetRoomInfoSuccess decides when publishing begins.
        beforeliveRL.setVisibility(View.GONE);
        isGetRoomInfo = false;
        connectToRoom();
    }

    @Override
    protected void onGetRoomInfoSuccess(RoomInfo roomInfo) {
        super.onGetRoomInfoSuccess(roomInfo);
        mRoomInfo = roomInfo;
        // The push address comes from the logged-in user's info, not from roomInfo, and is set
        // before any startPublish call.
        setPushAddress(App.getApp().getUserInfo().getPush_video_add());
        isGetRoomInfo = true;
        // If the activity has already come back from sharing, or no share was started, publishing
        // begins at once; otherwise onResume starts it.
        if (isOnShareResum) {
            startPublish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume after creation also sets the flag, so without a share in between,
        // onGetRoomInfoSuccess starts publishing directly. Example: sharing to QQ clears the flag.
        // If the share callback runs beginLive and the room info arrives while the host is away,
        // nothing is published until this onResume finds isGetRoomInfo true.
        if (!isOnShareResum) {
            isOnShareResum = true;
            if (isGetRoomInfo) {
                startPublish();
            }
        }
    }

    @Override
    public void onRtmpConnected(String msg) {
        super.onRtmpConnected(msg);
        // startShow reports the show only for the first connection.
        startShow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGlError(GlErrorException e) {
        if (!isGlErrorHandled) {
            isGlErrorHandled = true;
            pausePublish();
        }
    }

    @Override
    public void onRtmpException(Throwable msg) {
        super.onRtmpException(msg);
        // GL errors are routed through EventBus, so onGlError handles them on the main thread.
        if (msg instanceof GlErrorException) {
            EventBus.getDefault().post((GlErrorException) msg);
        }
    }

    @Override
    public void onRtmpDisconnected(String msg) {
        super.onRtmpDisconnected(msg);
        // Only a disconnect that follows a GL pause triggers the restart, 200 ms later through
        // message 0. Other disconnects are left to the base class.
        if (isGlErrorHandled) {
            mHandler.sendEmptyMessageDelayed(0, 200);
        }
    }

    @Override
    public void kickOut() {
        super.kickOut();
        // Unlike onForceClose and the exit dialog, a kick-out does not send endshow here, though
        // onDestroy still does.
        disconnectFromService();
        stopPublish();
    }

    @Override
    protected void onForceClose() {
        super.onForceClose();
        disconnectFromService();
        endShow();
        stopPublish();
    }

    private void startShow() {
        // hasStart is never reset in this class, so startshow is sent once per activity instance.
        if (!hasStart) {
            hasStart = true;
        } else {
            return;
        }

        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("startshow");
        params.add("token", App.getApp().getUserInfo().getToken());
        String title = et_title.getText().toString();
        // An empty title falls back to a fixed default text. The city is added only when a
        // location has been found and the host has not turned it off.
        if (TextUtils.isEmpty(title)) {
            title = "开播啦";
        }
        params.add("showtitle", title);
        if (!TextUtils.isEmpty(locationCity) && enableLocation) {
            params.add("city", locationCity);
        }

        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String showid = String.valueOf(jsonObject.optInt("showid"));
                } catch (JSONException e) {
                }
            }

            @Override
            public void onException(Throwable e) {
                super.onException(e);
            }
        });
    }

    private void endShow() {
        // Skipped when no user info is loaded, because the token is read from it.
        if (App.getApp().getUserInfo() != null) {
            HttpUtils.RequestParam params = new HttpUtils.RequestParam();
            params.action("endshow");
            params.add("token", App.getApp().getUserInfo().getToken());
            HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
                @Override
                public void onHttpSuccess(String result) {
                    super.onHttpSuccess(result);
                }

                @Override
                public void onException(Throwable e) {
                    super.onException(e);

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // endshow is also sent here, so after the exit dialog or a forced close the request goes
        // out a second time.
        endShow();
        super.onDestroy();
    }

    @Override
    protected void onClickClose() {
        super.onClickClose();
        // Closing does not end the broadcast directly; it opens the confirm dialog, which is
        // created once and reused.
        showExitConfirm();
    }

    private void showExitConfirm() {
        if (mExitConfirm == null) {
            mExitConfirm = new FinishLiveDialog(this);
            mExitConfirm.setListener(new FinishLiveDialog.Listener() {
                @Override
                public void onClose() {
                    // The finish screen receives the starting fans and points plus the current
                    // viewer count.
                    Intent intent = new Intent(PlayLiveActivity.this, PlayLiveFinishActivity.class);
                    intent.putExtra("fans", oldFans);
                    intent.putExtra("point", oldPoint);
                    intent.putExtra("count", getViewerCount());
                    startActivity(intent);

                    disconnectFromService();
                    endShow();
                    // stopPublish runs off the main thread, and finish is called on that thread
                    // 250 ms after stopPublish returns.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            stopPublish();
                            try {
                                Thread.sleep(250);
                            } catch (InterruptedException e) {
                            }
                            finish();
                        }
                    })
                            .start();
                }
            });
        }
        mExitConfirm.show();
    }

    protected void initLocation() {
        mLocationClient = new AMapLocationClient(this);
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    // Only results with error code 0 are used; the city then fills locationCity
                    // and the place text.
                    if (aMapLocation.getErrorCode() == 0) {
                        //解析定位结果
                        locationCity = aMapLocation.getCity();
                        tv_place.setText(locationCity);
                    }
                }
            }
        });

        AMapLocationClientOption option = getLocateOption();
        mLocationClient.setLocationOption(option);
        // 启动定位
        mLocationClient.startLocation();
    }

    protected AMapLocationClientOption getLocateOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        // A single fix is requested, and address data is enabled so getCity can return a value.
        // The interval of 10 * 60 * 1000 is 600000 ms, or ten minutes.
        option.setOnceLocation(true);
        option.setWifiActiveScan(true);
        option.setMockEnable(false);
        option.setInterval(10 * 60 * 1000);
        return option;
    }


    /**
     * 判断选中QQ分享
     */
    private void qqShareSelected() {
        // Tapping the selected icon again clears it, which leaves no share target.
        isQQShare = !isQQShare;
        isQQZone = false;
        isWeiXinShare = false;
        isWeiXinCircleShare = false;
        isSinaShare = false;
        checkShareSelected();


    }

    /**
     * 选中qq空间
     */
    private void qqzoneShareSelected() {
        isQQShare = false;
        isQQZone = !isQQZone;
        isWeiXinShare = false;
        isWeiXinCircleShare = false;
        isSinaShare = false;
        checkShareSelected();

    }

    /**
     * 选中微博
     */
    private void sinaShareSelected() {

        isQQShare = false;
        isQQZone = false;
        isWeiXinShare = false;
        isWeiXinCircleShare = false;
        isSinaShare = !isSinaShare;
        checkShareSelected();

    }

    /**
     * 选中微信
     */
    private void weixinShareSelected() {
        isQQShare = false;
        isQQZone = false;
        isWeiXinShare = !isWeiXinShare;
        isWeiXinCircleShare = false;
        isSinaShare = false;
        checkShareSelected();

    }

    /**
     * 选中朋友圈
     */
    private void weixincircleShareSelected() {
        isQQShare = false;
        isQQZone = false;
        isWeiXinShare = false;
        isWeiXinCircleShare = !isWeiXinCircleShare;
        isSinaShare = false;
        checkShareSelected();

    }

    /**
     * Redraws all five icons from the flags, using either the selected or the unselected drawable
     * for each.
     */
    private void checkShareSelected() {
        if (isQQShare) {
            iv_qq.setImageResource(R.drawable.ic_qq);
        } else {
            iv_qq.setImageResource(R.drawable.ic_un_qq);
        }

        if (isQQZone) {
            iv_qqzone.setImageResource(R.drawable.ic_qqkj);
        } else {
            iv_qqzone.setImageResource(R.drawable.ic_un_qqkj);
        }

        if (isWeiXinCircleShare) {
            iv_weixincircle.setImageResource(R.drawable.ic_pyq);
        } else {
            iv_weixincircle.setImageResource(R.drawable.ic_un_pyq);
        }

        if (isWeiXinShare) {
            iv_weixin.setImageResource(R.drawable.ic_weixin);
        } else {
            iv_weixin.setImageResource(R.drawable.ic_un_weixin);
        }

        if (isSinaShare) {
            iv_sina.setImageResource(R.drawable.ic_weibo);
        } else {
            iv_sina.setImageResource(R.drawable.ic_un_weibo);
        }
    }

    //分享
    private void share(SHARE_MEDIA platform) {
        String title = et_title.getText().toString();
        // When the platform app is installed, isOnShareResum is cleared so publishing waits for
        // the return to this activity. Otherwise a toast names the missing app and the broadcast
        // starts without sharing.
        if (UMShareAPI.get(this).isInstall(this, platform)) {
            isOnShareResum = false;
            Config.dialog = getProgressDialog("正在处理，请稍后");
            Config.wxdialog = getProgressDialog("正在处理，请稍后");
            UMImage image = new UMImage(this, NetConfig.getAvatar(App.getApp().getUserInfo()));
            ShareAction shareAction = new ShareAction(this);
            ShareAction action = shareAction.setPlatform(platform)
                    .withMedia(image);
            if (TextUtils.isEmpty(title)) {
                // An empty title becomes the nickname plus a fixed suffix. The link points to the
                // room page keyed by the user's number.
                title = App.getApp().getUserInfo().getNickName() + "的直播间";
            }
            action.withTitle(title)
                    .withText(App.getApp().getUserInfo().getNickName() + "正在星辉星播卖萌，还不进来围观")
                    .withTargetUrl(NetConfig.HOST + "iumobile/h5/room.php?roomnumber=" + App.getApp().getUserInfo().getUserNumber())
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
            beginLive();
        }

    }

    /**
     * Every share outcome starts the broadcast, but only a successful share also reports the share
     * count.
     */
    private UMShareListener mUMShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            beginLive();
            addShareCount();

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            beginLive();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            beginLive();
        }

    };

    private void addShareCount() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/share/success?", null, new HttpListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 with RESULT_OK appends the returned "title" extra to the current title;
        // for example, "Hello" plus "#topic" gives "Hello#topic".
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    String addTopic = data.getStringExtra("title");


                    StringBuffer sbb = new StringBuffer();
                    sbb.append(et_title.getText().toString());
                    sbb.append(addTopic);
                    et_title.setText(sbb);
                }
                break;
        }
    }
}
