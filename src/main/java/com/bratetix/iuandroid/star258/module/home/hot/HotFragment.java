/*
 * Builds a screen made of a looping banner, a list of xingxiu sections that each hold a horizontal
 * strip of ranked people, and a list of themes. A pull-to-refresh header, opened automatically
 * once the lists are set up, fires three independent GET requests. Each callback parses its JSON
 * with Gson, fills mAdvs or one of the shared lists, and posts a message to mHandler so the
 * visible changes happen in handleMessage. Three flags record which requests have answered; only
 * when all three have, whether they succeeded or not, does checkAllGet clear them and close the
 * header. Adapter renders both lists with one holder type switched on DataItem's tag, ChildAdapter
 * renders the nested strip, and BannerAdapter opens banner links, adding the user's token for the
 * host of NetConfig.HOST.
 */
package com.bratetix.iuandroid.star258.module.home.hot;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.adapter.BaseBannerAdapter;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseFragment;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.module.home.xingxiu.XingxiuFragment;
import com.bratetix.iuandroid.star258.module.home.xingxiu.XingxiuInfoActivity;
import com.bratetix.iuandroid.star258.module.theme.ThemeListActivity;
import com.bratetix.iuandroid.star258.pojo.home.AdvResponse;
import com.bratetix.iuandroid.star258.pojo.home.ThemeResponse;
import com.bratetix.iuandroid.star258.pojo.home.XingxiuResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.activity.WebViewActivity;
import com.bratetix.iuandroid.star258.widget.view.HorizontalListView;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.AutoMeasureLinearLayoutManager;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.divider.VerticalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DisplayUtil;
import lib.util.PackageUtil;
import lib.viewpager.banner.ConvenientBanner;
import lib.viewpager.banner.adapter.ViewHolder;
import lib.viewpager.inject.LibBannerInject;

import org.greenrobot.eventbus.EventBus;

public class HotFragment extends BaseFragment {

