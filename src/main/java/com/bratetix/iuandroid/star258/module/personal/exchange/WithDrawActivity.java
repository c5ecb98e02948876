/*
 * Shows the user's withdrawal limits and counts, and submits a withdrawal only after the user
 * completes a share through the share dialog. On start it shows the cached point balance, fetches
 * the withdrawal settings into fields, and has mHandler redraw the figures. A finished share sends
 * the withdrawal POST with the amount computed earlier, plus a share-count request. A successful
 * withdrawal reloads both the user and the settings, and the reloaded user comes back through
 * EventBus to redraw. Failure codes send the user to re-login, identity verification, WeChat
 * binding or phone binding, or show the server message in a tip dialog.
 */
package com.bratetix.iuandroid.star258.module.personal.exchange;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.entity.UserInfo;
import com.bratetix.iuandroid.star258.module.login.PreLoginActivity;
import com.bratetix.iuandroid.star258.module.personal.verify.IdentityActivity;
import com.bratetix.iuandroid.star258.module.setting.BindMobileActivity;
import com.bratetix.iuandroid.star258.pojo.login.UserDetailResponse;
import com.bratetix.iuandroid.star258.pojo.setting.BindResponse;
import com.bratetix.iuandroid.star258.pojo.withdraw.WithDrawInfoResponse;
import com.bratetix.iuandroid.star258.pojo.withdraw.WithDrawResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.widget.dialog.ShareOptionDialog;
import com.bratetix.iuandroid.star258.widget.dialog.TipDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.lang.reflect.Type;
import java.util.Map;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.util.SysUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WithDrawActivity extends BaseActivity {

	@Inject(R.id.pullView)
	private PullLayout pullView;

	@Inject(R.id.iv_back)
	private ImageView iv_back;
	@Inject(R.id.tv_kefu)
	private TextView tv_kefu;
	@Inject(R.id.tv_withdrawrecord)
	private TextView tv_withdrawrecord;
	@Inject(R.id.tv_done)
	private TextView tv_done;
	@Inject(R.id.tv_remain)
	private TextView tv_remain;
	@Inject(R.id.tv_rate)
	private TextView tv_rate;
	@Inject(R.id.tv_pointname)
	private TextView tv_pointname;
	@Inject(R.id.tv_point)
	private TextView tv_point;
	@Inject(R.id.tv_exchange)
	private TextView tv_exchange;

	@Inject(R.id.tv_total)
	private TextView tv_total;
	@Inject(R.id.tv_once)
	private TextView tv_once;


	@Inject(R.id.tv_min)
	private TextView tv_min;
	@Inject(R.id.tv_max)
	private TextView tv_max;
	@Inject(R.id.tv_maxcount)
	private TextView tv_maxcount;

	@Inject(R.id.tv_withdraw)
	private TextView tv_withdraw;


	private int JF_TIXIAN;//提现消耗积分数
	private int XNB_TI_MAX;//提现最大值
	private int XNB_TI_MIN;//最小

	/**
	 * These placeholders are shown until refreshInfo replaces them with server strings; showPoint
	 * parses the two counts as ints.
	 */
	private String doneCount = "0";
	private String remainCount = "0";
	private String rate = "0%";


	private ShareOptionDialog mShareDialog;
	/**
	 * Amount sent by withDraw; it is only recomputed in showPoint, so it stays 0 until the
	 * settings have loaded.
	 */
	private long withdraw = 0;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_withdraw);
	}

	@Override
	protected void initViews() {
		tv_exchange.setText("兑换" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
		tv_pointname.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME());
	}

	@Override
	protected void onSetListener() {
		iv_back.setOnClickListener(this);
		tv_kefu.setOnClickListener(this);
		tv_withdrawrecord.setOnClickListener(this);
		tv_withdraw.setOnClickListener(this);
		tv_exchange.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_withdrawrecord:
				startActivity(WithDrawRecordActivity.class);
				break;
			case R.id.tv_withdraw:
				showShareDialog();
				break;
			case R.id.tv_exchange:
				startActivity(ExchangeActivity.class);
				break;
			case R.id.tv_kefu:
				SysUtil.callPhone(this, App.getApp().getConfigInfoFromPrefrence().getPHONE_NUMBER());
				break;
		}
	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		// Registration is needed for onUserInfoChanged to receive the UserInfo posted after a
		// withdrawal or bind; onDestroy undoes it.
		EventBus.getDefault().register(this);
		pullView.setNeedFooter(false);
		pullView.setNeedHeader(false);
		// Shows the cached balance at once, before the settings request returns and showPoint
		// overwrites it.
		tv_point.setText(App.getApp().getUserInfo().getPoint());//先自己拼一个
		showBbProgress();
		refreshInfo();// 刷新一个新的信息
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Loads the per-withdrawal point cost, min and max, and the done and remaining counts; the
	 * progress shown in afterOnCreate is dismissed on both success and network failure.
	 */
	private void refreshInfo() {
		HttpUtils.getInstance().get(NetConfig.HOST + "v2/withdraw-time?", null, new HttpListener() {

			@Override
			public void onException(Throwable e) {
				super.onException(e);
				dismissBbProgress();
				showToastShort("网络异常");
			}

			@Override
			public void onHttpSuccess(String result) {
				try {
					Gson gson = new Gson();
					WithDrawInfoResponse response = gson.fromJson(result, WithDrawInfoResponse.class);
					if (response.getApi_code().equals("200")) {// 获取信息成功
						JF_TIXIAN = response.getJF_TIXIAN();
						XNB_TI_MAX = response.getXNB_TI_MAX();
						XNB_TI_MIN = response.getXNB_TI_MIN();
						doneCount = response.getCount();
						remainCount = response.getRemain();
						// The server rate is shown with a percent sign appended, so 5 becomes
						// "5%".
						rate = response.getTax_rate() + "%";
						// Redraws through mHandler, whose no-argument constructor binds it to the
						// looper of the thread that built the activity, instead of touching views
						// in the callback.
						mHandler.sendEmptyMessage(0);
					} else {
						showToastShort(response.getApi_msg());
					}
				} catch (Exception e) {
					// A parse failure or a missing api_code lands here; the fields keep their
					// previous values.
					showToastShort("查询剩余提现次数失败");
				}
				dismissBbProgress();
			}

		});
	}


	/*获取用户信息*/
	private void getUserInfo() {

		// Reloads the user after a withdrawal so the new balance reaches onUserInfoChanged;
		// failures are silently ignored.
		HttpUtils.getInstance().get(NetConfig.HOST + "v2/users?", null, new HttpListener() {

			@Override
			public void onException(Throwable e) {

			}

			@Override
			public void onHttpSuccess(String result) {
				try {
					Gson gson = new Gson();
					TypeToken<UserDetailResponse> token = new TypeToken<UserDetailResponse>() {
					};
					Type type = token.getType();
					UserDetailResponse responseResult = gson.fromJson(result, type);
					if (responseResult.getApi_code().equals("200")) {
						// The event is posted only when saveUserInfo reports success.
						if (saveUserInfo(responseResult)) {
							EventBus.getDefault().post(App.getApp().getUserInfo());
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserInfoChanged(UserInfo info) {
		// A zero cost means the settings have not loaded yet, and showPoint divides by this value.
		if (JF_TIXIAN != 0) {
			showPoint();
		}
	}

	/**
	 * Point values are converted to withdrawal units by integer division by JF_TIXIAN. Example
	 * with cost 100, min 1000, max 10000: a balance of 5000 gives total 50 and once 50; 20000
	 * gives total 200 but once 100; 500 gives once 0; shown min and max are 10 and 100.
	 */
	private void showPoint() {
		tv_done.setText(doneCount);
		tv_remain.setText(remainCount);
		tv_rate.setText(rate);
		String pointstring = App.getApp().getUserInfo().getPoint();
		tv_point.setText(pointstring);
		// The balance string must be a plain integer; anything else throws NumberFormatException.
		long point = Long.parseLong(pointstring);
		tv_total.setText(String.valueOf(point / JF_TIXIAN));
		// Min and max are compared against the raw point balance, not against the divided amount.
		if (point > XNB_TI_MAX) {
			withdraw = XNB_TI_MAX / JF_TIXIAN;
		} else if (point < XNB_TI_MIN) {
			withdraw = 0;
		} else {
			withdraw = point / JF_TIXIAN;
		}
		tv_once.setText(String.valueOf(withdraw));

		int done = Integer.parseInt(doneCount);
		int remain = Integer.parseInt(remainCount);
		// The maximum count is shown as the used and remaining counts added together.
		tv_maxcount.setText(String.valueOf(done + remain));

		tv_min.setText(String.valueOf(XNB_TI_MIN / JF_TIXIAN));
		tv_max.setText(String.valueOf(XNB_TI_MAX / JF_TIXIAN));
	}

	private void showShareDialog() {
		// The dialog and its share content are built once and reused on later clicks.
		if (mShareDialog == null) {
			mShareDialog = new ShareOptionDialog(this);
			UMImage image = new UMImage(this, NetConfig.getImageUrl("img/logo.png"));
			mShareDialog.setImage(image);
			mShareDialog.setText("卖萌不是罪，欢乐在星辉");
			mShareDialog.setTitle("还不来星辉直播？");
			mShareDialog.setTarget(NetConfig.HOST);
			mShareDialog.setListener(mShareListener);
		}
		mShareDialog.show();
	}

	/**
	 * Only a completed share leads to a withdrawal; errors and cancels do nothing.
	 */
	private UMShareListener mShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {


			// Both requests are sent back to back without waiting on each other.
			withDraw();
			addShareCount();

		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
		}
	};

	private void addShareCount() {
		HttpUtils.getInstance().get(NetConfig.HOST + "v2/share/success?", null, new HttpListener());

	}

	private void withDraw() {
		HttpUtils.RequestParam params = new HttpUtils.RequestParam();
		// Sends the amount from the last showPoint run; before the settings load this is 0.
		params.add("amount", String.valueOf(withdraw));
		HttpUtils.getInstance().post(NetConfig.HOST + "v2/withdraw?", params, new HttpListener() {

			@Override
			public void onException(Throwable e) {
				showToastShort("网络异常");
			}

			@Override
			public void onHttpSuccess(String result) {
				try {
					Gson gson = new Gson();
					TypeToken<WithDrawResponse> token = new TypeToken<WithDrawResponse>() {
					};
					Type type = token.getType();
					WithDrawResponse responseResult = gson.fromJson(result, type);
					if (responseResult.getApi_code().equals("200")) {
						showToastShort(responseResult.getApi_msg());
						// Both reloads are needed: the user for the balance, the settings for the
						// updated counts and limits.
						getUserInfo();
						refreshInfo();
					} else {
						// Each non-200 code maps to a different recovery path; unknown codes fall
						// to the tip dialog.
						switch (responseResult.getApi_code()) {
							case "598":
								showToastShort("请重新登录");
								App.getApp().cancelAccount(WithDrawActivity.this);
								App.getApp().exitApplication();
								startActivity(PreLoginActivity.class);
								break;
							case "103":// 未通过身份认证
								int person_verify = App.getApp().getUserInfo().getPerson_verify();
								// Verification states other than 0, 1, 2 and 4 produce no message.
								switch (person_verify) {
									case 0:
									case 1:
									case 4:
										showToastShort("请通过身份认证");
										startActivity(IdentityActivity.class);
										break;
									case 2:// 身份认证审核中
										showToastShort("身份认证审核中");
										break;
								}
								break;
							case "104":
								showToastShort("请绑定微信号");
								// Starts the WeChat authorization flow; the bind request follows
								// only if authorization completes.
								bind(SHARE_MEDIA.WEIXIN);
								break;
							case "105":
								showToastShort("请绑定手机号");
								startActivity(BindMobileActivity.class);
								break;
							default:
								// Routed through mHandler so the dialog is created and shown on
								// the handler's thread.
								showTip(responseResult.getApi_msg());
						}
					}
				} catch (Exception e) {

				}
			}

		});
	}

	private TipDialog mTipDialog;

	/**
	 * The tip text travels in msg.obj under what 1.
	 */
	private void showTip(String tip) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = tip;
		mHandler.sendMessage(msg);
	}

	/**
	 * what 0 redraws the figures, what 1 shows the tip dialog; other values are ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					showPoint();
					break;
				case 1:
					if (mTipDialog == null) {
						mTipDialog = new TipDialog(WithDrawActivity.this);
						mTipDialog.setTitle("温馨提示");
						mTipDialog.setConfirm("知道了");
					}
					// The single dialog is reused, so a new message replaces the previous tip
					// text.
					mTipDialog.setTip(msg.obj.toString());
					mTipDialog.show();
					break;
			}
		}
	};

	/*绑定第三方账号*/
	private UMShareAPI mUMShareAPI;

	/**
	 * The SDK instance is created lazily on first use and then reused.
	 */
	private void bind(SHARE_MEDIA platform) {
		if (mUMShareAPI == null) {
			mUMShareAPI = UMShareAPI.get(this);
		}

		if (platform == SHARE_MEDIA.SINA) {
			// 授权重定向 需加入到新浪回调地址
			com.umeng.socialize.Config.REDIRECT_URL = "http://www.weibo.com";
		}
		// Both progress dialogs are set on the SDK's static Config before the platform request
		// starts.
		com.umeng.socialize.Config.dialog = this.getProgressDialog("正在处理，请稍后");
		com.umeng.socialize.Config.wxdialog = this.getProgressDialog("正在处理，请稍后");
		mUMShareAPI.getPlatformInfo(this, platform, new UMAuthListener() {
			@Override
			public void onError(SHARE_MEDIA media, int i, Throwable throwable) {

			}

			@Override
			public void onComplete(SHARE_MEDIA media, int i, Map<String, String> map) {
				// Only WeChat results are forwarded; other platforms complete without a bind
				// request.
				switch (media) {
					case WEIXIN:
						bind("4", map.get("openid"), map.get("screen_name"), map.get("access_token"), map.get("unionid"));
						break;
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA share_media, int i) {

			}
		});
	}

	/**
	 * Posts the external account fields under type "4"; unionid is sent under the key "other". Any
	 * value missing from the SDK map is passed on as null.
	 */
	private void bind(String type, String openid, String external_name, String token, String unionid) {
		HttpUtils.RequestParam params = new HttpUtils.RequestParam();
		params.add("type", type);
		params.add("external_uid", openid);
		params.add("external_name", external_name);
		params.add("token", token);
		params.add("other", unionid);
		HttpUtils.getInstance().post(NetConfig.HOST + "v2/users/bind?", params, new HttpListener() {

			@Override
			public void onException(Throwable e) {
				showToastShort("网络异常");
			}

			@Override
			public void onHttpSuccess(String result) {
				try {
					Gson gson = new Gson();
					TypeToken<BindResponse> token = new TypeToken<BindResponse>() {
					};
					Type type = token.getType();
					BindResponse responseResult = gson.fromJson(result, type);
					if (responseResult.getApi_code().equals("200")) {
						// The saved user is broadcast so this screen and any other subscribers
						// refresh. The success toast appears even if saving fails.
						if (saveUserInfo(responseResult.getData())) {
							EventBus.getDefault().post(App.getApp().getUserInfo());
						}
						showToastShort("绑定微信成功");
					} else {
						showToastShort(responseResult.getApi_msg());
					}
				} catch (Exception e) {

				}
			}

		});
	}
}
