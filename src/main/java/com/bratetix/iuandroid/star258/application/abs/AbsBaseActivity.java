/*
 * Base activity that fixes the order of the setup hooks run in onCreate, registers each activity
 * with App on create and removes it on destroy. Subclasses supply the layout, views, listeners and
 * post-create work through the abstract methods; the other hooks do nothing by default. Toasts and
 * the progress dialog go through runOnUiThread, so those helpers can be called from any thread.
 * Each activity keeps one toast and one dialog that is created only when first needed.
 */
package com.bratetix.iuandroid.star258.application.abs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.bratetix.iuandroid.star258.application.FragmentManager;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.inject.InjectUtil;
import com.bratetix.iuandroid.star258.widget.dialog.simple.SimpleProgressDialog;

import lib.util.SysUtil;

public abstract class AbsBaseActivity extends AppCompatActivity {
    /**
     * Set false in onCreate and true in onDestroy, so later callbacks can check whether the
     * activity is gone.
     */
    protected boolean isDestroy;
    private FragmentManager mFragmentManager;
    private Toast mToast;
    private SimpleProgressDialog mProgressDialog;

    /**
     * The order matters. onGetIntent runs before super.onCreate, so intent data is ready for every
     * later hook. The layout is set before onFindView and field injection run, views are
     * initialised before the create hooks, and onSetListener runs last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isDestroy = false;
        onGetIntent(getIntent());
        super.onCreate(savedInstanceState);
        App.getApp().addActivity(this);
        beforeSetContentView();
        onSetContentView();
        afterSetContentView();
        onFindView();
        injectView();
        initViews();
        beforeOnCreate(savedInstanceState);
        afterOnCreate(savedInstanceState);
        onSetListener();
    }

    protected void onGetIntent(Intent intent) {

    }

    private void injectView() {
        InjectUtil.injectActivityFields(this, false);
    }


    /**
     * 在设置ContentView之前
     */
    protected void beforeSetContentView() {

    }

    /**
     * 设置layout
     */
    protected abstract void onSetContentView();

    /**
     * 在设置ContentView之后，其他之前
     */
    protected void afterSetContentView() {

    }

    /**
     * 初始化View
     */
    protected abstract void initViews();

    protected abstract void onSetListener();

    protected void onFindView() {

    }

    /**
     * 在 afterOnCreate 之前执行
     *
     * @param savedInstanceState
     */
    protected void beforeOnCreate(Bundle savedInstanceState) {

    }

    /**
     * 在执行父类方法之后执行
     *
     * @param savedInstanceState
     */
    protected abstract void afterOnCreate(Bundle savedInstanceState);

    /**
     * Unregisters from App before the framework's destroy runs, pairing with addActivity in
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        App.getApp().removeActivity(this);
        isDestroy = true;
        super.onDestroy();
    }

    /**
     * beforeFinish runs before the framework's finish, so subclasses can run code just before
     * finishing.
     */
    @Override
    public void finish() {
        beforeFinish();
        super.finish();
    }

    /**
     * 在执行父类方法之前执行
     */
    protected void beforeFinish() {

    }

    /**
     * Makes a FragmentManager that swaps fragments in the given container through this activity.
     * Each call replaces the stored one.
     */
    public FragmentManager initFragmentManager(int framlayout) {
        mFragmentManager = new FragmentManager(this, framlayout);
        return mFragmentManager;
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInput() {
        View view = getCurrentFocus();
        if (view != null) {
            SysUtil.hideSoftInput(view);
        }
    }

    /**
     * 显示软键盘
     *
     * @param view
     */
    public void showSoftInput(View view) {

        SysUtil.showSoftInput(view);
    }

    /**
     * 提示
     *
     * @param msg
     */
    public void showToastShort(final String msg) {
        // Cancels any toast still on screen before making the new one, so quick repeated calls
        // show only the latest message instead of queueing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                    mToast = null;
                }
                mToast = Toast.makeText(AbsBaseActivity.this, msg,
                        Toast.LENGTH_SHORT);
                mToast.show();
            }
        });

    }

    /**
     * 提示
     *
     * @param msg
     */
    public void showToastLong(final String msg) {
        // Same single-toast rule as showToastShort, with the long duration.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                    mToast = null;
                }
                mToast = Toast.makeText(AbsBaseActivity.this, msg,
                        Toast.LENGTH_LONG);
                mToast.show();
            }
        });
    }

    public void showProgress() {
        showProgress("处理中，请稍后！");
    }

    /**
     * Creates the dialog once and then reuses it, only updating its message, so repeated calls
     * never stack dialogs.
     */
    public SimpleProgressDialog getProgressDialog(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new SimpleProgressDialog(this);
        }
        mProgressDialog.setMessage(msg);
        return mProgressDialog;
    }

    public void showProgress(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any exception from showing the dialog is swallowed, so a call on this path never
                // throws.
                try {
                    SimpleProgressDialog dialog = getProgressDialog(msg);
                    dialog.show();
                } catch (Exception e) {
                }
            }
        });

    }

    public void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only dismisses a dialog that exists and is showing, so calling this before
                    // any showProgress does nothing.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
