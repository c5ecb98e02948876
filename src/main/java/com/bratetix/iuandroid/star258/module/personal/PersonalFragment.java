/*
 * Shows the signed-in user's profile page and links to its related screens. It also refreshes the
 * profile from the server and lets the user replace their avatar. afterOnCreate first draws the
 * cached UserInfo from App, then calls getUserInfo. When that reply succeeds, showInfo runs again,
 * either through an EventBus post to onUserInfoChanged or through mHandler. The avatar change runs
 * as one chain: PhotoChooseDialog, then camera or gallery, then onActivityResult, then
 * ImageCropActivity, then upLoadAvatar, and then getUserInfo again to show the new picture. The
 * field mRenqi carries the popularity value from the reply into showInfo.
 */
package com.bratetix.iuandroid.star258.module.personal;

import android.app.Activity;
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
import com.bratetix.iuandroid.star258.application.base.BaseFragment;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.DIR;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.db.level.LevelTable;
import com.bratetix.iuandroid.star258.db.level.LevelTableManager;
import com.bratetix.iuandroid.star258.entity.UserInfo;
import com.bratetix.iuandroid.star258.module.home.xingxiu.XingxiuInfoActivity;
import com.bratetix.iuandroid.star258.module.personal.mine.MyBalanceActivity;
import com.bratetix.iuandroid.star258.module.personal.verify.IdentitingActivity;
import com.bratetix.iuandroid.star258.module.personal.verify.IdentityActivity;
import com.bratetix.iuandroid.star258.module.personal.xuanxiu.MyXuanXiuListActivity;
import com.bratetix.iuandroid.star258.module.ranking.ContributionListActivity;
import com.bratetix.iuandroid.star258.module.setting.SettingActivity;
import com.bratetix.iuandroid.star258.module.user.FanFavListActivity;
import com.bratetix.iuandroid.star258.pojo.login.UserDetailResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.activity.ImageCropActivity;
import com.bratetix.iuandroid.star258.widget.dialog.PhotoChooseDialog;