    /**
     * Completion flags for the three requests started by one refresh. Each callback sets its own
     * flag on success and on failure, and checkAllGet clears all three once they are all true.
     */
    private boolean isBannerGot = false;
    private boolean isXingxiuGot = false;
    private boolean isThemeGot = false;

    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.bannerLL)
    private LinearLayout bannerLL;
    @Inject(R.id.cb_adv)
    private ConvenientBanner cb_adv;
    @Inject(R.id.rv_theme)
    private MyRecyclerView rv_theme;
    @Inject(R.id.rv_xingxiu)
    private MyRecyclerView rv_xingxiu;

    /**
     * Banner data from the last get_ad reply with code 200. Case 2 of mHandler reads it, so it is
     * assigned before message 2 is sent.
     */
    ArrayList<AdvResponse.AdvItem> mAdvs;
    private Adapter mXingxiuAdapter;
    private Adapter mThemeAdapter;
    private BannerAdapter mBannerAdapter;

    /**
     * Backing lists handed to the two adapters in initList. Replies replace their contents in
     * place with clear and addAll, so the adapters keep working on the same list objects.
     */
    private ArrayList<DataItem> mXingxiu;
    private ArrayList<DataItem> mTheme;
    @Inject(R.id.xingxiuLL)
    private LinearLayout xingxiuLL;

    /**
     * Applies the view changes requested by the network callbacks, on the looper of the thread
     * that constructs the fragment. Codes: 0 closes the refresh header, 1 hides the banner, 2
     * builds and shows it, 3 hides the xingxiu section, 4 shows it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pullView.headFinish();
                    break;
                case 1:
                    bannerLL.setVisibility(View.GONE);
                    break;
                case 2:
                    // The fragment can be detached by the time the reply arrives; the screen width
                    // below needs an activity, so the banner is left as it is then.
                    if (getActivity() == null) {
                        break;
                    }
                    bannerLL.setVisibility(View.VISIBLE);
                    // The banner height is half the screen width, a 2:1 box; on a screen 1080
                    // pixels wide it is 540 pixels tall.
                    bannerLL.getLayoutParams().height = DisplayUtil.getDisplayMetrics(getActivity()).widthPixels / 2;
                    // A new adapter is built for every successful reply, so each refresh replaces
                    // the previous banner pages with the current mAdvs.
                    mBannerAdapter = new BannerAdapter(getContext(), mAdvs);
                    cb_adv.setAdapter(mBannerAdapter);
                    cb_adv.setPageIndicatorOrientation(ConvenientBanner.PageIndicatorOrientation.HORIZONTAL);
                    cb_adv.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.BOTTOM, ConvenientBanner.PageIndicatorAlign.RIGHT);
                    cb_adv.setPageIndicatorVisible(true);
                    // Two drawables are given for the page dots, and the dot count is the number
                    // of banner entries.
                    cb_adv.setPageIndicator(new int[]{R.drawable.shape_indicator_no, R.drawable.shape_indicator_on}, mAdvs.size());
                    cb_adv.setCanLoop(true);
                    // Automatic paging starts with an interval argument of 3000, and looping was
                    // enabled on the line above.
                    cb_adv.startTurning(3000);
                    break;
                case 3:
                    xingxiuLL.setVisibility(View.GONE);
                    break;
                case 4:
                    xingxiuLL.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_hot);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        // Each pull of the header reloads all three parts together; the header stays open until
        // checkAllGet has seen all three replies.
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                getAdvList();
                getXingxiuList();
                getThemeList();
            }
        });
    }

    /**
     * Opens the theme list screen and passes the chosen theme id under the extra key themeid.
     */
    private void toThemeListActivity(String themeid) {
        Intent intent = new Intent(getActivity(), ThemeListActivity.class);
        intent.putExtra("themeid", themeid);
        startActivity(intent);
    }


    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

        // Only the header is used: the footer and its automatic trigger are turned off, and this
        // screen has no paging.
        pullView.setDelayDist(150);
        pullView.setNeedAutoFooter(false);
        pullView.setNeedFooter(false);

        // initList runs before autoHead so that the lists and adapters already exist when the
        // replies of a refresh write into them and notify the adapters.
        initList();

        pullView.autoHead();
    }

    /**
     * Creates both backing lists and wires each one to its own Adapter instance, with an
     * auto-measuring layout manager and a horizontal divider between rows.
     */
    private void initList() {
        mXingxiu = new ArrayList<>();
        mTheme = new ArrayList<>();

        rv_theme.setLayoutManager(new AutoMeasureLinearLayoutManager(getActivity()));
        rv_xingxiu.setLayoutManager(new AutoMeasureLinearLayoutManager(getActivity()));

        mXingxiuAdapter = new Adapter(getActivity(), mXingxiu);
        mThemeAdapter = new Adapter(getActivity(), mTheme);

        rv_xingxiu.setAdapter(mXingxiuAdapter);
        rv_theme.setAdapter(mThemeAdapter);

        rv_xingxiu.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .drawable(R.drawable.shape_div)
                .build());
        rv_theme.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .drawable(R.drawable.shape_div)
                .build());
    }

    /**
     * Requests the banner list and sends the app's version name. The banner is shown only when the
     * reply parses, its code is the string 200 and the list is not empty; in every other case
     * message 1 hides it. All paths end in checkAllGet.
     */
    private void getAdvList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("get_ad");
        params.add("version", PackageUtil.getVersionName(getActivity()));
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                isBannerGot = true;
                onGetAdvFailure();
                checkAllGet();
            }

            @Override
            public void onHttpSuccess(String json) {
                // The flag is set before parsing, so even a reply that fails to parse still counts
                // as answered for checkAllGet.
                isBannerGot = true;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<AdvResponse>() {
                    }.getType();
                    AdvResponse advResponse = (AdvResponse) gson.fromJson(json, type);
                    // Anything thrown while parsing or reading the reply, such as malformed JSON,
                    // lands in the catch below and hides the banner.
                    if (advResponse.getCode().equals("200")) {
                        mAdvs = advResponse.getResponse();
                        if (mAdvs == null || mAdvs.size() == 0) {
                            onGetAdvFailure();
                        } else {
                            onGetAdvSuccess();
                        }
                    } else {
                        onGetAdvFailure();
                    }
                } catch (Exception e) {
                    onGetAdvFailure();
                }
                checkAllGet();
            }
        });
    }


    /**
     * The banner is hidden through message 1 of mHandler, not by touching the view here.
     */
    private void onGetAdvFailure() {
        mHandler.sendEmptyMessage(1);
    }

    private void onGetAdvSuccess() {
        mHandler.sendEmptyMessage(2);
    }

    /**
     * Requests the first page of xingxiu sections with xuanxiu_id 0. On a 200 reply the sections
     * replace mXingxiu, message 4 shows the section and the adapter is refreshed. Any other code,
     * or any exception, hides the section through message 3. Every path sets isXingxiuGot and
     * calls checkAllGet.
     */
    private void getXingxiuList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("xingxiu_list");
        params.add("xuanxiu_id", "0");
        params.add("p", "1");
        params.add("limit", "10");//每个星秀之下有几个显示的人,最多10个
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                isXingxiuGot = true;
                onGetXingxiuFailure();
                checkAllGet();
            }

            @Override
            public void onHttpSuccess(String json) {
                isXingxiuGot = true;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<XingxiuResponse>() {
                    }.getType();
                    XingxiuResponse xingxiuResponse = (XingxiuResponse) gson.fromJson(json, type);
                    if (xingxiuResponse.getCode().equals("200")) {
                        ArrayList<XingxiuResponse.XingxiuItem> items = xingxiuResponse.getResponse();
                        mXingxiu.clear();
                        mXingxiu.addAll(xingxiuToData(items));
                        onGetXingxiuSuccess();
                        mXingxiuAdapter.notifyDataSetChangedHandler();
                    } else {
                        onGetXingxiuFailure();
                    }
                } catch (Exception e) {
                    onGetXingxiuFailure();
                }
                checkAllGet();
            }
        });
    }

    private void onGetXingxiuFailure() {
        mHandler.sendEmptyMessage(3);
    }

    private void onGetXingxiuSuccess() {
        mHandler.sendEmptyMessage(4);
    }

    /**
     * Requests the theme list. It is parsed as a bare JSON array of theme items, with no code
     * wrapper. A request exception or a parse failure only marks the request as answered, so the
     * theme rows from the previous refresh stay on screen. No message in this code changes the
     * theme list's visibility.
     */
    private void getThemeList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("activity_theme");

        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                isThemeGot = true;
                checkAllGet();
            }

            @Override
            public void onHttpSuccess(String json) {
                isThemeGot = true;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<ThemeResponse.ThemeItem>>() {
                    }.getType();
                    ArrayList<ThemeResponse.ThemeItem> themeItems = (ArrayList<ThemeResponse.ThemeItem>) gson.fromJson(json, type);
                    mTheme.clear();
                    mTheme.addAll(themeToData(themeItems));
                    mThemeAdapter.notifyDataSetChangedHandler();
                } catch (Exception e) {
                }
                checkAllGet();
            }
        });
    }


    //三个请求都返回后结束刷新
    private void checkAllGet() {
        // Example: if the banner and xingxiu replies arrive first, only those two flags are true
        // and nothing happens. The theme reply then makes all three true; the flags are cleared so
        // the next pull starts from none, and message 0 closes the header.
        if (isXingxiuGot && isThemeGot && isBannerGot) {
            isXingxiuGot = false;
            isThemeGot = false;
            isBannerGot = false;
            stopRefresh();
        }
    }

    /**
     * Wraps each section in a DataItem tagged TAG_XINGXIU. First, the section's xuanxiu_id is
     * copied into every person in its data list, because ChildAdapter sees only the person and
     * passes that id on to XingxiuInfoActivity. A null or empty input gives an empty list.
     */
    private ArrayList<DataItem> xingxiuToData(ArrayList<XingxiuResponse.XingxiuItem> xingxiuItems) {
        ArrayList<DataItem> result = new ArrayList<>();
        if (xingxiuItems != null && xingxiuItems.size() != 0) {
            for (XingxiuResponse.XingxiuItem item : xingxiuItems) {
                for (XingxiuResponse.ItemInfo itemInfo : item.getData()) {
                    itemInfo.setXuanxiu_id(item.getXuanxiu_id());
                }
                DataItem dataItem = new DataItem();
                dataItem.setTag(DataItem.TAG_XINGXIU);
                dataItem.setXingxiuItem(item);
                result.add(dataItem);
            }
        }
        isXingxiuGot = true;
        return result;
    }


    /**
     * Wraps each theme in a DataItem tagged TAG_THEME; a null or empty input gives an empty list.
     */
    private ArrayList<DataItem> themeToData(ArrayList<ThemeResponse.ThemeItem> themeItems) {
        ArrayList<DataItem> result = new ArrayList<>();
        if (themeItems != null && themeItems.size() != 0) {
            for (ThemeResponse.ThemeItem item : themeItems) {
                DataItem dataItem = new DataItem();
                dataItem.setTag(DataItem.TAG_THEME);
                dataItem.setThemeItem(item);
                result.add(dataItem);
            }
        }
        isThemeGot = true;
        return result;
    }

    private void stopRefresh() {
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Adds the current user's token as a query parameter, but only when the url's host equals the
     * host of NetConfig.HOST, ignoring case. Urls for other hosts, and urls with no host, come
     * back unchanged. A url that already contains ? gets &token= plus the token; one without gets
     * ?token= plus the token.
     */
    private String appendToken(String url) {
        String host = Uri.parse(url).getHost();
        String ownHost = Uri.parse(String.valueOf(NetConfig.HOST)).getHost();
        if (host != null && host.equalsIgnoreCase(ownHost)) {
            return url + (url.contains("?") ? "&" : "?") + "token=" + App.getApp().getUserInfo().getToken();
        }
        return url;
    }

    /**
     * Serves both the xingxiu list and the theme list. The view type is the DataItem tag; it picks
     * the row layout in createItemView and the bind branch in afterBindViewHolder.
     */
    private class Adapter extends BaseAdapter<Holder, DataItem> {

        public Adapter(Context context, ArrayList<DataItem> datas) {
            super(context, datas);
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).getTag();
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case DataItem.TAG_XINGXIU:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_home_hot_xingxiu, parent, false);
                    break;
                case DataItem.TAG_THEME:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_home_hot_theme, parent, false);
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
            switch (getItemViewType(position)) {
                case DataItem.TAG_XINGXIU:
                    final XingxiuResponse.XingxiuItem xingxiuItem = getItem(position).getXingxiuItem();
                    holder.tv_title.setText(xingxiuItem.getTitle());
                    // Each bind gives the nested horizontal strip a new layout manager and a new
                    // ChildAdapter over this section's people, so a recycled holder shows the
                    // section it is now bound to.
                    holder.rv_xingxiuitem.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                    holder.rv_xingxiuitem.setAdapter(new ChildAdapter(getContext(), xingxiuItem.getData()));
                    // Holders are reused across binds, and each addItemDecoration call adds one
                    // more divider. The flag makes sure the strip gets its divider only once per
                    // holder.
                    if (!holder.dividerAdded) {
                        holder.rv_xingxiuitem.addItemDecoration(new VerticalDividerItemDecoration.Builder(getContext())
                                .drawable(R.drawable.shape_div)
                                .build());
                        holder.dividerAdded = true;
                    }
                    // Tapping the section title posts a RefreshEvent carrying the section's
                    // xuanxiu_id on the default EventBus; its subscribers decide what happens
                    // next.
                    holder.titleLL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventBus.getDefault().post(new XingxiuFragment.RefreshEvent(xingxiuItem.getXuanxiu_id()));
                        }
                    });
                    // Removes any click listener from the row itself, so the title strip and the
                    // person cells are the tap targets.
                    holder.itemView.setOnClickListener(null);
                    break;
                case DataItem.TAG_THEME:
                    ThemeResponse.ThemeItem themeItem = getItem(position).getThemeItem();
                    holder.tv_title.setText(themeItem.getTitle());
                    holder.tv_location.setText(themeItem.getPlace());
                    holder.tv_starttime.setText(themeItem.getStart_time());
                    holder.tv_endtime.setText(themeItem.getEnd_time());
                    ImageUtil.showUrl(getContext(), holder.iv_theme, NetConfig.getThemePic(themeItem.getImg()));
                    // The click reads the row from mTheme at the bound position and opens
                    // ThemeListActivity with that row's theme_id.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DataItem item = mTheme.get(position);
                            toThemeListActivity(item.getThemeItem().getTheme_id());
                        }
                    });
                    break;
            }
        }
    }


    /**
     * Renders the people of one xingxiu section as ranked cells. A click opens XingxiuInfoActivity
     * with the person's userid, the section id copied in by xingxiuToData, and the picture path.
     */
    private class ChildAdapter extends BaseAdapter<ChildHolder, XingxiuResponse.ItemInfo> {

        public ChildAdapter(Context context, ArrayList<XingxiuResponse.ItemInfo> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_home_hot_xingxiu_item, parent, false);
            return view;
        }

        @Override
        protected ChildHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new ChildHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(ChildHolder holder, int position) {
            final XingxiuResponse.ItemInfo itemInfo = getItem(position);

            ImageUtil.showUrl(getContext(), holder.iv_pic, NetConfig.getXingxiuPic(itemInfo.getYirenpic()));

            // The first three ranks use their own badge images and hide the text; INVISIBLE keeps
            // the text's space in the layout. From the fourth cell on, the rank number is written
            // over a plain badge, so position 3 shows 4.
            if (position == 0) {
                holder.tv_number.setVisibility(View.INVISIBLE);
                ImageUtil.showRes(getContext(), holder.iv_number, R.drawable.home_xingxiu_number_1);
            } else if (position == 1) {
                holder.tv_number.setVisibility(View.INVISIBLE);
                ImageUtil.showRes(getContext(), holder.iv_number, R.drawable.home_xingxiu_number_2);
            } else if (position == 2) {
                holder.tv_number.setVisibility(View.INVISIBLE);
                ImageUtil.showRes(getContext(), holder.iv_number, R.drawable.home_xingxiu_number_3);
            } else {
                holder.tv_number.setText(String.valueOf(position + 1));
                holder.tv_number.setVisibility(View.VISIBLE);
                ImageUtil.showRes(getContext(), holder.iv_number, R.drawable.home_xingxiu_number_bg);
            }

            String name;
            // Prefers yiming and falls back to nickname when yiming is null or empty.
            if (!TextUtils.isEmpty(itemInfo.getYiming())) {
                name = itemInfo.getYiming();
            } else {
                name = itemInfo.getNickname();
            }
            holder.tv_name.setText(name);
            // The popularity label is piaoshu2 followed by the suffix 人气.
            holder.tv_renqi.setText(itemInfo.getPiaoshu2() + "人气");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), XingxiuInfoActivity.class);
                    intent.putExtra("userid", itemInfo.getUserid());
                    intent.putExtra("xuanxiuid", itemInfo.getXuanxiu_id());
                    intent.putExtra("picpath", itemInfo.getYirenpic());
                    startActivity(intent);
                }
            });

        }
    }

    /**
     * One holder class serves both row layouts. The theme branch uses the image, location, time
     * and title fields; the xingxiu branch uses the title, the nested strip and the title strip.
     */
    private class Holder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.iv_theme)
        public ImageView iv_theme;
        @LibRecInject(R.id.tv_title)
        public TextView tv_title;
        @LibRecInject(R.id.rv_xingxiuitem)
        public HorizontalListView rv_xingxiuitem;
        @LibRecInject(R.id.titleLL)
        public LinearLayout titleLL;
        @LibRecInject(R.id.tv_location)
        public TextView tv_location;
        @LibRecInject(R.id.tv_starttime)
        public TextView tv_starttime;
        @LibRecInject(R.id.tv_endtime)
        public TextView tv_endtime;
        /**
         * Set once the nested strip has its divider decoration, and kept by the holder across
         * rebinds.
         */
        public boolean dividerAdded;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    private class ChildHolder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.iv_pic)
        public ImageView iv_pic;
        @LibRecInject(R.id.iv_number)
        public ImageView iv_number;
        @LibRecInject(R.id.tv_number)
        public TextView tv_number;
        @LibRecInject(R.id.tv_name)
        public TextView tv_name;
        @LibRecInject(R.id.tv_renqi)
        public TextView tv_renqi;

        public ChildHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One banner page per AdvItem; the image is loaded directly from the item's img url.
     */
    private class BannerAdapter extends BaseBannerAdapter<BannerHolder, AdvResponse.AdvItem> {


        public BannerAdapter(Context context, ArrayList<AdvResponse.AdvItem> datas) {
            super(context, datas);
        }

        @Override
        public BannerHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new BannerHolder(itemView);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_home_hot_banner, parent, false);
            return view;
        }

        @Override
        public void onBindViewHolder(BannerHolder holder, int position) {
            final AdvResponse.AdvItem item = getDatas().get(position);
            ImageUtil.showUrl(getContext(), holder.iv_adv, item.getImg());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both branches pass the url through appendToken; only the WebViewActivity
                    // branch also passes the item's title.
                    if(item.getUrl().contains("yiren_signing")&&(Build.VERSION.SDK_INT==19||Build.VERSION.SDK_INT==20)){
//                        api19、api20使用浏览器打开
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(appendToken(item.getUrl())));
                        getContext().startActivity(intent);
                    }else{
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra("title", item.getTitle());
                        intent.putExtra("url", appendToken(item.getUrl()));
                        getContext().startActivity(intent);
                    }
                }
            });
        }
    }

    private class BannerHolder extends ViewHolder {

        @LibBannerInject(R.id.iv_adv)
        private ImageView iv_adv;

        public BannerHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Row model for Adapter: the tag says whether xingxiuItem or themeItem is filled, and it
     * doubles as the RecyclerView view type. The default tag 0 equals TAG_XINGXIU, so a theme row
     * needs setTag(TAG_THEME), as themeToData does.
     */
    private class DataItem implements Serializable {
        private AdvResponse advResponse;
        private XingxiuResponse.XingxiuItem xingxiuItem;
        private ThemeResponse.ThemeItem themeItem;
        public static final int TAG_XINGXIU = 0;
        public static final int TAG_THEME = 1;

        private int tag = 0;

        public int getTag() {
            return tag;
        }

        public void setTag(int tag) {
            this.tag = tag;
        }

        public XingxiuResponse.XingxiuItem getXingxiuItem() {
            return xingxiuItem;
        }

        public void setXingxiuItem(XingxiuResponse.XingxiuItem xingxiuItem) {
            this.xingxiuItem = xingxiuItem;
        }


        public ThemeResponse.ThemeItem getThemeItem() {
            return themeItem;
        }

        public void setThemeItem(ThemeResponse.ThemeItem themeItem) {
            this.themeItem = themeItem;
        }

        public AdvResponse getAdvResponse() {
            return advResponse;
        }

        public void setAdvResponse(AdvResponse advResponse) {
            this.advResponse = advResponse;
        }
    }
}
