/*
 * Shows the account settings screen: the bound phone number, the WeChat nickname, the cache size
 * and the push switch, plus entries to the other setting screens and logout. afterOnCreate starts
 * a background cache measurement, fills the account rows from the application's UserInfo, and
 * registers with EventBus so that any later UserInfo event refreshes those rows on the main
 * thread. Clearing the cache deletes the cache directory in the background and then measures it
 * again. The push switch posts its new state to the server and flips itself back through mHandler
 * if that fails. Six taps on the title reveal a switch that rewrites the NetConfig addresses and
 * forces a fresh login.
 */
package com.bratetix.iuandroid.star258.module.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.DIR;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.entity.UserInfo;
import com.bratetix.iuandroid.star258.module.login.PreLoginActivity;
import com.bratetix.iuandroid.star258.pojo.ResponseResult;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.kyleduo.switchbutton.SwitchButton;

import lib.okhttp.simple.HttpListener;
import lib.util.FileUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity {

	@Inject(R.id.iv_back)
	private ImageView iv_back;
	@Inject(R.id.tv_mobile)
	private TextView tv_mobile;
	@Inject(R.id.bindLL)
	private LinearLayout bindLL;
	@Inject(R.id.tv_wx)
	private TextView tv_wx;
	@Inject(R.id.wxLL)
	private LinearLayout wxLL;
	@Inject(R.id.tv_cache)
	private TextView tv_cache;
	@Inject(R.id.clearcacheLL)
	private LinearLayout clearcacheLL;
	@Inject(R.id.feedbackLL)
	private LinearLayout feedbackLL;
	@Inject(R.id.pingfenLL)
	private LinearLayout pingfenLL;
	@Inject(R.id.aboutLL)
	private LinearLayout aboutLL;
	@Inject(R.id.tv_title)
	private TextView tv_title;
	@Inject(R.id.tv_loginout)
	private TextView tv_loginout;
	@Inject(R.id.framelayout)
	private FrameLayout framelayout;
	@Inject(R.id.sb_push)
	private SwitchButton sb_push;
	@Inject(R.id.helpLL)
	private LinearLayout helpLL;
	@Inject(R.id.testLL)
	private LinearLayout testLL;
	@Inject(R.id.sb_debug)
	private SwitchButton sb_debug;
	@Inject(R.id.blackLL)
	private LinearLayout blackLL;

	/**
	 * Message 0 puts the push switch back after a failed request. It uses toggleNoEvent so that
	 * the revert does not reach the switch's listener and send another togglePushOn request.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				sb_push.toggleNoEvent();
				break;
			}
		};
	};
	/**
	 * Counts title taps and is never reset. The reveal therefore happens exactly once, when the
	 * count reaches 6, and later taps do nothing more.
	 */
	private int click = 0;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_setting);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void onSetListener() {
		iv_back.setOnClickListener(this);
		tv_loginout.setOnClickListener(this);
		clearcacheLL.setOnClickListener(this);
		bindLL.setOnClickListener(this);
		wxLL.setOnClickListener(this);
		helpLL.setOnClickListener(this);
		aboutLL.setOnClickListener(this);
		blackLL.setOnClickListener(this);
		tv_title.setOnClickListener(this);
		pingfenLL.setOnClickListener(this);
		feedbackLL.setOnClickListener(this);
		// Reached by user toggles. The updates this class makes itself go through
		// setCheckedNoEvent and toggleNoEvent so that they skip this listener.
		sb_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				togglePushOn(isChecked);
			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				finish();
			break;
			case R.id.tv_title:
				titleClick();
			break;
			case R.id.bindLL:
				startActivity(BindMobileActivity.class);
			break;
			case R.id.wxLL:
				startActivity(BindWXActivity.class);
			break;
			case R.id.blackLL:
				startActivity(BlackListActivity.class);
			break;
			case R.id.clearcacheLL:
				clearCache();
			break;
			case R.id.helpLL:
				startActivity(HelpActivity.class);
			break;
			case R.id.feedbackLL:
				startActivity(new Intent(this, FeedBackActivity.class));
			break;
			// Hands the store page address to whatever app handles ACTION_VIEW for it.
			case R.id.pingfenLL:

				String apkurl = "http://m.anzhi.com/info_2575712.html";
				Uri uri = Uri.parse(apkurl);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(uri);
				startActivity(intent);
			break;
			case R.id.aboutLL:
				startActivity(AboutActivity.class);
			break;
			// Runs the same logout sequence that the debug switch uses: cancelAccount, then
			// exitApplication, then the pre-login screen.
			case R.id.tv_loginout:
				App.getApp().cancelAccount(this);
				App.getApp().exitApplication();
				startActivity(PreLoginActivity.class);
			break;
			default:
			break;
		}
	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		cacheSize();
		// Called directly with null for the first fill. The method ignores its argument, so null
		// works here.
		onUserInfoChanged(null);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserInfoChanged(UserInfo info) {
		// Reads the application's current UserInfo rather than the posted event. A null or empty
		// number shows as blank text.
		String mobile = App.getApp().getUserInfo().getBindMobile();
		if (TextUtils.isEmpty(mobile)) {
			tv_mobile.setText("");
		} else {
			tv_mobile.setText(mobile);
		}
		UserInfo.WXOAuth auth = App.getApp().getUserInfo().getWxOAuth();
		// With no WeChat binding the row stays enabled so that one can be added. Once bound,
		// isCanChange decides whether the row can be tapped.
		if (auth == null) {
			tv_wx.setText("");
			wxLL.setEnabled(true);
		} else {
			tv_wx.setText(auth.getNick());
			wxLL.setEnabled(auth.isCanChange());
		}
		// Uses setCheckedNoEvent so that syncing from UserInfo does not send a push request.
		sb_push.setCheckedNoEvent(App.getApp().getUserInfo().isPushOn());
	}

	private void cacheSize() {
		// The placeholder text stays until GetCacheSizeTask.onPostExecute writes the result.
		tv_cache.setText("正在计算缓存空间");
		new GetCacheSizeTask().execute();
	}

	private void clearCache() {
		tv_cache.setText("正在清理缓存");
		new ClearCacheTask().execute();
		// The memory cache is cleared right away on the calling thread. Disk deletion runs in
		// ClearCacheTask.
		ImageUtil.clearMemoryCache(this);
	}

	/**
	 * Measures DIR.CACHE off the main thread and scales it to the largest unit it strictly
	 * exceeds. For example, 1,572,864 bytes is more than 1,048,576, so it becomes 1.5f and then
	 * "1.5M". Exactly 1,048,576 bytes falls through to the K branch and shows "1024.0K". Sizes of
	 * 1024 bytes or less are also shown in K, so 512 bytes gives "0.5K".
	 */
	private class GetCacheSizeTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... voids) {
			long size = FileUtil.getFileSize(DIR.CACHE);
			float sizef;
			String s;
			long k = 1024;
			long m = k * 1024;
			// Computed in long arithmetic, so 1024^3 does not overflow.
			long g = k * 1024 * 1024;
			if (size > g) {
				sizef = (float) size / g;
				s = fixSize(sizef, "G");
			} else if (size > m) {
				sizef = (float) size / m;
				s = fixSize(sizef, "M");
			} else if (size > k) {
				sizef = (float) size / k;
				s = fixSize(sizef, "K");
			} else {
				sizef = (float) size / k;
				s = fixSize(sizef, "K");
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			tv_cache.setText(result);
		}
	}

	/**
	 * Trims the float's decimal text to at most two fraction digits by cutting, not rounding, and
	 * then appends the unit. For example, 1.23456f with "M" gives "1.23M". Text that does not
	 * split into exactly two parts at the dot is kept whole.
	 */
	private String fixSize(float size, String dw) {
		String s = String.valueOf(size);
		String[] strings = s.split("\\.");
		String s1;
		if (strings.length != 2) {
			s1 = s + dw;
		} else {
			String xiaoshu = strings[1];
			if (xiaoshu.length() > 2) {
				xiaoshu = xiaoshu.substring(0, 2);
			}
			s1 = strings[0] + "." + xiaoshu + dw;
		}
		return s1;
	}

	/**
	 * Clears the image disk cache and deletes DIR.CACHE. onPostExecute measures again whatever the
	 * deletion returned, so the label always moves off the "clearing" text.
	 */
	private class ClearCacheTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... voids) {
			ImageUtil.clearDiskCache(SettingActivity.this);
			return FileUtil.deleteFile(DIR.CACHE);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			new GetCacheSizeTask().execute();
		}
	}

	/**
	 * Sends on_off as "1" or "0". When the server answers "200", UserInfo stores the switch state
	 * read at response time. A non-200 answer shows the server's message and reverts the switch. A
	 * parse failure, including a null result or api_code, reverts the switch and shows a generic
	 * failure toast. A network exception reverts it too.
	 */
	private void togglePushOn(boolean isOn) {
		HttpUtils.RequestParam params = new HttpUtils.RequestParam();
		params.add("on_off", isOn ? "1" : "0");
		HttpUtils.getInstance().post(NetConfig.HOST + "v2/user/switch/push?", params, new HttpListener() {
			@Override
			public void onException(Throwable e) {
				super.onException(e);
				showToastShort("网络异常");
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onHttpSuccess(String response) {
				try {
					Gson gson = new Gson();
					ResponseResult result = gson.fromJson(response, ResponseResult.class);
					if (result.getApi_code().equals("200")) {
						App.getApp().getUserInfo().setPushOn(sb_push.isChecked());
					} else {
						showToastShort(result.getApi_msg());
						mHandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(0);
					showToastShort("操作失败");
				}
			}
		});
	}

	// Six taps on the title reveal the server switch.
	private void titleClick() {
		// The listener is attached only on the sixth tap. sb_debug is first set to the current
		// NetConfig.DEBUG without an event, so showing the row does not trigger a switch.
		click++;
		if (click == 6) {
			testLL.setVisibility(View.VISIBLE);
			sb_debug.setCheckedNoEvent(NetConfig.DEBUG);
			sb_debug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Writes DEBUG and the HOST, IMAGE, ROOM_SERVER and CHAT_SERVER static fields.
					// It then runs the same cancel, exit and pre-login sequence as the logout row.
					NetConfig.DEBUG = isChecked;
					if (NetConfig.DEBUG) {
						NetConfig.HOST = "http://www.live-app.example/";
					} else {
						NetConfig.HOST = "http://www.live-app.example/";
					}

					if (NetConfig.DEBUG) {
						NetConfig.IMAGE = "http://www.live-app.example/";
					} else {
						NetConfig.IMAGE = "http://www.live-app.example/";
					}

					if (NetConfig.DEBUG) {
						NetConfig.ROOM_SERVER = "rtmp://media.live-app.example/Chat_live12345/";
					} else {
						NetConfig.ROOM_SERVER = "rtmp://media.live-app.example/Chat_live12345/";
					}

					if (NetConfig.DEBUG) {
						NetConfig.CHAT_SERVER = "xh.chat-host.example";
					} else {
						NetConfig.CHAT_SERVER = "xh.chat-host.example";
					}
					App.getApp().cancelAccount(SettingActivity.this);
					App.getApp().exitApplication();
					startActivity(PreLoginActivity.class);

				}
			});
		}
	}
}
