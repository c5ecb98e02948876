/*
 * Splash screen that holds startup until storage and phone-state permissions are granted, then
 * starts work and moves on to the login entry screen after a fixed pause. Control runs from
 * afterOnCreate into checkPermission, and each granted permission callback re-enters
 * checkPermission; any denial shows a toast and exits the app. Once both checks pass, permissionOk
 * starts the config request without waiting for it, installs the crash handler, and posts one
 * delayed message chosen by checkFirstUse. The config response is written to preferences and to
 * the local level table, which other screens read.
 */
package com.bratetix.iuandroid.star258.module.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.base.CrashHandler;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.DIR;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.db.level.LevelTable;
import com.bratetix.iuandroid.star258.db.level.LevelTableManager;
import com.bratetix.iuandroid.star258.entity.ConfigInfo;
import com.bratetix.iuandroid.star258.module.login.PreLoginActivity;
import com.bratetix.iuandroid.star258.pojo.level.ConfigResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.util.PackageUtil;

public class LauncherActivity extends BaseActivity {

    /**
     * Pause in milliseconds before either navigation message is handled.
     */
    private static final long DELAY_TIME = 1500;
    private static final int STARTLOGIN = 0;//用户自动登录或手动登录

    private static final int STARTGUIDE = 1;//跳转到引导页
    @Inject(R.id.iv_launcher)
    private ImageView iv_launcher;
    /**
     * Read only by checkFirstUse on an upgrade, and nothing in this class reassigns it, so an
     * upgrade currently reports true.
     */
    private boolean isNeedGuide = true;

    /**
     * Both message codes open the same screen and finish the splash, so the first-use decision
     * changes only which code is posted.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STARTLOGIN:
                    startActivity(PreLoginActivity.class);
                    finish();
                    break;
                case STARTGUIDE:
                    startActivity(PreLoginActivity.class);
                    finish();
                    break;
            }
        }
    };


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_launcher);
    }


    @Override
    protected void initViews() {
    }


    @Override
    protected void onSetListener() {


    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        checkPermission();
    }

    /**
     * Fetches the remote config and updates local state only when api_code is "200". Config values
     * go to preferences, and level rows are rewritten only when LevelTableManager.isExit() returns
     * false. Any exception, such as a null response or an absent api_code, is swallowed, so a
     * failed fetch leaves earlier data in place.
     */
    private void queryLevelList() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/config?", null, new lib.okhttp.simple.HttpListener() {

