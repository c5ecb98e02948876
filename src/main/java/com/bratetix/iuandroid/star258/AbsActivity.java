/*
 * Base for the older screens: it makes an async HTTP client in onCreate and offers toast and
 * progress-dialog helpers.
 */
package com.bratetix.iuandroid.star258;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;

/**
 * Base of the older screens: an HTTP client made in onCreate, toasts and one progress dialog.
 */
public class AbsActivity extends Activity {

    /**
     * Null until onCreate runs, so subclasses may use it only after calling super.onCreate.
     */
    protected AsyncHttpClient mClient;

    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClient = new AsyncHttpClient();
    }

    public final void showToast(int res) {
        showToast(getString(res));
    }

    public final void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public final void showProgress(int res) {
        showProgress(getString(res));
    }

    public final void showProgress(String msg) {
        // The dialog is made on the first call and reused after that; later calls only change its
        // message and show it again.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this,
                    ProgressDialog.THEME_HOLO_LIGHT);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(true);
        }

        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    public final void dismissProgress() {
        // Does nothing if the dialog was never made or is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }
}
