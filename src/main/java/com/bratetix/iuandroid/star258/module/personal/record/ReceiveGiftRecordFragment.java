/*
 * Shows the gifts the user has received as a paged list with pull-down refresh and pull-up
 * load-more. The first page is requested as soon as the views are ready. Each later request first
 * sets pageNo and currentMode, then calls queryChargeRecord. The reply replaces or appends records
 * by mode, ends the busy state for that mode and enables footer pulls only while the held count is
 * a non-empty multiple of the page size.
 */
package com.bratetix.iuandroid.star258.module.personal.record;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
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
import com.bratetix.iuandroid.star258.application.base.BaseFragment;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.pojo.personal.ReceiveGiftRecordResponse;
import com.bratetix.iuandroid.star258.pojo.personal.ReceiveGiftRecordResponse.Item;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;

public class ReceiveGiftRecordFragment extends BaseFragment {
	@Inject(R.id.pullView)
	private PullLayout pullView;
	@Inject(R.id.rv_record)
	private MyRecyclerView rv_record;
	/**
	 * This is the list the adapter reads; it is cleared and filled in place and never reassigned
	 * after initList.
	 */
	private ArrayList<Item> mRecords;
	private Adapter mRecordAdapter;
	private int pageNo = 0;
	/**
	 * Page size, sent as "num" and used both to compute the next page and for the footer check.
	 */
	private int pageNum = 15;

	private static final int MODE_REFRESH = 0;
	private static final int MODE_LOADMORE = 1;
	private static final int MODE_QUERY = 2;

	/**
	 * Starts in query mode, so the reply to the first request goes through dismissBbProgress
	 * instead of finishing a pull.
	 */
	private int currentMode = MODE_QUERY;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.fragment_receiverecord);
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
				// Computes the zero-based page after the held records, for example 45 records at
				// 15 per page requests page 3.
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
		// Requests immediately after the list is set up, so the first page loads as soon as the
		// fragment's views are ready.
		queryChargeRecord();
	}

	private class Holder extends RecyclerView.ViewHolder {
		@LibRecInject(R.id.iv_avatar)
		public ImageView iv_avatar;
		@LibRecInject(R.id.iv_what)
		public ImageView iv_what;
		@LibRecInject(R.id.tv_who)
		public TextView tv_who;
		@LibRecInject(R.id.tv_what)
		public TextView tv_what;
		@LibRecInject(R.id.tv_count)
		public TextView tv_count;
		@LibRecInject(R.id.tv_time)
		public TextView tv_time;

		public Holder(View itemView) {
			super(itemView);
		}
	}

	private class Adapter extends BaseAdapter<Holder, Item> {

		public Adapter(Context context, ArrayList<Item> datas) {
			super(context, datas);
		}

		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return LayoutInflater.from(getContext()).inflate(R.layout.item_receivegiftrecord, parent, false);
		}

		@Override
		protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
			return new Holder(itemView);
		}

		@Override
		protected void afterBindViewHolder(Holder holder, int position) {
			Item item = getItem(position);
			// Seconds are converted to milliseconds before formatting, so "1600000000" becomes
			// 1600000000000.
			holder.tv_time.setText(DateUtil.formatDate(Long.parseLong(item.getCreated_at()) * 1000, "yyyy-MM-dd HH:mm:ss"));
			// The avatar URL is built from the sender's id and avatar update time and shown at 100
			// by 100; the gift icon below is shown at 150 by 150.
			ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(item.getConsumer().getId(), item.getConsumer().getUpdate_avatar_time()));
			ImageUtil.showUrl(getContext(), holder.iv_what, 150, 150, NetConfig.getImageUrl(item.getItem().getIcon()));
			holder.tv_what.setText(item.getItem().getName());
			holder.tv_who.setText(item.getConsumer().getNickname());
		}

	}

	private void initList() {
		mRecords = new ArrayList<Item>();
		mRecordAdapter = new Adapter(getActivity(), mRecords);
		rv_record.setLayoutManager(new LinearLayoutManager(getActivity()));
		rv_record.setAdapter(mRecordAdapter);
		rv_record.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).drawable(R.drawable.shape_div).build());
	}

	private void queryChargeRecord() {
		HttpUtils.RequestParam params = new HttpUtils.RequestParam();
		params.add("page", String.valueOf(pageNo));
		params.add("num", String.valueOf(pageNum));

		HttpUtils.getInstance().get(NetConfig.HOST + "v2/user/gift/receive/list?", params, new HttpListener() {

			@Override
			public void onHttpSuccess(String string) {
				try {
					Gson gson = new Gson();
					TypeToken<ReceiveGiftRecordResponse> typeToken = new TypeToken<ReceiveGiftRecordResponse>() {
					};
					Type type = typeToken.getType();
					ReceiveGiftRecordResponse responseResult = gson.fromJson(string, type);

					if (responseResult.getApi_code().equals("200")) {
						ArrayList<Item> records = responseResult.getItems();
						// Query and refresh replace the held list, while load-more appends to it.
						if (currentMode != MODE_LOADMORE) {
							mRecords.clear();
						}
						// A null or empty page adds nothing, so the footer check that follows then
						// sees the count unchanged.
						if (records != null && records.size() != 0) {
							mRecords.addAll(records);
						}
						mRecordAdapter.notifyDataSetChangedHandler();
					}
				} catch (Exception e) {

				}
				// Reached after a parse failure or a non-"200" code too, so a pending busy state
				// is always closed.
				if (currentMode == MODE_QUERY) {
					dismissBbProgress();
				} else {
					stopRefreshOrLoad();
				}

				// A count that is not a multiple of 15, such as 22, means the last page was short,
				// so the footer pull is turned off; a count of 0 also turns it off.
				if (mRecords.size() % pageNum == 0 && mRecords.size() != 0) {
					pullView.setCanPullFoot(true);
				} else {
					pullView.setCanPullFoot(false);
				}

			}

			@Override
			public void onException(Throwable e) {
				// On a failed request the list keeps its contents, and only the busy state and
				// footer flag are updated.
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
		});

	}

	private void stopRefreshOrLoad() {
		// Hands the finish step to mHandler so it runs on the thread whose looper the handler
		// bound to.
		mHandler.sendEmptyMessage(0);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// currentMode is read when the message is handled: refresh closes the header, and
				// load-more or query closes the footer.
				if (currentMode == MODE_REFRESH) {
					pullView.headFinish();
				} else {
					pullView.footFinish();
				}
				break;
			}
		}
	};
}
