/*
 * Collects phone number, password, nickname and a gender choice, checks that none of the text
 * fields is empty, and posts a register action to the API host. The two gender image buttons act
 * as a toggle whose value lives in mGender and is mirrored in their selected states. A successful
 * response stores the returned id, nickname and token through MicroyPref and opens IndexActivity.
 * A failed one shows the server's info text. The progress indicator shown before the post is
 * dismissed in onFinish.
 */
package com.bratetix.iuandroid.star258;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bratetix.microy.utils.ApiHandler;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class SignupActivity extends AbsActivity implements View.OnClickListener {

	/**
	 * Gender codes are sent to the server as their decimal string, so male becomes "0" and female
	 * "1".
	 */
	private static final int MALE = 0;
	private static final int FEMALE = 1;

	private static final int PROFILE_REQUEST = 0;

	private EditText mPhoneNumber;

	private EditText mNickname;

	private EditText mPasswd;

	private ImageView mFemaleBtn;

	private ImageView mMaleBtn;

	private int mGender = MALE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);

		findViewById(R.id.signup_back_btn).setOnClickListener(this);
		findViewById(R.id.signup_next_btn).setOnClickListener(this);

		mPhoneNumber = (EditText) findViewById(R.id.signup_phone_number);
		mNickname = (EditText) findViewById(R.id.signup_nickname);
		mPasswd = (EditText) findViewById(R.id.signup_passwd);

		mFemaleBtn = (ImageView) findViewById(R.id.signup_female);
		mMaleBtn = (ImageView) findViewById(R.id.signup_male);

		mFemaleBtn.setOnClickListener(this);
		mMaleBtn.setOnClickListener(this);

		// Matches the MALE default of mGender, so the screen shows the value that would be sent.
		mMaleBtn.setSelected(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// For this request code IndexActivity is opened whatever resultCode is, and this activity
		// stays on the stack.
		case PROFILE_REQUEST:
			Intent i = new Intent(this, IndexActivity.class);
			startActivity(i);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.signup_back_btn:
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
			// Finishing after launching LoginActivity drops this screen from the back stack.
			finish();
			break;
		case R.id.signup_next_btn:
			request();
			break;
		case R.id.signup_female:
			setGender(FEMALE);
			break;
		case R.id.signup_male:
			setGender(MALE);
			break;
		}
	}

	private void request() {
		// Only the phone number is left untrimmed, so a value of spaces passes its empty check
		// while a blank password or nickname does not. Fields are checked in order, and only the
		// first empty one is reported.
		String tel = mPhoneNumber.getText().toString();
		String passwd = mPasswd.getText().toString().trim();
		String nickname = mNickname.getText().toString().trim();
		if (TextUtils.isEmpty(tel)) {
			showToast(R.string.phone_number_format);
		} else if (TextUtils.isEmpty(passwd)) {
			showToast(R.string.passwd_format);
		} else if (TextUtils.isEmpty(nickname)) {
			showToast(R.string.nickname_empty);
		} else {
			showProgress(R.string.signup_processing);
			RequestParams params = new RequestParams();
			params.put("action", "register");
			params.put("mobileno", tel);
			params.put("password", passwd);
			params.put("gender", String.valueOf(mGender));
			params.put("nickname", nickname);
			mClient.post(ApiHandler.HOST, params, mHandler);
		}
	}

	private void setGender(int gender) {
		// Returns early on the current value, so repeated taps do nothing; otherwise exactly one
		// of the two buttons ends up selected.
		if (gender != mGender) {
			mGender = gender;
			if (mGender == MALE) {
				mMaleBtn.setSelected(true);
				mFemaleBtn.setSelected(false);
			} else {
				mMaleBtn.setSelected(false);
				mFemaleBtn.setSelected(true);
			}
		}
	}

	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String result) {
			JSONObject response = ApiHandler.parse(result);
			if (ApiHandler.isSuccess(response)) {
				// The info key carries the new user id on success and the error message on
				// failure.
				int id = ApiHandler.parseInt(response, "info");
				String nickname = ApiHandler.parseString(response, "nickname");
				MicroyPref.login(getApplicationContext(), String.valueOf(id),
						nickname, ApiHandler.parseString(response, "token"), "0");

				Intent i = new Intent(getApplicationContext(),
						IndexActivity.class);
				startActivity(i);
				finish();
			} else {
				showToast(ApiHandler.parseString(response, "info"));
			}
		}

		@Override
		public void onFinish() {
			// Runs once the request completes either way, so the progress shown in request is
			// dismissed after both success and failure.
			dismissProgress();
		}
	};
}
