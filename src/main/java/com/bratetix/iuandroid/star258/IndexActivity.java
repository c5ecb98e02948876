/*
 * Runs the main screen, which holds a native scrolling home list and three WebViews, with bottom
 * tabs choosing which one shows. onCreate finds the views and loads each WebView with a server URL
 * that carries the user token. All three WebViews share one WebViewClient, which turns certain
 * URLs into native screens or dialogs. onCreate also starts an update check, whose handler may
 * offer a download. Tab clicks and back presses switch which container is visible, and web file
 * inputs pass through openFileChooserCallBack, an options dialog, a picker or camera activity and
 * onActivityResult, with mUploadMsg holding the pending callback between those steps.
 */
package com.bratetix.iuandroid.star258;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.camera.CameraStreamingActivity;
import com.bratetix.microy.utils.ApiHandler;
import com.bratetix.microy.view.MainAnchorIndicateView;
import com.bratetix.microy.view.PullToRefreshStickyScrollView;
import com.bratetix.microy.view.ScrollSwipeRefreshLayout;
import com.bratetix.microy.view.SlideShowView;
import com.kenchung.upload.ImageUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import im.apollox.utils.MyWebChromeClient;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * Serves as its own click listener for the tabs and buttons, as a refresh listener, and as the
 * file-chooser target that MyWebChromeClient calls back into.
 */
public class IndexActivity extends AbsActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, MyWebChromeClient.OpenFileChooserCallBack {

    /**
     * Both request codes lead to the same branch in onActivityResult, so they only need to differ
     * from each other.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 0;
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 1;

    private MainAnchorIndicateView mTabView;
    private PullToRefreshStickyScrollView mPTRView;
    private WebView mWebView;
    private LinearLayout mWebWrapper;
    private WebView mWebViewOne;
    private LinearLayout mWebWrapperOne;
    private WebView mWebViewTwo;
    private LinearLayout mWebWrapperTwo;
    /**
     * These are the start URLs that onBackPressed compares against to decide between going back in
     * history and returning to the home list; mUpdateHandler also reassigns mUrl to the download
     * URL.
     */
    private String mUrl, mUrlOne, mUrlTwo;
    private String mToken;
    public EditText mSearchEdit;
    /**
     * Remembers whether the sticky tab bar was showing on the home list, so that returning to the
     * home list can show it again after a web tab hid it.
     */
    private boolean mAbsShow = false;
    private ScrollSwipeRefreshLayout refreshLayout = null;
    /**
     * Receives the reply to checkUpdate; onFinish dismisses the progress indicator whether the
     * request succeeded or failed.
     */
    private AsyncHttpResponseHandler mUpdateHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(String result) {

            JSONObject response = ApiHandler.parse(result);

            if (ApiHandler.isSuccess(response)) {
                mUrl = ApiHandler.parseString(response, "url");
                // An empty url means there is nothing to download, so no prompt is shown.
                if (!mUrl.equals("")) {
                    isUpdate(mUrl);
                }
            }
        }

