/*
 * Shows a bottom-anchored dialog where the user picks a gift, a backpack item or a game, and sends
 * the chosen gift or item to a target user id through a caller-supplied Listener. Three
 * RecyclerViews share one tab strip. Gifts come from stored preferences, while backpack items and
 * games are fetched over HTTP. onClick switches tabs and sets mode, which decides which list the
 * send button reads its selection from. Each item carries its own selected flag, kept unique by
 * setSelected and found again by getSelectedGift or getSelectedBag. After a successful send,
 * GiftPlusTimeTask swaps the send button for a countdown button that repeats the send, and
 * EventBus carries red-packet, game, balance and backpack-count events.
 */
package com.bratetix.iuandroid.star258.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseDialog;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.entity.event.FHBEvent;
import com.bratetix.iuandroid.star258.entity.event.GameEvent;
import com.bratetix.iuandroid.star258.entity.event.NotifyBagCountEvent;
import com.bratetix.iuandroid.star258.module.personal.mine.MyBalanceActivity;
import com.bratetix.iuandroid.star258.pojo.game.GameListResponse;
import com.bratetix.iuandroid.star258.pojo.room.BagListResponse;
import com.bratetix.iuandroid.star258.pojo.room.GiftListResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.pop.SendGiftNumPop;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.CountDownTimer;
import lib.util.DisplayUtil;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnShowListener so that onShow can refresh the balance and reset the send controls
 * every time the dialog appears, not only on creation.
 */
public class GiftDialog extends BaseDialog implements DialogInterface.OnShowListener {

    @Inject(R.id.countLL)
    private LinearLayout countLL;
    @Inject(R.id.tv_count)
    private TextView tv_count;
    @Inject(R.id.tv_money)
    private TextView tv_money;
    @Inject(R.id.tv_sendgif)
    private TextView tv_sendgif;
    @Inject(R.id.giftplusLL)
    private LinearLayout giftplusLL;
    @Inject(R.id.tv_giftplus)
    private TextView tv_giftplus;
    @Inject(R.id.tv_gift)
    private TextView tv_gift;
    @Inject(R.id.tv_game)
    private TextView tv_game;
    @Inject(R.id.tv_bag)
    private TextView tv_bag;
    @Inject(R.id.tv_giftdes)
    private AutofitTextView tv_giftdes;
    @Inject(R.id.giftRL)
    private RelativeLayout giftRL;

    @Inject(R.id.chargeLL)
    private LinearLayout chargeLL;
    /**
     * Length in milliseconds of the repeat-send window. With the 100 ms tick used below, the
     * countdown text starts at 3000 / 100 = 30.
     */
    private long mGiftPlusTime = 3000;
    private Listener listener;
    private String userid;
    @Inject(R.id.rv_gifts)
    private MyRecyclerView rv_gifts;
    @Inject(R.id.rv_bag)
    private MyRecyclerView rv_bag;
    @Inject(R.id.rv_game)
    private MyRecyclerView rv_game;

    private ArrayList<GiftListResponse.Gift> mGifts;
    private ArrayList<BagListResponse.BagItem> mBags;
    private ArrayList<GameListResponse.GameItem> mGames;
    private Adapter mAdapter;
    private BagAdapter mBagAdapter;
    private GameAdapter mGameAdapter;
    /**
     * Side length in pixels of every gift and backpack cell, set in afterOnCreate and read by the
     * adapters at bind time. Cells are square because mItemHeight copies this value.
     */
    private int mItemWidth;
    private int mItemHeight;

    /**
     * Quantity multiplied into the price check and passed to onSendGift. It starts at 1, is
     * changed only by the number popup, and is kept across tab switches and sends.
     */
    private int selectedCount = 1;

    private SendGiftNumPop mNumPop;

    /**
     * Built during field initialization, so it relies on mGiftPlusTime being declared above it.
     * Java runs instance initializers in textual order, so moving that field below this one would
     * build the timer with 0.
     */
    GiftPlusTimeTask timeTask = new GiftPlusTimeTask(mGiftPlusTime, 100);

