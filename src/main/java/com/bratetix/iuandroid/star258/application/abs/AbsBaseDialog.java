package com.bratetix.iuandroid.star258.application.abs;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatDialog;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.bratetix.iuandroid.star258.application.inject.InjectUtil;
import com.bratetix.iuandroid.star258.widget.dialog.simple.SimpleProgressDialog;

/**
 * Base dialog with the creation hooks of AbsBaseActivity, run when the dialog is first shown:
 * onSetContentView, then @Inject fields are filled from it, then initViews, afterOnCreate and
 * onSetListener. Values handed to a dialog before its first show are therefore applied in
 * afterOnCreate.
 */
public abstract class AbsBaseDialog extends AppCompatDialog {

    private Toast mToast;
    private SimpleProgressDialog mProgressDialog;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public AbsBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AbsBaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetContentView();
        // Injection follows onSetContentView, so @Inject fields are still null in the constructor
        // and in anything that runs before this line.
        InjectUtil.injectViewFields(this, getWindow().getDecorView(), false);
        initViews();
        // afterOnCreate runs before onSetListener, so no listener fires while it applies values
        // handed in before the first show.
        afterOnCreate(savedInstanceState);
        onSetListener();
    }

    protected abstract void onSetContentView();

    protected abstract void initViews();

    protected abstract void afterOnCreate(Bundle savedInstanceState);

    protected abstract void onSetListener();

    /**
     * The activity this dialog was created with.
     */
    public Activity getActivity() {
        Context context = getContext();
        // The dialog's context may be a themed wrapper around the activity, so wrappers are
        // unwound until an Activity turns up. The result is null when there is none.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Window width as a fraction of the screen width, height wrapping the content, and how much
     * the screen behind is dimmed (0 for none).
     */
    protected void initWindow(float widthRatio, float dimAmount) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // e.g. a 1080-pixel-wide screen with widthRatio 0.8 gives 864 pixels.
        lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * widthRatio);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = dimAmount;
        window.setAttributes(lp);
        // dimAmount only takes effect with FLAG_DIM_BEHIND set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * As initWindow(widthRatio, dimAmount), placed at gravity (a Gravity value).
     */
    protected void initWindow(float widthRatio, float dimAmount, int gravity) {
        initWindow(widthRatio, dimAmount);
        setGravity(gravity);
    }

    protected void setGravity(int gravity) {
        getWindow().setGravity(gravity);
    }

    /**
     * May be called from any thread.
     */
    public void showToastShort(final String msg) {
        // The call is posted to the main looper, so callers on any thread work. The previous toast
        // is cancelled so toasts do not queue up.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    /**
     * One progress dialog is kept per dialog; each call only changes its message.
     */
    public SimpleProgressDialog getProgressDialog(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new SimpleProgressDialog(getContext());
        }
        mProgressDialog.setMessage(msg);
        return mProgressDialog;
    }
}
