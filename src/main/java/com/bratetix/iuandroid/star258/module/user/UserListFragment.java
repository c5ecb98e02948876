/*
 * Shows a paged list of users in a pull-to-refresh RecyclerView, fetched from one of three server
 * endpoints chosen by the type passed to the constructor. afterOnCreate builds the list and sends
 * the first request. The pull listeners and setSearchKey set pageNo and currentMode before calling
 * getUserList, whose callback replaces or appends mUsers and then ends the progress dialog or the
 * pull gesture according to currentMode. Row taps follow or unfollow a user, flip that row's
 * is_follow flag and adjust the signed-in user's favnum, while FollowEvents received through
 * EventBus update matching rows.
 */
package com.bratetix.iuandroid.star258.module.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseFragment;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.db.level.LevelTable;
import com.bratetix.iuandroid.star258.db.level.LevelTableManager;
import com.bratetix.iuandroid.star258.entity.SearchParams;
import com.bratetix.iuandroid.star258.entity.UserInfo;
import com.bratetix.iuandroid.star258.entity.event.FollowEvent;
import com.bratetix.iuandroid.star258.module.home.xingxiu.XingxiuInfoActivity;
import com.bratetix.iuandroid.star258.pojo.ResponseResult;
import com.bratetix.iuandroid.star258.pojo.fanfav.UserListResponse;
import com.bratetix.iuandroid.star258.pojo.fanfav.UserListResponse.User;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserListFragment extends BaseFragment {
	/**
	 * currentMode decides whether a response replaces or extends mUsers, and whether loading ends
	 * by dismissing the progress dialog (MODE_QUERY) or by finishing the pull gesture through
	 * mHandler.
	 */
	private static final int MODE_REFRESH = 0;// 下拉刷新
	private static final int MODE_LOADMORE = 1;// 上拉加载更多
	private static final int MODE_QUERY = 2;// 查询

	/**
	 * The type value picks the endpoint and parameters in getUserList; FRIEND also turns off
	 * footer pulling in afterOnCreate.
	 */
	public static final int FRIEND = 0;
	public static final int FILTER = 1;
	public static final int SEARCH = 2;
	@Inject(R.id.pullView)
	private PullLayout pullView;
	@Inject(R.id.rv_users)
	private MyRecyclerView rv_users;
	private int type = FRIEND;
	private UserAdapter mUserAdapter;
	private ArrayList<User> mUsers;
	/**
	 * pageNo is a zero-based page index and pageNum the page size sent as "num"; pageNum also
	 * drives whether footer pulling is enabled.
	 */
	private int pageNo = 0;
	private int pageNum = 15;
	private int currentMode = MODE_QUERY;
	private String searchKey;
	private SearchParams mParams;

	public UserListFragment() {
	}

	@SuppressLint("ValidFragment")
	public UserListFragment(int type) {
		this.type = type;
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.fragment_fanfavlist);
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
				getUserList();
			}

			// With 30 users loaded and pageNum 15, pageNo becomes 2, so the third page is
			// requested; the footer is enabled only when the count is an exact multiple, so the
			// division has no remainder.
			@Override
			public void onFooting(PullLayout pullToRefreshLayout) {
				// next page index derived from the number of loaded users
				pageNo = mUsers.size() / pageNum;
				currentMode = MODE_LOADMORE;
				getUserList();
			}
		});

	}

	@Override
	protected void onGetArguments(Bundle bundle) {
		// mParams is read only by the FILTER branch of getUserList.
		mParams = (SearchParams) bundle.getSerializable("searchkey");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here and unregistering in onDestroy keeps onFollowChanged receiving events
		// for the fragment's whole life.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		// FRIEND requests send no page or num, so the list is a single load and the footer stays
		// off.
		switch (type) {
		case FRIEND:
			pullView.setCanPullFoot(false);
			pullView.setNeedAutoFooter(false);
			break;
		case FILTER:
			break;
		case SEARCH:
			break;
		}

		initList();

		// The first request runs with the initial MODE_QUERY, so its callback dismisses this
		// progress dialog.
		showBbProgress();
		getUserList();
	}

	/**
	 * Must run before any request, because the callbacks use mUsers and mUserAdapter; the adapter
	 * is given this same list, so changing mUsers and notifying redraws the rows.
	 */
	private void initList() {
		mUsers = new ArrayList<UserListResponse.User>();
		mUserAdapter = new UserAdapter(getActivity(), mUsers);
		rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
		rv_users.setAdapter(mUserAdapter);
		rv_users.addItemDecoration(new HorizontalDividerItemDecoration.Builder(
				getActivity()).drawable(R.drawable.shape_div).build());
	}

	/**
	 * Before the views are injected rv_users is null, so only the key is stored and the first
	 * request in afterOnCreate uses it; otherwise the list is cleared and page 0 is reloaded as a
	 * new query.
	 */
	public void setSearchKey(String key) {
		searchKey = key;
		if (rv_users != null) {
			mUsers.clear();
			mUserAdapter.notifyDataSetChanged();
			pageNo = 0;
			currentMode = MODE_QUERY;
			showBbProgress();
			getUserList();
		}
	}

	private void getUserList() {
		HttpUtils.RequestParam params = new HttpUtils.RequestParam();
		// "fans?" stays only if type matches none of the three constants.
		String api = "fans?";
		switch (type) {
		case FRIEND:
			params.add("condition", searchKey);
			api = "search-friend?";
			break;
		case FILTER:
			params.add("time_type", mParams.getTime());
			// A gender of "-1" is left out of the request, and each other optional filter is left
			// out when empty.
			if (!mParams.getGender().equals("-1")) {

				params.add("gender", mParams.getGender());
			}
			if (!TextUtils.isEmpty(mParams.getAge())) {

				params.add("age_type", mParams.getAge());
			}
			if (!TextUtils.isEmpty(mParams.getStar())) {

				params.add("constellation", mParams.getStar());
			}
			if (!TextUtils.isEmpty(mParams.getCity())) {

				params.add("city_id", mParams.getCity());
			}
			params.add("page", String.valueOf(pageNo));
			params.add("num", String.valueOf(pageNum));
			api = "filter?";
			break;
		case SEARCH:
			params.add("type", "person");
			params.add("condition", searchKey);
			params.add("page", String.valueOf(pageNo));
			params.add("num", String.valueOf(pageNum));
			api = "search";
			break;
		}
		HttpUtils.getInstance().get(NetConfig.HOST + "v2/" + api,
				params, new HttpListener() {
					@Override
					public void onException(Throwable e) {
						// On failure the footer rule matches the success path: 15 or 30 loaded
						// users enable it, while 0 or 17 disable it.
						if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
							pullView.setCanPullFoot(true);
						} else {
							pullView.setCanPullFoot(false);
						}
						if (currentMode == MODE_QUERY) {
							dismissBbProgress();
						} else {
							stopRefreshOrLoad();
						}
					}

					@Override
					public void onHttpSuccess(String result) {
						try {
							Gson gson = new Gson();
							// This local named type hides the fragment's int type field inside the
							// callback.
							Type type = new TypeToken<UserListResponse>() {
							}.getType();
							UserListResponse responseResult = gson.fromJson(
									result, type);

							// Only api_code "200" changes the list. Parse errors are swallowed, so
							// the loading UI below is still finished.
							if (responseResult.getApi_code().equals("200")) {
								ArrayList<User> users = responseResult
										.getData();
								if (currentMode != MODE_LOADMORE) {
									mUsers.clear();
								}
								if (users != null && users.size() != 0) {
									mUsers.addAll(users);
								}
								mUserAdapter.notifyDataSetChangedHandler();
							}
						} catch (Exception e) {
						}
						// Runs whether or not parsing succeeded, so a spinner or pull gesture is
						// always ended.
						if (currentMode == MODE_QUERY) {
							dismissBbProgress();
						} else {
							stopRefreshOrLoad();
						}
						// A short page means no more data: after pages of 15 and then 7, the 22
						// users disable the footer.
						if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
							pullView.setCanPullFoot(true);
						} else {
							pullView.setCanPullFoot(false);
						}
					}
				});
	}

	/**
	 * Message 0 ends the head animation after a refresh and the foot animation otherwise; the
	 * Handler is bound to the looper of the thread that constructs the fragment.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 结束刷新或加载
				if (currentMode == MODE_REFRESH) {
					pullView.headFinish();
				} else {
					pullView.footFinish();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Binds each User in mUsers to an item_fanfavlist row.
	 */
	private class UserAdapter extends BaseAdapter<UserAdapter.Holder, User> {

		public UserAdapter(Context context, ArrayList<User> datas) {
			super(context, datas);
		}

		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return LayoutInflater.from(getContext()).inflate(
					R.layout.item_fanfavlist, parent, false);
		}

		@Override
		protected Holder createViewHolder(ViewGroup parent, View itemView,
				int viewType) {
			return new Holder(itemView);
		}

		@Override
		protected void afterBindViewHolder(Holder holder, int position) {
			final User user = getItem(position);
			holder.tv_nick.setText(user.getNickname());
			// Only the gender "1" shows the boy icon; null or any other value shows the girl icon.
			if (user.getGender() != null && user.getGender().equals("1")) {
				holder.iv_gender.setImageResource(R.drawable.gender_boy);
			} else {
				holder.iv_gender.setImageResource(R.drawable.gender_girl);
			}

			ImageUtil.showUrl(
					getContext(),
					holder.iv_avatar,
					100,
					100,
					NetConfig.getAvatar(user.getId(),
							user.getUpdate_avatar_time()));

			// The VIP end time is compared in seconds, so current milliseconds are divided by
			// 1000: with an end of 1700000000 and a current 1699999000, the badge shows.
			long viptime = user.getVip_util();
			if (viptime > 0) {
				long current = DateUtil.getCurrentMS() / 1000;
				if (current < viptime) {
					holder.iv_vip.setVisibility(View.VISIBLE);
				} else {
					holder.iv_vip.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.iv_vip.setVisibility(View.INVISIBLE);
			}
			// The level block is hidden when no LevelTable entry matches rank_id.
			String rank_id = user.getRank_id();
			LevelTable levelTable = LevelTableManager.getInstance().findByRankId(
					rank_id);
			if (levelTable == null) {
				holder.levelRL.setVisibility(View.INVISIBLE);
			} else {
				holder.levelRL.setVisibility(View.VISIBLE);
				ImageUtil.showUrl(getContext(), holder.iv_level,
						NetConfig.getImageUrl(levelTable.getImg()));
				holder.tv_level.setText(levelTable.getLevel());
			}

			String sign = user.getSummary();

			if (TextUtils.isEmpty(sign)) {
				holder.tv_sign.setVisibility(View.GONE);
			} else {
				holder.tv_sign.setText(sign);
				holder.tv_sign.setVisibility(View.VISIBLE);
			}

			// The listener is set again on every bind because holders are recycled; it captures
			// this row's User, so the follow callbacks update that object.
			if (user.getIs_follow().equals("1")) {
				holder.iv_status.setImageResource(R.drawable.focus_on);
				holder.iv_status.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						unfollowUser(user);
					}
				});
			} else {
				holder.iv_status.setImageResource(R.drawable.focus_no);
				holder.iv_status.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						followUser(user);
					}
				});
			}
			// Tapping the row opens XingxiuInfoActivity with the user's id under "userid".
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(),
							XingxiuInfoActivity.class);
					intent.putExtra("userid", user.getId());
					getContext().startActivity(intent);
				}
			});
		}

		/**
		 * Views are found through the ids in the LibRecInject annotations, not through assignments
		 * in this constructor.
		 */
		private class Holder extends RecyclerView.ViewHolder {

			@LibRecInject(value = R.id.iv_avatar)
			public ImageView iv_avatar;
			@LibRecInject(value = R.id.iv_gender)
			public ImageView iv_gender;
			@LibRecInject(value = R.id.iv_status)
			public ImageView iv_status;
			@LibRecInject(value = R.id.tv_nick)
			public TextView tv_nick;
			@LibRecInject(value = R.id.tv_sign)
			public TextView tv_sign;

			@LibRecInject(value = R.id.iv_vip)
			public ImageView iv_vip;
			@LibRecInject(value = R.id.iv_level)
			public ImageView iv_level;
			@LibRecInject(value = R.id.tv_level)
			public TextView tv_level;
			@LibRecInject(value = R.id.levelRL)
			public RelativeLayout levelRL;

			public Holder(View itemView) {
				super(itemView);
			}
		}
	}

	/**
	 * Blocks following oneself by comparing with the signed-in user's id. On api_code "200" it
	 * marks the row followed, adds one to favnum and posts the updated UserInfo on EventBus; any
	 * other code or a parse error only shows a failure toast.
	 */
	private void followUser(final User user) {
		if (user.getId().equals(App.getApp().getUserInfo().getUserid())) {
			showToastShort("您不能关注自己");
		} else {
			HttpUtils.getInstance().get(
					NetConfig.HOST + "v2/" + "follow/"
							+ user.getId() + "?", null, new HttpListener() {
						@Override
						public void onException(Throwable e) {
							showToastShort("网络异常");
						}

						@Override
						public void onHttpSuccess(String response) {
							try {
								Type type = new TypeToken<ResponseResult>() {
								}.getType();
								Gson gson = new Gson();
								ResponseResult result = gson.fromJson(response,
										type);
								if (result.getApi_code().equals("200")) {
									showToastShort("关注成功");
									user.setIs_follow("1");
									mUserAdapter
											.notifyDataSetChangedHandler();
									UserInfo userInfo = App.getApp()
											.getUserInfo();
									userInfo.setFavnum(userInfo.getFavnum() + 1);
									EventBus.getDefault().post(
											App.getApp().getUserInfo());
								} else {
									showToastShort("操作失败");
								}
							} catch (Exception e) {
								showToastShort("操作失败");
							}
						}
					});
		}
	}

	/**
	 * Mirrors followUser without the self check: on success it marks the row unfollowed and takes
	 * one from favnum.
	 */
	private void unfollowUser(final User user) {
		HttpUtils.getInstance().get(
				NetConfig.HOST + "v2/" + "unfollow/" + user.getId()
						+ "?", null, new HttpListener() {
					@Override
					public void onException(Throwable e) {
						showToastShort("网络异常");
					}

					@Override
					public void onHttpSuccess(String response) {
						try {
							Type type = new TypeToken<ResponseResult>() {
							}.getType();
							Gson gson = new Gson();
							ResponseResult result = gson.fromJson(response, type);
							if (result.getApi_code().equals("200")) {
								showToastShort("取消关注成功");
								user.setIs_follow("0");
								mUserAdapter.notifyDataSetChangedHandler();
								UserInfo userInfo = App.getApp().getUserInfo();
								userInfo.setFavnum(userInfo.getFavnum() - 1);
								EventBus.getDefault().post(
										App.getApp().getUserInfo());
							} else {
								showToastShort("操作失败");
							}
						} catch (Exception e) {
							showToastShort("操作失败");
						}
					}
				});
	}

	/**
	 * Routes the finish through mHandler instead of calling headFinish or footFinish directly.
	 */
	private void stopRefreshOrLoad() {
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * Runs on a background thread and updates every row whose id matches, duplicates included,
	 * before refreshing the adapter.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onFollowChanged(FollowEvent event) {
		for (User u : mUsers) {
			if (u.getId().equals(event.getUserid())) {
				u.setIs_follow(event.isfollow() ? "1" : "0");
			}
		}
		mUserAdapter.notifyDataSetChangedHandler();
	}
}