    private static final int MODE_GIFT = 0;
    private static final int MODE_BAG = 1;

    /**
     * Only the gift and backpack tabs change mode. Opening the game tab leaves it as it was, so
     * the send buttons keep reading from the last gift or backpack list chosen.
     */
    private int mode = MODE_GIFT;

    public GiftDialog(Context context) {
        super(context, R.style.giftdialog);
    }

    public GiftDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected GiftDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_gift);
    }

    @Override
    protected void initViews() {
        // Places the dialog window at the bottom of the screen.
        initWindow(1, 0, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        // The dialog handles its own show event and all tab and button clicks. Android keeps a
        // single dismiss listener, so a later setOnDismissListener call would stop onHide from
        // reaching the Listener.
        this.setOnShowListener(this);
        tv_sendgif.setOnClickListener(this);
        countLL.setOnClickListener(this);
        chargeLL.setOnClickListener(this);
        giftplusLL.setOnClickListener(this);
        tv_gift.setOnClickListener(this);
        tv_game.setOnClickListener(this);
        tv_bag.setOnClickListener(this);

        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onHide();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_gift:
                tv_gift.setSelected(true);
                tv_game.setSelected(false);
                tv_bag.setSelected(false);

                giftRL.setVisibility(View.VISIBLE);
                rv_game.setVisibility(View.GONE);
                rv_gifts.setVisibility(View.VISIBLE);
                rv_bag.setVisibility(View.GONE);
                mode = MODE_GIFT;
                // Send enablement is recomputed from the gift list, because the backpack tab may
                // have left the button in the state of the backpack selection.
                GiftListResponse.Gift gift = getSelectedGift();
                if (gift == null) {
                    tv_sendgif.setEnabled(false);
                } else {
                    tv_sendgif.setEnabled(true);
                }

                break;
            case R.id.chargeLL:
                // cancel() also dismisses the dialog, so the Listener's onHide still runs when the
                // user leaves for the balance screen.
                getActivity().startActivity(new Intent(getActivity(), MyBalanceActivity.class));
                this.cancel();
                break;
            case R.id.tv_game:
                tv_gift.setSelected(false);
                tv_game.setSelected(true);
                tv_bag.setSelected(false);

                giftRL.setVisibility(View.GONE);
                rv_game.setVisibility(View.VISIBLE);
                // The game list is fetched again every time this tab is opened, so the online
                // counts are refreshed on each visit.
                getGames();
                break;
            case R.id.tv_bag:
                tv_gift.setSelected(false);
                tv_game.setSelected(false);
                tv_bag.setSelected(true);

                giftRL.setVisibility(View.VISIBLE);
                rv_game.setVisibility(View.GONE);
                rv_bag.setVisibility(View.VISIBLE);
                rv_gifts.setVisibility(View.GONE);

                mode = MODE_BAG;

                BagListResponse.BagItem gift2 = getSelectedBag();
                if (gift2 == null) {
                    tv_sendgif.setEnabled(false);
                } else {
                    tv_sendgif.setEnabled(true);
                }

                break;
            case R.id.countLL:
                showNumPop();
                break;
            // For gifts, the balance string is parsed as a long and compared with price ×
            // selectedCount. For example, price 10 and count 66 needs a balance of at least 660.
            // Any exception, such as an unparsable balance, is swallowed and the tap does nothing.
            // Backpack items skip the balance check. When onSendGift returns true, the countdown
            // starts and replaces this button with giftplusLL.
            case R.id.tv_sendgif:
                if (listener != null) {
                    if (mode == MODE_GIFT) {
                        GiftListResponse.Gift gift1 = getSelectedGift();
                        try {
                            long myxingbi = Long.valueOf(App.getApp().getUserInfo().getBalance());
                            long price = gift1.getPrice() * selectedCount;
                            if (myxingbi >= price) {
                                if (listener.onSendGift(gift1.getId(), userid, selectedCount)) {
                                    timeTask.start();
                                }
                            } else {
                                // Shown instead of sending when the balance is below the total
                                // price.
                                showToastShort("\u4f59\u989d\u4e0d\u8db3\uff01");
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        BagListResponse.BagItem gift1 = getSelectedBag();
                        if (listener.onSendGift(gift1.getItem().getId(), userid, selectedCount)) {
                            timeTask.start();
                        }
                    }


                }
                break;
            // Repeat-send button, visible only while the countdown runs. It applies the same
            // balance check and listener call as the send button, but a successful send calls
            // reStart on the countdown instead of start.
            case R.id.giftplusLL:
                if (listener != null) {
                    if (mode == MODE_GIFT) {
                        GiftListResponse.Gift gift1 = getSelectedGift();
                        try {
                            long myxingbi = Long.valueOf(App.getApp().getUserInfo().getBalance());
                            long price = gift1.getPrice() * selectedCount;
                            if (myxingbi >= price) {
                                if (listener.onSendGift(gift1.getId(), userid, selectedCount)) {
                                    timeTask.reStart();
                                }
                            } else {
                                showToastShort("\u4f59\u989d\u4e0d\u8db3\uff01");
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        BagListResponse.BagItem gift1 = getSelectedBag();
                        // The backpack selection is null-checked before use, and when it is null
                        // nothing is sent.
                        if (gift1 != null && listener.onSendGift(gift1.getItem().getId(), userid, selectedCount)) {
                            timeTask.reStart();
                        }
                    }
                }
                break;
        }
    }

    /**
     * The popup is created once on first use and then reused. Its listener writes both
     * selectedCount and the count label.
     */
    private void showNumPop(){
        if (mNumPop == null) {
            mNumPop = new SendGiftNumPop(getActivity());
            mNumPop.setListener(new SendGiftNumPop.Listener() {
                @Override
                public void onSelected(int num) {
                    selectedCount = num;
                    tv_count.setText(String.valueOf(selectedCount));
                }
            });
        }
        int height = DisplayUtil.dip2px(125, getActivity());
        // A negative offset of the popup's 125dp height plus 45dp raises it above countLL instead
        // of below it. For example, at density 2 the offset is -(90 + 250) = -340 px.
        int offy = -(DisplayUtil.dip2px(45, getActivity()) + height);
        mNumPop.showAsDropDown(countLL, 0, offy);
    }

    /**
     * The id passed as toid to every onSendGift call. If this is never called, null is passed.
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Resetting to the send button matters here because a countdown from an earlier showing
        // may have left giftplusLL visible when the dialog was dismissed.
        tv_money.setText(App.getApp().getUserInfo().getBalance());
        giftplusLL.setVisibility(View.INVISIBLE);
        tv_sendgif.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onShow();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds the three adapters, starts both network fetches, and disables send unless a stored
     * gift is already flagged as selected. The cell size is computed after the adapters exist but
     * before the lists are laid out, so binds see the final size.
     */
    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initList();
        initGameList();
        initBagList();
        getGames();
        getBags();
        GiftListResponse.Gift gift = getSelectedGift();
        if (gift == null) {
            tv_sendgif.setEnabled(false);
        }
        tv_gift.setSelected(true);
        tv_game.setSelected(false);
        tv_bag.setSelected(false);

        // A quarter of the screen width minus 4 px. For example, a 1080 px wide screen gives 266
        // px cells, so four columns fill a row.
        mItemWidth = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 4 - 4;
        mItemHeight = mItemWidth;

        // Two cell rows plus 80dp. On a 1080 px screen at density 3 this gives 532 + 240 = 772 px.
        // The backpack list gets just the two rows, 532 px.
        rv_game.getLayoutParams().height = mItemHeight * 2 + DisplayUtil.dip2px(80, getActivity());
        rv_bag.getLayoutParams().height = mItemHeight * 2;

    }

    /**
     * The game list height plus 40dp. This is meaningful only after afterOnCreate has set that
     * height.
     */
    public int getDialogHeight() {
        return rv_game.getLayoutParams().height + DisplayUtil.dip2px(40, getActivity());
    }

    private void initList() {
        mGifts = new ArrayList<>();
        // Replaces the list created on the line above with the stored gift list. The adapter and
        // the selection helpers all use this same instance, so selection flags live on its
        // objects.
        mGifts=App.getApp().getGiftListFromPreference();
        mAdapter = new Adapter(getActivity(), mGifts);
        // Two rows scrolling horizontally. The row count matches the two-row height given to the
        // lists.
        rv_gifts.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.HORIZONTAL, false));
        rv_gifts.setAdapter(mAdapter);
    }

    private void initBagList() {
        mBags = new ArrayList<>();
        // The adapter keeps this list instance, which getBags refills in place with clear and
        // addAll. Assigning a new list to mBags would detach it from the adapter.
        mBagAdapter = new BagAdapter(getActivity(), mBags);
        rv_bag.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.HORIZONTAL, false));
        rv_bag.setAdapter(mBagAdapter);
    }

    private void initGameList() {
        mGames = new ArrayList<>();
        mGameAdapter = new GameAdapter(getActivity(), mGames);
        rv_game.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_game.setAdapter(mGameAdapter);
        // Draws the shape_div drawable between game rows.
        rv_game.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).drawable(R.drawable.shape_div).build());
    }

    private void getGames() {
        // Parses the reply with Gson and only applies it when api_code is "200". Any other code, a
        // network error or a parse exception leaves the current game list untouched.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/game/list?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
            }

            @Override
            public void onHttpSuccess(String string) {
                super.onHttpSuccess(string);
                try {
                    Gson gson = new Gson();
                    TypeToken<GameListResponse> typeToken = new TypeToken<GameListResponse>() {
                    };
                    Type type = typeToken.getType();

                    GameListResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {

                        ArrayList<GameListResponse.GameItem> games = (ArrayList<GameListResponse.GameItem>) responseResult.getData();
                        // The list is cleared and refilled in place, so the adapter keeps its
                        // reference. An empty or missing data list leaves the games empty.
                        mGames.clear();
                        if (!(games == null || games.size() == 0))
                            mGames.addAll(games);

                        mGameAdapter.notifyDataSetChangedHandler();


                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void getBags() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // Asks for page 0 with num set to 1000, so the backpack is loaded in a single request.
        params.add("page", "0");
        params.add("num", "1000");
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/user/backpack/list?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
            }

            @Override
            public void onHttpSuccess(String string) {
                super.onHttpSuccess(string);
                try {
                    Gson gson = new Gson();
                    TypeToken<BagListResponse> typeToken = new TypeToken<BagListResponse>() {
                    };
                    Type type = typeToken.getType();

                    BagListResponse responseResult = gson.fromJson(string, type);
                    // Handled like the game reply: only a "200" api_code replaces the backpack
                    // contents, and failures are ignored.
                    if (responseResult.getApi_code().equals("200")) {

                        ArrayList<BagListResponse.BagItem> bags = (ArrayList<BagListResponse.BagItem>) responseResult.getData();
                        mBags.clear();
                        if (!(bags == null || bags.size() == 0))
                            mBags.addAll(bags);

                        mBagAdapter.notifyDataSetChangedHandler();


                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyMoney(GiftDialog heihei) {
        tv_money.setText(App.getApp().getUserInfo().getBalance());
    }

    /**
     * Finds the first backpack entry with the event's item id and a positive count, then subtracts
     * the event count, clamping at zero. For example, 5 held and 10 sent leaves 0. Entries already
     * at 0 are skipped, and at most one entry changes per event.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void notifyCount(NotifyBagCountEvent event) {
        for (BagListResponse.BagItem bag : mBags) {
            if (event.getId().equals(bag.getItem().getId()) && bag.getItem_num() > 0) {
                int remain = bag.getItem_num() - event.getCount();
                if (remain < 0) {
                    remain = 0;
                }
                bag.setItem_num(remain);
                mBagAdapter.notifyDataSetChangedHandler();
                break;
            }
        }
    }

    /**
     * Drives the repeat-send window. onStart shows giftplusLL in place of the send button, each
     * 100 ms tick shows the remaining time in 100 ms units (1500 ms shows 15), and onFinish
     * restores the send button.
     */
    private class GiftPlusTimeTask extends CountDownTimer {

        public GiftPlusTimeTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onStart() {
            giftplusLL.setVisibility(View.VISIBLE);
            tv_sendgif.setVisibility(View.INVISIBLE);
            tv_giftplus.setText(String.valueOf(mGiftPlusTime / 100));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_giftplus.setText(String.valueOf(millisUntilFinished / 100));
        }

        @Override
        public void onFinish() {
            giftplusLL.setVisibility(View.INVISIBLE);
            tv_sendgif.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tapping the selected gift clears it and disables send. Tapping another gift cancels any
     * running countdown, restores the send button and clears every other flag, so at most one gift
     * is selected. The description label follows the tapped gift in both cases.
     */
    private void setSelected(GiftListResponse.Gift gift) {
        if (gift.isSelected()) {
            gift.setSelected(false);
            tv_sendgif.setEnabled(false);
        } else {
            timeTask.cancel();
            giftplusLL.setVisibility(View.INVISIBLE);
            tv_sendgif.setVisibility(View.VISIBLE);
            for (GiftListResponse.Gift g : mGifts) {
                g.setSelected(false);
            }
            gift.setSelected(true);
            tv_sendgif.setEnabled(true);
        }
        tv_giftdes.setText(gift.getIntr());

    }

    /**
     * Backpack version of the gift selection toggle, with the same rules applied to mBags. The
     * description comes from the item's desc.
     */
    private void setSelected(BagListResponse.BagItem gift) {
        if (gift.isSelected()) {
            gift.setSelected(false);
            tv_sendgif.setEnabled(false);
        } else {
            timeTask.cancel();
            giftplusLL.setVisibility(View.INVISIBLE);
            tv_sendgif.setVisibility(View.VISIBLE);
            for (BagListResponse.BagItem g : mBags) {
                g.setSelected(false);
            }
            gift.setSelected(true);
            tv_sendgif.setEnabled(true);
        }
        tv_giftdes.setText(gift.getItem().getDesc());

    }

    /**
     * Returns the last flagged gift, or null when none is flagged. Because setSelected keeps at
     * most one flag, this is the single current selection.
     */
    private GiftListResponse.Gift getSelectedGift() {
        GiftListResponse.Gift result = null;
        for (GiftListResponse.Gift g : mGifts) {
            if (g.isSelected()) {
                result = g;
            }
        }
        return result;
    }

    private BagListResponse.BagItem getSelectedBag() {
        BagListResponse.BagItem result = null;
        for (BagListResponse.BagItem g : mBags) {
            if (g.isSelected()) {
                result = g;
            }
        }
        return result;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Default callbacks do nothing. onSendGift returns true by default, which tells the dialog to
     * start or restart the countdown after a send.
     */
    public static class Listener {
        /**
         * Called from onShow each time the dialog appears.
         */
        public void onShow() {

        }

        /**
         * Called from the dismiss listener, which covers cancel as well as dismiss.
         */
        public void onHide() {

        }

        /**
         * The return value decides whether the countdown starts or restarts. Returning false
         * leaves the send button in place.
         */
        public boolean onSendGift(String giftid, String toid, int count) {

            return true;

        }

        public void onGiftPlus(String giftid, int count) {

        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_gift)
        public ImageView iv_gift;
        @LibRecInject(R.id.tv_name)
        public TextView tv_name;
        @LibRecInject(R.id.tv_price)
        public TextView tv_price;
        @LibRecInject(R.id.tv_exp)
        public TextView tv_exp;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    private class Adapter extends BaseAdapter<Holder, GiftListResponse.Gift> {
        public Adapter(Context context, ArrayList<GiftListResponse.Gift> datas) {
            super(context, datas);
        }

        // the first item is the red packet entry
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {

                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case 0:
                    // The red-packet cell uses its own layout, so price, experience and name are
                    // never bound into it.
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_giftlist_redpack, parent, false);
                    break;
                case 1:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_giftlist, parent, false);
                    break;
            }


            return view;
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            // Every cell is forced to the square size from afterOnCreate, so four columns fit
            // across the screen.
            holder.itemView.getLayoutParams().width = mItemWidth;
            holder.itemView.getLayoutParams().height = mItemHeight;


            final GiftListResponse.Gift gift = getItem(position);
            ImageUtil.showUrl(getContext(), holder.iv_gift, 150, 150, NetConfig.getImageUrl(gift.getIcon()));
            if (position == 0) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Instead of selecting anything, this cell posts an FHBEvent and closes
                        // the dialog.
                        EventBus.getDefault().post(new FHBEvent());
                        dismiss();
                    }
                });
            } else {
                holder.tv_price.setText(String.valueOf(gift.getPrice()));
                holder.tv_exp.setText(String.valueOf(gift.getExp()));
                holder.tv_name.setText(gift.getName());
                holder.itemView.setSelected(gift.isSelected());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSelected(gift);
                        // Rebinds every cell so that the previously selected cell loses its
                        // highlight as well.
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    private class BagHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_gift)
        public ImageView iv_gift;
        @LibRecInject(R.id.tv_name)
        public TextView tv_name;
        @LibRecInject(R.id.tv_count)
        public TextView tv_count;
        @LibRecInject(R.id.tv_exp)
        public TextView tv_exp;

        public BagHolder(View itemView) {
            super(itemView);
        }
    }

    private class BagAdapter extends BaseAdapter<BagHolder, BagListResponse.BagItem> {
        public BagAdapter(Context context, ArrayList<BagListResponse.BagItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_baglist, parent, false);
        }

        @Override
        protected BagHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new BagHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(BagHolder holder, int position) {
            holder.itemView.getLayoutParams().width = mItemWidth;
            holder.itemView.getLayoutParams().height = mItemHeight;

            final BagListResponse.BagItem gift = getItem(position);
            ImageUtil.showUrl(getContext(), holder.iv_gift, 150, 150, NetConfig.getImageUrl(gift.getItem().getIcon()));
            // Shows the held quantity, which notifyCount lowers after backpack sends.
            holder.tv_count.setText(String.valueOf(gift.getItem_num()));
            holder.tv_exp.setText(String.valueOf(gift.getItem().getExp()));
            holder.tv_name.setText(gift.getItem().getName());
            holder.itemView.setSelected(gift.isSelected());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same toggle as the gift cells, followed by a full rebind so the old
                    // highlight clears.
                    setSelected(gift);
                    notifyDataSetChanged();
                }
            });

        }
    }

    private class GameHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_ico)
        public ImageView iv_ico;
        @LibRecInject(R.id.tv_name)
        public TextView tv_name;
        @LibRecInject(R.id.tv_num)
        public TextView tv_num;
        @LibRecInject(R.id.tv_play)
        public TextView tv_play;

        public GameHolder(View itemView) {
            super(itemView);
        }
    }

    private class GameAdapter extends BaseAdapter<GameHolder, GameListResponse.GameItem> {
        public GameAdapter(Context context, ArrayList<GameListResponse.GameItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_game_list, parent, false);
        }

        @Override
        protected GameHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new GameHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(GameHolder holder, final int position) {
            final GameListResponse.GameItem item = getItem(position);
            holder.tv_num.setText(String.valueOf(item.getOnline()));
            holder.tv_name.setText(item.getName());
            // The game icon URL is used as given, unlike gift and backpack icons, which go through
            // NetConfig.getImageUrl.
            ImageUtil.showUrl(getContext(), holder.iv_ico, 150, 150, item.getIcon());
            holder.tv_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts the game's address with the user's token appended as a query
                    // parameter, along with the game name, then closes the dialog.
                    EventBus.getDefault().post(new GameEvent(item.getHttp_address() + "?token=" + App.getApp().getUserInfo().getToken(), item.getName()));
                    dismiss();
                }
            });


        }
    }
}