        @Override
        public void onFinish() {
            dismissProgress();
        }
    };
    /**
     * Pending file-input callback from a WebView; it is set in openFileChooserCallBack and
     * answered in onActivityResult or ReOnCancelListener.
     */
    private ValueCallback<Uri> mUploadMsg;
    /**
     * The picker or camera intent is kept because ImageUtil.retrievePath needs it alongside the
     * result data to find the chosen file.
     */
    private Intent mSourceIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);

        fixDirPath();

        this.mToken = MicroyPref.getToken(this);

        this.mTabView = (MainAnchorIndicateView) findViewById(R.id.main_anchor_tab_layout);
        this.mPTRView = (PullToRefreshStickyScrollView) findViewById(R.id.main_scroll_view_bobo);
        // Passes the slideshow view to the scroll view through its public field.
        mPTRView.mSlide = (SlideShowView) findViewById(R.id.slideshowView);

        mWebView = (WebView) findViewById(R.id.index_webview);
        mWebWrapper = (LinearLayout) findViewById(R.id.index_webview_wrapper);

        mWebViewOne = (WebView) findViewById(R.id.index_webview_one);
        mWebWrapperOne = (LinearLayout) findViewById(R.id.index_webview_wrapper_one);
        // Of the three wrappers, only wrapper one is hidden here; the others keep the visibility
        // set in the layout.
        mWebWrapperOne.setVisibility(View.GONE);

        mWebViewTwo = (WebView) findViewById(R.id.index_webview_two);
        mWebWrapperTwo = (LinearLayout) findViewById(R.id.index_webview_wrapper_two);

        Drawable topDrawableOne = getResources().getDrawable(R.drawable.main_tab1_pressed);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set to
        // its size first or the icon would not appear.
        topDrawableOne.setBounds(0, 0, topDrawableOne.getMinimumWidth(), topDrawableOne.getMinimumHeight());
        TextView tabtxtOne = (TextView) findViewById(R.id.main_tab1);
        // Marks the first tab as selected at startup, using the same opaque ARGB highlight color
        // as setNav.
        tabtxtOne.setTextColor(0xffeb2f8d);
        tabtxtOne.setCompoundDrawables(null, topDrawableOne, null, null);


        MyWebChromeClient wcc = new MyWebChromeClient(this);
        WebViewClient wvc = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView that the URL was handled natively and must not
                // be loaded; only the final else branch returns false and lets the page load.
                boolean ret = true;
                if (url.contains("ucenter_edit")) {
                    Intent i = new Intent(IndexActivity.this, ProfileActivity.class);
                    startActivity(i);
                } else if (url.contains("yiren_signing")) {
                    // Opens a fixed signing page in an outside viewer, whatever the rest of the
                    // clicked URL was.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(ApiHandler.DOMAIN + "iumobile/yiren_signing.php");
                    intent.setData(content_url);
                    startActivity(intent);
                } else if (url.contains("ios/func")) {
                    // Removes the domain, then skips the 9-character "ios/func/" prefix; for
                    // example DOMAIN + "ios/func/topay" becomes "topay". Any URL in this branch is
                    // consumed, even if its action matches none of the cases below.
                    String actionUrl = url.replace(ApiHandler.DOMAIN, "").substring(9);
                    try {
                        actionUrl = URLDecoder.decode(actionUrl, "utf-8");
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                    if (actionUrl.equals("exit")) {
                        exit();
                    } else if (actionUrl.toLowerCase().startsWith("openroom")) {
                        Intent i = new Intent(IndexActivity.this, KTVActivity.class);
                        try {
                            i.putExtra("roomnumber", URLDecoder.decode(actionUrl.substring(8), "utf-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        startActivity(i);
                    } else if (actionUrl.equals("topay")) {
                        Intent i = new Intent(IndexActivity.this, ChargeActivity.class);
                        startActivity(i);
                    } else if (actionUrl.equals("avatargraph")) {
                    } else if (actionUrl.equals("avatarselect")) {
                    } else if (actionUrl.startsWith("alert")) {
                        try {
                            // substring(5) drops the word "alert", and the rest is decoded once
                            // more before it is shown as the dialog message.
                            new AlertDialog.Builder(IndexActivity.this).setTitle("提示信息").setMessage(URLDecoder.decode(actionUrl.substring(5), "utf-8")).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    ret = false;
                }
                return ret;
            }
        };

        // The same client and chrome-client objects go to all three WebViews, so URL handling and
        // file choosing work the same in each.
        mWebView.setWebViewClient(wvc);
        mWebView.setWebChromeClient(wcc);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        mWebViewOne.setWebViewClient(wvc);
        mWebViewOne.setWebChromeClient(wcc);
        WebSettings webSettingsOne = mWebViewOne.getSettings();
        webSettingsOne.setJavaScriptEnabled(true);

        mWebViewTwo.setWebViewClient(wvc);
        mWebViewTwo.setWebChromeClient(wcc);
        WebSettings webSettingsTwo = mWebViewTwo.getSettings();
        webSettingsTwo.setJavaScriptEnabled(true);

        // Each page URL carries mToken, which was read from MicroyPref at the start of onCreate.
        mUrl = ApiHandler.DOMAIN + "iumobile/find_new.php?languages=zh_cn&isiphone=1&token=" + mToken;
        mUrlOne = ApiHandler.DOMAIN + "android_shop.php?token=" + mToken;
        mUrlTwo = ApiHandler.DOMAIN + "iumobile/ucenter.php?languages=zh_cn&android=1&isiphone=1&token=" + mToken;

        mWebView.loadUrl(mUrl);
        mWebViewOne.loadUrl(mUrlOne);
        mWebViewTwo.loadUrl(mUrlTwo);

        // 绑定搜索框并设置搜索事件监听器
        mSearchEdit = (EditText) findViewById(R.id.search_edit);

        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean ret = false;

                //搜索功能代码。
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    // Runs for the keyboard's search action or an Enter key event; clearing focus
                    // and hiding the keyboard come before the search so the result is not hidden
                    // behind the keyboard.
                    mSearchEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    //隐藏软键盘
                    imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(),
                            0);

                    // Sends the trimmed query to the scroll view's search; the search icon in
                    // onClick does the same without hiding the keyboard.
                    mPTRView.searchViewPager(mSearchEdit.getText().toString().trim());

                    ret = true;
                }
                return ret;
            }
        });

        // Runs last, after the views are set up, because the update handler may open a dialog.
        checkUpdate();
    }

    private void checkUpdate() {
        RequestParams params = new RequestParams();
        params.put("action", "update");
        params.put("platform", "android");
        // The app reports a fixed version string; the server decides from it whether a newer build
        // exists.
        params.put("version", "1.6");
        // mClient is inherited; the reply goes to mUpdateHandler, which decides from "url" whether
        // to prompt.
        mClient.get(ApiHandler.HOST, params, mUpdateHandler);
    }


    /**
     * Offers the download; confirming opens mDownUrl with ACTION_VIEW, and cancelling only closes
     * the dialog.
     */
    private void isUpdate(final String mDownUrl) {
        new AlertDialog.Builder(this).setTitle("有新版本，现在去下载").setPositiveButton("下载", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent i = new Intent(Intent.ACTION_VIEW);

                i.setData(Uri.parse(mDownUrl));

                startActivity(i);

            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }


    public void exit() {
        new AlertDialog.Builder(IndexActivity.this).setTitle("确认退出吗？").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the stored preferences, which include the token, before finishing with
                // RESULT_OK; the back-press exit finishes without clearing them.
                MicroyPref.clear(IndexActivity.this);
                setResult(Activity.RESULT_OK);
                finish();
            }
        }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Keeps three tab displays in step for one index: the main tab view, the scroll view's pages,
     * and the sticky copy of the tab bar.
     */
    public void setPage(int index) {
        // 修改第一屏tab样式
        this.mTabView.setPage(index);

        // 滑动第一屏
        this.mPTRView.setPage(index);

        // The sticky tab bar is looked up on first use and cached in the scroll view's field;
        // onClick does the same lookup.
        if (mPTRView.mTabViewAbs == null) {
            mPTRView.mTabViewAbs = (MainAnchorIndicateView) findViewById(R.id.abs_layout);
        }
        mPTRView.mTabViewAbs.setPage(index);
    }

    public void setNav(int index) {
        int[] nav_default = {R.drawable.main_tab1_default, R.drawable.main_tab2_default, R.drawable.main_tab5_default, R.drawable.main_tab4_default};
        int[] nav_pressed = {R.drawable.main_tab1_pressed, R.drawable.main_tab2_pressed, R.drawable.main_tab5_pressed, R.drawable.main_tab4_pressed};
        // Index 0 maps to main_tab1, index 1 to main_tab5 and index 2 to main_tab4, so setNav(2)
        // highlights main_tab4.
        int[] navtxtIds = {R.id.main_tab1, R.id.main_tab5, R.id.main_tab4};

        // Exactly one of the three labels gets the highlight color and the rest get the normal
        // color; an index outside 0–2 leaves all three normal.
        for (int i = 0; i < 3; i++) {
            TextView tabtxtOne = (TextView) findViewById(navtxtIds[i]);
            if (i == index) {
                tabtxtOne.setTextColor(0xffeb2f8d);
            } else {
                tabtxtOne.setTextColor(0xff282828);
            }
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (mPTRView.mTabViewAbs == null) {
            mPTRView.mTabViewAbs = (MainAnchorIndicateView) findViewById(R.id.abs_layout);
        }

        // The sticky bar's state is only recorded while the home list is showing, because a web
        // tab hides the bar and recording then would lose its earlier state.
        if (mPTRView.getVisibility() == View.VISIBLE && mPTRView.mTabViewAbs != null) {
            mAbsShow = (mPTRView.mTabViewAbs.getVisibility() != View.GONE);
        }

        if (id == R.id.main_tab1) {
            setNav(0);
            mWebWrapper.setVisibility(View.GONE);
            mWebWrapperOne.setVisibility(View.GONE);
            mWebWrapperTwo.setVisibility(View.GONE);
            mPTRView.setVisibility(View.VISIBLE);
            if (mAbsShow) {
                mPTRView.mTabViewAbs.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.main_tab4) {
            // main_tab4 sits at index 2 of the label list in setNav and shows the third WebView.
            setNav(2);
            mWebWrapper.setVisibility(View.GONE);
            mWebWrapperOne.setVisibility(View.GONE);
            mWebWrapperTwo.setVisibility(View.VISIBLE);
            mPTRView.setVisibility(View.GONE);
            // The sticky bar is hidden together with the list so that it does not float over the
            // web page.
            mPTRView.mTabViewAbs.setVisibility(View.GONE);
        } else if (id == R.id.recharge_button) {
            Intent i = new Intent(this, ChargeActivity.class);
            startActivity(i);
        } else if (id == R.id.index_search_icon) {
            // Searches with the current text of the search box, trimmed, without closing the
            // keyboard.
            EditText edit = (EditText) findViewById(R.id.search_edit);
            mPTRView.searchViewPager(edit.getText().toString().trim());
        } else if (id == R.id.main_tab5) {

            // Only users that MicroyPref marks as streamers may start streaming; the streaming
            // screen gets their room number as "usernumber".
            if (!MicroyPref.isShower(IndexActivity.this)) {
                showToast("您不是主播，无法开播");
            } else {
                Intent i = new Intent(this, CameraStreamingActivity.class);
                i.putExtra("usernumber", MicroyPref.getRoomnumber(this));
                startActivity(i);

            }
        }
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Several checks can apply together: with the home list visible, the back key asks to exit;
     * with a web wrapper visible, it goes back in page history, or returns to the home list once
     * that WebView is at its start URL.
     */
    @Override
    public void onBackPressed() {

        boolean exitApp = false;
        boolean toList = false;

        if (mPTRView.getVisibility() == View.VISIBLE) {
            exitApp = true;
        }

        if (mWebWrapper.getVisibility() == View.VISIBLE) {
            // The comparison ignores case, so a start URL that differs only in letter case still
            // counts as the start page.
            if (mWebView.getUrl().equalsIgnoreCase(mUrl)) {
                toList = true;
            } else {
                mWebView.goBack();
            }
        }
        if (mWebWrapperOne.getVisibility() == View.VISIBLE) {
            if (mWebViewOne.getUrl().equalsIgnoreCase(mUrlOne)) {
                toList = true;
            } else {
                mWebViewOne.goBack();
            }
        }
        if (mWebWrapperTwo.getVisibility() == View.VISIBLE) {
            if (mWebViewTwo.getUrl().equalsIgnoreCase(mUrlTwo)) {
                toList = true;
            } else {
                mWebViewTwo.goBack();
            }
        }

        if (exitApp) {
            new AlertDialog.Builder(IndexActivity.this).setTitle("确认退出吗？").setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(Activity.RESULT_OK);
                            IndexActivity.this.finish();
                        }
                    })
                    .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();

        }

        // Restores the home list exactly as the main_tab1 click does, including the sticky bar if
        // it was showing before.
        if (toList) {
            setNav(0);
            mWebWrapper.setVisibility(View.GONE);
            mWebWrapperOne.setVisibility(View.GONE);
            mWebWrapperTwo.setVisibility(View.GONE);
            mPTRView.setVisibility(View.VISIBLE);
            if (mAbsShow) {
                mPTRView.mTabViewAbs.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the pick-or-capture choice for a pending web file input; cancelling the dialog sends
     * the WebView a null result through ReOnCancelListener.
     */
    public void showOptions() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        ReOnCancelListener reOnCancelListener = new ReOnCancelListener();
        alertDialog.setOnCancelListener(reOnCancelListener);
        alertDialog.setTitle("选择");
        alertDialog.setItems(R.array.options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 picks an existing picture, and any other item takes a new photo; each
                // path stores its intent in mSourceIntent for onActivityResult.
                if (which == 0) {
                    mSourceIntent = ImageUtil.choosePicture();
                    startActivityForResult(mSourceIntent, REQUEST_CODE_PICK_IMAGE);
                } else {
                    mSourceIntent = ImageUtil.takeBigPicture();
                    startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTURE);
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Makes sure the image directory from ImageUtil exists, creating missing parent folders,
     * before any pick or capture.
     */
    private void fixDirPath() {
        String path = ImageUtil.getDirPath();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only RESULT_OK for one of the two image requests is handled; other results and request
        // codes fall through without calling mUploadMsg.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case REQUEST_CODE_PICK_IMAGE:
                    case REQUEST_CODE_IMAGE_CAPTURE:
                        try {
                            if (mUploadMsg != null) {
                                // The Uri is delivered only when a path comes back, is non-empty
                                // and names an existing file; any exception while doing this is
                                // printed and otherwise ignored.
                                String sourcePath = ImageUtil.retrievePath(this, mSourceIntent, data);
                                if (!TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists()) {
                                    Uri uri = Uri.fromFile(new File(sourcePath));
                                    mUploadMsg.onReceiveValue(uri);
                                }
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called by MyWebChromeClient when a page asks for a file; acceptType is not used, and the
     * choice dialog always offers images.
     */
    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        mUploadMsg = uploadMsg;
        showOptions();
    }

    /**
     * Answers a cancelled choice dialog with null and clears the field, so the pending callback is
     * not answered a second time.
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
        }
    }
}
