/*
 * Lets the user replace their profile cover image. The current cover is loaded from the cached
 * user info, and tapping it opens a dialog that leads to the camera or the gallery. Either result
 * goes through ImageCropActivity before the cropped file is previewed. Request codes tie each
 * returned result in onActivityResult to its step, while mTakePhoto and changedPath carry file
 * paths between steps. Submitting uploads changedPath as a multipart post and, on success, fetches
 * fresh user details so the stored user info is refreshed and an EventBus event announces it.
 */
package com.bratetix.iuandroid.star258.module.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.bratetix.iuandroid.star258.pojo.login.UserDetailResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.activity.ImageCropActivity;
import com.bratetix.iuandroid.star258.widget.dialog.PhotoChooseDialog;

import java.io.File;
import java.lang.reflect.Type;

import lib.okhttp.simple.HttpListener;
import lib.util.DateUtil;
import lib.util.SysUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改封面的界面
 */
public class EditCoverActivity extends BaseActivity {
    /**
     * Distinct request codes let onActivityResult tell a gallery pick, a camera shot and a
     * finished crop apart; the crop code is used whichever source the image came from.
     */
    private static final int REQUEST_DCIM = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_AVATAR_CROP = 3;
    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.iv_cover)
    private ImageView iv_cover;
    @Inject(R.id.tv_submit)
    private TextView tv_submit;

    private PhotoChooseDialog mPhotoChooseDialog;

    /**
     * Temp file path for the camera shot, set in takePhoto before the camera starts and read back
     * when the camera result arrives, because the camera branch of onActivityResult uses this
     * field rather than the returned Intent.
     */
    private String mTakePhoto;
    private String changedPath; //修改的封面路径

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_editcover);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        iv_cover.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_cover:
                showPhotoChooseDialog();
                break;
            case R.id.tv_submit:
                saveCover();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Shows the cover already on the account at 250 by 310, with its URL built from the cached
        // user info's showcover value.
        ImageUtil.showUrl(this, iv_cover, 250, 310, NetConfig.getImageUrl(App.getApp().getUserInfo().getShowcover()));
    }

    private void showPhotoChooseDialog() {

        // The dialog and its listener are built on the first tap and reused on later taps.
        if (mPhotoChooseDialog == null) {
            mPhotoChooseDialog = new PhotoChooseDialog(this);
            mPhotoChooseDialog.setListener(new PhotoChooseDialog.Listener() {
                @Override
                public void onSelectedCamera() {
                    // The camera starts only when checkCameraPermission(0) returns true; otherwise
                    // this listener does nothing.
                    if (checkCameraPermission(0)) {
                        takePhoto();
                    }
                }

                @Override
                public void onSelectedDCIM() {
                    choosePic();
                }
            });
        }
        mPhotoChooseDialog.show();
    }

    private void saveCover() {
        // With no cropped image chosen yet, submitting just closes the screen without sending any
        // request.
        if (TextUtils.isEmpty(changedPath)) {
            finish();
        } else {
            upLoadCover(changedPath);
        }
    }

    /**
     * 上传封面
     *
     * @param path
     */
    private void upLoadCover(String path) {
        if (!TextUtils.isEmpty(path)) {
            showProgress("正在上传封面");
            HttpUtils.RequestParam params = new HttpUtils.RequestParam();
            params.action("upload_cover");
            File file = new File(path);
            params.add("upload_cover", file);
            // The token goes in the query string of the upload URL, while the file goes in the
            // form under upload_cover. On success the screen stays open and getUserInfo refreshes
            // the stored user data.
            HttpUtils.getInstance().post(NetConfig.HOST + "iumobile/apis/index.php?" + "token=" + App.getApp().getUserInfo().getToken(), params, new HttpListener() {
                @Override
                public void onHttpSuccess(String string) {
                    dismissProgress();
                    if (HttpUtils.isSuccess(string)) {
                        showToastShort("封面上传成功");
                        getUserInfo();
                    } else {
                        showToastShort("封面上传失败");
                    }
                }

                @Override
                public void onException(Throwable e) {
                    super.onException(e);
                    dismissProgress();
                    showToastShort("网络异常");
                }

                @Override
                public void onRequestProgress(long progress, long total, boolean done) {
                    // The percentage is trimmed as text to at most five characters: for example, 1
                    // of 3 bytes yields a value starting 33.333, which is cut to 33.33, while
                    // 100.0 stays whole. The progress dialog is shown again with each update.
                    float per = (float) progress / total * 100f;
                    String pers = String.valueOf(per);
                    if (pers.length() > 5) {
                        pers = pers.substring(0, 5);
                    }
                    showProgress("正在上传封面 " + pers + "%");
                }
            });
        }
    }

    /**
     * 获取用户详情
     */
    private void getUserInfo(){
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users?", null, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserDetailResponse>() {
                    }.getType();
                    UserDetailResponse responseResult = gson.fromJson(string, type);
                    // Only api_code 200 counts as success, and the user info event is posted only
                    // when saveUserInfo reports true.
                    if (responseResult.getApi_code().equals("200")) {
                        if (saveUserInfo(responseResult)) {
                            EventBus.getDefault().post(App.getApp().getUserInfo()); //通知用户信息已更新
                        }
                    } else {
                        showToastShort("" + responseResult.getApi_msg());
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void onException(Throwable e) {

            }
        });
    }

    private void takePhoto() {
        // The file name is the current milliseconds value under DIR.TEMP, so each shot gets a new
        // file.
        mTakePhoto = DIR.TEMP + DateUtil.getCurrentMS() + ".jpg";
        SysUtil.startCamera(this, new File(mTakePhoto), REQUEST_CAMERA);
    }

    private void choosePic() {
        SysUtil.choosePhoto(this, REQUEST_DCIM);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving changedPath as it was.
        if (resultCode == RESULT_OK) {
            String picPath;
            switch (requestCode) {
                case REQUEST_DCIM:
                    // A gallery pick returns a content Uri, which is converted to a file path
                    // before cropping, so both sources reach cropImage as a path.
                    picPath = SysUtil.getRealpathFromUri(this, data.getData());
                    cropImage(picPath);
                    break;
                case REQUEST_CAMERA:
                    cropImage(mTakePhoto);
                    break;
                case REQUEST_AVATAR_CROP:
                    // The crop screen returns its output path in the photo extra. That path
                    // becomes the pending cover and is previewed at the same 250 by 310 size.
                    changedPath = data.getStringExtra("photo");
                    ImageUtil.showFile(this, iv_cover, 250, 310, changedPath);
                    break;
            }
        }
    }

    private void cropImage(String photo) {
        // The source path goes in the photo extra along with a type of 1, and the crop result
        // comes back under REQUEST_AVATAR_CROP.
        Intent intent = new Intent(EditCoverActivity.this, ImageCropActivity.class);
        intent.putExtra("photo", photo);
        intent.putExtra("type", 1);
        startActivityForResult(intent, REQUEST_AVATAR_CROP);
    }
}
