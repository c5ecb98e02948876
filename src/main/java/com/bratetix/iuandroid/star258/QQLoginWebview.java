/*
 * Web-based login page. It loads the URL from the "url" intent extra in a WebView and watches its
 * navigation for a callback URL under ApiHandler.DOMAIN + "ios/func". When one appears, the
 * decoded payload is saved to MicroyPref as a new session, IndexActivity is started and this
 * screen closes. Back navigation instead returns to LoginActivity, and MyChromeClient keeps the
 * header title in step with the loaded page.
 */
package com.bratetix.iuandroid.star258;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bratetix.microy.utils.ApiHandler;

import im.apollox.utils.MyWebChromeClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class QQLoginWebview extends AbsActivity {

	private WebView mWebView;
	private TextView mTitleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_webview);
		mWebView = (WebView) findViewById(R.id.charge_webview);
		mTitleView = (TextView) findViewById(R.id.webview_title);
		findViewById(R.id.webview_back_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Starts LoginActivity explicitly instead of relying on the back stack,
						// then finishes.
						Intent in = new Intent(getApplicationContext(),
								LoginActivity.class);
						startActivity(in);

						finish();
					}
				});

		mWebView.setWebChromeClient(new MyChromeClient(null));
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.loadUrl(getIntent().getStringExtra("url"));

		WebViewClient wvc = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean cancel = false;
				// Only callback URLs are intercepted; any other URL returns false and the WebView
				// loads it normally.
				if (url.startsWith(ApiHandler.DOMAIN + "ios/func")) {
					String actionUrl = url.replace(
							ApiHandler.DOMAIN, "");
					// After the domain is removed, "ios/func" plus one separator character remain
					// at the start, so dropping nine characters leaves just the payload.
					actionUrl = actionUrl.substring(9);
					String[] tmp = null;
					try {
						// token|userId|userName|roomNumber
						tmp 
						= URLDecoder.decode(actionUrl,
								"utf-8").split("\\|");
						// The fourth field is saved through the isShower argument, under the
						// IS_SHOWER key that MicroyPref.getRoomnumber reads.
						MicroyPref.login(getApplicationContext(), tmp[1], tmp[2],
								tmp[0], tmp[3]);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Reached even when decoding threw, in which case no session was saved.
					Intent in = new Intent(getApplicationContext(),
							IndexActivity.class);
					startActivity(in);
					finish();
					// Returning true stops the WebView from loading the callback URL itself.
					cancel = true;

				}
				return cancel;
			}
		};

		mWebView.setWebViewClient(wvc);
	}

	@Override
	public void onBackPressed() {
		Intent in = new Intent(this, LoginActivity.class);
		finish();
		startActivity(in);
	}

	public class MyChromeClient extends MyWebChromeClient {

		public MyChromeClient(OpenFileChooserCallBack openFileChooserCallBack) {
			super(openFileChooserCallBack);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Refreshes the title on every progress step, so it follows redirects and new pages.
			mTitleView.setText(view.getTitle());
			super.onProgressChanged(view, newProgress);
		}
	}
}
