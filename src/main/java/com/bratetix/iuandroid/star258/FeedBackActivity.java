/*
 * Collects feedback text and posts it to ApiHandler.HOST with action "feedback" and the text in
 * line1. The activity is its own click listener, dispatching on view id: the back button finishes
 * the activity and the confirm button sends the feedback.
 */
package com.bratetix.iuandroid.star258;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bratetix.microy.utils.ApiHandler;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 用户意见反馈
 */
public class FeedBackActivity extends AbsActivity implements View.OnClickListener {

	private EditText mInputView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		mInputView = (EditText) findViewById(R.id.feedback_input);
		findViewById(R.id.feedback_back_btn).setOnClickListener(this);
		findViewById(R.id.feedback_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.feedback_back_btn) {
			finish();
		} else if (id == R.id.feedback_confirm) {
			confirm();
		}
	}

	private void confirm() {
		// The text is trimmed, so input of only whitespace counts as empty and shows the prompt
		// instead.
		String content = mInputView.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			showToast("请输入需要反馈的内容！");
		} else {
			RequestParams params = new RequestParams();
			params.put("action", "feedback");
			params.put("line1", content);
			// Sent with the inherited mClient and a default handler that ignores the response. The
			// thank-you toast shows right away, without waiting for the server.
			mClient.post(ApiHandler.HOST, params, new AsyncHttpResponseHandler());
			showToast("您的反馈我们已经收到，非常感谢!");
		}
	}
}
