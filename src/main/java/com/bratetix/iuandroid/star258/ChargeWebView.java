/*
 * Shows a payment page in a WebView for the stored user and the requested amount, and returns
 * RESULT_OK once the page navigates to a fixed success URL. The chrome client keeps the header
 * text in step with the page title while it loads. The WebView client watches each navigation and
 * ends the activity on the success URL.
 */
package com.bratetix.iuandroid.star258;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bratetix.microy.utils.ApiHandler;

public class ChargeWebView extends AbsActivity {

	private WebView mWebView;
	private TextView mTitleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_webview);
		mWebView = (WebView) findViewById(R.id.charge_webview);
		mTitleView = (TextView) findViewById(R.id.webview_title);
		findViewById(R.id.webview_back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWebView.setWebChromeClient(new MyChromeClient());
		mWebView.setWebViewClient(new MyWebViewClient());
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		// The amount comes from the "price" extra and defaults to 6 when it is absent. For
		// example, price 30 gives money=30, and the stored user id fills userid.
		String url = String.format(ApiHandler.DOMAIN + "iumobile/yee/pay.php?userid=%s&money=%d", MicroyPref.getUserId(this), getIntent().getIntExtra("price", 6));
		mWebView.loadUrl(url);
	}

	public class MyChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Runs on every progress step, so the header shows whatever title the page has
			// reported so far.
			mTitleView.setText(view.getTitle());
			super.onProgressChanged(view, newProgress);
		}
	}

	public class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only an exact match ends the payment. Returning true stops the WebView from loading
			// the success URL, while any other URL gets the default handling.
			if ("http://success.pay-host.example".equals(url)) {
				showToast("充值成功！");
				// The result is set before finish() so a caller that started this activity for
				// result receives RESULT_OK.
				setResult(RESULT_OK);
				finish();
				return true;
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}

	}
}
