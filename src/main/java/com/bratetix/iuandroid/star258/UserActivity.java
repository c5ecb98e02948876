/*
 * Shows another user's profile, identified by the user_id extra, and lets the current user follow
 * or unfollow them. onCreate binds the avatar straight from the id and sends a profile request.
 * Its handler fills in the name, the gender icon and a constellation derived from the birthday,
 * and sets mFocus from the focus flag. The follow button sends a switchfav request, and on success
 * mFocus is flipped locally and the button is redrawn, so the label relies on the server having
 * toggled the same state.
 */
package com.bratetix.iuandroid.star258;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.microy.utils.ApiHandler;
import com.bratetix.microy.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import im.apollox.imageloader.PhotoLoader;

import org.json.JSONObject;

public class UserActivity extends AbsActivity implements View.OnClickListener {

	private ImageView mAvatarView;

	private ImageView mGenderView;

	private TextView mNameView;

	private TextView mConstellation;

	private TextView mFollowView;

	private String mUserId;

	/**
	 * True when the current user follows the shown one, as a server focus value of 1 indicates.
	 */
	private boolean mFocus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user);

		findViewById(R.id.user_back).setOnClickListener(this);
		findViewById(R.id.user_report).setOnClickListener(this);

		mAvatarView = (ImageView) findViewById(R.id.user_avatar);
		mAvatarView.setOnClickListener(this);
		mGenderView = (ImageView) findViewById(R.id.user_gender);
		mGenderView.setOnClickListener(this);
		mNameView = (TextView) findViewById(R.id.user_name);
		mConstellation = (TextView) findViewById(R.id.user_constellation);

		mFollowView = (TextView) findViewById(R.id.user_follow);
		mFollowView.setOnClickListener(this);

		mUserId = getIntent().getStringExtra("user_id");

		PhotoLoader.getIntance().bind(ApiHandler.getAvatar(mUserId),
				mAvatarView);
		request();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.user_back:
			finish();
			break;
		case R.id.user_report:
			report();
			break;
		case R.id.user_follow:
			follow();
			break;
		}
	}

	private void request() {
		RequestParams params = new RequestParams();
		params.put("action", "profile");
		params.put("userid", mUserId);
		params.put("selfuid", MicroyPref.getUserId(this));
		mClient.get(ApiHandler.HOST, params, mHandler);
	}

	private void report() {
		showToast("举报提交成功\n如经核实，该用户将被禁言或禁播");
	}

	private void follow() {
		RequestParams params = new RequestParams();
		params.put("action", "switchfav");
		params.put("userid", mUserId);
		params.put("selfuid", MicroyPref.getUserId(this));
		mClient.get(ApiHandler.HOST, params, mFollowHandler);
	}

	/**
	 * Renders mFocus rather than changing it. When following, the button shows the cancel label
	 * and is unselected; otherwise it shows the follow label and is selected.
	 */
	private void toggleFollow() {
		if (mFocus) {
			mFollowView.setText("取消关注");
			mFollowView.setSelected(false);
		} else {
			mFollowView.setText("关注");
			mFollowView.setSelected(true);
		}
	}

	private AsyncHttpResponseHandler mFollowHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String result) {
			JSONObject response = ApiHandler.parse(result);
			if (ApiHandler.isSuccess(response)) {
				// A failed response leaves mFocus and the button unchanged.
				mFocus = !mFocus;
				toggleFollow();
			}
		};
	};

	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String result) {
			JSONObject response = ApiHandler.parse(result);
			if (ApiHandler.isSuccess(response)) {
				JSONObject info = ApiHandler.parseJson(response, "info");

				ApiHandler.parseString(info, "avatar");
				String name = ApiHandler.parseString(info, "nickname");
				String gender = ApiHandler.parseString(info, "gender");
				String birthday = ApiHandler.parseString(info, "birthday");
				// The birthday is read as year-month-day and the month is made zero-based, so
				// "1990-03-21" calls getConstellation(2, 21). An empty birthday leaves the
				// constellation text as it was.
				if (!birthday.equals("")) {
					String[] birtharr = birthday.split("-");
					String birth = Utils.getConstellation(
							Integer.parseInt(birtharr[1]) - 1,
							Integer.parseInt(birtharr[2]));
					mConstellation.setText(birth);
				}
				mFocus = ApiHandler.parseInt(info, "focus") == 1;
				mNameView.setText(name);
				// Gender "0" picks the male icon, matching the code SignupActivity sends; any
				// other value shows the female icon.
				mGenderView.setImageResource("0".equals(gender) ? R.drawable.male_icon
						: R.drawable.female_icon);
				toggleFollow();
			}
		}

	};
}
