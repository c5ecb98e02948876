/*
 * Shows a user's contribution ranking in a panel as wide as the screen: three rank list fragments
 * for day, month and total sit in a swipeable banner, tab labels jump between them, and a header
 * shows the user's details. The user id comes from the intent extra "userinfo". It goes to each
 * fragment as an argument when the fragments are created, and through notifyUser when a new intent
 * arrives, which also fetches the header again. The request callback parses the response and posts
 * message 1 to a Handler, whose showInfo fills the header from the stored mUserInfo.
 */
package com.bratetix.iuandroid.star258.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseFragmentAdapter;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.db.level.LevelTable;
import com.bratetix.iuandroid.star258.db.level.LevelTableManager;
import com.bratetix.iuandroid.star258.entity.UserInfo;
import com.bratetix.iuandroid.star258.module.ranking.RankListFragment;
import com.bratetix.iuandroid.star258.pojo.login.UserDetailResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.util.DateUtil;
import lib.util.DisplayUtil;
import lib.viewpager.banner.ConvenientBanner;

public class ContributionListActivity extends BaseActivity {

    /**
     * Id of the user whose ranks and details are shown, read from the "userinfo" extra in
     * onGetIntent and onNewIntent; null if the extra is absent.
     */
    private String mUserId;

    @Inject(R.id.parentLL)
    private LinearLayout parentLL;
    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.tv_day)
    private TextView tv_day;
    @Inject(R.id.tv_month)
    private TextView tv_month;
    @Inject(R.id.tv_total)
    private TextView tv_total;
    /**
     * Holds the three fragments; page indices 0, 1 and 2 are day, month and total, matching
     * onClick and each fragment's "type" argument.
     */
    @Inject(R.id.cb_banner)
    private ConvenientBanner cb_banner;
    /**
     * Indicator that follows the page scroll, moved and squashed in onPageScrolled.
     */
    @Inject(R.id.iv_banyuan)
    private ImageView iv_banyuan;

    @Inject(R.id.tv_totalpoint)
    private TextView tv_totalpoint;
    @Inject(R.id.iv_avatar)
    private ImageView iv_avatar;
    @Inject(R.id.iv_gender)
    private ImageView iv_gender;
    @Inject(R.id.tv_nick)
    private TextView tv_nick;
    @Inject(R.id.iv_level)
    private ImageView iv_level;
    @Inject(R.id.tv_level)
    private TextView tv_level;
    @Inject(R.id.levelRL)
    private RelativeLayout levelRL;
    @Inject(R.id.iv_isvip)
    private ImageView iv_isvip;
    /**
     * Last parsed response, written by the request callback and read by showInfo.
     */
    private UserDetailResponse mUserInfo;


    private RankListFragment mDayFragment;
    private RankListFragment mMonthFragment;
    private RankListFragment mTotalFragment;


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialogactivity_contributionlist);
    }

    @Override
    protected void initViews() {
        // Stretches the root layout to the display's full pixel width.
        parentLL.getLayoutParams().width = DisplayUtil.getDisplayMetrics(this).widthPixels;
        tv_title.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME() + "贡献榜");
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_day.setOnClickListener(this);
        tv_month.setOnClickListener(this);
        tv_total.setOnClickListener(this);
        cb_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fractional page position; page 0 with offset 0.5 gives 0.5, halfway to the month
                // page.
                float now = position + positionOffset;
                // Offsets from the middle tab: at page 1 the translation is 0, at page 0 it is
                // minus the day-to-month distance, at page 2 plus that distance.
                iv_banyuan.setTranslationX((now - 1) * DisplayUtil.getViewDistX(tv_month, tv_day));
                // Pivot at the bottom edge, so the vertical scale below shrinks the indicator
                // toward its base.
                iv_banyuan.setPivotY(iv_banyuan.getHeight());
                // Scale is 1 at offset 0 or 1 and 0 halfway; offset 0.25 gives |0.5 - 0.25| * 2 =
                // 0.5.
                iv_banyuan.setScaleY(Math.abs(0.5f - positionOffset) * 2);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Tabs select banner pages by index, and the back icon closes the activity.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_day:
                cb_banner.setCurrentItem(0);
                break;
            case R.id.tv_month:
                cb_banner.setCurrentItem(1);
                break;
            case R.id.tv_total:
                cb_banner.setCurrentItem(2);
                break;
        }
    }


    @Override
    protected void onGetIntent(Intent intent) {
        mUserId = intent.getStringExtra("userinfo");
    }

    /**
     * Reuses the fragments built in afterOnCreate, updating them with the new id instead of
     * creating new ones, then reloads the header.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mUserId = intent.getStringExtra("userinfo");
        mDayFragment.notifyUser(mUserId);
        mMonthFragment.notifyUser(mUserId);
        mTotalFragment.notifyUser(mUserId);
        getUserInfo();
    }

    /**
     * Starts the header request, then builds the fragments with mUserId as stored by onGetIntent.
     */
    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        getUserInfo();
        mDayFragment = new RankListFragment();
        Bundle daybundle = new Bundle();
        // Type 0, 1 and 2 tell each fragment which period to list and match the banner page order.
        daybundle.putInt("type", 0);
        daybundle.putString("userinfo", mUserId);
        mDayFragment.setArguments(daybundle);

        mMonthFragment = new RankListFragment();
        Bundle monthbundle = new Bundle();
        monthbundle.putInt("type", 1);
        monthbundle.putString("userinfo", mUserId);
        mMonthFragment.setArguments(monthbundle);

        mTotalFragment = new RankListFragment();
        Bundle totalbundle = new Bundle();
        totalbundle.putInt("type", 2);
        totalbundle.putString("userinfo", mUserId);
        mTotalFragment.setArguments(totalbundle);

        ArrayList<RankListFragment> fragments = new ArrayList<>();
        fragments.add(mDayFragment);
        fragments.add(mMonthFragment);
        fragments.add(mTotalFragment);

        Adapter adapter = new Adapter(this, getSupportFragmentManager(), fragments);
        cb_banner.setAdapter(adapter);
        // Opens on the month page, where the indicator's translation is zero.
        cb_banner.setCurrentItem(1);
        // With three pages, a limit of 3 keeps every fragment alive, so switching tabs does not
        // rebuild the lists.
        cb_banner.getViewPager().setOffscreenPageLimit(3);

    }


    /**
     * Adds nothing to BaseFragmentAdapter; it only fixes the element type to RankListFragment.
     */
    private class Adapter extends BaseFragmentAdapter<RankListFragment> {

        public Adapter(Context context, FragmentManager fm, ArrayList<RankListFragment> fragments) {
            super(context, fm, fragments);
        }
    }


    /**
     * Asks the API action "getuserinfo" for the viewed user, sending the logged-in user's token
     * along with mUserId.
     */
    private void getUserInfo() {

        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("getuserinfo");
        params.add("token", App.getApp().getUserInfo().getToken());
        params.add("userid", mUserId);

        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
            }

            @Override
            public void onHttpSuccess(String bodyStr) {
                super.onHttpSuccess(bodyStr);
                try {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass captures the generic type that Gson needs
                    // to build a UserDetailResponse.
                    TypeToken<UserDetailResponse> typeToken = new TypeToken<UserDetailResponse>() {
                    };
                    Type type = typeToken.getType();
                    mUserInfo = gson.fromJson(bodyStr, type);
                    // Success is the string code "200"; any other code shows the server's api_msg
                    // as a toast. If the body parses to null or throws, the empty catch ends the
                    // call and the header keeps its old content.
                    if (mUserInfo.getApi_code().equals("200")) {
                        // Leaves drawing to mHandler, which calls showInfo.
                        mHandler.sendEmptyMessage(1);
                    } else {
                        showToastShort("" + mUserInfo.getApi_msg());
                    }

                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Created with the activity and bound to the looper of the thread that builds it; only message
     * 1 does anything.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showInfo();
                    break;
            }
        }
    };

    /**
     * Fills a new UserInfo from the response through userInfoTrans and returns that call's result.
     */
    private UserInfo valueTrans(UserDetailResponse userInfoResponse) {
        UserInfo userInfo = new UserInfo();
        return userInfoTrans(userInfo, userInfoResponse);
    }

    private void showInfo() {
        UserInfo userInfo = valueTrans(mUserInfo);
        tv_totalpoint.setText(userInfo.getTotalpoint());
        ImageUtil.showUrl(this, iv_avatar, 100, 100, NetConfig.getAvatar(userInfo));
        if (userInfo.isMan()) {
            iv_gender.setImageResource(R.drawable.gender_boy);
        } else {
            iv_gender.setImageResource(R.drawable.gender_girl);
        }
        tv_nick.setText(userInfo.getNickName());
        // Looks up the level row for the user's rank id; no row hides the whole level block
        // instead of showing an empty badge.
        LevelTable levelTable = LevelTableManager.getInstance().findByRankId(userInfo.getRankid());
        if (levelTable == null) {// 就没有这个等级
            levelRL.setVisibility(View.INVISIBLE);
        } else {
            ImageUtil.showUrl(this, iv_level, NetConfig.getImageUrl(levelTable.getImg()));
            tv_level.setText(levelTable.getLevel());
        }
        // vip_util is in seconds and is multiplied to milliseconds to compare with the current
        // time; 2000 becomes 2,000,000 ms. Zero or less means no VIP, and a past expiry also hides
        // the badge.
        long viptime = userInfo.getVip_util() * 1000L;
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

}
