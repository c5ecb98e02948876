/*
 * Abstract base for activities that bundles shared UI helpers, session handling and runtime
 * permission plumbing. One lazily built progress dialog is reused for every show and dismiss call,
 * each posted to the UI thread. saveUserInfo copies a server user-detail response onto the stored
 * UserInfo through userInfoTrans, then logs out and opens PreLoginActivity when the account is
 * blocked; a CancelAccountEvent ends in the same logout once the user dismisses a tip dialog. Each
 * permission group has a checker that only queries and one that also requests, whose answer comes
 * back through onRequestPermissionsResult to an empty hook that subclasses override.
 */
package com.bratetix.iuandroid.star258.application.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;

import com.bratetix.iuandroid.star258.application.abs.AbsBaseActivity;
import com.bratetix.iuandroid.star258.entity.UserInfo;
import com.bratetix.iuandroid.star258.entity.event.CalculationUnreadEvent;
import com.bratetix.iuandroid.star258.entity.event.CancelAccountEvent;
import com.bratetix.iuandroid.star258.module.login.PreLoginActivity;
import com.bratetix.iuandroid.star258.pojo.login.UserDetailResponse;
import com.bratetix.iuandroid.star258.widget.dialog.TipDialog;
import com.bratetix.iuandroid.star258.widget.dialog.simple.BbProgressDialog;
import com.bratetix.microy.utils.Utils;
import com.umeng.socialize.UMShareAPI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AbsBaseActivity implements View.OnClickListener{
    /**
     * Launch with no extras or flags; BaseDialog.startActivity also goes through this.
     */
    public void startActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    /**
     * Empty default, so subclasses that use this as a click listener override only what they need.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the share SDK so authorization and share flows started from any
        // subclass complete; super runs first so the activity's own handling is kept.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // Runs on every finish, whichever path closes the activity.
        hideSoftInput();
        super.finish();
    }

    public void showBbProgress() {
        // Shows the shared dialog with an empty message.
        showBbProgress("");
    }

    /**
     * One dialog per activity, created on first use and kept for the activity's lifetime.
     */
    private BbProgressDialog mBbProgressDialog;

    /**
     * Each call overwrites the message, so the last caller's text wins even while the dialog is
     * already showing.
     */
    public BbProgressDialog getBbProgressDialog(String msg) {
        if (mBbProgressDialog == null) {
            mBbProgressDialog = new BbProgressDialog(this);
        }
        mBbProgressDialog.setMessage(msg);
        return mBbProgressDialog;
    }

    public void showBbProgress(final String msg) {
        // Posted to the UI thread so callbacks on worker threads can call this directly;
        // runOnUiThread runs it at once when already on that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any exception from building or showing is swallowed, so a failed show simply
                // leaves no dialog.
                try {
                    getBbProgressDialog(msg).show();
                } catch (Exception e) {

                }
            }
        });
    }

    public void dismissBbProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The null check covers a dismiss before any show, and isShowing skips a
                    // dialog that is not visible.
                    if (mBbProgressDialog != null && mBbProgressDialog.isShowing()) {
                        mBbProgressDialog.dismiss();
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Returns true once the response is stored, a blocked account included; returns false if any
     * step throws, for example when no user is stored yet so userInfoTrans dereferences null, or a
     * number field fails to parse.
     */
    protected boolean saveUserInfo(UserDetailResponse userInfoResponse) {
        boolean result = false;
        try {
            UserInfo userInfo = App.getApp().getUserInfo();
            // The merged user is persisted before the block check, so a blocked account's data is
            // written and then cleared by cancelAccount.
            App.getApp().setUserInfo(userInfoTrans(userInfo, userInfoResponse));
            // Blocked path: show the server message, revoke the third-party login, clear the
            // session, call exitApplication and open the pre-login screen.
            if ("1".equals(userInfoResponse.getIsblock())) {//被封
                showToastShort(userInfoResponse.getApi_msg());
                App.getApp().cancelAccount(BaseActivity.this);
                App.getApp().exitApplication();
                startActivity(PreLoginActivity.class);
            }
            result = true;
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Mutates the passed instance in place and returns it; fields not set here, and the
     * conditional ones when their condition is false, keep their earlier values, and userInfo must
     * be non-null.
     */
    protected UserInfo userInfoTrans(UserInfo userInfo, UserDetailResponse userInfoResponse) {
        userInfo.setUserid(userInfoResponse.getInfo().getUserid());
        userInfo.setVip_util(userInfoResponse.getVip_util());
        userInfo.setLianghao(false);
        userInfo.setTotalpoint(userInfoResponse.getInfo().getTotalpoint());
        userInfo.setTotalcost(userInfoResponse.getInfo().getTotalcost());
        // Experience is taken from totalcost parsed as a long, so a non-numeric value throws
        // NumberFormatException to the caller.
        userInfo.setExp(Long.parseLong(userInfoResponse.getInfo().getTotalcost()));
        userInfo.setFavnum(userInfoResponse.getInfo().getMyfav_num());
        userInfo.setShowcover(userInfoResponse.getInfo().getShowcover());
        userInfo.setUnique_id(userInfoResponse.getInfo().getUsernumber());
        userInfo.setPush_video_add(userInfoResponse.getPush_video_add());
        userInfo.setAccount(userInfoResponse.getInfo().getUsername());
        userInfo.setUserNumber(userInfoResponse.getInfo().getUsernumber());
        userInfo.setPoint(userInfoResponse.getInfo().getPoint());
        userInfo.setBalance(userInfoResponse.getInfo().getBalance());
        userInfo.setNickName(userInfoResponse.getInfo().getNickname());
        // Only the exact string 1 sets male; any other gender value, null included, gives false.
        userInfo.setMan("1".equals(userInfoResponse.getInfo().getGender()));
        userInfo.setUpdate_avatar_time(userInfoResponse.getInfo().getUpdate_avatar_time());
        userInfo.setProvince(userInfoResponse.getInfo().getProvince());
        userInfo.setCity(userInfoResponse.getInfo().getCity());
        userInfo.setBirthday(userInfoResponse.getInfo().getBirthday());
        // Expects year-month-day parts split on dashes: for parts year, 03 and 21 the month
        // becomes zero-based 2 and the day 21 goes to getConstellation; a value without two dashes
        // throws.
        if (!TextUtils.isEmpty(userInfo.getBirthday())) {
            String[] birth = userInfo.getBirthday().split("-");
            userInfo.setConstellation(Utils.getConstellation(Integer.parseInt(birth[1]) - 1, Integer.parseInt(birth[2])));
        }
        userInfo.setSummary(userInfoResponse.getInfo().getGxqm());
        // Rich level is stored in its string form.
        userInfo.setLevel(String.valueOf(userInfoResponse.getInfo().getRichlevel()));
        userInfo.setFannum(userInfoResponse.getInfo().getFavmy_num());
        userInfo.setBindMobile(userInfoResponse.getInfo().getMobile());

        userInfo.setPerson_verify(userInfoResponse.getPerson_verify());
        userInfo.setBb_verify(userInfoResponse.getBeibei_verify());

        // Any value other than the string 0 sets shower and that same value becomes the show id;
        // for 0 the earlier show id is kept.
        userInfo.setShower(!"0".equals(userInfoResponse.getIsshower()));
        if (userInfo.isShower()) {
            userInfo.setShowId(userInfoResponse.getIsshower());
        }
        userInfo.setYiren("1".equals(userInfoResponse.getIsyiren()));
        // Yiren details are read only when isyiren is 1, and getYiren() must then be non-null.
        if ("1".equals(userInfoResponse.getIsyiren())) {
            userInfo.setXuanxiuId(userInfoResponse.getXuanxiu_id());
            userInfo.setYirenPic(userInfoResponse.getYiren().getYirenpic());
            userInfo.setShenggao(userInfoResponse.getYiren().getShengao());
            userInfo.setTizhong(userInfoResponse.getYiren().getTizhong());
            userInfo.setDaibiaozuo(userInfoResponse.getYiren().getDaibiaozuo());
        }
        return userInfo;
    }

    protected void callToCalculationUnread() {
        // Posts a CalculationUnreadEvent on the default EventBus; this class has no subscriber for
        // it.
        EventBus.getDefault().post(new CalculationUnreadEvent());
    }

    /**
     * Created on the first cancel event and reused afterwards.
     */
    private TipDialog mExitDialog;

    /**
     * Delivered on the main thread; only an activity whose class simple name matches the top of
     * App's activity stack reacts, so other activities receiving the event show nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToCancelAccount(CancelAccountEvent event) {
        Activity top = App.getApp().getActivityStack().peek();
        if (top.getClass().getSimpleName().equals(getClass().getSimpleName())) {
            if (mExitDialog == null) {
                mExitDialog = new TipDialog(this);
                // The logout runs when the tip dialog is dismissed, not when it is shown.
                mExitDialog.setListener(new TipDialog.Listener() {
                    @Override
                    public void onDismiss() {
                        App.getApp().cancelAccount(BaseActivity.this);
                        App.getApp().exitApplication();
                        startActivity(PreLoginActivity.class);
                    }
                });
                mExitDialog.setTip("您已在其他地方登录");
                mExitDialog.setConfirm("重新登录");
                mExitDialog.setTitle("温馨提示");
            }
            mExitDialog.show();
        }
    }

    /**
     * Returns true only if read and write are both granted already; otherwise it requests both and
     * returns false, and the answer arrives later in onStoragePermission with the same code.
     */
    public boolean checkStoragePermission(int request_code) {
        boolean granted = true;
        int permissionr = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionw = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionr != PackageManager.PERMISSION_GRANTED || permissionw != PackageManager.PERMISSION_GRANTED) {
            String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, request_code);
            granted = false;
        }
        return granted;
    }

    /**
     * Query only; never shows a prompt.
     */
    public boolean checkStoragePermission() {
        int permissionr = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionw = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionr == PackageManager.PERMISSION_GRANTED && permissionw == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same pattern for the camera, answered through onCameraPermission.
     */
    public boolean checkCameraPermission(int request_code) {
        boolean granted = true;
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            String[] PERMISSIONS_STORAGE = {Manifest.permission.CAMERA};
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, request_code);
            granted = false;
        }
        return granted;
    }

    public boolean checkCameraPermission() {
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same pattern for audio recording, answered through onRecordAudioPermission.
     */
    public boolean checkRecordAudioPermission(int request_code) {
        boolean granted = true;
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            String[] PERMISSIONS_STORAGE = {Manifest.permission.RECORD_AUDIO};
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, request_code);
            granted = false;
        }
        return granted;
    }

    public boolean checkRecordAudioPermission() {
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Needs both fine and coarse location; the request lists coarse first, which the result
     * handler accepts because both names lead to the same branch.
     */
    public boolean checkLocationPermission(int request_code) {
        boolean granted = true;
        int permissionf = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionc = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permissionf != PackageManager.PERMISSION_GRANTED || permissionc != PackageManager.PERMISSION_GRANTED) {
            String[] PERMISSIONS_STORAGE = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, request_code);
            granted = false;
        }
        return granted;
    }

    public boolean checkLocationPermission() {
        int permissionf = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionc = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        return permissionf == PackageManager.PERMISSION_GRANTED && permissionc == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same pattern for phone state, answered through onReadPhoneStatePermission.
     */
    public boolean checkReadPhoneStatePermission(int request_code) {
        boolean granted = true;
        int permissionf = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (permissionf != PackageManager.PERMISSION_GRANTED) {
            String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_PHONE_STATE};
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, request_code);
            granted = false;
        }
        return granted;
    }

    public boolean checkReadPhoneStatePermission() {
        int permissionf = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        return permissionf == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty permissions array, which Android delivers when a request is interrupted,
        // returns before super and calls no hook.
        if(permissions==null||permissions.length==0){
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Dispatch uses only the first permission name, so a request must start with one from a
        // single group; requests for other permissions reach no hook.
        switch (permissions[0]) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                // Storage and location branches read two result slots and report true only when
                // both are granted.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    onStoragePermission(requestCode, true);
                } else {
                    onStoragePermission(requestCode, false);
                }
                break;
            case Manifest.permission.CAMERA:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onCameraPermission(requestCode, true);
                } else {
                    onCameraPermission(requestCode, false);
                }
                break;
            case Manifest.permission.RECORD_AUDIO:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onRecordAudioPermission(requestCode, true);
                } else {
                    onRecordAudioPermission(requestCode, false);
                }
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    onLocationPermission(requestCode, true);
                } else {
                    onLocationPermission(requestCode, false);
                }
                break;
            case Manifest.permission.READ_PHONE_STATE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onReadPhoneStatePermission(requestCode, true);
                } else {
                    onReadPhoneStatePermission(requestCode, false);
                }
                break;
        }
    }

    /**
     * Empty hooks for subclasses; result_code receives the request code passed to the matching
     * check method, letting one activity tell several requests apart.
     */
    public void onStoragePermission(int result_code, boolean result) {
    }

    public void onCameraPermission(int result_code, boolean result) {
    }

    public void onRecordAudioPermission(int result_code, boolean result) {
    }

    public void onLocationPermission(int result_code, boolean result) {
    }

    public void onReadPhoneStatePermission(int result_code, boolean result) {
    }
}
