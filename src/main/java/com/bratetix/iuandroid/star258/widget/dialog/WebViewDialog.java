/*
 * Shows a web page in a bottom-anchored panel with a title bar and a back button that closes it.
 * setData supplies the title and url. If it is called before the dialog is created, afterOnCreate
 * loads them; if called afterwards, the page is swapped at once. Navigation inside the page is
 * pinned to the configured url, and an optional Listener is told when the dialog is dismissed.
 */
package com.bratetix.iuandroid.star258.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.BaseDialog;
import com.bratetix.iuandroid.star258.application.inject.Inject;

import lib.util.DisplayUtil;

public class WebViewDialog extends BaseDialog {
    @Inject(R.id.parentLL)
    private LinearLayout parentLL;
    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.webview)
    private WebView webView;
    /**
     * Title and url are kept so afterOnCreate and the navigation handler can use them; url is the
     * only page this dialog shows.
     */
    private String title;
    private String url;
    private Listener listener;

    public WebViewDialog(Context context) {
        super(context);
    }

    public WebViewDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected WebViewDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_webview);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissBbProgress();
            }
        });
    }

    @Override
    protected void initViews() {
        initWindow(1f, 0.f, Gravity.BOTTOM);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Tells the caller's listener about the dismiss, if one was set.
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                dismiss();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The panel takes 55% of the screen height, for example 1100 px on a 2000 px screen; the
        // cast drops any fraction.
        parentLL.getLayoutParams().height = (int) (DisplayUtil.getScreenHeight(getActivity()) * 0.55);
        // An empty title keeps the layout's own text.
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        initWebview();
        webView.loadUrl(url);
    }

    public void setData(String title, String url) {
        this.title = title;
        this.url = url;
        // A non-null tv_title means the views exist. A blank page is loaded first so the previous
        // page is cleared before the new url loads.
        if (tv_title != null) {
            tv_title.setText(title);
            webView.loadData("", "text/html", "UTF-8");
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onStop() {
        // Replaces the page with a blank one when the dialog stops, so the old page's content is
        // dropped.
        webView.loadData("", "text/html", "UTF-8");
        super.onStop();
    }

    private void initWebview() {
        // 链接不交给系统浏览器，始终在本页面加载设定的地址
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Server redirects are followed by the WebView itself. Every other navigation
                // reloads the configured url, so links inside the page never leave it. Returning
                // true stops the WebView's own handling.
                if (request.isRedirect()) {
                    return false;
                }
                view.loadUrl(url);
                return true;
            }
        });
        // 使用软件渲染
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true); //设置可以访问文件
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 开启 Application Caches 功能
        settings.setAppCacheEnabled(true);
        // Replaces the whole user agent with this fixed string rather than adding to the default
        // one.
        settings.setUserAgentString("User-Agent:Android");

        // Keeps text at 100% so the page ignores the system font-size setting.
        settings.setTextZoom(100);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Callback with an empty default, so callers override onDismiss only when they need it.
     */
    public static class Listener {
        public void onDismiss() {

        }
    }
}
