/*
 * Profile editor that loads the stored nickname, birthday and avatar and lets the user pick a new
 * avatar from the gallery and a birthday on a flipped date-picker page. Everything is posted in
 * one "full" request. init reads MicroyPref and requests the server's user info to fill the
 * birthday field, and onActivityResult records the picked image path in mPaths. checkValid
 * validates the input and, when an image was picked, scales images in mImageTask before request()
 * runs. On a successful reply the new name and birthday are written back to MicroyPref, and in any
 * case the screen closes, opening IndexActivity first when it was started with fromLogin.
 */
package com.bratetix.iuandroid.star258;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.microy.utils.ApiHandler;
import com.bratetix.microy.utils.FileHelper;
import com.bratetix.microy.utils.PageFlipper;
import com.bratetix.microy.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import im.apollox.imageloader.DiscCache;
import im.apollox.imageloader.PhotoLoader;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.json.JSONObject;

public class ProfileActivity extends AbsActivity implements View.OnClickListener, DatePicker.OnDateChangedListener {

	public static final String REQUEST_EDIT = "request_edit";
	
	/**
	 * Request code for the avatar pick, and also the index into mPaths and the suffix of the
	 * scaled file name "img0".
	 */
	private static final int AVATAR = 0;
	
	/**
	 * Set once any image result arrives, and decides whether checkValid scales images before
	 * sending.
	 */
	private boolean hasFile;
	
	private String mUserId, mUserName, mBirthday;
	
	/**
	 * Picked image paths indexed by request code. pickPhoto fills only index AVATAR, and
	 * mImageTask scales each non-null entry to "img" plus its index.
	 */
	private String[] mPaths = new String[5];
	
	private EditText mNickName;

	private TextView mAgeView, mConstellationView;
	
	private ImageView mAvatarView;
	
	private TextView mBirthdayView;
	
	private Calendar mCalendar;
	
	private DatePicker mDatePicker;
	
	private PageFlipper mPageFlipper;
	
	private View mProfileSide, mBirthdaySide;
	
	/**
	 * Read from the "fromLogin" intent extra; when true, mHandler opens IndexActivity before
	 * finishing.
	 */
	private boolean fromLogin;
	
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(String response) {
			JSONObject json = ApiHandler.parse(response);
			// Preferences are updated only when the server reports success, so a failed save keeps
			// the old name and birthday locally.
			if (ApiHandler.isSuccess(json)) {
				MicroyPref.setUserName(ProfileActivity.this, mUserName);
				MicroyPref.setBirthday(ProfileActivity.this, mBirthday);
				DiscCache.clear();
			}
		}
		
