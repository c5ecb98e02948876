/*
 * Collects contact details and up to two tags, submits them as a verification request, then
 * refreshes the stored user profile. The five EditTexts share this activity as their TextWatcher,
 * so every edit re-runs checkSubmit. Sending a code posts the mobile number and, on success,
 * signals mHandler to start a 60-second BtnTask countdown on tv_sendcode. Tags load once at start
 * into mTags, which both the adapter and submit read. A successful submit chains into getUserInfo,
 * which closes the activity on every outcome.
 */
package com.bratetix.iuandroid.star258.module.personal.verify;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.pojo.ResponseResult;
import com.bratetix.iuandroid.star258.pojo.home.HomeTagsResponse;
import com.bratetix.iuandroid.star258.pojo.login.UserDetailResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.inject.LibRecInject;
import lib.util.CountDownTimer;

import org.greenrobot.eventbus.EventBus;

public class BBIdentityActivity extends BaseActivity implements TextWatcher {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.pullView)
    private PullLayout pullView;

    @Inject(R.id.et_mobile)
    private EditText et_mobile;
    @Inject(R.id.et_code)
    private EditText et_code;
    @Inject(R.id.et_qq)
    private EditText et_qq;
    @Inject(R.id.et_wx)
    private EditText et_wx;
    @Inject(R.id.et_email)
    private EditText et_email;
    @Inject(R.id.tv_sendcode)
    private TextView tv_sendcode;
    @Inject(R.id.tv_submit)
    private TextView tv_submit;
    /**
     * Backing list for the tag adapter. Each tag object also carries its selection flag, so
     * toggling a row is what puts that tag into the submit request.
     */
    private ArrayList<HomeTagsResponse.Data> mTags;
    @Inject(R.id.rv_tags)
    private MyRecyclerView rv_tags;
    private TagsAdapter mTagsAdapter;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_bbidentify);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_sendcode.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        et_code.addTextChangedListener(this);
        et_qq.addTextChangedListener(this);
        et_wx.addTextChangedListener(this);
        et_mobile.addTextChangedListener(this);
        // et_email is watched as well, although checkSubmit never requires it.
        et_email.addTextChangedListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_sendcode:
                sendCode();
                break;
            case R.id.tv_submit:
                submit();
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        //在Edittext值改变后判断
        checkSubmit();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Both header and footer are switched off, so the pull layout fires no refresh or
        // load-more gestures here.
        pullView.setNeedFooter(false);
        pullView.setNeedHeader(false);
        initTagsList();
    }

    private void checkSubmit() {
        // Disables the button first so that every early return below leaves it off; it is enabled
        // only when all checks pass.
        tv_submit.setEnabled(false);
        // Returns only when both et_qq and et_wx are empty; either one alone is enough.
        if (!(!TextUtils.isEmpty(et_qq.getText().toString()) || !TextUtils.isEmpty(et_wx.getText().toString()))) {
            return;
        }
        if (TextUtils.isEmpty(et_mobile.getText().toString())) {
            return;
        }
        if (TextUtils.isEmpty(et_code.getText().toString())) {
            return;
        }
        tv_submit.setEnabled(true);
    }

    private void sendCode() {
        String mobile = et_mobile.getText().toString();
        // An empty number is rejected locally with a toast, and no request is sent.
        if (TextUtils.isEmpty(mobile)) {
            showToastShort("请输入手机号");
        } else {
            HttpUtils.RequestParam params = new HttpUtils.RequestParam();
            params.add("mobile", mobile);
            HttpUtils.getInstance().post(NetConfig.HOST + "v2/users/code?", params, new HttpListener() {
                @Override
                public void onException(Throwable e) {
                    showToastShort("网络异常");
                }

                @Override
                public void onHttpSuccess(String string) {
                    try {
                        Gson gson = new Gson();
                        ResponseResult responseResult = gson.fromJson(string, ResponseResult.class);
                        // Only api_code "200" starts the countdown. Other codes show the server's
                        // api_msg, and a parse failure shows a generic failure toast.
                        if (responseResult.getApi_code().equals("200")) {
                            showToastShort("验证码已发送，请注意查收");
                            // The handler ignores what, so this message only serves to start the
                            // timer on the handler's thread.
                            mHandler.sendEmptyMessage(0);
                        } else {
                            showToastShort(responseResult.getApi_msg());
                        }
                    } catch (Exception e) {
                        showToastShort("操作失败");
                    }
                }
            });
        }

    }

    private void submit() {
        showProgress("正在提交信息");
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("qq", et_qq.getText().toString());
        params.add("phone", et_mobile.getText().toString());
        // The code typed into et_code is sent under the parameter name "token".
        params.add("token", et_code.getText().toString());
        params.add("email", et_email.getText().toString());
        params.add("weixin", et_wx.getText().toString());

        // Selected tags are numbered consecutively in list order, wherever they sit in the list.
        // For example, selections at indexes 1 and 4 become tags[0] and tags[1]; with nothing
        // selected, no tags key is sent.
        int position = 0;
        for (HomeTagsResponse.Data tag : mTags) {
            if (tag.isselected()) {
                params.add("tags[" + position + "]", tag.getId());
                position++;
            }
        }

        HttpUtils.getInstance().post(NetConfig.HOST + "v2/beibeiVerify?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                dismissProgress();
                // HttpUtils.isSuccess decides the outcome; on success the user is fetched again so
                // the saved profile reflects the submission.
                if (HttpUtils.isSuccess(string)) {
                    showToastShort("提交信息成功");
                    getUserInfo();
                } else {
                    showToastShort("提交信息失败");
                }
            }
        });
    }

    private void getUserInfo() {
        // Called only after a successful submit. Every path ends in finish(), including a network
        // failure and a swallowed parse error.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                finish();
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
                        // Broadcasts on the default EventBus only when saveUserInfo returns true.
                        // What is posted is the object App.getUserInfo returns, not the response
                        // itself.
                        if (saveUserInfo(responseResult)) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                    } else {
                        showToastShort("" + responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                }
                finish();

            }
        });
    }

    private void initTagsList() {
        mTags = new ArrayList<>();
        mTagsAdapter = new TagsAdapter(this, mTags);
        rv_tags.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_tags.setAdapter(mTagsAdapter);
        getTags();
    }

    private void getTags() {
        // Failures fall back to HttpListener's default handling, and the tag list stays as it was.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/tags/anchor?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<HomeTagsResponse> typeToken = new TypeToken<HomeTagsResponse>() {
                    };
                    Type type = typeToken.getType();
                    HomeTagsResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {
                        // A 200 reply replaces the whole list, so any earlier selection flags are
                        // dropped; null or empty data leaves the list empty.
                        mTags.clear();
                        if (!(responseResult.getData() == null || responseResult.getData().size() == 0)) {
                            mTags.addAll(responseResult.getData());
                        }

                        mTagsAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private class TagsAdapter extends BaseAdapter<TagsHolder, HomeTagsResponse.Data> {

        public TagsAdapter(Context pContext, ArrayList<HomeTagsResponse.Data> datas) {
            super(pContext, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_home_taglist, parent, false);
        }

        @Override
        protected TagsHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new TagsHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(TagsHolder holder, final int position) {
            final HomeTagsResponse.Data item = getItem(position);
            holder.tv_tag.setText(item.getName());
            if (item.isselected()) {
                holder.tv_tag.setTextColor(getResources().getColor(R.color.common_tag));
                holder.underline.setVisibility(View.GONE);
            } else {
                holder.tv_tag.setTextColor(getResources().getColor(R.color.common_tag_no));
                holder.underline.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the tag at the position captured when this row was bound.
                    HomeTagsResponse.Data item = mTags.get(position);
                    // The two-tag limit applies only when selecting. The code counts the current
                    // selections and refuses a third one with a toast; deselecting is always
                    // allowed. For example, with two tags selected, tapping a third leaves every
                    // flag unchanged.
                    if (item.isselected() == false) {
                        int selectedcount = 0;
                        for (HomeTagsResponse.Data temp : mTags) {
                            if (temp.isselected()) {
                                selectedcount++;
                            }
                        }
                        if (selectedcount == 2) {
                            showToastShort("最多选择两个标签");
                            return;
                        }
                    }
                    item.setIsselected(!item.isselected());
                    // Rebinds every row so the text colours match the new selection state.
                    mTagsAdapter.notifyDataSetChanged();

                }
            });
        }
    }

    private class TagsHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_tag)
        public TextView tv_tag;
        @LibRecInject(R.id.underline)
        public View underline;

        public TagsHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Countdown that keeps tv_sendcode disabled while it runs and, when it ends, re-enables it
     * with a retry label.
     */
    private class BtnTask extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public BtnTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onStart() {
            tv_sendcode.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, e.g. 59500 ms left shows "59秒".
            long time = millisUntilFinished / 1000;
            tv_sendcode.setText(time + "秒");
        }

        @Override
        public void onFinish() {
            tv_sendcode.setEnabled(true);
            tv_sendcode.setText("重新获取");
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message starts a fresh timer of 60000 ms in 1000 ms steps, so the label changes
            // once per second.
            BtnTask task = new BtnTask(60000, 1000);
            task.start();
        }
    };
}