import java.io.File;
import java.lang.reflect.Type;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.shapeview.xfer.XfermodeImageView;
import lib.util.DateUtil;
import lib.util.SysUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonalFragment extends BaseFragment {

    @Inject(R.id.personLL)
    private LinearLayout personLL;

    @Inject(R.id.iv_avatar)
    private XfermodeImageView iv_avatar;

    @Inject(R.id.iv_edit)
    private ImageView iv_edit;
    @Inject(R.id.iv_gender)
    private ImageView iv_gender;
    @Inject(R.id.iv_level)
    private ImageView iv_level;

    @Inject(R.id.tv_name)
    private TextView tv_name;
    @Inject(R.id.tv_level)
    private TextView tv_level;
    @Inject(R.id.tv_iden)
    private TextView tv_iden;
    @Inject(R.id.tv_popular)
    private TextView tv_popular;
    @Inject(R.id.tv_xingbi)
    private TextView tv_xingbi;
    @Inject(R.id.tv_xingzuan)
    private TextView tv_xingzuan;

    @Inject(R.id.settingLL)
    private LinearLayout settingLL;
    @Inject(R.id.popularLL)
    private LinearLayout popularLL;
    @Inject(R.id.chargeLL)
    private LinearLayout chargeLL;
    @Inject(R.id.xuanxiuLL)
    private LinearLayout xuanxiuLL;
    @Inject(R.id.idenLL)
    private LinearLayout idenLL;
    @Inject(R.id.favLL)
    private LinearLayout favLL;
    @Inject(R.id.fanLL)
    private LinearLayout fanLL;
    @Inject(R.id.levelRL)
    private RelativeLayout levelRL;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.yirenLL)
    private LinearLayout yirenLL;

    /**
     * Request codes that tell onActivityResult which step of the avatar chain has returned. They
     * must stay distinct from each other.
     */
    private static final int REQUEST_AVATAR_CHOOSE = 1;
    private static final int REQUEST_AVATAR_CAMERA = 2;
    private static final int REQUEST_AVATAR_CROP = 3;
    /**
     * Built on the first avatar tap and reused on every later tap.
     */
    private PhotoChooseDialog mPhotoChooseDialog;
    /**
     * The camera result does not carry the file path, so it is kept here between onSelectedCamera
     * and onActivityResult.
     */
    private String mPicTakeFromCamera;
    /**
     * Starts at "0", so the first showInfo, which runs before any reply, shows 0. Only a reply
     * with code "200" replaces it. It lives on the fragment, not on UserInfo.
     */
    private String mRenqi = "0";

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_personal);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        personLL.setOnClickListener(this);
        settingLL.setOnClickListener(this);
        yirenLL.setOnClickListener(this);
        chargeLL.setOnClickListener(this);
        iv_edit.setOnClickListener(this);
        fanLL.setOnClickListener(this);
        favLL.setOnClickListener(this);
        xuanxiuLL.setOnClickListener(this);
        idenLL.setOnClickListener(this);
        // Pulling the header calls getUserInfo again. stopRefresh later closes the header, whether
        // the request succeeds or fails.
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                getUserInfo();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.idenLL:
                // Verification states 0, 1 and 4 open IdentityActivity. showInfo labels these as
                // not verified or rejected. Any other state, such as 2 (in review) or 3 (passed),
                // opens IdentitingActivity.
                if (App.getApp().getUserInfo().getPerson_verify() == 1 || App.getApp().getUserInfo().getPerson_verify() == 4 || App.getApp().getUserInfo().getPerson_verify() == 0) {
                    startActivity(IdentityActivity.class);
                } else {
                    startActivity(IdentitingActivity.class);
                }
                break;
            case R.id.yirenLL:
                toXingXiuActivity();
                break;
            case R.id.favLL:
                toFavList();
                break;
            case R.id.fanLL:
                toFanList();
                break;
            case R.id.chargeLL:
                startActivity(MyBalanceActivity.class);
                break;
            case R.id.personLL:
                showPhotoChooseDialog();
                break;
            case R.id.iv_edit:
                startActivity(EditInfoActivity.class);
                break;
            case R.id.popularLL:
                toPopular();
                break;
            case R.id.xuanxiuLL:
                toXuanXiu();
                break;
            case R.id.settingLL:
                startActivity(SettingActivity.class);
                break;
        }
    }

    private void toXingXiuActivity() {
        // Passes the current user's id, xuanxiu id and yiren picture as the extras "userid",
        // "xuanxiuid" and "picpath".
        Intent intent = new Intent(getActivity(), XingxiuInfoActivity.class);
        intent.putExtra("userid", App.getApp().getUserInfo().getUserid());
        intent.putExtra("xuanxiuid", App.getApp().getUserInfo().getXuanxiuId());
        intent.putExtra("picpath", App.getApp().getUserInfo().getYirenPic());
        startActivity(intent);
    }

    private void toContributionList() {
        Intent intent = new Intent(getActivity(), ContributionListActivity.class);
        intent.putExtra("userinfo", App.getApp().getUserInfo().getUserid());
        startActivity(intent);
    }

    private void toFanList() {
        Intent intent = new Intent(getActivity(), FanFavListActivity.class);
        // FanFavListActivity serves both lists. "type" 0 is sent from the fan row, and 1 from the
        // favourites row in toFavList.
        intent.putExtra("type", 0);
        startActivity(intent);
    }

    private void toFavList() {
        Intent intent = new Intent(getActivity(), FanFavListActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    private void toPopular() {
    }

    private void toXuanXiu() {
        startActivity(MyXuanXiuListActivity.class);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Registering happens before getUserInfo, so the UserInfo post made from its reply reaches
        // onUserInfoChanged.
        EventBus.getDefault().register(this);
        pullView.setStayTime(0);
        pullView.setNeedHeader(false);
        pullView.setNeedFooter(false);
        // The request is asynchronous. showInfo draws the cached data at once, and the fresh data
        // is drawn again when the reply arrives.
        getUserInfo();
        showInfo();
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops later EventBus posts from calling showInfo on
        // a destroyed view.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void getUserInfo() {
        // Sends the stored token and user id as a GET with action "getuserinfo". The reply is
        // parsed into UserDetailResponse.
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("getuserinfo");
        params.add("token", App.getApp().getUserInfo().getToken());
        params.add("userid", App.getApp().getUserInfo().getUserid());

        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                stopRefresh();
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserDetailResponse>() {
                    }.getType();
                    UserDetailResponse responseResult = gson.fromJson(string, type);
                    // api_code is compared as a string. Any code other than "200" only shows
                    // api_msg as a toast, and the display stays as it was.
                    if (responseResult.getApi_code().equals("200")) {
                        mRenqi = responseResult.getPiaoshu2(); //人气值
                        // Either branch ends in showInfo. A true result reaches it through the
                        // EventBus subscriber on the main thread. A false result reaches it
                        // through mHandler message 1.
                        if (saveUserInfo(responseResult)) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        } else {
                            mHandler.sendEmptyMessage(1);
                        }
                    } else {
                        showToastShort("" + responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                }
                // This also runs after a parse exception is caught, so the pull header still
                // closes.
                stopRefresh();
            }
        });
    }

    private void showInfo() {
        UserInfo userInfo = App.getApp().getUserInfo();
        // Draws the avatar as a 100 by 100 circle from the URL that NetConfig builds for this
        // user.
        ImageUtil.showCirUrl(getContext(), iv_avatar, 100, 100, NetConfig.getAvatar(userInfo));

        if (userInfo.isMan()) {
            iv_gender.setImageResource(R.drawable.gender_boy);
        } else {
            iv_gender.setImageResource(R.drawable.gender_girl);
        }
        yirenLL.setVisibility(View.VISIBLE);

        tv_name.setText(userInfo.getNickName());

        // If no LevelTable row matches the rank id, the level block becomes INVISIBLE rather than
        // GONE, so the layout keeps its space.
        LevelTable levelTable = LevelTableManager.getInstance().findByRankId(userInfo.getRankid());
        if (levelTable == null) {
            levelRL.setVisibility(View.INVISIBLE);
        } else {
            levelRL.setVisibility(View.VISIBLE);
            ImageUtil.showUrl(getContext(), iv_level, NetConfig.getImageUrl(levelTable.getImg()));
            tv_level.setText(levelTable.getLevel());
        }
        tv_xingbi.setText(App.getApp().getUserInfo().getBalance());
        tv_xingzuan.setText(App.getApp().getUserInfo().getPoint());
        tv_popular.setText(mRenqi);
        // Maps the verification state to a label. States outside 0 to 4 leave tv_iden showing its
        // previous text.
        switch (App.getApp().getUserInfo().getPerson_verify()) {
            case 0:
            case 1:
                tv_iden.setText("未认证");
                break;
            case 2:
                tv_iden.setText("审核中");
                break;
            case 3:
                tv_iden.setText("认证通过");
                break;
            case 4:
                tv_iden.setText("未通过审核");
                break;
        }
    }

    /**
     * UI work from the HTTP callbacks is routed through this Handler rather than done inside them.
     * Message 0 closes the pull header, and message 1 redraws the profile.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pullView.headFinish();
                    break;
                case 1:
                    showInfo();
                    break;
            }
        }
    };


    private void stopRefresh() {
        mHandler.sendEmptyMessage(0);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo info) {
        showInfo();
    }


    private void showPhotoChooseDialog() {
        if (mPhotoChooseDialog == null) {
            mPhotoChooseDialog = new PhotoChooseDialog(getActivity());
            mPhotoChooseDialog.setListener(new PhotoChooseDialog.Listener() {
                @Override
                public void onSelectedCamera() {
                    // The photo path is the picture cache directory plus the
                    // DateUtil.getCurrentMS() value and ".jpg". It is stored so onActivityResult
                    // can hand the same file to the crop screen.
                    mPicTakeFromCamera = DIR.CACHE_PICTURE + DateUtil.getCurrentMS() + ".jpg";
                    SysUtil.startCamera(PersonalFragment.this, new File(mPicTakeFromCamera), REQUEST_AVATAR_CAMERA);
                }

                @Override
                public void onSelectedDCIM() {
                    SysUtil.choosePhoto(PersonalFragment.this, REQUEST_AVATAR_CHOOSE);
                }
            });
        }
        mPhotoChooseDialog.show();
    }

    private void upLoadAvatar(String path) {
        // An empty or null path skips the upload, and no progress dialog appears.
        if (!TextUtils.isEmpty(path)) {
            showProgress("正在上传头像");
            HttpUtils.RequestParam params = new HttpUtils.RequestParam();
            params.action("full");
            params.add("userid", App.getApp().getUserInfo().getUserid());
            params.add("avatar", new File(path));
            // The token goes in the URL query. The user id and the avatar file go in the POST body
            // with action "full".
            HttpUtils.getInstance().post(NetConfig.HOST + "iumobile/apis/index.php?"
                    + "token="
                    + App.getApp().getUserInfo().getToken(), params, new HttpListener() {
                @Override
                public void onException(Throwable e) {
                    super.onException(e);
                    dismissProgress();
                    showToastShort("网络异常");
                }

                @Override
                public void onRequestProgress(long progress, long total, boolean done) {
                    // Gives a percentage, cut to its first five characters. For example, 1 of 8
                    // gives "12.5" and is kept as is. 1 of 3 gives a longer string such as
                    // "33.3333…", which is cut to "33.33".
                    float per = ((float) progress / total) * 100;
                    String pers = String.valueOf(per);
                    if (pers.length() > 5) {
                        pers = pers.substring(0, 5);
                    }
                    showProgress("正在上传头像 " + pers + "%");
                }

                @Override
                public void onHttpSuccess(String string) {
                    dismissProgress();
                    // On success, getUserInfo fetches the profile again, so the new avatar appears
                    // through the usual showInfo path.
                    if (HttpUtils.isSuccess(string)) {
                        showToastShort("头像上传成功");
                        getUserInfo();
                    } else {
                        showToastShort("头像上传失败");
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored, so the chain simply stops at that step.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_AVATAR_CHOOSE:
                    // A gallery pick returns a content Uri. It is turned into a file path before
                    // cropping.
                    String picPath = SysUtil.getRealpathFromUri(getActivity(), data.getData());
                    cropImage(picPath);
                    break;
                case REQUEST_AVATAR_CAMERA:
                    cropImage(mPicTakeFromCamera);
                    break;
                case REQUEST_AVATAR_CROP:
                    // The crop screen returns the cropped file path under the same "photo" key
                    // that cropImage uses to send the source path.
                    String cropedpath = data.getStringExtra("photo");
                    upLoadAvatar(cropedpath);
                    break;
            }
        }
    }

    private void cropImage(String path) {
        Intent intent = new Intent(getActivity(), ImageCropActivity.class);
        intent.putExtra("photo", path);
        // The crop result comes back as REQUEST_AVATAR_CROP, and onActivityResult then starts the
        // upload.
        startActivityForResult(intent, REQUEST_AVATAR_CROP);
    }


}
