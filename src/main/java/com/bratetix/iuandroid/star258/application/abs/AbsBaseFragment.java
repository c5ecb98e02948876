package com.bratetix.iuandroid.star258.application.abs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bratetix.iuandroid.star258.application.FragmentManager;
import com.bratetix.iuandroid.star258.application.inject.InjectUtil;
import com.bratetix.iuandroid.star258.widget.dialog.simple.SimpleProgressDialog;

/**
 * Base fragment with the creation hooks of AbsBaseActivity. The view is built once:
 * onSetContentView, then @Inject fields are filled from it, then initViews, afterOnCreate and
 * onSetListener. onGetArguments gets the arguments before that, and onVisible is called whenever
 * the built fragment becomes visible to the user (its pager page is selected or it is shown
 * again).
 */
public abstract class AbsBaseFragment extends Fragment {

    private LayoutInflater mInflater;
    private ViewGroup mContainer;
    private View mRootView;
    private boolean mCreated = false;
    private Toast mToast;
    private SimpleProgressDialog mProgressDialog;
    private FragmentManager mFragmentManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            onGetArguments(getArguments());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment paged out and back in keeps its first view, and with it its state.
        if (mRootView != null) {
            // The kept view may still sit in its old container, and a view that has a parent
            // cannot be returned again, so it is detached first.
            if (mRootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mRootView.getParent()).removeView(mRootView);
            }
            return mRootView;
        }
        mInflater = inflater;
        mContainer = container;
        // onSetContentView must call setContentView, which uses the inflater and container stored
        // just above; otherwise mRootView stays null.
        onSetContentView();
        InjectUtil.injectViewFields(this, mRootView, false);
        initViews();
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mCreated makes afterOnCreate and onSetListener run once per fragment instance, even when
        // a reused view passes through here again.
        if (!mCreated) {
            mCreated = true;
            afterOnCreate(savedInstanceState);
            onSetListener();
        }
        // This covers the first display of a built view; later displays come from
        // setUserVisibleHint and onHiddenChanged.
        if (getUserVisibleHint() && !isHidden()) {
            onVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view is built. mCreated and isAdded keep onVisible from
        // running then, and onViewCreated calls it later.
        if (isVisibleToUser && mCreated && isAdded() && !isHidden()) {
            onVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a fragment that is built and also the selected page counts as visible when it is
        // shown again.
        if (!hidden && mCreated && getUserVisibleHint()) {
            onVisible();
        }
    }

    /**
     * Called from onCreate with the fragment's arguments, when there are any.
     */
    protected void onGetArguments(Bundle args) {

    }

    /**
     * Inflates the fragment's view; call it from onSetContentView.
     */
    protected void setContentView(int layoutResId) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        mRootView = mInflater.inflate(layoutResId, mContainer, false);
    }

    protected abstract void onSetContentView();

    protected abstract void initViews();

    protected abstract void afterOnCreate(Bundle savedInstanceState);

    protected abstract void onSetListener();

    public void onVisible() {

    }

    /**
     * A manager that switches child fragments inside containerId of this fragment; each call
     * replaces the stored one.
     */
    public FragmentManager initFragmentManager(int containerId) {
        mFragmentManager = new FragmentManager(this, containerId);
        return mFragmentManager;
    }

    /**
     * May be called from any thread; does nothing once the fragment is detached.
     */
    public void showToastShort(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // getActivity is null once the fragment is detached, which can happen before a
                // late post runs.
                if (getActivity() == null) {
                    return;
                }
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    public void showProgress(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                try {
                    if (mProgressDialog == null) {
                        mProgressDialog = new SimpleProgressDialog(getActivity());
                    }
                    mProgressDialog.setMessage(msg);
                    mProgressDialog.show();
                } catch (Exception e) {
                }
            }
        });
    }

    public void dismissProgress() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
