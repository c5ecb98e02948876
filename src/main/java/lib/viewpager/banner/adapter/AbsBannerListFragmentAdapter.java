/*
 * Serves one fragment page per entry of mDatas and manages those fragments through a
 * FragmentManager. The pager brackets each batch of page changes with startUpdate and
 * finishUpdate. In between, instantiateItem and destroyItem only queue add, attach or detach on
 * one shared transaction, which finishUpdate commits at once and clears. Fragments are tagged by
 * container id and position, so a page's fragment still held by the manager is reattached with its
 * state instead of being rebuilt. setPrimaryItem gives menu visibility and a true user-visible
 * hint only to the page the pager marks primary.
 */
package lib.viewpager.banner.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter with one fragment page per data item, built on first show by createFragment.
 * getItem returns the data item, not the fragment. Fragments paged out are detached and reused.
 */
public abstract class AbsBannerListFragmentAdapter<F extends Fragment, T> extends PagerAdapter {

    private FragmentManager mFragmentManager;
    private ArrayList<T> mDatas;
    /**
     * The open transaction for the current batch; it is null between batches and is created lazily
     * by the first instantiate or destroy.
     */
    private FragmentTransaction mCurTransaction;
    /**
     * The fragment the pager last marked primary, the only one left with menu visibility and a
     * true visible hint.
     */
    private Fragment mCurrentPrimaryItem;

    public AbsBannerListFragmentAdapter(Context context, FragmentManager fm, ArrayList<T> datas) {
        this.mFragmentManager = fm;
        this.mDatas = datas;
    }

    /**
     * Called only when the manager holds no fragment with that page's tag.
     */
    public abstract F createFragment(int position);

    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // Both the fragment tag and the add call use the container id, so a pager without an id
        // cannot host these pages.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Example: container id 7 at position 2 gives the tag banner:7:2.
        String name = "banner:" + container.getId() + ":" + position;
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = createFragment(position);
            mCurTransaction.add(container.getId(), fragment, name);
        }
        // New or reattached pages start with menu and visible hint off unless they are already
        // primary; setPrimaryItem turns them on.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Commits synchronously, so the fragment views exist when the pager matches pages
            // through isViewFromObject. Allowing state loss means it does not throw after the host
            // has saved its state.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matching goes by the fragment's root view; a fragment whose view is not created yet
        // matches nothing.
        return ((Fragment) object).getView() == view;
    }
}
