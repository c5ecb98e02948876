/*
 * Shows the splash layout, then after an 800 ms delay opens IndexActivity if MicroyPref reports a
 * logged-in user, otherwise LoginActivity, and finishes itself. The choice is made in onCreate and
 * carried to MyHandler as the message code.
 */
package com.bratetix.iuandroid.star258;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SplashActivity extends Activity {

	private static final long DELAY_TIME = 800;

	private static class MyHandler extends Handler {

		/**
		 * Weak so that the delayed message does not keep the activity reachable; if it has been
		 * collected, the message is dropped.
		 */
		private WeakReference<Activity> mContextRef;

		public MyHandler(Activity context) {
			mContextRef = new WeakReference<Activity>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mContextRef.get() != null) {
				Intent intent = new Intent();
				switch (msg.what) {
				case FINISH_FOR_LOGIN:
					intent.setClass(mContextRef.get(), LoginActivity.class);
					break;
				case FINISH_FOR_DASH:
					intent.setClass(mContextRef.get(), IndexActivity.class);
					break;
				}
				mContextRef.get().startActivity(intent);
				mContextRef.get().finish();
			}
		}
	}

	private static final int FINISH_FOR_LOGIN = 1;
	private static final int FINISH_FOR_DASH = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		MyHandler handler = new MyHandler(this);

		handler.sendEmptyMessageDelayed(
				MicroyPref.isLogin(SplashActivity.this) ? FINISH_FOR_DASH
						: FINISH_FOR_LOGIN, DELAY_TIME);
	}
}
