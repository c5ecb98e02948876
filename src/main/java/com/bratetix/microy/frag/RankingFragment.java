/*
 * Shows three rankings (star, rich and gift) in one pull-to-refresh list, each backed by its own
 * adapter. Tapping a tab marks it selected and swaps the list's adapter, fetching only when that
 * adapter is still empty; pulling down re-fetches the current tab. Every request goes to
 * ApiHandler.HOST with an action parameter, and one shared response handler chooses the adapter to
 * fill from the action the server echoes back. Tapping a row opens UserActivity with that row's
 * user id.
 */
package com.bratetix.microy.frag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bratetix.iuandroid.star258.DashBoard;
import com.bratetix.iuandroid.star258.MicroyPref;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.UserActivity;
import com.bratetix.microy.utils.ApiHandler;
import com.bratetix.microy.view.PTRListView;
import com.bratetix.model.RicherAdapter;
import com.bratetix.model.ShowerAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class RankingFragment extends AbsFragment implements PTRListView.OnRefreshListener {

	private View mStarView;
	private View mRichView;
	private View mGiftView;
	private View mCurrentView;
	
	private PTRListView mListView;
	/**
	 * mShowAdapter holds the star list and mShowAdapter2 the gift list; both use the ShowerAdapter
	 * row model.
	 */
	private ShowerAdapter mShowAdapter;
	private ShowerAdapter mShowAdapter2;
	private RicherAdapter mRichAdapter;
	
	private final static int SHOW_TAB = 0;
	private final static int RICH_TAB = 1;
	private final static int GIFT_TAB = 2;
	/**
	 * toggleTab, onRefresh and the row click all branch on this the same way, treating any value
	 * other than SHOW_TAB and RICH_TAB as the gift tab.
	 */
	private int mCurrentTab = SHOW_TAB;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShowAdapter = new ShowerAdapter(getActivity());
		mShowAdapter2 = new ShowerAdapter(getActivity());
		mRichAdapter = new RicherAdapter(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ranking, null);
		
		view.findViewById(R.id.ranking_back).setOnClickListener(this);
		view.findViewById(R.id.ranking_menu).setOnClickListener(this);
		
		mStarView = view.findViewById(R.id.ranking_star);
		mStarView.setOnClickListener(this);
		mRichView = view.findViewById(R.id.ranking_rich);
		mRichView.setOnClickListener(this);
		mGiftView = view.findViewById(R.id.ranking_gift);
		mGiftView.setOnClickListener(this);
		

		mListView = (PTRListView) view.findViewById(R.id.rank_list);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(mListener);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Does not call super, so the base class's front/back logic is skipped; the tab in
		// mCurrentTab, SHOW_TAB on first creation, is shown and loaded instead.
		toggleTab();
	}
	
	@Override
	public void onRefresh() {
		if (mCurrentTab == SHOW_TAB) {
			update("showerlist", null);
		} else if (mCurrentTab == RICH_TAB) {
			update("richerlist", null);
		} else {
			// Only the gift list is requested for the user id stored in MicroyPref, so it alone
			// sends a userid.
			update("giftlist", MicroyPref.getUserId(getActivity()));
		}
	}
	
	@Override
	public void onBackPressed() {
		((DashBoard) getActivity()).backHome();
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		
		if (id == R.id.ranking_back) {
			((DashBoard) getActivity()).backHome();
		} else if (id == R.id.ranking_menu) {
			((DashBoard) getActivity()).showMenu(true);
		} else if (id == R.id.ranking_star) {
			mCurrentTab = SHOW_TAB;
			toggleTab();
		} else if (id == R.id.ranking_rich) {
			mCurrentTab = RICH_TAB;
			toggleTab();
		} else if (id == R.id.ranking_gift) {
			mCurrentTab = GIFT_TAB;
			toggleTab();
		}
	}
	
	/**
	 * Keeps exactly one tab view selected; mCurrentView is null before the first call, so nothing
	 * is deselected then.
	 */
	private void changeView(View view) {
		if (mCurrentView != null) {
			mCurrentView.setSelected(false);
		}
		
		mCurrentView = view;
		mCurrentView.setSelected(true);
	}
	
	private void toggleTab() {
		if (mCurrentTab == SHOW_TAB) {
			changeView(mStarView);
			// The adapter is swapped before the empty check so cached rows show at once: returning
			// to a star tab that loaded once shows its old rows and sends no request until the
			// user pulls down.
			mListView.setAdapter(mShowAdapter);
			if (mShowAdapter.getCount() == 0) {
				mListView.setRefreshing();
				update("showerlist", null);
			}
		} else if (mCurrentTab == RICH_TAB) {
			changeView(mRichView);
			mListView.setAdapter(mRichAdapter);
			if (mRichAdapter.getCount() == 0) {
				mListView.setRefreshing();
				update("richerlist", null);
			}
		} else {
			changeView(mGiftView);
			mListView.setAdapter(mShowAdapter2);
			if (mShowAdapter2.getCount() == 0) {
				mListView.setRefreshing();
				update("giftlist", MicroyPref.getUserId(getActivity()));
			}
		}
	}

	private void update(String action, String id) {
		RequestParams params = new RequestParams();
		params.put("action", action);
		
		if (id != null) {
			params.put("userid", id);
		}
		
		// The reply arrives asynchronously at mHandler, so a tab switch does not cancel it; the
		// rows still land in the adapter named by the echoed action.
		mClient.get(ApiHandler.HOST, params, mHandler);
	}
	
	private AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
			Intent intent = new Intent(getActivity(), UserActivity.class);
			String id = null;
			
			if (mCurrentTab == SHOW_TAB) {
				// The cast matches the shown adapter because toggleTab sets the adapter from the
				// same mCurrentTab.
				id = ((ShowerAdapter.ShowerModel) mShowAdapter.getItem(position)).mUserId;
			} else if (mCurrentTab == RICH_TAB) {
				id = ((RicherAdapter.RicherModel) mRichAdapter.getItem(position)).mUserId;
			} else {
				id = ((ShowerAdapter.ShowerModel) mShowAdapter2.getItem(position)).mUserId;
			}
			
			intent.putExtra("user_id", id);
			startActivity(intent);
		}
	};

	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(String content) {

			JSONObject json = ApiHandler.parse(content);
			
			// An empty or unparsable body gives a null object, for which isSuccess is false, so
			// the adapters keep their old rows.
			if (ApiHandler.isSuccess(json)) {
				String action = ApiHandler.parseString(json, "action");
				List<JSONObject> list = ApiHandler.parseList(json, "response");
				if ("showerlist".equals(action)) {
					mShowAdapter.clear();
					for (JSONObject item : list) {
						mShowAdapter.add(new ShowerAdapter.ShowerModel(item));
					}
					mShowAdapter.notifyDataSetChanged();
				} else if ("richerlist".equals(action)) {
					mRichAdapter.clear();
					for (JSONObject item : list) {
						mRichAdapter.add(new RicherAdapter.RicherModel(item));
					}
					mRichAdapter.notifyDataSetChanged();
				} else {
					mShowAdapter2.clear();
					for (JSONObject item : list) {
						mShowAdapter2.add(new ShowerAdapter.ShowerModel(item));
					}
					mShowAdapter2.notifyDataSetChanged();
				}
			}
		}
		
		@Override
		public void onFinish() {
			// Runs after success and failure alike, so the refresh indicator started by
			// setRefreshing or a pull stops either way.
			mListView.setRefreshComplete();
		}
	};
}
