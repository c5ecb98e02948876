/*
 * Shows one web page inside the app and keeps link taps in the same WebView. onGetIntent reads the
 * url and title extras into fields, and initViews later reads the title, so it relies on
 * onGetIntent having run first. afterOnCreate loads the url, or closes the screen when there is
 * none. The back arrow and the system back both go through onBackPressed, which pages back through
 * the WebView's history before leaving.
 */
package com.bratetix.iuandroid.star258.widget.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;

/**
 * Shows the page of the "url" extra under the "title" extra; an empty title is filled with the
 * page's own title. Back steps through the page history before closing.
 */
public class WebViewActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.webview)
    private WebView webView;

    /**
     * Null when the extra is missing; afterOnCreate then finishes the activity.
     */
    private String mUrl;
    /**
     * May be null or empty, and either one lets the page's own title fill the bar.
     */
    private String mTitle;

    @Override
    protected void onGetIntent(Intent intent) {
        mUrl = intent.getStringExtra("url");
        mTitle = intent.getStringExtra("title");
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_webview);
    }

    @Override
    protected void initViews() {
        tv_title.setText(mTitle);
        // Setting any WebViewClient keeps followed links loading in this view rather than handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Reads mTitle each time a title arrives, so a title from the extra is never
                // overwritten.
                if (TextUtils.isEmpty(mTitle)) {
                    tv_title.setText(title);
                }
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Together with the next setting, lays the page out at its viewport width and zooms it out
        // to fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Routes the on-screen arrow through the same history check as the system back
                // key.
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Each press goes back one page until the first page is reached; the next press closes the
        // activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // TextUtils.isEmpty is true for both null and an empty string, so neither reaches loadUrl.
        if (TextUtils.isEmpty(mUrl)) {
            finish();
            return;
        }
        webView.loadUrl(mUrl);
    }
}
