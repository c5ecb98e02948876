/*
 * Lets the user add text and an optional tag to a recorded video, then publish it. The video path
 * arrives in the intent, and a frame from it becomes the preview; tags are fetched at start.
 * Submitting first uploads the file to an OSS bucket under its own file name. Only the upload's
 * success callback triggers the HTTP post, which sends the text, the chosen tag id and that file
 * name, with mTempName and mSelectedTag carrying that state forward. A successful post broadcasts
 * an add event on EventBus and closes the screen; any failure dismisses the progress dialog and
 * shows a toast.
 */
package com.bratetix.iuandroid.star258.module.found.dynamic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.entity.event.NotifyDynamicEntity;
import com.bratetix.iuandroid.star258.pojo.ResponseResult;
import com.bratetix.iuandroid.star258.pojo.home.HomeTagsResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.widget.activity.VideoPlayActivity;
import com.bratetix.iuandroid.star258.widget.dialog.DynamicTagChooseDialog;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;

import org.greenrobot.eventbus.EventBus;

// 发布动态
public class PublishVideoActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_submit)
    private TextView tv_submit;
    @Inject(R.id.et_text)
    private EditText et_text;
    @Inject(R.id.iv_preview)
    private ImageView iv_preview;
    @Inject(R.id.tv_tag)
    private TextView tv_tag;

    private DynamicTagChooseDialog mTagDialog;
    /**
     * Tag sent as cateid. It is set to the first fetched tag on load and replaced by dialog
     * choices; it stays null when tags fail to load, so the post then omits cateid.
     */
    private HomeTagsResponse.Data mSelectedTag;

    /**
     * Recreated empty on each getTags call and filled only by a successful non-empty response;
     * showTagChoose refuses to open while it is empty.
     */
    private ArrayList<HomeTagsResponse.Data> mTags;

    public String text;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_publishvideo);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        iv_preview.setOnClickListener(this);
        tv_tag.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_submit:
                upLoad();
                break;
            case R.id.tv_tag:
                showTagChoose();
                break;
            case R.id.iv_preview:
                // Hands the same local path to the player, under a different extra key.
                Intent intent = new Intent(this, VideoPlayActivity.class);
                intent.putExtra("videopath", mFilePath);
                startActivity(intent);
                break;
        }
    }

    /**
     * Local video file path from the intent's picpath extra, used for the thumbnail, the player
     * and the upload.
     */
    private String mFilePath;

    @Override
    protected void onGetIntent(Intent intent) {
        // 获取视频路径
        mFilePath = intent.getStringExtra("picpath");
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // An empty or missing path skips the thumbnail and leaves the preview image as laid out;
        // tags are still fetched.
        if (!TextUtils.isEmpty(mFilePath)) {
            iv_preview.setImageBitmap(getVideoThumbnail(mFilePath));
        }
        getTags();
    }

    /**
     * Returns a frame of the video, or null when the source cannot be read; the retriever is
     * released in every case, including after an exception.
     */
    private Bitmap getVideoThumbnail(String videoPath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // With no time given, the retriever picks a frame it considers representative of the
            // video.
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            // Assume this is a corrupt video file
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
        } finally {
            try {
                // release() declares IOException on newer platform versions, hence the
                // multi-catch.
                retriever.release();
            } catch (RuntimeException | java.io.IOException ex) {
                // Ignore failures while cleaning up.
            }
        }
        return bitmap;
    }

    /**
     * Object name of the last upload, the file's base name; it is set in upLoad before the request
     * and read by publish as video_address.
     */
    private String mTempName;

    private void upLoad() {
        hideSoftInput();
        text = et_text.getText().toString();
        // Empty text returns before the OSS client is built, so nothing is uploaded.
        if (TextUtils.isEmpty(text)) {
            showToastShort("请输入动态内容");
            return;
        }
        String endpoint = "oss-cn-beijing.aliyuncs.com";
        String accessKeyId = "YOUR_ACCESS_KEY_ID";
        String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);
        // A new client is built on every submit.
        OSS oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider);

        File file = new File(mFilePath);
        mTempName = file.getName();
        // The object key is the fixed prefix plus the local file name, so two files with the same
        // name map to the same key.
        PutObjectRequest put = new PutObjectRequest("258star", "static_data/uploaddata/photo/" + mTempName, mFilePath);
        // 设置上传进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // The percentage is shown as float text cut to five characters: 1 of 3 bytes gives
                // 33.333334, shown as 33.33, and a finished upload gives 100.0.
                float per = (((float) currentSize) / ((float) totalSize)) * 100;
                String pers = String.valueOf(per);
                if (pers.length() > 5) {
                    pers = pers.substring(0, 5);
                }
                showProgress("正在上传视频 " + pers + "%");
            }
        });

        // Shown before the request starts; progress callbacks then replace the message with the
        // percentage.
        showProgress("正在上传");
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The progress dialog stays up here; publish dismisses it when the post ends.
                publish();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // The upload failure path dismisses the progress dialog and shows a toast.
                dismissProgress();
                showToastShort("上传失败");
                // 请求异常
                if (clientExcepion != null) {
                    Log.e("", clientExcepion.toString(), clientExcepion);
                    // 本地异常如网络异常等
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }


    /**
     * Second step of submit, called only from the upload success callback, so mTempName already
     * holds the uploaded name.
     */
    private void publish() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // Re-reads the field, so text edited during the upload is what gets posted.
        text = et_text.getText().toString();
        params.add("content", text);
        if (mSelectedTag != null) {
            // With no tag set, the post carries only content and video_address.
            params.add("cateid", mSelectedTag.getId());
        }
        params.add("video_address", mTempName);

        HttpUtils.getInstance().post(NetConfig.HOST + "v2/post?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissProgress();
                showToastShort("上传失败");
            }

            @Override
            public void onHttpSuccess(String string) {
                // A reply reaching this callback still counts as a failure unless its api_code is
                // 200.
                if (!isPublished(string)) {
                    dismissProgress();
                    showToastShort("上传失败");
                    return;
                }

                NotifyDynamicEntity entity = new NotifyDynamicEntity();
                entity.setTag(NotifyDynamicEntity.getTagAdd());
                // Broadcasts an add-tagged event to EventBus subscribers before this screen
                // closes.
                EventBus.getDefault().post(entity);

                dismissProgress();
                finish();

            }
        });
    }

    /**
     * True only when the body parses as a ResponseResult whose api_code equals the string 200.
     * Malformed JSON, or a null parse result, throws inside the try and yields false.
     */
    static boolean isPublished(String response) {
        try {
            ResponseResult result = new Gson().fromJson(response, ResponseResult.class);
            return "200".equals(result.getApi_code());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Fetches the tag list; every failure path, including a non-200 code, empty data or a parse
     * exception, sends message 0 to mHandler, which hides the tag row.
     */
    private void getTags() {
        mTags = new ArrayList<>();
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/post/cate?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onHttpSuccess(String s) {
                try {

                    Gson gson = new Gson();
                    TypeToken<HomeTagsResponse> typeToken = new TypeToken<HomeTagsResponse>() {
                    };
                    Type type = typeToken.getType();
                    HomeTagsResponse responseResult = (HomeTagsResponse) gson.fromJson(s, type);
                    if (responseResult.getApi_code().equals("200")) {
                        mTags.clear();
                        if (responseResult.getData() == null || responseResult.getData().size() == 0) {
                            mHandler.sendEmptyMessage(0);
                        } else {
                            mTags.addAll(responseResult.getData());
                            // Preselects the first tag in both its selected flag and mSelectedTag,
                            // so a post made without opening the dialog still sends that tag.
                            mTags.get(0).setIsselected(true);
                            mSelectedTag = mTags.get(0);
                        }
                    } else {
                        mHandler.sendEmptyMessage(0);
                    }

                } catch (Exception e) {
                    mHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the activity
     * and hides tv_tag there, whichever thread the HTTP callback runs on; the message content is
     * ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            tv_tag.setVisibility(View.GONE);
        }
    };

    private void showTagChoose() {
        if (mTags == null || mTags.size() == 0) {
            showToastShort("没有可选的标签");
            return;
        }
        // The dialog is built once and reused with its listener; onSelected only updates
        // mSelectedTag.
        if (mTagDialog == null) {
            mTagDialog = new DynamicTagChooseDialog(this);
            mTagDialog.setData(mTags);
            mTagDialog.setListener(new DynamicTagChooseDialog.Listener() {
                @Override
                public void onDismiss() {

                }

                @Override
                public void onSelected(HomeTagsResponse.Data data) {
                    mSelectedTag = data;
                }
            });
        }
        mTagDialog.show();
    }

}
