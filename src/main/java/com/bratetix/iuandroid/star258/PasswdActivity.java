/*
 * Change-password screen. Submit checks that the two new-password fields match after trimming,
 * then posts the user id from MicroyPref with the old and new passwords to ApiHandler.HOST.
 * mHandler shows a toast from the parsed reply, and the progress dialog shown before the post is
 * dismissed in its onFinish.
 */
package com.bratetix.iuandroid.star258;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bratetix.microy.utils.ApiHandler;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class PasswdActivity extends AbsActivity implements View.OnClickListener {

	private EditText mOldView;
	private EditText mNewView;
	private EditText mVerifyView;
	
	/**
	 * Shared by every submit, and onFinish runs after success or failure, so the progress dialog
	 * opened in onClick is always dismissed.
	 */
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String response) {
			JSONObject json = ApiHandler.parse(response);
			if (ApiHandler.isSuccess(json))
				showToast("修改成功！");
			else
				showToast("修改失败！");
		}
		
		@Override
		public void onFinish() {
			dismissProgress();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passwd);
		mOldView = (EditText) findViewById(R.id.passwd_old);
		mNewView = (EditText) findViewById(R.id.passwd_new);
		mVerifyView = (EditText) findViewById(R.id.passwd_new_verify);
		findViewById(R.id.passwd_back).setOnClickListener(this);
		findViewById(R.id.passwd_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.passwd_back) {
			finish();
		} else { // R.id.passwd_submit
			String old = mOldView.getText().toString().trim();
			String now = mNewView.getText().toString().trim();
			String verify = mVerifyView.getText().toString().trim();
			
			// Only the two new entries are compared, and the old password is sent as typed. Two
			// empty new entries count as matching.
			if (!now.equals(verify)) {
				showToast("两次输入的密码不一致");
			} else {
				showProgress("请稍等...");
				RequestParams params = new RequestParams();
				params.put("action", "changepassword");
				params.put("userid", MicroyPref.getUserId(this));
				params.put("oldpassword", old);
				params.put("newpassword", now);
				mClient.post(ApiHandler.HOST, params, mHandler);
			}
		}
		
	}

}
