/*
 * Binds a WEIXIN account to the current user through the Umeng social SDK. Tapping bind asks
 * UMShareAPI for the platform's user info. On completion for WEIXIN, openid, screen_name,
 * access_token and unionid are posted to the same bind endpoint the mobile screen uses, with type
 * "4". A "200" reply saves the user data, posts it on EventBus if saving worked, and shows a
 * toast, but the screen stays open.
 */
package com.bratetix.iuandroid.star258.module.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.pojo.setting.BindResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.reflect.Type;
import java.util.Map;

import lib.okhttp.simple.HttpListener;

import org.greenrobot.eventbus.EventBus;

public class BindWXActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.tv_bind)
    private TextView tv_bind;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_bindweixin);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_bind.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_bind:
                bind(SHARE_MEDIA.WEIXIN);
                break;
            default:
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    /**
     * Obtained on the first bind call and reused after that.
     */
    private UMShareAPI mUMShareAPI;

    private void bind(SHARE_MEDIA platform) {
        if (mUMShareAPI == null) {
            mUMShareAPI = UMShareAPI.get(this);
        }
        // onClick only ever passes WEIXIN, so this SINA branch is not reached from this screen.
        if (platform == SHARE_MEDIA.SINA) {
            Config.REDIRECT_URL = "http://www.weibo.com";
        }
        // These Config fields are static, so the progress dialogs set here apply to the SDK as a
        // whole. They are reassigned on every bind call.
        Config.dialog = getProgressDialog("正在处理，请稍后");
        Config.wxdialog = getProgressDialog("正在处理，请稍后");
        // onError and onCancel are empty, so a failed or cancelled authorization leaves the screen
        // unchanged with no message.
        mUMShareAPI.getPlatformInfo(this, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                switch (platform) {
                    case WEIXIN:
                        // Maps the SDK fields to server parameters: openid becomes external_uid,
                        // screen_name becomes external_name, access_token becomes token and
                        // unionid becomes other.
                        bind("4",data.get("openid"), data.get("screen_name"), data.get("access_token"),data.get("unionid"));
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {

            }
        });
    }

    /**
     * type selects the account kind on the server. This screen passes "4".
     */
    private void bind(String type,String openid,String external_name,String token,String unionid){
        HttpUtils.RequestParam params= new HttpUtils.RequestParam();
        params.add("type",type);
        params.add("external_uid",openid);
        params.add("external_name",external_name);
        params.add("token",token);
        params.add("other",unionid);
        HttpUtils.getInstance().post(NetConfig.HOST + "v2/users/bind?",params,new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                Gson gson = new Gson();
                try {
                    Type type = new TypeToken<BindResponse>() {
                    }.getType();
                    final BindResponse responseResult = gson.fromJson(string, type);
                    // As with the mobile bind, only a "200" code counts as success. A parse error
                    // falls into the empty catch and shows nothing.
                    if (responseResult.getApi_code().equals("200")) {
                        if (saveUserInfo(responseResult.getData())) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                        showToastShort("绑定微信成功");
                    } else {
                        showToastShort(responseResult.getApi_msg());
                    }
                } catch (Exception e) {

                }

            }


        });
    }
}
