/*
 * Shows the installed version, opens two help pages in WebViewActivity, and checks for app
 * updates. Tapping check starts a background thread that deletes cached APKs in DIR.TEMP_APK that
 * are not newer than the installed version, and at the same time queries the update endpoint. A
 * "200" reply stores the download URL, target version and force flag in fields, then posts message
 * 0 to mHandler, which shows the confirm dialog. Confirming installs a cached APK named after
 * mUpdateVersion, or downloads it to that path first. mCurrentVersion is set in afterOnCreate and
 * is read by every later step.
 */
package com.bratetix.iuandroid.star258.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.DIR;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.pojo.setting.AppUpdate;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.widget.activity.WebViewActivity;
import com.bratetix.iuandroid.star258.widget.dialog.ConfirmDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

import lib.okhttp.simple.HttpListener;
import lib.util.FileUtil;
import lib.util.IntentUtil;
import lib.util.PackageUtil;
import lib.util.SysUtil;

public class AboutActivity extends BaseActivity  {

    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.tv_version)
    private TextView tv_version;

    @Inject(R.id.lianxi)
    private  TextView lianxi;

    @Inject(R.id.tiaokuan)
    private  TextView tiaokuan;
    @Inject(R.id.check)
    private TextView check;

    /**
     * Holds the version name up to its first underscore. It is used for display, as the "version"
     * request parameter and in the cache cleanup comparison.
     */
    private String mCurrentVersion;
    /**
     * Comes from the update response. downLoadApk builds the cached file name from this value.
     */
    private String mUpdateVersion;
    private String mApkUrl;

    /**
     * Built lazily by showUpdateTip and reused on later checks.
     */
    private ConfirmDialog mUpdateTip;
    /**
     * Set to true when version_must is "1" and never set back to false in this class. After one
     * forced result, a cancel exits the app on every later check.
     */
    private boolean isForceUpDate=false;
    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_about);
    }


    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        lianxi.setOnClickListener(this);
        tiaokuan.setOnClickListener(this);
        check.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.check:
                checkVersonUpdate();
                break;
            case R.id.tiaokuan:
                Intent i1 = new Intent(this, WebViewActivity.class);
                // Both help pages use the same endpoint and differ only in the id query value and
                // the title extra.
                i1.putExtra("url", NetConfig.HOST + "iumobile_beibei/apis/help_page.php?id=4&type=new");
                i1.putExtra("title","服务条款");
                startActivity(i1);
                break;
            case R.id.lianxi:
                Intent i2 = new Intent(this, WebViewActivity.class);
                i2.putExtra("url", NetConfig.HOST + "iumobile_beibei/apis/help_page.php?id=6&type=new");
                i2.putExtra("title","联系我们");
                startActivity(i2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // For example, a version name of "2.3.1_beta" gives "2.3.1". A name without an underscore
        // is used whole.
        mCurrentVersion=PackageUtil.getVersionName(this).split("_")[0];
        tv_version.setText(mCurrentVersion);
    }



    private void checkVersonUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Cleanup runs on its own thread alongside the request below, so the two steps are
                // not ordered against each other.
                File dir = new File(DIR.TEMP_APK);
                if (dir.exists()) {
                    File[] files = dir.listFiles();
                    for (File file : files) {
                        if (file.getName().contains(".apk")) {
                            // replace removes every ".apk" in the name. For example, "2.0.1.apk"
                            // gives "2.0.1" as the version to compare.
                            String ver = file.getName().replace(".apk", "");
                            int hh = PackageUtil.compareVersionName(mCurrentVersion, ver);
                            // A file is deleted when the comparison returns 1 or 0 and kept for
                            // any other result.
                            if (hh == 1 || hh == 0) {
                                FileUtil.deleteFile(file);
                            }
                        }
                    }
                }
            }
        }).start();
        // Both listener callbacks dismiss this progress indicator before doing anything else.
        showBbProgress();
        HttpUtils.RequestParam params= new HttpUtils.RequestParam();
        params.action("app_update");
        params.add("platform", "android");
        params.add("version", mCurrentVersion);
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?",params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String string) {
                dismissBbProgress();
                Gson gson = new Gson();

                try {
                    Type type = new TypeToken<AppUpdate>() {
                    }.getType();
                    final AppUpdate responseResult = gson.fromJson(string, type);
                    // Any code other than "200" is reported as already up to date. A parse error,
                    // or a null field, throws into the empty catch, so no message appears.
                    if (responseResult.getCode().equals("200")) {
                        mApkUrl=responseResult.getUrl();
                        mUpdateVersion=responseResult.getVersion();
                        if (responseResult.getVersion_must().equals("1")) {
                            isForceUpDate=true;
                        }
                        foundUpdate();
                    }else {
                        showToastShort("当前是最新版本");
                    }
                } catch (Exception e) {

                }

            }


        });
    }

    /**
     * The Handler is created while the activity is being constructed, so its messages run on the
     * thread that built it, where showUpdateTip can touch the dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showUpdateTip();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Routes through mHandler so that showing the dialog is queued on the handler's thread rather
     * than run inside the HTTP callback.
     */
    private void foundUpdate() {
            mHandler.sendEmptyMessage(0);
    }

    private void openURL() {
        startActivity(IntentUtil.getExplorerIntent(mApkUrl));
    }

    private void downLoadApk() {
        // For example, mUpdateVersion "2.4.0" gives DIR.TEMP_APK + "/2.4.0.apk".
        String savepath = DIR.TEMP_APK + "/" + mUpdateVersion + ".apk";
        File file = new File(savepath);
        // A version string containing ".." or separators can resolve outside the directory. In
        // that case the method returns without downloading or showing a message.
        if (!isInTempApkDir(file)) {
            return;
        }
        // A file already at this path from an earlier download is installed directly, with no new
        // request.
        if (file.exists()) {
            SysUtil.installApk(this, file.getPath());
        } else {
            HttpUtils.getInstance().load(mApkUrl,savepath,new HttpListener() {
                @Override
                public void onException(Throwable e) {
                    super.onException(e);
                    dismissProgress();
                    showToastShort("下载失败，请稍后重试");
                }

                @Override
                public void onResponseProgress(long progress, long total, boolean done) {
                    // For example, 512 of 2048 bytes gives 25.0. The string is cut to five
                    // characters, so 33.333332 is shown as "33.33".
                    float per = (float) progress / (float) total * 100;
                    String pers = String.valueOf(per);
                    if (pers.length() > 5) {
                        pers = pers.substring(0, 5);
                    }
                    showProgress("正在下载 " + pers + "%");
                }

                @Override

                public void onLoadFileDone(String path) {
                    super.onLoadFileDone(path);
                    // The text is replaced and the dialog dismissed straight away, and then
                    // installation starts from the path the download reports.
                    showProgress("准备安装，请稍后");
                    dismissProgress();
                    SysUtil.installApk(AboutActivity.this, path);

                }
            });
        }
    }
    private boolean isInTempApkDir(File file) {
        try {
            String base = new File(DIR.TEMP_APK).getCanonicalPath();
            // Adding the separator before the prefix check stops a sibling folder such as TEMP_APK
            // plus extra characters from passing. An IOException makes the check fail, which
            // blocks the download.
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void showUpdateTip() {
        // The listener reads mApkUrl, mUpdateVersion and isForceUpDate when a button is pressed,
        // so the reused dialog always acts on the most recent check.
        if (mUpdateTip == null) {
            mUpdateTip = new ConfirmDialog(AboutActivity.this);
            mUpdateTip.setTitle("温馨提示");
            mUpdateTip.setTip("发现新版，是否更新？");
            mUpdateTip.setCancel("否");
            mUpdateTip.setConfirm("是");
            // Back and outside taps cannot close the dialog, so only the two buttons can dismiss
            // it.
            mUpdateTip.setCancelable(false);
            mUpdateTip.setCanceledOnTouchOutside(false);
            mUpdateTip.setListener(new ConfirmDialog.Listener() {
                @Override
                public void onConfirm() {
                    downLoadApk();
                }

                @Override
                public void onCancel() {
                    // Cancelling exits the whole application only when the last response marked
                    // the update as mandatory. Otherwise the dialog simply closes.
                    if (isForceUpDate) {
                       App.getApp().exitApplication();
                    }
                }
            });
        }

        mUpdateTip.show();
    }

}
