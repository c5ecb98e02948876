/*
 * Shows a broadcaster's end-of-broadcast summary: the viewer count and starting fan and point
 * totals come from the launching intent, and the profile views are filled from the cached user
 * info. afterOnCreate then sends a getuserinfo request. When any response arrives, even one that
 * fails to parse, a message to mHandler runs showInfo. showInfo subtracts the intent's starting
 * totals from the user's current ones to show the gains. A network exception does nothing, so
 * showInfo is not run and the gain views keep their layout text.
 */
package com.bratetix.iuandroid.star258.module.room;

import android.content.Intent;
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
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.db.level.LevelTable;
import com.bratetix.iuandroid.star258.db.level.LevelTableManager;
import com.bratetix.iuandroid.star258.entity.UserInfo;
import com.bratetix.iuandroid.star258.pojo.login.UserDetailResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;

import java.lang.reflect.Type;

import lib.okhttp.simple.HttpListener;
import lib.util.DateUtil;

public class PlayLiveFinishActivity extends BaseActivity {

    @Inject(R.id.tv_viewercount)
    private TextView tv_viewercount;
    @Inject(R.id.tv_backhome)
    private TextView tv_backhome;
    @Inject(R.id.tv_newfans)
    private TextView tv_newfans;
    @Inject(R.id.tv_newxingzuan)
    private TextView tv_newxingzuan;
    @Inject(R.id.iv_avatar)
    private ImageView iv_avatar;
    @Inject(R.id.iv_isvip)
    private ImageView iv_isvip;
    @Inject(R.id.iv_gender)
    private ImageView iv_gender;
    @Inject(R.id.tv_nick)
    private TextView tv_nick;
    @Inject(R.id.levelRL)
    private RelativeLayout levelRL;
    @Inject(R.id.iv_level)
    private ImageView iv_level;
    @Inject(R.id.tv_level)
    private TextView tv_level;
    @Inject(R.id.tv_new_xingbi_align)
    private TextView tv_new_xingbi_align;

    /**
     * Viewer count as passed in the "count" extra, shown as-is without parsing.
     */
    private String count;
    /**
     * Fan and point totals at the start of the broadcast, defaulting to 0 when the extra is
     * absent; showInfo measures gains against them.
     */
    private int oldFans;
    private int oldXingzuan;


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_playlive_finish);
    }

    @Override
    protected void initViews() {
        // The label is "收获" followed by the point name from the stored config.
        tv_new_xingbi_align.setText("收获" + App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME());
    }

    @Override
    protected void onSetListener() {
        tv_backhome.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_backhome:
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        count = intent.getStringExtra("count");
        oldFans = intent.getIntExtra("fans", 0);
        oldXingzuan = intent.getIntExtra("point", 0);

        tv_viewercount.setText(count);

        // The request is asynchronous, so the profile set below uses the user info cached before
        // any response arrives.
        getUserInfo();
        UserInfo userInfo = App.getApp().getUserInfo();
        ImageUtil.showUrl(this, iv_avatar, 100, 100, NetConfig.getAvatar(userInfo));
        if (userInfo.isMan()) {
            iv_gender.setImageResource(R.drawable.gender_boy);
        } else {
            iv_gender.setImageResource(R.drawable.gender_girl);
        }
        tv_nick.setText(userInfo.getNickName());

        LevelTable levelTable = LevelTableManager.getInstance().findByRankId(userInfo.getRankid());
        // With no level entry for the rank id, the level row is hidden but still takes up layout
        // space (INVISIBLE rather than GONE).
        if (levelTable == null) {
            levelRL.setVisibility(View.INVISIBLE);
        } else {
            ImageUtil.showUrl(this, iv_level, NetConfig.getImageUrl(levelTable.getImg()));
            tv_level.setText(levelTable.getLevel());
        }
        // The stored value is multiplied by 1000 to compare with the current time in milliseconds.
        // The long literal keeps the product from overflowing int (1,700,000,000 × 1000 is beyond
        // int range). Zero or negative hides the VIP mark, and so does a past time.
        long viptime = App.getApp().getUserInfo().getVip_util() * 1000L;
        if (viptime > 0) {
            long current = DateUtil.getCurrentMS();
            if (viptime - current > 0) {
                iv_isvip.setVisibility(View.VISIBLE);
            } else {
                iv_isvip.setVisibility(View.GONE);
            }
        } else {
            iv_isvip.setVisibility(View.GONE);
        }
    }

    private void getUserInfo() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("getuserinfo");
        params.add("token", App.getApp().getUserInfo().getToken());
        params.add("userid", App.getApp().getUserInfo().getUserid());

        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {

            }

            @Override
            public void onHttpSuccess(String string) {
                try {

                    Gson gson = new Gson();
                    TypeToken<UserDetailResponse> typeToken = new TypeToken<UserDetailResponse>() {
                    };
                    Type type = typeToken.getType();
                    // An empty body makes fromJson return null, and the getApi_code call then
                    // throws; the catch below swallows it so the handler message is still sent.
                    UserDetailResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {
                        saveUserInfo(responseResult);
                    } else {
                        showToastShort("" + responseResult.getApi_msg());
                    }

                } catch (Exception e) {
                }

                // Hands showInfo to mHandler, which was built on the activity's thread, so the
                // views are updated there rather than on the listener's thread.
                mHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Every message, whatever its what value, just runs showInfo.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showInfo();
        }
    };

    /**
     * Gains are current minus starting total, with zero or negative results shown as "0". For
     * example, oldFans 120 with fannum 135 gives "15", and fannum 110 gives "0".
     */
    private void showInfo() {
        UserInfo userInfo = App.getApp().getUserInfo();
        String newfanss="0";
        try {
            int newfans =(int) userInfo.getFannum();
            int offfans = newfans - oldFans;
            if (offfans > 0) {
                newfanss = String.valueOf(offfans);
            } else {
                newfanss = "0";
            }
        }catch (NumberFormatException e) {
        }

        String newpoint = "0";
        try {
            // A non-numeric or null total makes Integer.valueOf throw NumberFormatException, which
            // is caught and leaves "0".
            int newxingzuan = Integer.valueOf(userInfo.getTotalpoint());
            int offxingzuan = newxingzuan - oldXingzuan;
            if (offxingzuan > 0) {
                newpoint = String.valueOf(offxingzuan);
            } else {
                newpoint = "0";
            }
        }catch (NumberFormatException e){
        }

        tv_newfans.setText(newfanss);
        tv_newxingzuan.setText(newpoint);


    }
}