            @Override
            public void onException(Throwable e) {
                super.onException(e);
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<ConfigResponse> typeToken = new TypeToken<ConfigResponse>() {
                    };
                    Type type = typeToken.getType();
                    ConfigResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {
                        ConfigResponse.Config config = responseResult.getConfig();

                        if (config != null) {
                            ConfigInfo configInfo = new ConfigInfo();
                            configInfo.setRMB_XNB(config.getRMB_XNB());
                            configInfo.setBALANCE_NAME(config.getMoney_name());
                            configInfo.setPOINT_NAME(config.getMoney_name2());
                            // Any value other than "0", null included, means verification is
                            // required; for example "1" gives true and "0" gives false.
                            configInfo.setNEED_PERSON_VERIFY(!"0".equals(config.getPerson_verify()));
                            configInfo.setQUANFU_HONGBAO_PRICE(config.getQuanfu_hongbao_price());
                            configInfo.setFLYMSG_PRICE(config.getFlymsg_price());
                            configInfo.setANNOUNCE_PRICE(config.getAnnounce_price());
                            App.getApp().saveConfigInfoToPrefrence(configInfo);
                        }

                        if (!LevelTableManager.getInstance().isExit()) {
                            ArrayList<ConfigResponse.Level> levels = responseResult.getData();
                            // dropTable runs only when at least one new level arrived, so an empty
                            // or null list keeps the existing rows.
                            if (levels != null && levels.size() != 0) {
                                LevelTableManager.getInstance().dropTable();
                                for (ConfigResponse.Level level : levels) {
                                    LevelTable levelTable = new LevelTable();
                                    levelTable.setRankid(level.getId());
                                    levelTable.setImg(level.getImg());
                                    levelTable.setLevel(level.getLevel());
                                    levelTable.setMax(level.getMax());
                                    levelTable.setMin(level.getMin());
                                    levelTable.setName(level.getName());
                                    levelTable.setType(level.getType());
                                    LevelTableManager.getInstance().insert(levelTable);
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Compares the stored version code with the installed one. No stored value (reads as 0) means
     * first install: the current code is saved and the result is true. A higher current code means
     * an upgrade: for example, stored 5 and current 6 saves 6 and returns isNeedGuide. An equal or
     * lower code writes nothing and returns false.
     */
    private boolean checkFirstUse() {
        SharedPreferences sharedPreferences = getSharedPreferences("version",
                Context.MODE_PRIVATE);
        int versioncode = sharedPreferences.getInt("version",
                0);
        int currentcode = PackageUtil.getVersionCode(this);
        if (versioncode == 0) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putInt("version", currentcode);
            // commit writes synchronously, so the new version is stored before the next launch
            // reads it.
            edit.commit();
            return true;
        } else if (currentcode > versioncode) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putInt("version", currentcode);
            edit.commit();
            return isNeedGuide;
        }
        return false;
    }

    ////////////////////////////////////////动态权限申请////////////////////////////////////////////
    private static final int PERMISSON_SOTRAGE = 0;//申请中断同步请求读写存储权限
    private static final int PERMISSON_RECORDAUDIO = 1;//申请中断的是同步请求录音权限
    private static final int PERMISSON_CAMERA = 2;//申请中断的是同步请求摄像头权限
    private static final int PERMISSON_LOCATION = 3;//申请中断的是同步请求定位权限
    private static final int PERMISSON_READPHONESTATE = 4;//申请中断的是同步请求读取手机状态权限

    /**
     * Both permissions are required. Because && short-circuits, the phone-state check runs only
     * after storage passes, and each grant callback calls this again until both pass.
     */
    private void checkPermission() {
        //检查权限
        if (checkStoragePermission(PERMISSON_SOTRAGE)//存储权限是必要的,判断权限是否已开启
                && checkReadPhoneStatePermission(PERMISSON_READPHONESTATE)) {//手机状态权限也是必要的
            permissionOk();
        }
    }

    private void permissionOk() {
        // Runs asynchronously, and navigation is not delayed for it, so the next screen can open
        // before the config has been saved.
        queryLevelList();
        //崩溃日志设置
        CrashHandler.getInstance().init(this, DIR.LOG_CRASH);
        if (checkFirstUse()) {
            //启动引导页面延迟
            startGuideDelay();
        } else {
            //启动登陆界面延迟
            startLoginDelay();
        }
    }

    //启动登陆界面延迟
    private void startLoginDelay() {
        mHandler.sendEmptyMessageDelayed(STARTLOGIN, DELAY_TIME);
    }

    //启动引导页面延迟
    private void startGuideDelay() {
        mHandler.sendEmptyMessageDelayed(STARTGUIDE, DELAY_TIME);
    }


    /**
     * Exits 1500 ms after the toast so the message stays visible.
     */
    private void permissonNo() {//获取权限失败,提示后退出程序
        Toast.makeText(this, "获取权限失败，程序自动退出", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                App.getApp().exitApplication();
            }
        }, 1500);
    }

    @Override
    public void onStoragePermission(int result_code, boolean result) {
        if (result) {
            checkPermission();
        } else {
            permissonNo();
        }
    }

    /**
     * checkPermission never requests this permission, but its result is handled the same way as
     * the required ones.
     */
    @Override
    public void onRecordAudioPermission(int result_code, boolean result) {
        if (result) {
            checkPermission();
        } else {
            permissonNo();
        }
    }

    @Override
    public void onCameraPermission(int result_code, boolean result) {
        if (result) {
            checkPermission();
        } else {
            permissonNo();
        }
    }


    @Override
    public void onReadPhoneStatePermission(int result_code, boolean result) {
        if (result) {
            checkPermission();
        } else {
            permissonNo();
        }
    }

    @Override
    public void onLocationPermission(int result_code, boolean result) {
        if (result) {
            checkPermission();
        } else {
            permissonNo();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed() {
        // Drops a pending STARTLOGIN message before exiting; exitApplication is called with false
        // here.
        mHandler.removeMessages(STARTLOGIN);
        App.getApp().exitApplication(false);
    }
}
