/*
 * Loads one theme preview item for the theme id held in the arguments, shows its picture, title,
 * time, subscriber count and text, and lets a signed-in user subscribe to it. afterOnCreate turns
 * off manual pulling and starts an automatic head refresh, whose listener calls getYugao; a
 * request with limit 1 fills mYuGao. The network callbacks do not set the views themselves: they
 * send message 0 (redraw from mYuGao) or 1 (close the header) to mHandler. subscribe reads and
 * changes the same mYuGao, then redraws through message 0.
 */
package com.bratetix.iuandroid.star258.module.theme.yugao;

import android.annotation.SuppressLint;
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
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseFragment;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.pojo.theme.ThemeListResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;

import java.lang.reflect.Type;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.pulllayout.extra.PullableScrollView;

@SuppressLint("ValidFragment")
public class YugaoFragment extends BaseFragment {

    @Inject(value = R.id.pullView)
    private PullLayout pullView;

    @Inject(value = R.id.pullable)
    private PullableScrollView pullable;

    @Inject(value = R.id.iv_pic)
    private ImageView iv_pic;

    @Inject(value = R.id.tv_title)
    private TextView tv_title;

    @Inject(value = R.id.iv_subscribe)
    private ImageView iv_subscribe;

    @Inject(value = R.id.subscribeRL)
    private RelativeLayout subscribeRL;

    @Inject(value = R.id.tv_time)
    private TextView tv_time;

    @Inject(value = R.id.tv_num)
    private TextView tv_num;

    @Inject(value = R.id.tv_content)
    private TextView tv_content;

    /**
     * The last item loaded. It stays null until the first successful fetch, and while it is null
     * both showInfo and subscribe do nothing.
     */
    private ThemeListResponse.Yugao mYuGao;

    /**
     * Message 0 redraws the views from mYuGao and message 1 closes the pull-down header. Both are
     * sent from network callbacks, so the view work runs on this handler's thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // an answer that comes after the screen closed draws nothing (Glide would
                    // refuse the detached fragment)
                    if (getActivity() == null) {
                        break;
                    }
                    showInfo();
                    break;
                case 1:
                    pullView.headFinish();
                    break;
            }
        }
    };

    private String mThemeId;

    /**
     * The theme id is kept in the fragment's arguments, so a fragment the system recreates through
     * the no-argument constructor has it again.
     */
    public YugaoFragment() {
    }

    /**
     * Stores the id under "themeid", the same key that onGetArguments reads back.
     */
    public YugaoFragment(String themeid) {
        Bundle args = new Bundle();
        args.putString("themeid", themeid);
        setArguments(args);
    }

    @Override
    protected void onGetArguments(Bundle args) {
        mThemeId = args.getString("themeid");
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_yugao);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        subscribeRL.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                getYugao();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.subscribeRL:
                subscribe();
                break;

        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // With pulling off in both directions, the autoHead call below is what starts the head
        // refresh whose listener calls getYugao.
        pullView.setCanPullHead(false);
        pullView.setCanPullFoot(false);
        pullView.setDelayDist(50);
        pullView.setPullableView(pullable);
        pullView.autoHead();
    }

    private void getYugao() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("activity_theme_list");
        params.add("platform", "android");
        if (App.getApp().getUserInfo() != null) {
            params.add("token", App.getApp().getUserInfo().getToken());
        }

        params.add("theme_id", mThemeId);
        // Page 1 with limit 1 asks for a single preview item. A token is sent only when a user is
        // signed in.
        params.add("p", 1 + "");
        params.add("limit", "1");

        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                stopRefresh();
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();

                    TypeToken<ThemeListResponse> typetoken = new TypeToken<ThemeListResponse>() {
                    };

                    Type type = typetoken.getType();

                    ThemeListResponse responseResult = gson.fromJson(string, type);

                    // Only code "200" replaces mYuGao. Any other code, or a parse error swallowed
                    // below, keeps the previous item, and the header is closed in every case.
                    if (responseResult.getCode().equals("200")) {
                        mYuGao = responseResult.getYugao();
                        showInfoHandler();
                    }
                } catch (Exception e) {
                }
                stopRefresh();
            }
        });
    }

    private void showInfo() {
        if (mYuGao != null) {
            ImageUtil.showUrl(this, iv_pic, NetConfig.getThemePic(mYuGao.getImg()));
            // isdingyue "1" means already subscribed; any other value shows the unsubscribed icon.
            if (mYuGao.getIsdingyue().equals("1")) {
                iv_subscribe.setImageResource(R.drawable.subscribe_on);
            } else {
                iv_subscribe.setImageResource(R.drawable.subscribe);
            }
            tv_title.setText(mYuGao.getTitle());
            tv_time.setText(mYuGao.getStart_time());
            tv_num.setText(mYuGao.getDingyue_num());
            tv_content.setText(mYuGao.getContent());
        }
    }

    private void stopRefresh() {
        mHandler.sendEmptyMessage(1);
    }

    /**
     * Subscribing needs a signed-in user: without one, as with nothing loaded yet, a tap does
     * nothing.
     */
    private void subscribe() {
        if (mYuGao == null || App.getApp().getUserInfo() == null) {
            return;
        }
        // When the item is already subscribed, only a toast is shown and no request is sent.
        if (mYuGao.getIsdingyue().equals("1")) {
            showToastShort("您已经订阅");
        } else {
            showProgress("正在处理，请稍后");

            HttpUtils.RequestParam params = new HttpUtils.RequestParam();
            params.action("activity_theme_dingyue");
            params.add("platform", "android");
            params.add("theme_id", mYuGao.getTheme_id());
            params.add("token", App.getApp().getUserInfo().getToken());

            HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
                @Override
                public void onException(Throwable e) {
                    dismissProgress();
                }

                @Override
                public void onHttpSuccess(String string) {
                    // On success the local copy is changed without a refetch: the flag is set to
                    // "1" and the count goes up by one, so "12" becomes "13". A count that does
                    // not parse as a number stays as it was, while the flag still changes.
                    boolean result = HttpUtils.isSuccess(string);
                    if (result) {
                        mYuGao.setIsdingyue("1");
                        try {
                            long num = Long.valueOf(mYuGao.getDingyue_num()) + 1;
                            mYuGao.setDingyue_num(String.valueOf(num));
                        } catch (NumberFormatException e) {

                        }
                        showInfoHandler();
                    }
                    // The progress dialog closes after success and after failure alike;
                    // onException closes it too.
                    dismissProgress();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending messages, so a message 0 or 1 sent by a late callback is not handled after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void showInfoHandler() {
        mHandler.sendEmptyMessage(0);
    }
}
