/*
 * Shows sent-gift records as a paged list with pull-to-refresh and pull-to-load-more, plus a count
 * written into tv_flymsg from each reply. Each pull sets pageNo and currentMode before it calls
 * queryChargeRecord. The request callbacks then merge the returned items into mRecords, which the
 * adapter reads directly. HTTP callbacks update views only through mHandler: what 0 ends the pull
 * animation that currentMode names, and what 1 writes the count. After every reply, success or
 * failure, load-more is enabled only if the list holds a nonzero multiple of pageNum items.
 */
package com.bratetix.iuandroid.star258.module.personal.record;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseFragment;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.pojo.personal.SendGiftRecordResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.AutoMeasureLinearLayoutManager;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;

public class SendGiftRecordFragment extends BaseFragment {

    @Inject(R.id.pullView)
    private PullLayout pullView;
    /**
     * Zero-based page index sent as "page"; refresh resets it to 0 and load-more recomputes it
     * from the list size.
     */
    private int pageNo = 0;
    /**
     * Page size sent as "num"; it is also the divisor that decides whether another page may exist.
     */
    private int pageNum = 15;
    /**
     * Starts as MODE_QUERY, so the first load from afterOnCreate ends through dismissBbProgress
     * rather than a pull animation. Pulls switch it to MODE_REFRESH or MODE_LOADMORE, and nothing
     * sets it back to MODE_QUERY.
     */
    private int currentMode = 2;
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private static final int MODE_QUERY = 2;

    @Inject(R.id.rv_record)
    private MyRecyclerView rv_record;
    private ArrayList<SendGiftRecordResponse.Item> mRecords;
    @Inject(R.id.tv_flymsg)
    private TextView tv_flymsg;
    private Adapter mRecordAdapter;

    /**
     * Created on the fragment's thread so that the HTTP callbacks can change views through it,
     * whatever thread they run on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MODE_REFRESH:
                    // Any mode other than refresh finishes the footer. stopRefreshOrLoad is only
                    // reached when currentMode is not MODE_QUERY, so here that means load-more.
                    if (currentMode == MODE_REFRESH) {
                        pullView.headFinish();
                    } else {
                        pullView.footFinish();
                    }
                    break;
                // The literal 1 is the count message sent by showFlyMsgCount; it has the same
                // value as MODE_LOADMORE but has nothing to do with the modes.
                case 1:
                    tv_flymsg.setText(String.valueOf(msg.arg1));
                    break;
            }
        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_sendgiftrecord);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryChargeRecord();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // Derives the next page from what is already loaded using integer division, e.g.
                // 30 items / 15 = page 2, which is the third page.
                pageNo = mRecords.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryChargeRecord();
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setDelayDist(150);
        initList();
        queryChargeRecord();
    }

    private void initList() {
        // mRecords is the adapter's backing list, and it must exist before any reply arrives
        // because the callbacks clear and fill it.
        mRecords = new ArrayList<>();
        mRecordAdapter = new Adapter(getActivity(), mRecords);
        rv_record.setLayoutManager(new AutoMeasureLinearLayoutManager(getActivity()));
        rv_record.setAdapter(mRecordAdapter);
        rv_record.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).drawable(R.drawable.shape_div).build());
    }

    private void queryChargeRecord() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("page", String.valueOf(pageNo));
        params.add("num", String.valueOf(pageNum));
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/user/gift/send/list?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // A failed request still ends the progress or pull animation and recomputes
                // load-more from the unchanged list.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                if (mRecords.size() % pageNum == 0 && mRecords.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<SendGiftRecordResponse> typeToken = new TypeToken<SendGiftRecordResponse>() {
                    };
                    Type type = typeToken.getType();
                    SendGiftRecordResponse responseResult = gson.fromJson(string, type);
                    // Only api_code "200" changes the list. Other codes, and any parse exception
                    // swallowed below, leave mRecords as it was but still fall through to the
                    // cleanup steps.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<SendGiftRecordResponse.Item> records = responseResult.getItems();
                        int flymsgcount = responseResult.getBullet_count();
                        showFlyMsgCount(flymsgcount);
                        // Refresh and the initial query replace the list; only load-more appends
                        // to it.
                        if (currentMode != MODE_LOADMORE) {
                            mRecords.clear();
                        }
                        if (records != null && records.size() != 0) {
                            mRecords.addAll(records);
                        }
                        mRecordAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                }
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                // Load-more stays possible only when the list size is a nonzero exact multiple of
                // pageNum. For example, 30 items enables it, while 37 or 0 disables it, since a
                // short last page means the end was reached.
                if (mRecords.size() % pageNum == 0 && mRecords.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }
        });
    }

    private void stopRefreshOrLoad() {
        // Sends what 0 so the handler finishes the header or footer on its own thread.
        mHandler.sendEmptyMessage(MODE_REFRESH);
    }

    /**
     * Carries the count in arg1 of a what 1 message; the handler turns it into text.
     */
    private void showFlyMsgCount(int count) {
        Message msg = new Message();
        msg.arg1 = count;
        msg.what = 1;
        mHandler.sendMessage(msg);
    }

    private class Adapter extends BaseAdapter<Holder, SendGiftRecordResponse.Item> {

        public Adapter(Context pContext, ArrayList<SendGiftRecordResponse.Item> datas) {
            super(pContext, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_sendgiftrecord, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            SendGiftRecordResponse.Item item = getItem(position);
            // created_at is a string of seconds, and multiplying by 1000 gives milliseconds, e.g.
            // "1500000000" becomes 1500000000000. A non-numeric value makes Long.parseLong throw
            // NumberFormatException during binding.
            holder.tv_time.setText(DateUtil.formatDate(Long.parseLong(item.getCreated_at()) * 1000, "yyyy-MM-dd HH:mm:ss"));
            // The avatar comes from the app's stored user info, so every row shows the same image
            // rather than one taken from the record.
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(App.getApp().getUserInfo()));
            ImageUtil.showUrl(getContext(), holder.iv_what, 150, 150, NetConfig.getImageUrl(item.getItem().getIcon()));
            holder.tv_what.setText(item.getItem().getName());
            holder.tv_who.setText(item.getReceiver().getNickname());
        }
    }

    private class Holder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.tv_time)
        public TextView tv_time;
        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.tv_who)
        public TextView tv_who;
        @LibRecInject(R.id.iv_what)
        public ImageView iv_what;
        @LibRecInject(R.id.tv_what)
        public TextView tv_what;
        @LibRecInject(R.id.tv_count)
        public TextView tv_count;

        public Holder(View itemView) {
            super(itemView);
        }
    }
}
