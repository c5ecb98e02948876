package com.bratetix.iuandroid.star258.module.theme.extra;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.BaseFragment;
import com.bratetix.iuandroid.star258.application.inject.Inject;

/**
 * The theme's extra tab: the page at the url the theme list gives, shown in a WebView.
 */
@SuppressLint("ValidFragment")
public class ExtraFragment extends BaseFragment {

    @Inject(R.id.webview)
    private WebView webView;

    private String mUrl;

    public ExtraFragment() {
    }

    /** The url is kept in the fragment's arguments, so a fragment the system recreates has it again. */
    public ExtraFragment(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        setArguments(args);
    }

    @Override
    protected void onGetArguments(Bundle args) {
        mUrl = args.getString("url");
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_extra);
    }

    @Override
    protected void initViews() {
        // Links open inside this tab rather than in the system browser.
        webView.setWebViewClient(new WebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (!TextUtils.isEmpty(mUrl)) {
            webView.loadUrl(mUrl);
        }
    }
}
