/*
 * Shows the user's charge history as a paged list with pull-down refresh and pull-up load-more.
 * Callers set pageNo and currentMode before each queryChargeRecord call. The first visit queries
 * page 0 behind a progress indicator, a pull-down resets to page 0, and a pull-up asks for the
 * page after the records already held. The response handler replaces or appends records by mode,
 * ends the matching busy state and decides whether the footer can be pulled.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseFragment;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.pojo.personal.ChargeRecordResponse;
import com.bratetix.iuandroid.star258.pojo.personal.ChargeRecordResponse.RecordItem;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;

public class ChargeRecordFragment extends BaseFragment {
	@Inject(R.id.pullView)
	private PullLayout pullView;
	@Inject(R.id.rv_record)
	private MyRecyclerView rv_record;
	/**
	 * This is the list the adapter reads; it is cleared and refilled in place, so the adapter
	 * always sees the same instance.
	 */
	private ArrayList<RecordItem> mRecords;
	private Adapter mRecordAdapter;
	private boolean isFirst = true;
	private int pageNo = 0;
	private int pageNum = 15;

	private static final int MODE_REFRESH = 0;
	private static final int MODE_LOADMORE = 1;
	private static final int MODE_QUERY = 2;

	/**
	 * Starts in query mode so the first response dismisses the progress indicator instead of
	 * finishing a pull animation; the handler reads the value again when the reply arrives.
	 */
	private int currentMode = MODE_QUERY;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.fragment_chargerecord);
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
				// Derives the zero-based next page from the held count, for example 30 records at
				// 15 per page gives page 2.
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
	}

	@Override
	public void onVisible() {
		super.onVisible();
		// Loads only on the first time the page becomes visible, so no request is made before the
		// user opens it.
		if (isFirst) {
			isFirst = false;
			showBbProgress();
			queryChargeRecord();
		}

	}

	private class Holder extends RecyclerView.ViewHolder {
		@LibRecInject(R.id.tv_unit)
		public TextView tv_unit;
		@LibRecInject(R.id.tv_rmb)
		public TextView tv_rmb;
		@LibRecInject(R.id.tv_time)
		public TextView tv_time;

		@LibRecInject(R.id.tv_shell)
		public TextView tv_shell;

		@LibRecInject(R.id.tv_status)
		public TextView tv_status;

		public Holder(View itemView) {
			super(itemView);
		}
	}

	private class Adapter extends BaseAdapter<Holder, RecordItem> {

		public Adapter(Context context, ArrayList<RecordItem> datas) {
			super(context, datas);
		}

		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return LayoutInflater.from(getContext()).inflate(R.layout.item_chargerecord, parent, false);
		}

		@Override
		protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
			return new Holder(itemView);
		}

		@Override
		protected void afterBindViewHolder(Holder holder, int position) {
			RecordItem item = getItem(position);
			// Status 1 shows the success text; any other value shows the failure text.
			if (item.getStatus() == 1) {
				holder.tv_status.setText("充值成功");
			} else {
				holder.tv_status.setText("充值失败");
			}
			// created_at is a decimal count of seconds and is multiplied by 1000 to get
			// milliseconds; a non-numeric value throws NumberFormatException.
			holder.tv_time.setText(DateUtil.formatDate(Long.parseLong(item.getCreated_at()) * 1000, "yyyy-MM-dd HH:mm:ss"));
			holder.tv_rmb.setText(item.getAmount());
			holder.tv_shell.setText(item.getBalanceadd());
			holder.tv_unit.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
		}

	}

	private void initList() {
		mRecords = new ArrayList<RecordItem>();
		mRecordAdapter = new Adapter(getActivity(), mRecords);
		rv_record.setLayoutManager(new LinearLayoutManager(getActivity()));
		rv_record.setAdapter(mRecordAdapter);
		rv_record.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).drawable(R.drawable.shape_div).build());
	}

	private void queryChargeRecord() {
		HttpUtils.RequestParam params = new HttpUtils.RequestParam();
		params.add("page", String.valueOf(pageNo));
		params.add("num", String.valueOf(pageNum));

		HttpUtils.getInstance().get(NetConfig.HOST + "v2/usercharge?", params, new HttpListener() {

			@Override
			public void onHttpSuccess(String string) {
				try {
					Gson gson = new Gson();
					TypeToken<ChargeRecordResponse> typeToken = new TypeToken<ChargeRecordResponse>() {
					};
					Type type = typeToken.getType();
					ChargeRecordResponse responseResult = gson.fromJson(string, type);

					if (responseResult.getApi_code().equals("200")) {
						ArrayList<RecordItem> records = responseResult.getData();
						// Query and refresh replace the list and load-more appends; an empty or
						// null page therefore empties the list on refresh but adds nothing on
						// load-more.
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
				// Runs even when parsing failed or the code was not "200", so the busy state ends
				// after every reply.
				if (currentMode == MODE_QUERY) {
					dismissBbProgress();
				} else {
					stopRefreshOrLoad();
				}

				// The footer stays pullable only for a non-empty multiple of pageNum: 30 records
				// enable it, while 37 or 0 disable it, because a short page marks the end.
				if (mRecords.size() % pageNum == 0 && mRecords.size() != 0) {
					pullView.setCanPullFoot(true);
				} else {
					pullView.setCanPullFoot(false);
				}

			}

			@Override
			public void onException(Throwable e) {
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
		// Posting through mHandler makes the pull layout finish on the thread that created the
		// fragment, whichever thread delivers the HTTP callback.
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * Created without a looper argument, so it binds to the creating thread's looper. It reads
	 * currentMode when the message is handled: refresh finishes the header, and any other mode
	 * finishes the footer.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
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
