package com.bratetix.iuandroid.star258.module.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.FragmentManager;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.DIR;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.db.chat.ConversationTable;
import com.bratetix.iuandroid.star258.db.chat.ConversationTableManager;
import com.bratetix.iuandroid.star258.db.city.CityAllTable;
import com.bratetix.iuandroid.star258.db.city.CityAllTableManager;
import com.bratetix.iuandroid.star258.db.city.CityTable;
import com.bratetix.iuandroid.star258.db.city.CityTableManager;
import com.bratetix.iuandroid.star258.db.city.ProvinceTable;
import com.bratetix.iuandroid.star258.db.city.ProvinceTableManager;
import com.bratetix.iuandroid.star258.entity.city.CityModel;
import com.bratetix.iuandroid.star258.entity.city.DistrictModel;
import com.bratetix.iuandroid.star258.entity.city.ProvinceModel;
import com.bratetix.iuandroid.star258.entity.event.CalculationUnreadEvent;
import com.bratetix.iuandroid.star258.entity.event.NetWorkChangeEvent;
import com.bratetix.iuandroid.star258.entity.event.ShowUnreadEvent;
import com.bratetix.iuandroid.star258.entity.event.SkipToHorseBuyEvent;
import com.bratetix.iuandroid.star258.entity.event.SkipToLiveEvent;
import com.bratetix.iuandroid.star258.entity.event.SkipToVipBuyEvent;
import com.bratetix.iuandroid.star258.entity.event.XmppEvent;
import com.bratetix.iuandroid.star258.module.found.FoundFragment;
import com.bratetix.iuandroid.star258.module.found.dynamic.PublishActivity;
import com.bratetix.iuandroid.star258.module.found.dynamic.VideoRecordActivity;
import com.bratetix.iuandroid.star258.module.home.HomeFragment;
import com.bratetix.iuandroid.star258.module.message.MessageFragment;
import com.bratetix.iuandroid.star258.module.message.NoticeListActivity;
import com.bratetix.iuandroid.star258.module.message.XmppReceiver;
import com.bratetix.iuandroid.star258.module.message.XmppService;
import com.bratetix.iuandroid.star258.module.personal.PersonalFragment;
import com.bratetix.iuandroid.star258.module.personal.verify.IdentitingActivity;
import com.bratetix.iuandroid.star258.module.personal.verify.IdentityActivity;
import com.bratetix.iuandroid.star258.module.room.PlayLiveActivity;
import com.bratetix.iuandroid.star258.module.room.WatchLiveActivity;
import com.bratetix.iuandroid.star258.pojo.city.CityListResponse;
import com.bratetix.iuandroid.star258.pojo.login.UserDetailResponse;
import com.bratetix.iuandroid.star258.pojo.notice.NoticeUnread;
import com.bratetix.iuandroid.star258.pojo.room.GiftListResponse;
import com.bratetix.iuandroid.star258.pojo.setting.AppUpdate;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.XmlParserHandler;
import com.bratetix.iuandroid.star258.widget.dialog.ConfirmDialog;
import com.bratetix.iuandroid.star258.widget.dialog.MainPlusDialog;
import com.bratetix.iuandroid.star258.widget.dialog.TipDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import lib.okhttp.simple.HttpListener;
import lib.util.DateUtil;
import lib.util.FileUtil;
import lib.util.IntentUtil;
import lib.util.PackageUtil;
import lib.util.SysUtil;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {
    @Inject(R.id.homeRL)
    private RelativeLayout homeRL;
    @Inject(R.id.iv_home)
    private ImageView iv_home;
    @Inject(R.id.personalRL)
    private RelativeLayout personalRL;
    @Inject(R.id.iv_personal)
    private ImageView iv_personal;
    @Inject(R.id.liveRL)
    private RelativeLayout liveRL;
    private FragmentManager mFragmentManager;

    private HomeFragment mLiveFragment;

    private PersonalFragment mPersonalFragment;

    private TipDialog mPermissionTip;

    private FoundFragment mFoundFragment;

    private MainPlusDialog mMainPlusDialog;

    @Inject(R.id.tv_count)
    private TextView tv_count;

    private ConfirmDialog mIdenTip;

    private MessageFragment mMessageFragment;
    private Intent mXmppIntent;

    private NetWorkChangeReceiver mNetWorkChangeReceiver;

    private XmppReceiver mXmppReceiver;

    private String mCurrentVersion;
    private String mApkUrl;
    private String mUpdateVersion;

    private ConfirmDialog mUpdateTip;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        homeRL.setOnClickListener(this);
        personalRL.setOnClickListener(this);
        liveRL.setOnClickListener(this);
        addNetWorkChangeListener();
    }

    private void addNetWorkChangeListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest networkRequest = new NetworkRequest.Builder().build();
            connectivityManager.requestNetwork(networkRequest, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    NetWorkChangeEvent event = new NetWorkChangeEvent();
                    event.setAvailable(true);
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onLost(Network network) {
                    NetWorkChangeEvent event = new NetWorkChangeEvent();
                    event.setAvailable(false);
                    EventBus.getDefault().post(event);
                }
            });
        } else {
            mNetWorkChangeReceiver = new NetWorkChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mNetWorkChangeReceiver, filter);
        }
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.homeRL:
                showLiveFragment();
                break;
            case R.id.personalRL:
                showPersonalFragment();
                break;
            case R.id.liveRL:
                showPlusDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mXmppIntent = new Intent(this, XmppService.class);
        startService(mXmppIntent);
        EventBus.getDefault().register(this);
        mFragmentManager = initFragmentManager(R.id.framelayout);
        showLiveFragment();
        getAllCities();
        new InsertCitysTask().execute();//加载城市数据
        getAllGiftList();
        addXmppEventReceiver();
    }


    private void addXmppEventReceiver() {
        mXmppReceiver = new XmppReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("XmppReceiver_action");
        registerReceiver(mXmppReceiver, filter);
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        stopService(mXmppIntent);
        if (mNetWorkChangeReceiver != null) {
            unregisterReceiver(mNetWorkChangeReceiver);
        }
        if (mXmppReceiver != null) {
            unregisterReceiver(mXmppReceiver);
        }
        super.onDestroy();
    }

    private void showLiveFragment() {
        iv_home.setImageResource(R.drawable.home_on);
        iv_personal.setImageResource(R.drawable.personal_no);
        if (mLiveFragment == null) {
            mLiveFragment = new HomeFragment();
        }
        mFragmentManager.showFragment(mLiveFragment);
    }


    private void showFoundFragment() {
        if (mFoundFragment == null) {
            mFoundFragment = new FoundFragment();
        }
        mFragmentManager.showFragment(mFoundFragment);
    }

    private void showMessageFragment() {
        if (mMessageFragment == null) {
            mMessageFragment = new MessageFragment();
        }
        mFragmentManager.showFragment(mMessageFragment);
    }


    private void showPersonalFragment() {
        iv_home.setImageResource(R.drawable.home_no);
        iv_personal.setImageResource(R.drawable.personal_on);
        if (mPersonalFragment == null) {
            mPersonalFragment = new PersonalFragment();
        }
        mFragmentManager.showFragment(mPersonalFragment);
    }


    private void showPlusDialog() {
        if (mMainPlusDialog == null) {
            mMainPlusDialog = new MainPlusDialog(this);
            mMainPlusDialog.setListener(new MainPlusDialog.Listener() {
                @Override
                public void onTakePicSelected() {
                    startActivity(PublishActivity.class);
                }

                @Override
                public void onTakeVideoSelected() {
                    toVideoRecordActivity();
                }

                @Override
                public void onPlayLiveSelected() {
                    skipToPlay();
                }
            });
        }
        mMainPlusDialog.show();
    }


    private void toVideoRecordActivity() {
        if (checkCameraPermission(1) && checkRecordAudioPermission(1)) {
            startActivity(VideoRecordActivity.class);
        }
    }


    private void skipToPlay() {
        if (App.getApp().getUserInfo().isNoPlay()) {//检查是否被禁播
            showToastShort("您已被禁播");
            return;
        }
        if (App.getApp().getConfigInfoFromPrefrence().isNEED_PERSON_VERIFY() && 3 != App.getApp().getUserInfo().getPerson_verify()) {//检查开播设置是否需要实名认证
            showIdenTip();
            return;
        }
        if (checkCameraPermission(0) && checkRecordAudioPermission(0)) {
            Intent intent = new Intent(MainActivity.this, PlayLiveActivity.class);
            intent.putExtra("roomnumber", App.getApp().getUserInfo().getUserNumber());
            startActivity(intent);
        }
    }

    private void showIdenTip() {
        if (mIdenTip == null) {
            mIdenTip = new ConfirmDialog(this);
            mIdenTip.setTitle("温馨提示");
            mIdenTip.setTip("您未通过身份认证，是否现在认证？");
            mIdenTip.setCancel("否");
            mIdenTip.setConfirm("是");
            mIdenTip.setListener(new ConfirmDialog.Listener() {
                @Override
                public void onConfirm() {
                    if (App.getApp().getUserInfo().getPerson_verify() == 1 || App.getApp().getUserInfo().getPerson_verify() == 4 || App.getApp().getUserInfo().getPerson_verify() == 0) {
                        startActivity(IdentityActivity.class);
                    } else {
                        startActivity(IdentitingActivity.class);
                    }

                }
            });
        }

        mIdenTip.show();
    }


    private void showPermissionTip(String tip) {
        if (mPermissionTip == null) {
            mPermissionTip = new TipDialog(this);
            mPermissionTip.setTitle("温馨提示");
            mPermissionTip.setConfirm("知道了");
        }
        mPermissionTip.setTip(tip);
        mPermissionTip.show();
    }

    @Override
    public void onCameraPermission(int result_code, boolean result) {
        if (result) {
            if (result_code == 0) {
                skipToPlay();
            } else if (result_code == 1) {
                toVideoRecordActivity();
            }
        } else {
            showPermissionTip("请在系统设置中开启星辉直播的拍照权限");
        }
    }

    @Override
    public void onRecordAudioPermission(int result_code, boolean result) {
        if (result) {
            if (result_code == 0) {
                skipToPlay();
            } else if (result_code == 1) {
                toVideoRecordActivity();
            }
        } else {
            showPermissionTip("请在系统设置中开启星辉直播的录音权限");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getUserInfo();
        callToCalculationUnread();
        checkVersonUpdate();
    }


    private void getUserInfo() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("getuserinfo");
        params.add("token", App.getApp().getUserInfo().getToken());
        params.add("userid", App.getApp().getUserInfo().getUserid());
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<UserDetailResponse> typeToken = new TypeToken<UserDetailResponse>() {
                    };
                    Type type = typeToken.getType();
                    UserDetailResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {
                        if (saveUserInfo(responseResult)) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onException(Throwable e) {

            }
        });
    }


    private void getAllCities() {
        if (!CityAllTableManager.getInstance().isExit()) {
            HttpUtils.getInstance().get(NetConfig.HOST + "v2/region/cities?", null, new HttpListener() {
                @Override
                public void onHttpSuccess(String string) {
                    try {
                        Gson gson = new Gson();
                        CityListResponse response = gson.fromJson(string, CityListResponse.class);
                        if (response.getApi_code().equals("200")) {

                            ArrayList<CityListResponse.City> cities = response.getData();
                            if (cities != null && cities.size() != 0) {
                                for (CityListResponse.City city : cities) {
                                    CityAllTable table = new CityAllTable();
                                    table.setS_id(city.getId());
                                    table.setCode(city.getCode());
                                    table.setRegion_name(city.getRegion_name());
                                    table.setParent_id(city.getParent_id());
                                    table.setPinyin(city.getPinyin());
                                    table.setRegion_type(city.getRegion_type());
                                    CityAllTableManager.getInstance().insert(table);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onException(Throwable e) {
                    super.onException(e);
                }
            });

        }
    }


    @Override
    public void onBackPressed() {
        exitApp();
    }

    private long OnBackPressedms = 0;
    private static final long exitDuration = 2000;

    private void exitApp() {
        if (DateUtil.getCurrentMS() - OnBackPressedms > exitDuration) {
            OnBackPressedms = DateUtil.getCurrentMS();
            showToastShort("再按一次返回退出程序");
        } else {
            moveTaskToBack(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowVipBuy(SkipToVipBuyEvent event) {
        if (event.getStep() == 0) {
            showFoundFragment();
            mHandler.sendEmptyMessageDelayed(0, 250);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowHorseBuy(SkipToHorseBuyEvent event) {
        if (event.getStep() == 0) {
            showFoundFragment();
            mHandler.sendEmptyMessageDelayed(1, 250);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowLive(SkipToLiveEvent event) {
        if (event.getStep() == 0) {
            showLiveFragment();
            mHandler.sendEmptyMessageDelayed(3, 250);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    EventBus.getDefault().post(new SkipToVipBuyEvent(1));
                    break;
                case 1:
                    EventBus.getDefault().post(new SkipToHorseBuyEvent(1));
                    break;
                case 2:
                    showUpdateTip();
                    break;
                case 3:
                    EventBus.getDefault().post(new SkipToLiveEvent(1));
                    break;
                default:
                    break;
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetXmppEvent(XmppEvent event) {
        switch (event.getType()) {
            case 0://进入直播间
                for (Activity activity : App.getApp().getActivityStack()) {
                    if (activity.getClass().getSimpleName().equals(PlayLiveActivity.class.getSimpleName())) {
                        showToastLong("请先结束当前直播");
                        return;
                    }
                }
                Intent intent = new Intent(MainActivity.this, WatchLiveActivity.class);
                intent.putExtra("roomnumber", event.getRoomnumber());
                startActivity(intent);
                break;
            case 1:
                startActivity(NoticeListActivity.class);
                break;
            default:
                break;
        }
    }


    private void getAllGiftList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", "0");
        params.add("num", "1000");
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/gift/list?", params, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    GiftListResponse response = gson.fromJson(string, GiftListResponse.class);
                    if (response.getApi_code().equals("200")) {
                        ArrayList<GiftListResponse.Gift> gifts = response.getData();
                        if (gifts != null && gifts.size() != 0) {
                            App.getApp().saveGiftListToPreference(gifts);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onException(Throwable e) {
                super.onException(e);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showUnreadCount(ShowUnreadEvent event) {
        if (event.getCount() == 0) {
            tv_count.setVisibility(View.INVISIBLE);
        } else {
            tv_count.setText(String.valueOf(event.getCount()));
            tv_count.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void calculationCount(CalculationUnreadEvent event) {
        int chat = 0;
        int notice = 0;
        Response response = HttpUtils.getInstance().executeGet(NetConfig.HOST + "v2/notice/num?", null, new HttpListener());
        if (response != null) {
            String st = null;
            try {
                st = response.body().string();
            } catch (IOException e) {
            }
            if (st != null) {
                try {
                    Gson gson = new Gson();
                    NoticeUnread noticeUnread = gson.fromJson(st, NoticeUnread.class);
                    notice = Integer.parseInt(noticeUnread.getData());
                } catch (Exception e) {
                }
            }
        }
        ArrayList<ConversationTable> list = (ArrayList<ConversationTable>) ConversationTableManager.getInstance().findBySelf(App.getApp().getUserInfo().getUserid());
        if (list != null && list.size() != 0) {
            for (ConversationTable conversation : list) {
                chat = chat + conversation.getUnreadcount();
            }
        }
        EventBus.getDefault().post(new ShowUnreadEvent(notice + chat));
    }

    private void checkVersonUpdate() {
        mCurrentVersion = PackageUtil.getVersionName(this).split("_")[0];
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(DIR.TEMP_APK);
                if (dir.exists()) {
                    File[] files = dir.listFiles();
                    for (File file : files) {
                        if (file.getName().contains(".apk")) {
                            String ver = file.getName().replace(".apk", "");
                            int hh = PackageUtil.compareVersionName(mCurrentVersion, ver);
                            if (hh == 1 || hh == 0) {
                                FileUtil.deleteFile(file);//删除已过时的安装包
                            }
                        }
                    }
                }
            }
        }).start();

        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("app_update");
        params.add("platform", "android");
        params.add("version", mCurrentVersion);
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<AppUpdate> typeToken = new TypeToken<AppUpdate>() {
                    };
                    Type type = typeToken.getType();
                    AppUpdate responseResult = gson.fromJson(string, type);
                    if (responseResult.getCode().equals("200")) {
                        mApkUrl = responseResult.getUrl();
                        mUpdateVersion = responseResult.getVersion();
                        if (responseResult.getVersion_must().equals("1")) {
                            isForceUpDate = true;
                        }
                        foundUpdate();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onException(Throwable e) {

            }
        });
    }

    private void foundUpdate() {
        mHandler.sendEmptyMessage(2);
    }

    private void openURL() {
        Intent intent = IntentUtil.getExplorerIntent(mApkUrl);
        startActivity(intent);
    }

    private void downLoadApk() {
        String savepath = DIR.TEMP_APK + "/" + mUpdateVersion + ".apk";

        File file = new File(savepath);
        if (file.exists()) {
            SysUtil.installApk(this, file.getPath());
        } else {
            HttpUtils.getInstance().load(mApkUrl, savepath, new HttpListener() {
                @Override
                public void onResponseProgress(long progress, long total, boolean done) {
                    float per = ((float) progress / (float) total) * 100;
                    String pers = String.valueOf(per);
                    if (pers.length() > 5) {
                        pers = pers.substring(0, 5);
                    }
                    showProgress("正在下载 " + pers + "%");
                }

                @Override
                public void onLoadFileDone(String path) {
                    super.onLoadFileDone(path);
                    showProgress("准备安装，请稍后");
                    dismissProgress();
                    SysUtil.installApk(MainActivity.this, path);
                }

                @Override
                public void onException(Throwable e) {
                    super.onException(e);
                }
            });
        }


    }

    private void showUpdateTip() {
        if (mUpdateTip == null) {
            mUpdateTip = new ConfirmDialog(this);
            mUpdateTip.setTitle("温馨提示");
            mUpdateTip.setTip("发现新版，是否更新？");
            mUpdateTip.setCancel("否");
            mUpdateTip.setConfirm("是");
            mUpdateTip.setCancelable(false);
            mUpdateTip.setCanceledOnTouchOutside(false);
            mUpdateTip.setListener(new ConfirmDialog.Listener() {
                @Override
                public void onConfirm() {
                    downLoadApk();
                }

                @Override
                public void onCancel() {
                    if (isForceUpDate) {
                        App.getApp().exitApplication();
                    }
                }
            });
        }

        mUpdateTip.show();
    }


    private boolean isForceUpDate = false;


    //灌入城市信息
    private class PullCitysTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (ProvinceTableManager.getInstance().isExit()) {
                ArrayList<ProvinceTable> provinceTables = (ArrayList<ProvinceTable>) ProvinceTableManager.getInstance().findAll();
                if (provinceTables != null && provinceTables.size() != 0) {
                    if (!CityTableManager.getInstance().isExit()) {
                        for (ProvinceTable province : provinceTables) {
                            Response cityres = HttpUtils.getInstance().executeGet(NetConfig.HOST + "v2/region/city/" + province.getS_id() + "?", null, new HttpListener());
                            if (cityres != null) {
                                String cityresString = null;
                                try {
                                    cityresString = cityres.body().string();
                                } catch (IOException e) {
                                }
                                if (cityresString != null) {
                                    try {
                                        Gson gson = new Gson();
                                        CityListResponse cityresponse = gson.fromJson(cityresString, CityListResponse.class);
                                        if (cityresponse.getApi_code().equals("200")) {
                                            ArrayList<CityListResponse.City> cities = cityresponse.getData();
                                            if (cities != null && cities.size() != 0) {
                                                for (CityListResponse.City city : cities) {
                                                    CityTable tablec = new CityTable();
                                                    tablec.setS_id(city.getId());
                                                    tablec.setCode(city.getCode());
                                                    tablec.setRegion_name(city.getRegion_name());
                                                    tablec.setParent_id(city.getParent_id());
                                                    tablec.setPinyin(city.getPinyin());
                                                    tablec.setRegion_type(city.getRegion_type());
                                                    CityTableManager.getInstance().insert(tablec);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }

                    }
                }


            } else {
                Response provinceres = HttpUtils.getInstance().executeGet(NetConfig.HOST + "v2/region/province?", null, new HttpListener() {
                });
                if (provinceres != null) {
                    String provinceresString = null;
                    try {
                        provinceresString = provinceres.body().string();
                    } catch (IOException e) {
                    }
                    if (provinceresString != null) {
                        try {
                            Gson gson = new Gson();
                            CityListResponse response = gson.fromJson(provinceresString, CityListResponse.class);
                            if (response.getApi_code().equals("200")) {
                                ArrayList<CityListResponse.City> provinces = response.getData();
                                if (provinces != null && provinces.size() != 0) {
                                    if (!CityTableManager.getInstance().isExit()) {
                                        for (CityListResponse.City province : provinces) {
                                            ProvinceTable table = new ProvinceTable();
                                            table.setS_id(province.getId());
                                            table.setCode(province.getCode());
                                            table.setRegion_name(province.getRegion_name());
                                            table.setParent_id(province.getParent_id());
                                            table.setPinyin(province.getPinyin());
                                            table.setRegion_type(province.getRegion_type());
                                            ProvinceTableManager.getInstance().insert(table);
                                            Response cityres = HttpUtils.getInstance().executeGet(NetConfig.HOST + "v2/region/city/" + province.getId() + "?", null, new HttpListener());
                                            if (cityres != null) {
                                                String cityresString = cityres.body().string();
                                                try {
                                                    CityListResponse cityresponse = gson.fromJson(cityresString, CityListResponse.class);
                                                    if (cityresponse.getApi_code().equals("200")) {
                                                        ArrayList<CityListResponse.City> cities = cityresponse.getData();
                                                        if (cities != null && cities.size() != 0) {
                                                            for (CityListResponse.City city : cities) {
                                                                CityTable tablec = new CityTable();
                                                                tablec.setS_id(city.getId());
                                                                tablec.setCode(city.getCode());
                                                                tablec.setRegion_name(city.getRegion_name());
                                                                tablec.setParent_id(city.getParent_id());
                                                                tablec.setPinyin(city.getPinyin());
                                                                tablec.setRegion_type(city.getRegion_type());
                                                                CityTableManager.getInstance().insert(tablec);
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {

                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }

                    }
                }

            }
            return null;
        }


    }


    private class InsertCitysTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... v) {
            if (!CityTableManager.getInstance().isExit()) {
                ArrayList<String> mProvinceDatas = new ArrayList<>();
                Map<String, ArrayList<String>> mDistrictDatasMap = new HashMap<String, ArrayList<String>>();
                Map<String, ArrayList<String>> mCitisDatasMap = new HashMap<String, ArrayList<String>>();
                AssetManager asset = getAssets();
                try {
                    InputStream input = asset.open("province_data.xml");
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser parser = spf.newSAXParser();
                    XmlParserHandler handler = new XmlParserHandler();
                    parser.parse(input, handler);
                    input.close();
                    List<ProvinceModel> provinceList = handler.getDataList();
                    if (provinceList != null && !provinceList.isEmpty()) {
                        List<CityModel> cityList = provinceList.get(0).getCityList();
                        if (cityList != null && !cityList.isEmpty()) {
                            List<DistrictModel> districtList = cityList.get(0).getDistrictList();
                        }
                    }

                    mProvinceDatas = new ArrayList<>();
                    for (int i = 0; i < provinceList.size(); i++) {
                        // 遍历所有省的数据
                        mProvinceDatas.add(provinceList.get(i).getName());
                        List<CityModel> cityList = provinceList.get(i).getCityList();
                        ArrayList<String> cityNames = new ArrayList<String>();
                        for (int j = 0; j < cityList.size(); j++) {
                            // 遍历省下面的所有市的数据
                            cityNames.add(cityList.get(j).getName());
                            List<DistrictModel> districtList = cityList.get(j).getDistrictList();
                            ArrayList<String> distrinctNameArray = new ArrayList<String>();
                            ArrayList<DistrictModel> distrinctArray = new ArrayList<DistrictModel>();
                            for (int k = 0; k < districtList.size(); k++) {
                                // 遍历市下面所有区/县的数据
                                DistrictModel districtModel = new DistrictModel(districtList.get(k).getName(),
                                        districtList.get(k).getZipcode());
                                distrinctArray.add(districtModel);
                                distrinctNameArray.add(districtModel.getName());
                            }
                            mDistrictDatasMap.put(cityNames.get(j), distrinctNameArray);
                        }
                        // 市-区/县的数据，保存到mDistrictDatasMap
                        mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
                    }
                    // 省-市的数据，保存到mCitisDatasMap
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if (ProvinceTableManager.getInstance().isExit()) {
                    ProvinceTableManager.getInstance().dropTable();
                }
                for (int i = 0; i < mProvinceDatas.size(); i++) {
                    ProvinceTable table = new ProvinceTable();
                    table.setS_id(i + "");
                    table.setCode(i + "");
                    table.setRegion_name(mProvinceDatas.get(i));
                    table.setParent_id("");
                    table.setPinyin("");
                    table.setRegion_type("1");
                    ProvinceTableManager.getInstance().insert(table);
                    ArrayList<String> cities = mCitisDatasMap.get(mProvinceDatas.get(i));
                    if (cities != null) {
                        for (int n = 0; n < cities.size(); n++) {
                            CityTable tablec = new CityTable();
                            tablec.setS_id(n + "");
                            tablec.setCode(n + "");
                            tablec.setRegion_name(cities.get(n));
                            tablec.setParent_id(table.getS_id());
                            tablec.setPinyin("");
                            tablec.setRegion_type("2");
                            CityTableManager.getInstance().insert(tablec);
                        }
                    }
                }
            }


            return null;
        }
    }
}
