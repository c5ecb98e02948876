/*
 * Shows a profile card for one user in a room and offers follow, gift, private message, manage or
 * report, and contact actions on that user. The caller passes the room number, user id, anchor
 * flag and a viewer mode through setUserId. The mode decides which buttons are visible and what
 * the manage button does. getUserInfo fetches the profile, keeps it in mUserInfo and hands
 * rendering to mHandler, which calls showUserInfo. Most button actions are not carried out here;
 * they are posted on the default EventBus for another component to handle, and the dialog usually
 * dismisses itself afterwards.
 */
package com.bratetix.iuandroid.star258.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseDialog;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.db.level.LevelTable;
import com.bratetix.iuandroid.star258.db.level.LevelTableManager;
import com.bratetix.iuandroid.star258.entity.UserInfo;
import com.bratetix.iuandroid.star258.entity.event.ContactEvent;
import com.bratetix.iuandroid.star258.entity.event.FocusRoomerEvent;
import com.bratetix.iuandroid.star258.entity.event.GuanLiDialogEvent;
import com.bratetix.iuandroid.star258.entity.event.RoomChatEvent;
import com.bratetix.iuandroid.star258.entity.event.SendGiftEvent;
import com.bratetix.iuandroid.star258.entity.event.SwitchChatEvent;
import com.bratetix.iuandroid.star258.module.home.xingxiu.XingxiuInfoActivity;
import com.bratetix.iuandroid.star258.pojo.ResponseResult;
import com.bratetix.iuandroid.star258.pojo.login.UserDetailResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.util.NumberFixUtil;

import java.lang.reflect.Type;

