package im.apollox.utils;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client that hands a page's file input (&lt;input type=file&gt;) to the given callback, which
 * picks the file and answers through the ValueCallback. Without a callback the page gets no file
 * chooser.
 */
public class MyWebChromeClient extends WebChromeClient {

    public interface OpenFileChooserCallBack {
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);
    }

    private final OpenFileChooserCallBack mOpenFileChooserCallBack;

    public MyWebChromeClient(OpenFileChooserCallBack openFileChooserCallBack) {
        mOpenFileChooserCallBack = openFileChooserCallBack;
    }

    // The openFileChooser overloads are called by the WebView of Android 4.x.
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // A missing accept type is passed on as "".
        openFileChooser(uploadMsg, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        if (mOpenFileChooserCallBack != null) {
            mOpenFileChooserCallBack.openFileChooserCallBack(uploadMsg, acceptType);
        }
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // capture is not passed on.
        openFileChooser(uploadMsg, acceptType);
    }

    // Android 5 and later: the one chosen file (or none) is passed on as an array.
    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        if (mOpenFileChooserCallBack == null) {
            // false tells the WebView that no chooser is shown.
            return false;
        }
        String[] types = fileChooserParams != null ? fileChooserParams.getAcceptTypes() : null;
        // Only the first accept type is passed on; none, or a null first one, gives "".
        String acceptType = types != null && types.length > 0 && types[0] != null ? types[0] : "";
        mOpenFileChooserCallBack.openFileChooserCallBack(new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri value) {
                // No choice is answered with null rather than an empty array.
                filePathCallback.onReceiveValue(value != null ? new Uri[] { value } : null);
            }
        }, acceptType);
        // true: the WebView now waits for filePathCallback.
        return true;
    }
}
