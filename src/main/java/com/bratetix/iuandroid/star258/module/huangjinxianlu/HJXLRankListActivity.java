/*
 * Shows a paged ranking list from the "xingxiu_list" API action, with pull-down refresh and
 * pull-up load-more on a PullLayout. Each pull sets currentMode and pageNo before getXingxiuList
 * runs. The response callback reads currentMode to decide whether to clear mDatas, whether to roll
 * pageNo back on failure, and which pull indicator mHandler stops. Response groups are flattened
 * into one row list, each row stamped with its group's xuanxiu_id, and the first three rows get
 * medal images. Follow and unfollow buttons call their own endpoints, flip the row's is_follow
 * flag, change the cached user's favnum and post that user info on EventBus.
 */
package com.bratetix.iuandroid.star258.module.huangjinxianlu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.entity.UserInfo;
import com.bratetix.iuandroid.star258.module.home.xingxiu.XingxiuInfoActivity;
import com.bratetix.iuandroid.star258.pojo.ResponseResult;
import com.bratetix.iuandroid.star258.pojo.home.XingxiuResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;

import org.greenrobot.eventbus.EventBus;

public class HJXLRankListActivity extends BaseActivity {
    /**
     * "0" is both the default and the value that makes getXingxiuList ask for 100 rows per page
     * instead of 20.
     */
    private String mXuanxiuId = "0";
    private Adapter mAdapter;
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.rv_xingxiu)
    private MyRecyclerView rv_xingxiu;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    /**
     * One-based page number, sent as "p". A load-more raises it before its request and lowers it
     * back if that request fails, so the next pull asks for the same page again.
     */
    private int pageNo = 1;
    private static final int MODE_REFRESH = 0;
    private static final int MODE_MORE = 1;
    /**
     * Read inside the response callbacks when the response arrives, not captured when the request
     * is made.
     */
    private int currentMode = MODE_REFRESH;
    /**
     * The rows the adapter shows, cleared on refresh and appended on load-more. It is only
     * assigned in initList.
     */
    private ArrayList<XingxiuResponse.ItemInfo> mDatas;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread
     * building the activity. headFinish and footFinish therefore run there, whatever thread the
     * HTTP callback uses. msg.what carries the mode constant.
     */
    private Handler mHandler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MODE_REFRESH:
                    pullView.headFinish();
                    break;
                case MODE_MORE:
                    pullView.footFinish();
                    break;
            }
        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_hjxlranklist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        // This replaces the default "0" with the extra. If "xuanxiuid" is absent, mXuanxiuId
        // keeps the default "0".
        String xuanxiuId = intent.getStringExtra("xuanxiuid");
        if (xuanxiuId != null) {
            mXuanxiuId = xuanxiuId;
        }
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                // A refresh always goes back to the first page, so the callback can replace the
                // rows instead of appending to them.
                currentMode = MODE_REFRESH;
                pageNo = 1;
                getXingxiuList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                currentMode = MODE_MORE;
                pageNo++;
                getXingxiuList();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The list is built before the header pull starts, so mDatas and mAdapter exist by the
        // time the first response arrives.
        initList();
        pullView.autoHead();
    }

    private void initList() {
        mDatas = new ArrayList<> ();
        mAdapter = new Adapter(this, mDatas);
        rv_xingxiu.setLayoutManager(new LinearLayoutManager(this));
        rv_xingxiu.setAdapter(mAdapter);
        rv_xingxiu.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).drawable(R.drawable.shape_div).build());
    }

    /*
    * 获取星秀列表
    * */
    private void getXingxiuList() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam ();
        params.action("xingxiu_list");
        // The token is read from the user info cached in App on every request.
        params.add("xuanxiu_id", mXuanxiuId);
        params.add("token", App.getApp().getUserInfo().getToken());
        params.add("p", String.valueOf(pageNo));
        // For example, a load-more with mXuanxiuId "0" sends p=2 and limit=100, while any other id
        // sends limit=20.
        if (mXuanxiuId.equals("0")) {
            params.add("limit","100");
        }else {
            params.add("limit","20");
        }

        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/?", params, new HttpListener () {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                // A failed refresh only closes the header. A failed load-more also undoes the
                // increment: if page 3 fails, pageNo returns to 2 and the next pull requests 3
                // again.
                if (currentMode == MODE_REFRESH) {
                    stopRefresh();
                }
                else {
                    stopLoadMore();
                    pageNo--;
                }
            }

            @Override
            public void onHttpSuccess(String response) {
                // The old rows are dropped before parsing and only in refresh mode. Load-more
                // keeps them and appends.
                if (currentMode == MODE_REFRESH) {
                    mDatas.clear();
                }

                try {
                    Gson gson = new Gson ();
                    TypeToken<XingxiuResponse> typeToken = new TypeToken<XingxiuResponse> () {};
                    Type type = typeToken.getType();
                    XingxiuResponse xingxiuResponse = gson.fromJson(response, type);
                    // Only code "200" adds rows. Any other code, or an exception while parsing,
                    // leaves the list as it is and rolls back a load-more page.
                    if (xingxiuResponse.getCode ().equals("200")) {
                        ArrayList<XingxiuResponse.XingxiuItem> items = xingxiuResponse.getResponse();
                        mDatas.addAll(xingxiuItemsToIteminfos(items));
                        mAdapter.notifyDataSetChangedHandler();
                    } else {
                        if(currentMode == MODE_MORE)
                            pageNo--;
                    }
                } catch (Exception e) {
                    if (currentMode == MODE_MORE) {
                        pageNo--;
                    }
                }

                // This runs after both success and failure, so the pull indicator always closes
                // once a response arrives.
                if (currentMode == MODE_REFRESH) {
                    stopRefresh();
                } else {
                    stopLoadMore();
                }
            }

        });
    }

    /**
     * Flattens the grouped response into one list in response order. For example, group A with two
     * items and group B with one item give three ItemInfos: the first two get A's xuanxiu_id and
     * the last gets B's. A null or empty input returns an empty list. Each ItemInfo is changed in
     * place before it is added.
     */
    private ArrayList<XingxiuResponse.ItemInfo> xingxiuItemsToIteminfos(ArrayList<XingxiuResponse.XingxiuItem> items) {
        ArrayList<XingxiuResponse.ItemInfo> itemInfos = new ArrayList<> ();
        if ((items == null) || (items.size() == 0)) {
            return itemInfos;
        }
        for (XingxiuResponse.XingxiuItem xingxiuItem : items) {
            ArrayList<XingxiuResponse.ItemInfo> datas = xingxiuItem.getData();
            for (XingxiuResponse.ItemInfo itemInfo : datas) {
                itemInfo.setXuanxiu_id(xingxiuItem.getXuanxiu_id());
            }
            itemInfos.addAll(datas);
        }
        return itemInfos;
    }

    /**
     * Goes through mHandler instead of calling pullView directly, so the indicator is stopped on
     * the handler's thread.
     */
    private void stopRefresh() {
        mHandler.sendEmptyMessage(MODE_REFRESH);
    }

    private void stopLoadMore() {
        mHandler.sendEmptyMessage(MODE_MORE);
    }

    /**
     * If the row's userid equals the logged-in user's id, a toast is shown and no request is sent.
     * On api_code "200" the row is marked followed, the rows are rebound, favnum goes up by one,
     * and the updated UserInfo is posted on EventBus for other subscribers.
     */
    private void followUser(XingxiuResponse.ItemInfo item) {
        if (item.getUserid().equals(App.getApp().getUserInfo().getUserid())) {
            showToastShort("您不能关注自己");
            return;
        }

        HttpUtils.getInstance().get(NetConfig.HOST + "v2/follow/" + item.getUserid() + "?", null, new HttpListener () {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String response) {

                try {
                    TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult> () {};
                    Type type = typetoken.getType();
                    Gson gson = new Gson ();
                    ResponseResult responseresult = gson.fromJson(response, type);
                    if(responseresult.getApi_code().equals("200")) {
                        showToastShort("关注成功");
                        item.getUser().setIs_follow("1");
                        mAdapter.notifyDataSetChangedHandler();
                        UserInfo info = App.getApp().getUserInfo();
                        info.setFavnum(info.getFavnum() + 1L);
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    }
                    else {
                        showToastShort("操作失败");
                    }
                }catch (Exception e) {
                    showToastShort("操作失败");
                }
            }
        });
    }

    /**
     * Mirrors followUser with no self-check. On api_code "200" the row is marked unfollowed and
     * favnum goes down by one before the same EventBus post.
     */
    private void unfollowUser(XingxiuResponse.ItemInfo item) {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/unfollow/" + item.getUserid() + "?", null, new HttpListener () {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String response) {
                try{
                    TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult> () {};
                    Type type = typetoken.getType();
                    Gson gson = new Gson ();
                    ResponseResult responseresult = gson.fromJson(response, type);
                    if (responseresult.getApi_code().equals("200")) {
                        showToastShort("取消关注成功");
                        item.getUser().setIs_follow("0");
                        mAdapter.notifyDataSetChangedHandler();
                        UserInfo info = App.getApp().getUserInfo();
                        info.setFavnum(info.getFavnum() - 1L);
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    }else {
                        showToastShort("操作失败");
                    }
                }catch (Exception e) {
                    showToastShort("操作失败");
                }
            }
        });
    }

    /**
     * Binds mDatas rows to item_ranklist views and wires each row's follow button and row click.
     */
    private class Adapter extends BaseAdapter<Holder, XingxiuResponse.ItemInfo> {


        public Adapter(Context context, ArrayList<XingxiuResponse.ItemInfo> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_ranklist, parent, false);
            return view;
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            final XingxiuResponse.ItemInfo itemInfo = getItem(position);
            if (position == 0) {
                holder.iv_top3.setVisibility(View.VISIBLE);
                holder.iv_top3.setImageResource(R.drawable.list_one);
            } else if (position == 1) {
                holder.iv_top3.setVisibility(View.VISIBLE);
                holder.iv_top3.setImageResource(R.drawable.list_two);
            } else if (position == 2) {
                holder.iv_top3.setVisibility(View.VISIBLE);
                holder.iv_top3.setImageResource(R.drawable.list_three);
            } else {
                holder.iv_top3.setVisibility(View.GONE);
            }

            holder.tv_nick.setText(itemInfo.getYiming());
            holder.tv_num.setText(itemInfo.getPiaoshu2());
            holder.iv_gender.setVisibility(View.GONE);
            ImageUtil.showUrl(getContext(),holder.iv_avatar, 100,100,NetConfig.getXingxiuPic(itemInfo.getYirenpic()));
            holder.iv_vip.setVisibility(View.INVISIBLE);
            holder.levelRL.setVisibility(View.GONE);
            holder.tv_type.setVisibility(View.GONE);
            holder.tv_unit.setText("人气");

            // The click listener is replaced on every bind according to the current is_follow.
            // After a follow call succeeds and the rows are rebound, the same button calls
            // unfollowUser.
            if (itemInfo.getUser().getIs_follow().equals("1")) {
                holder.iv_status.setImageResource(R.drawable.focus_on);
                holder.iv_status.setOnClickListener(new View.OnClickListener () {
                    @Override
                    public void onClick(View v) {
                        unfollowUser(itemInfo);
                    }
                });
            } else {
                holder.iv_status.setImageResource(R.drawable.focus_no);
                holder.iv_status.setOnClickListener(new View.OnClickListener () {
                    @Override
                    public void onClick(View v) {
                        followUser(itemInfo);
                    }
                });
            }

            // Opens the detail screen with the row's userid, its stamped xuanxiu_id and its
            // picture path as extras.
            holder.itemView.setOnClickListener(new View.OnClickListener () {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent (getContext(), XingxiuInfoActivity.class);
                    intent.putExtra("userid", itemInfo.getUserid());
                    intent.putExtra("xuanxiuid", itemInfo.getXuanxiu_id());
                    intent.putExtra("picpath", itemInfo.getYirenpic());
                    getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Each field names its view id in a LibRecInject annotation. The constructor only calls super,
     * so the fields get their views from those annotations rather than from code here.
     */
    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_top3)
        public ImageView iv_top3;
        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;
        @LibRecInject(R.id.iv_gender)
        public ImageView iv_gender;
        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;
        @LibRecInject(R.id.tv_type)
        public TextView tv_type;
        @LibRecInject(R.id.tv_num)
        public TextView tv_num;
        @LibRecInject(R.id.tv_unit)
        public TextView tv_unit;//单位
        @LibRecInject(R.id.iv_status)
        public ImageView iv_status;//关注按钮
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}