import lib.okhttp.simple.HttpListener;
import lib.util.DateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoDialog extends BaseDialog {
    public static final int SELF = 0;
    public static final int ZHUBO_GUANZONG = 1;// 主播点击观众（管理 联系）
    public static final int GUANZONG_ZHUBO = 2;// 观众点击主播（举报）
    public static final int ADMIN_GUANZONG = 3;// 管理员点击观众（管理）
    /**
     * Target of every request and event in this dialog; set only through setUserId.
     */
    private String mUserId;
    private String mRoomNumber;
    /**
     * True when the shown user is the room's anchor. Following an anchor is then passed on as a
     * FocusRoomerEvent instead of a direct follow request, and unfollowing one also posts such an
     * event.
     */
    private boolean isAnchor;

    /**
     * Viewer mode, one of SELF, ZHUBO_GUANZONG, GUANZONG_ZHUBO or ADMIN_GUANZONG. Any other value
     * leaves the layout's default visibility untouched in changeWitch.
     */
    private int mWitch;

    @Inject(R.id.iv_close)
    private ImageView iv_close;
    @Inject(R.id.tv_follow)
    private TextView tv_follow;// 关注
    @Inject(R.id.tv_gift)
    private TextView tv_gift;// 送礼
    @Inject(R.id.tv_private)
    private TextView tv_private;// 私信
    @Inject(R.id.tv_guanli)
    private TextView tv_guanli;// 管理
    @Inject(R.id.tv_contact)
    private TextView tv_contact;

    @Inject(R.id.iv_gender)
    private ImageView iv_gender;
    @Inject(R.id.iv_avatar)
    private ImageView iv_avatar;
    @Inject(R.id.tv_haoma)
    private TextView tv_haoma;
    @Inject(R.id.tv_name)
    private TextView tv_name;
    @Inject(R.id.iv_isvip)
    private ImageView iv_isvip;

    /**
     * Last successful getuserinfo response. It is null until the first one arrives, and the click
     * handlers that need profile data return early while it is null.
     */
    private UserDetailResponse mUserInfo;

    @Inject(R.id.tv_level)
    private TextView tv_level;
    @Inject(R.id.iv_level)
    private ImageView iv_level;
    @Inject(R.id.tv_fannum)
    private TextView tv_fannum;
    @Inject(R.id.tv_favnum)
    private TextView tv_favnum;
    @Inject(R.id.tv_place)
    private TextView tv_place;
    @Inject(R.id.tv_pointname)
    private TextView tv_pointname;
    @Inject(R.id.tv_point)
    private TextView tv_point;
    @Inject(R.id.tv_numbertype)
    private TextView tv_numbertype;
    @Inject(R.id.optionLL)
    private LinearLayout optionLL;
    @Inject(R.id.contactv)
    private View contactv;
    /**
     * Whether the user is currently banned. Set from black_level equal to "2" on each fetch,
     * flipped by onSwitchClick, and sent along with GuanLiDialogEvent.
     */
    private boolean isBan;
    @Inject(R.id.levelRL)
    private RelativeLayout levelRL;
    /**
     * Shows the user's total cost; the field name differs from its view id.
     */
    @Inject(R.id.tv_shell)
    private TextView tv_cost;

    public UserInfoDialog(Context context) {
        super(context);
    }

    public UserInfoDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected UserInfoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_userinfo);
    }

    @Override
    protected void initViews() {
        initWindow(0.75f, 0);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onSetListener() {
        iv_close.setOnClickListener(this);
        tv_follow.setOnClickListener(this);
        tv_gift.setOnClickListener(this);
        tv_contact.setOnClickListener(this);
        tv_private.setOnClickListener(this);
        tv_guanli.setOnClickListener(this);
        iv_avatar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_avatar:
                toUserDetailActivity();
                break;
            case R.id.tv_follow:
                followclick();
                break;
            case R.id.tv_gift:
                EventBus.getDefault().post(new SendGiftEvent(mUserId));
                dismiss();
                break;
            case R.id.tv_private:
                // The self check runs before the null check, so messaging yourself is refused even
                // before the profile has loaded.
                if (App.getApp().getUserInfo().getUserid().equals(mUserId)) {
                    showToastShort("您不能给自己发私信");
                    return;
                }
                if (mUserInfo == null) {
                    return;
                }
                // The nickname comes from the fetched profile, which is why a missing mUserInfo
                // stops the click above.
                EventBus.getDefault().post(new RoomChatEvent(mUserId, mUserInfo.getInfo().getNickname()));
                dismiss();
                break;
            case R.id.tv_guanli:
                guanliclick();
                break;
            case R.id.tv_contact:
                contactclick();
                break;
        }
    }

    private void toUserDetailActivity() {
        // Opens the full profile screen for the same user id under the "userid" extra; this dialog
        // stays open.
        Intent intent = new Intent(getActivity(), XingxiuInfoActivity.class);
        intent.putExtra("userid", mUserId);
        getActivity().startActivity(intent);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The label for the points row comes from the stored app config rather than the layout.
        tv_pointname.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME());
        changeWitch();
        getUserInfo();
    }

    /**
     * Stores all four values first. While iv_close is still null the views are not bound, so the
     * refresh is left to afterOnCreate, which reads these same fields. On a dialog that is already
     * set up, the mode is re-applied and the profile refetched at once, so one dialog can be
     * reused for different users.
     */
    public void setUserId(String roomnumber, String userid, boolean isanchor, int witch) {
        mUserId = userid;
        isAnchor = isanchor;
        mWitch = witch;
        mRoomNumber = roomnumber;
        if (iv_close != null) {
            changeWitch();
            getUserInfo();
        }
    }

    /**
     * Only button visibility and the manage label change here; the contact button and its divider
     * appear only in ZHUBO_GUANZONG. SELF uses INVISIBLE for the manage button, so it keeps its
     * space in the layout.
     */
    private void changeWitch() {
        switch (mWitch) {
            case SELF:
                tv_guanli.setVisibility(View.INVISIBLE);
                optionLL.setVisibility(View.VISIBLE);
                contactv.setVisibility(View.GONE);
                tv_contact.setVisibility(View.GONE);
                break;
            case ZHUBO_GUANZONG:
                tv_guanli.setVisibility(View.VISIBLE);
                tv_guanli.setText("管理");
                optionLL.setVisibility(View.VISIBLE);
                contactv.setVisibility(View.VISIBLE);
                tv_contact.setVisibility(View.VISIBLE);
                break;
            case GUANZONG_ZHUBO:
                tv_guanli.setVisibility(View.VISIBLE);
                tv_guanli.setText("举报");
                optionLL.setVisibility(View.VISIBLE);
                contactv.setVisibility(View.GONE);
                tv_contact.setVisibility(View.GONE);
                break;
            case ADMIN_GUANZONG:
                tv_guanli.setVisibility(View.VISIBLE);
                tv_guanli.setText("管理");
                optionLL.setVisibility(View.VISIBLE);
                contactv.setVisibility(View.GONE);
                tv_contact.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Sends the getuserinfo action as a GET with userid and the caller's token, plus roomnumber
     * only when one is set. On api_code "200" the response replaces mUserInfo and isBan is
     * recomputed. Any other code shows the server's message, and a parse failure or missing
     * api_code ends in the generic failure toast.
     */
    public void getUserInfo() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("getuserinfo");
        if (!TextUtils.isEmpty(mRoomNumber)) {
            params.add("roomnumber", mRoomNumber);
        }
        params.add("userid", mUserId);
        params.add("token", App.getApp().getUserInfo().getToken());
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<UserDetailResponse> typeToken = new TypeToken<UserDetailResponse>() {
                    };
                    Type type = typeToken.getType();
                    UserDetailResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {
                        mUserInfo = responseResult;
                        isBan = "2".equals(mUserInfo.getBlack_level());
                        // The view update goes through mHandler instead of running inside the HTTP
                        // callback, so the views are touched on the thread that created the
                        // dialog.
                        mHandler.sendEmptyMessage(0);
                    } else {
                        showToastShort(responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("查询用户信息失败");
                    return;
                }
            }
        });
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the dialog. Every message, whatever its what value, just re-renders the profile.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showUserInfo();
        }
    };

    /**
     * Converts the response into a UserInfo through userInfoTrans so the rendering below reads one
     * flat model; a new object is built on every render.
     */
    private UserInfo valueTrans(UserDetailResponse userInfoResponse) {
        UserInfo userInfo = new UserInfo();
        return userInfoTrans(userInfo, userInfoResponse);
    }

    /**
     * Does nothing until a profile has been fetched. Follow state is read from the raw response's
     * is_follow, while the other fields come from the converted UserInfo.
     */
    private void showUserInfo() {
        if (mUserInfo != null) {
            UserInfo userInfo = valueTrans(mUserInfo);
            tv_cost.setText(userInfo.getTotalcost());
            ImageUtil.showUrl(getActivity(), iv_avatar, 100, 100, NetConfig.getAvatar(userInfo));
            if (userInfo.isMan()) {
                iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                iv_gender.setImageResource(R.drawable.gender_girl);
            }
            if (userInfo.isLianghao()) {
                tv_numbertype.setText("靓号:");
            } else {
                tv_numbertype.setText("星辉号:");
            }
            tv_haoma.setText(userInfo.getUserNumber());
            tv_name.setText(userInfo.getNickName());
            // A rank id with no entry in the local level table hides the whole level block instead
            // of showing an empty badge.
            LevelTable levelTable = LevelTableManager.getInstance().findByRankId(userInfo.getRankid());
            if (levelTable == null) {
                levelRL.setVisibility(View.INVISIBLE);
            } else {
                levelRL.setVisibility(View.VISIBLE);
                ImageUtil.showUrl(getActivity(), iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                tv_level.setText(levelTable.getLevel());
            }
            // vip_util is in seconds and is scaled to milliseconds to compare with the current
            // time. A value of 0 hides the badge at once. A value of 100 becomes 100000 ms, which
            // lies before now, so the badge is hidden as well; only a value still in the future
            // shows it.
            long viptime = userInfo.getVip_util() * 1000L;
            if (viptime > 0) {
                long current = DateUtil.getCurrentMS();
                if (viptime - current > 0) {
                    iv_isvip.setVisibility(View.VISIBLE);
                } else {
                    iv_isvip.setVisibility(View.GONE);
                }
            } else {
                iv_isvip.setVisibility(View.GONE);
            }

            tv_fannum.setText(String.valueOf(userInfo.getFannum()));
            tv_favnum.setText(String.valueOf(userInfo.getFavnum()));
            // An empty city falls back to the fixed text "火星".
            tv_place.setText(TextUtils.isEmpty(userInfo.getCity()) ? "火星" : userInfo.getCity());
            tv_point.setText(NumberFixUtil.fixWan(userInfo.getPoint()));
            if ("1".equals(mUserInfo.getIs_follow())) {
                tv_follow.setText("已关注");
            } else {
                tv_follow.setText("关注");
            }
        }
    }

    /**
     * Chooses by the fetched is_follow flag: "1" sends an unfollow request, anything else follows.
     * Following an anchor sends no request here; it posts FocusRoomerEvent with event 0, marks
     * isfav "1" locally and re-renders directly. Following anyone else goes through the v2/follow
     * request.
     */
    private void followclick() {
        if (App.getApp().getUserInfo().getUserid().equals(mUserId)) {
            showToastShort("您不能关注自己");
        } else if (mUserInfo == null) {
            return;
        } else if ("1".equals(mUserInfo.getIs_follow())) {
            HttpUtils.getInstance().get(NetConfig.HOST + "v2/unfollow/" + mUserId + "?", null, new HttpListener() {
                @Override
                public void onException(Throwable e) {
                    showToastShort("网络异常");
                }

                @Override
                public void onHttpSuccess(String string) {
                    try {
                        TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
                        };
                        Type type = typetoken.getType();
                        Gson gson = new Gson();
                        ResponseResult responseresult = gson.fromJson(string, type);
                        if (responseresult.getApi_code().equals("200")) {
                            showToastShort("取消关注成功");
                            // Only the local isfav copy is changed before re-rendering; no refetch
                            // happens.
                            mUserInfo.getInfo().setIsfav("0");
                            mHandler.sendEmptyMessage(0);
                            //同步
                            if (isAnchor) { // 取消关注的是主播
                                FocusRoomerEvent event = new FocusRoomerEvent();
                                // The unfollow is reported with event value 1, after the server
                                // has confirmed it; the anchor follow path uses 0.
                                event.setEvent(1);
                                EventBus.getDefault().post(event);
                            }
                        } else {
                            showToastShort("操作失败");
                        }
                    } catch (Exception e) {
                        showToastShort("操作失败");
                    }

                }
            });
        } else {
            if (isAnchor) {
                FocusRoomerEvent event = new FocusRoomerEvent();
                event.setEvent(0);
                EventBus.getDefault().post(event);
                mUserInfo.getInfo().setIsfav("1");
                showUserInfo();
            } else {
                HttpUtils.getInstance().get(NetConfig.HOST + "v2/follow/" + mUserId + "?", null, new HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        showToastShort("网络异常");
                    }

                    @Override
                    public void onHttpSuccess(String string) {
                        try {
                            TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
                            };
                            Type type = typetoken.getType();
                            Gson gson = new Gson();
                            ResponseResult responseresult = gson.fromJson(string, type);
                            if (responseresult.getApi_code().equals("200")) {
                                showToastShort("关注成功");
                                mUserInfo.getInfo().setIsfav("1");
                                mHandler.sendEmptyMessage(0);
                            } else {
                                showToastShort("操作失败");
                            }
                        } catch (Exception e) {
                            showToastShort("操作失败");
                        }

                    }
                });
            }

        }
    }

    // 管理 举报
    private void guanliclick() {
        // GUANZONG_ZHUBO sends a report request for the user and only shows a toast with the
        // result. Every other mode posts GuanLiDialogEvent with the current isBan so that another
        // component can show the management dialog.
        if (mWitch == GUANZONG_ZHUBO) {
            HttpUtils.getInstance().get(NetConfig.HOST + "v2/report/person/" + mUserId + "?", null, new HttpListener() {
                @Override
                public void onException(Throwable e) {
                    showToastShort("网络异常");
                }

                @Override
                public void onHttpSuccess(String string) {
                    try {
                        Gson gson = new Gson();
                        ResponseResult responseResult = gson.fromJson(string, ResponseResult.class);
                        if (responseResult.getApi_code().equals("200")) {
                            showToastShort("举报成功");
                        } else {
                            showToastShort(responseResult.getApi_msg());
                        }
                    } catch (Exception e) {
                        showToastShort("操作失败");
                    }
                }
            });
        } else {
            // 发送管理弹框
            EventBus.getDefault().post(new GuanLiDialogEvent(mUserId, isBan));
        }

    }

    /**
     * Runs on a background thread when delivered. A switch event for the shown user toggles isBan,
     * so the next GuanLiDialogEvent carries the new state. Events for other users are ignored, and
     * any exception, such as a null user id in the event, is swallowed.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSwitchClick(SwitchChatEvent event) {
        try {
            if (event.getUserid().equals(mUserId)) {
                isBan = !isBan;
            }
        } catch (Exception e) {
        }

    }

    private void contactclick() {
        if (mUserInfo == null) {
            return;
        }
        // Sends the user number from the fetched profile, not the user id, as the second value.
        EventBus.getDefault().post(new ContactEvent(mUserId, mUserInfo.getInfo().getUsernumber()));
        dismiss();
    }

}
