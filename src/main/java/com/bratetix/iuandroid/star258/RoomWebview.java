/*
 * Room page hosted in a WebView that loads the "url" intent extra and turns navigations under
 * ApiHandler.DOMAIN + "ios/func" into app actions. Depending on the command after that prefix, it
 * confirms logout, opens ChargeActivity, shows an alert, or finishes with a result for the caller.
 * Code 9001 carries an "info" string and a "result" of 1 or -1, 9002 carries a numeric "result",
 * and 9003 carries the whole command. The back button also finishes with 9001 and result -1.
 */
package com.bratetix.iuandroid.star258;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bratetix.microy.utils.ApiHandler;

import im.apollox.utils.MyWebChromeClient;

public class RoomWebview extends AbsActivity{
	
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
				// Empty info and result -1 let the caller tell a back press apart from an HBF
				// command, which uses 9001 with result 1.
				Intent intent = new Intent();
				intent.putExtra("info", "");
				intent.putExtra("result", -1);
				setResult(9001,intent);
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
            	// Any other URL returns false and loads normally in the WebView.
            	if(url.startsWith(ApiHandler.DOMAIN + "ios/func")){
            		String actionUrl = url.replace(ApiHandler.DOMAIN, "");
            		// Drops the "ios/func" prefix and one separator character, leaving only the
            		// command.
            		actionUrl = actionUrl.substring(9);
            		// exit only opens the confirmation dialog, and the page stays open until the
            		// user confirms.
            		if(actionUrl.equals("exit")){
            			exit();
            		}else if(actionUrl.equals("topay")) {
            			// This activity is not finished, so the room page stays underneath
            			// ChargeActivity.
            			Intent i = new Intent(RoomWebview.this,ChargeActivity.class);
            			startActivity(i);
            		}else if(actionUrl.equals("avatargraph")){
            		}else if(actionUrl.substring(0, 3).equals("HBF")){
            			Intent intent = new Intent();
    					intent.putExtra("info", actionUrl.substring(3));
    					intent.putExtra("result", 1);
    					setResult(9001,intent);
    					finish();
            		}else if(actionUrl.equals("avatarselect")){
    				}else if(actionUrl.startsWith("alert")){
    					// The text after "alert" is URL-decoded and shown in a dialog while the
    					// page stays open.
    					new AlertDialog.Builder(RoomWebview.this).setTitle("提示信息").setMessage(Uri.decode(actionUrl.substring(5))).show();
    				}else if(actionUrl.startsWith("song")){
    					Intent intent = new Intent();
    					// The text after "song" is parsed as an int, so "song12" gives 12.
    					intent.putExtra("result", Integer.parseInt(actionUrl.substring(4)));
    					setResult(9002,intent);
    					finish();
    				}else {
            			// Any unrecognised command is passed back unchanged as info under code
            			// 9003.
            			Intent intent = new Intent();
    					intent.putExtra("info", actionUrl);
    					intent.putExtra("result", 1);
    					setResult(9003,intent);
    					finish();
            		}
            		// Every intercepted URL is consumed, including commands that do nothing.
            		cancel = true;
            	}
                return cancel;
            }
        };

        mWebView.setWebViewClient(wvc);
	}
	
	public class MyChromeClient extends MyWebChromeClient{
		public MyChromeClient(OpenFileChooserCallBack openFileChooserCallBack) {
			super(openFileChooserCallBack);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			mTitleView.setText(view.getTitle());
			super.onProgressChanged(view, newProgress);
		}
	}
	
	public void exit(){
		// Confirming clears all saved preferences and finishes with result -1, the value of
		// Activity.RESULT_OK. Cancelling just closes the dialog.
		new AlertDialog.Builder(this).setTitle("确认退出吗？")
        .setIcon(
                android.R.drawable.ic_dialog_info).setPositiveButton("确定", 
                new DialogInterface.OnClickListener() {
                
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 点击“确认”后的操作 
                    	MicroyPref.clear(RoomWebview.this);
    					setResult(-1);
    					finish();
                    }
                }).setNegativeButton("返回", 
                new DialogInterface.OnClickListener() {
               
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 点击“返回”后的操作,这里不设置没有任何操作 
                    }
                }).show();
	}
}