		@Override
		public void onFinish() {
			// Runs after success or failure, so the screen always closes after a save attempt.
			dismissProgress();
			if (fromLogin){
				Intent in = new Intent(getApplicationContext(),
						IndexActivity.class);
				startActivity(in);
				
			}
			finish();
		}
		
	};
	
	private AsyncHttpResponseHandler mInfoHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String response) {
			JSONObject json = ApiHandler.parse(response);
			if (ApiHandler.isSuccess(json)) {
				
				JSONObject info = ApiHandler.parseJson(json, "info");
				// Fills the birthday field from the server, and checkValid later requires that
				// field to be non-empty.
				mBirthdayView.setText(ApiHandler.parseString(info, "birthday"));
			}
		}
	};
	
	/**
	 * An AsyncTask can run only once, so checkValid starts it only while it is PENDING. After it
	 * has run, later commits with hasFile set send nothing.
	 */
	private AsyncTask<Void, Void, Void> mImageTask = new AsyncTask<Void, Void, Void>() {

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < mPaths.length; i++) {
				if (mPaths[i] != null) {
					FileHelper.scaleImage(mPaths[i], "img" + i);
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after scaling, so the upload reads the freshly written image
			// files.
			request();
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		mProfileSide = findViewById(R.id.profile_side);
		mBirthdaySide = findViewById(R.id.birthday_side);
		mPageFlipper = new PageFlipper(mProfileSide, mBirthdaySide);
		mAvatarView = (ImageView) findViewById(R.id.profile_avatar);
		mNickName = (EditText) findViewById(R.id.profile_nickname);
		mBirthdayView = (TextView) findViewById(R.id.profile_birthday);
		mAvatarView.setOnClickListener(this);
		mBirthdayView.setOnClickListener(this);
		findViewById(R.id.profile_commit).setOnClickListener(this);
		mAgeView = (TextView) findViewById(R.id.profile_age);
		mConstellationView = (TextView) findViewById(R.id.profile_constellation);
		mDatePicker = (DatePicker) findViewById(R.id.birthday_date_picker);
		findViewById(R.id.birthday_back_btn).setOnClickListener(this);
		View finish = findViewById(R.id.profile_finish);
		finish.setOnClickListener(this);
		// When opened for editing, the finish button is hidden.
		if (getIntent().getBooleanExtra(REQUEST_EDIT, false)) {
			finish.setVisibility(View.GONE);
		}
		fromLogin =getIntent().getBooleanExtra("fromLogin", false);
		init();
	}
	
	private void init() {
		FileHelper.initialze(this);
		mCalendar = Calendar.getInstance();
		// Sets the picker's starting date and registers onDateChanged. mBirthday keeps the stored
		// value until the user changes the date.
		mDatePicker.init(2010, 0, 1, this);
		mUserId = MicroyPref.getUserId(this);
		mUserName = MicroyPref.getUserName(this);
		mBirthday = MicroyPref.getBirthday(this);
		PhotoLoader.getIntance().bind(ApiHandler.getAvatar(mUserId), mAvatarView);
		if (!TextUtils.isEmpty(mUserName)) {
			mNickName.setText(mUserName);
			mNickName.setSelection(mUserName.length());
		}
		if (!TextUtils.isEmpty(mBirthday)) {
			// Before any date is picked, the age field shows the stored birthday string, or the
			// hint when none is stored.
			mAgeView.setText(mBirthday);
		} else {
			mAgeView.setText(R.string.birthday_hint);
		}
		RequestParams params = new RequestParams();
		params.put("action", "getuserinfo");
		params.put("userid", mUserId);
		mClient.get(ApiHandler.HOST, params, mInfoHandler);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor actualimagecursor = getContentResolver().query(data.getData(), proj, null, null, null);
			actualimagecursor.moveToFirst();
			int actual_image_column_index = actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
			String img_path = "file://" + actualimagecursor.getString(actual_image_column_index);
			actualimagecursor.close();
			switch (requestCode) {
			case AVATAR:
				PhotoLoader.getIntance().bind(img_path, mAvatarView, 200);
				break;
			}
			// The request code doubles as the slot in mPaths, so each pick replaces the earlier
			// one for that slot.
			mPaths[requestCode] = img_path;
			hasFile = true;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.profile_finish) {
			finish();
		} else if (id == R.id.birthday_back_btn) {
			// Leaving the date page copies the picked mBirthday into the birthday field, because
			// onDateChanged itself does not touch that field.
			mBirthdayView.setText(mBirthday);
			mPageFlipper.flipit();
		} else if (id == R.id.profile_birthday) {
				mPageFlipper.flipit();
		} else if (id == R.id.profile_commit) {
			checkValid();
		} else if (id == R.id.profile_avatar) {
			pickPhoto(AVATAR);
		}
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		int cy = mCalendar.get(Calendar.YEAR);
		int cm = mCalendar.get(Calendar.MONTH);
		int cd = mCalendar.get(Calendar.DAY_OF_MONTH);
		int age = cy - year;
		// birthday not yet reached this year
		if (monthOfYear > cm || (monthOfYear == cm && dayOfMonth > cd)) {
			age--;
		}
		// The month is stored one-based with no zero padding, so month index 0 and day 5 give
		// year-1-5.
		mBirthday = new StringBuilder().append(year).append("-")
				.append(monthOfYear + 1).append("-").append(dayOfMonth)
				.toString();
		mAgeView.setText(String.valueOf(age));
		// Passes the picker's zero-based month unchanged.
		mConstellationView.setText(Utils.getConstellation(monthOfYear, dayOfMonth));
	}
	
	private void pickPhoto(int code) {
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setType("image/*");
        startActivityForResult(i, code);
	}

	private void checkValid() {
		// Checks run in this order: empty nickname, a length under 4 as counted by
		// im.apollox.utils.Utils.length, and an empty birthday field. After that the profile is
		// sent, with image scaling first or without it.
		mUserName = mNickName.getText().toString();
		if (TextUtils.isEmpty(mUserName)) {
			showToast(R.string.nickname_empty);
		} else if (im.apollox.utils.Utils.length(mUserName) < 4) {
			showToast(getString(R.string.nicknamelimit));
		}else if (TextUtils.isEmpty(mBirthdayView.getText().toString())) {
			showToast(R.string.birthday_hint);
		} else if (hasFile) {
			if (mImageTask.getStatus() == AsyncTask.Status.PENDING) {
				mImageTask.execute();
			}
		} else {
			request();
		}
	}
	
	private void request() {
		showProgress(R.string.updating);
		RequestParams params = new RequestParams();
		params.put("action", "full");
		params.put("userid", mUserId);
		params.put("nickname", mUserName);
		params.put("birthday", mBirthday);
		try {
			// The avatar is attached whenever the scaled file "img0" exists. An IOException from
			// getImageFile just leaves it out.
			File avatar = FileHelper.getImageFile("img" + 0);
			if (avatar.exists()) {
				params.put("avatar", avatar);
			}
		} catch (IOException e) {
			// do nothing
		}
		// The token is appended to the URL directly after ApiHandler.HOST, while the other fields
		// travel in the POST body.
		mClient.post(ApiHandler.HOST + "token=" + MicroyPref.getToken(this), params, mHandler);
	}
	
}
