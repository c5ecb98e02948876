/*
 * Hosts three tabs, for the dynamic list, the shop and the game list, inside R.id.framelayout and
 * switches between them through the app's FragmentManager. Each tab method marks its own label
 * selected and clears the other two. It also sets whether the publish button shows, then displays
 * a child fragment that is created on first use and reused afterwards. While registered on the
 * default EventBus, it turns a step-1 vip or horse purchase request into a switch to the shop tab.
 * After 250 ms it posts the same event type again with step 2 through mHandler.
 */
package com.bratetix.iuandroid.star258.module.found;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.FragmentManager;
import com.bratetix.iuandroid.star258.application.base.BaseFragment;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.entity.event.SkipToHorseBuyEvent;
import com.bratetix.iuandroid.star258.entity.event.SkipToVipBuyEvent;
import com.bratetix.iuandroid.star258.module.found.dynamic.DynamicListFragment;
import com.bratetix.iuandroid.star258.module.found.dynamic.PublishActivity;
import com.bratetix.iuandroid.star258.module.found.game.GameListFragment;
import com.bratetix.iuandroid.star258.module.found.shop.ShopFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FoundFragment extends BaseFragment {

    @Inject(R.id.tv_dynamic)
    private TextView tv_dynamic;

    @Inject(R.id.tv_market)
    private TextView tv_market;

    @Inject(R.id.tv_game)
    private TextView tv_game;

    @Inject(R.id.iv_publish)
    private ImageView iv_publish;

    /**
     * Set in afterOnCreate; the tab methods call it, so none of them may run before then.
     */
    private FragmentManager mFragmentManager;

    /**
     * Null until the tab is first opened, then kept so switching back reuses the same instance and
     * its state.
     */
    private DynamicListFragment mDynamicListFragment;
    private ShopFragment mShopFragment;
    private GameListFragment mGameListFragment;

    /**
     * what 0 re-posts the vip request and what 1 the horse request, both as step 2. This fragment
     * ignores step 2, so the re-posted event does not loop back into another switch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://切到商城后，继续跳转到vip购买
                    EventBus.getDefault().post(new SkipToVipBuyEvent(2));
                    break;
                case 1:
                    EventBus.getDefault().post(new SkipToHorseBuyEvent(2));
                    break;
            }
        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_found);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        tv_dynamic.setOnClickListener(this);
        tv_market.setOnClickListener(this);
        tv_game.setOnClickListener(this);
        iv_publish.setOnClickListener(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate and paired with unregister in onDestroy, so the
        // subscriber methods are reachable only between these two calls.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mFragmentManager = initFragmentManager(R.id.framelayout);
        // The dynamic tab is the default view when the fragment is created.
        onDynamicSelected();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_publish:
                startActivity(PublishActivity.class);
                break;
            case R.id.tv_game:
                onGameSelected();
                break;
            case R.id.tv_dynamic:
                onDynamicSelected();
                break;
            case R.id.tv_market:
                onMarketSelected();
                break;
        }
    }

    private void onDynamicSelected() {
        tv_dynamic.setSelected(true);
        tv_market.setSelected(false);
        tv_game.setSelected(false);

        // The publish button shows only on this tab; the shop and game tabs set it INVISIBLE,
        // which keeps its layout space.
        iv_publish.setVisibility(View.VISIBLE);

        if (mDynamicListFragment == null) {
            mDynamicListFragment = new DynamicListFragment();
        }
        mFragmentManager.showChildFragment(mDynamicListFragment);
    }

    private void onMarketSelected() {
        tv_dynamic.setSelected(false);
        tv_market.setSelected(true);
        tv_game.setSelected(false);

        iv_publish.setVisibility(View.INVISIBLE);

        if (mShopFragment == null) {
            mShopFragment = new ShopFragment();
        }
        mFragmentManager.showChildFragment(mShopFragment);
    }

    private void onGameSelected() {
        tv_dynamic.setSelected(false);
        tv_market.setSelected(false);
        tv_game.setSelected(true);

        iv_publish.setVisibility(View.INVISIBLE);

        if (mGameListFragment == null) {
            mGameListFragment = new GameListFragment();
        }
        mFragmentManager.showChildFragment(mGameListFragment);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowVipBuy(SkipToVipBuyEvent event) {
        // Only step 1 is handled here: switch to the shop tab first, then send message 0 so the
        // step-2 post happens 250 ms after the switch.
        if (event.getStep() == 1) {
            onMarketSelected();
            mHandler.sendEmptyMessageDelayed(0, 250);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowHorseBuy(SkipToHorseBuyEvent event) {
        // Same flow as the vip request, using message 1 so the handler re-posts a horse purchase
        // event.
        if (event.getStep() == 1) {
            onMarketSelected();
            mHandler.sendEmptyMessageDelayed(1, 250);
        }
    }

}
