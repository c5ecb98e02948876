/*
 * Switches which fragment is visible in one container view. A fragment is added on its first show,
 * and after that it is hidden rather than replaced, so hidden fragments keep their state. Each
 * instance tracks one current fragment, and the show and hide methods keep it up to date. The
 * Context constructor serves showFragment and hideFragment through the activity's support manager.
 * The parent-fragment constructor serves the child variants through that fragment's child manager.
 */
package com.bratetix.iuandroid.star258.application;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class FragmentManager {

    /**
     * Id of the container view that every fragment is added into.
     */
    private int resId;
    /**
     * The last fragment shown; null before the first show and after that fragment is hidden.
     */
    private Fragment mCurrentFragment = null;
    private Context mContext;
    private Fragment mParent;

    /**
     * The context must be a FragmentActivity, because showFragment and hideFragment cast it to
     * one.
     */
    public FragmentManager(Context context, int layoutid) {
        this.mContext = context;
        this.resId = layoutid;
    }

    /**
     * This constructor leaves mContext null, so only the child methods apply to instances made
     * this way.
     */
    public FragmentManager(Fragment parent, int layoutid) {
        this.mParent = parent;
        this.resId = layoutid;
    }

    /**
     * Does nothing for null or for the fragment already current. Otherwise a single transaction
     * adds the fragment if needed, hides the old one and shows the new one. For example, showing A
     * then B leaves A added but hidden, and showing A again only swaps visibility.
     */
    public void showFragment(Fragment fragment) {
        if (fragment != null && this.mCurrentFragment != fragment) {
            FragmentTransaction ft = ((FragmentActivity) mContext).getSupportFragmentManager()
                    .beginTransaction();
            if (!fragment.isAdded()) {
                ft.add(resId, fragment);
            }
            if (this.mCurrentFragment != null) {
                ft.hide(this.mCurrentFragment);
            }
            ft.show(fragment);
            ft.commit();
            this.mCurrentFragment = fragment;
        }
    }

    public void showChildFragment(Fragment fragment) {
        if (fragment != null && this.mCurrentFragment != fragment) {
            FragmentTransaction ft = mParent.getChildFragmentManager()
                    .beginTransaction();
            if (!fragment.isAdded()) {
                ft.add(resId, fragment);
            }
            if (this.mCurrentFragment != null) {
                ft.hide(this.mCurrentFragment);
            }
            ft.show(fragment);
            ft.commit();
            this.mCurrentFragment = fragment;
        }
    }

    /**
     * Acts only on an added fragment. Clearing the current fragment matters, because otherwise a
     * later show of the same fragment would be skipped by the same-fragment check.
     */
    public void hideFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction ft = ((FragmentActivity) mContext).getSupportFragmentManager()
                    .beginTransaction();
            if (fragment.isAdded()) {
                ft.hide(fragment);
                ft.commit();
                if (this.mCurrentFragment == fragment) {
                    this.mCurrentFragment = null;
                }
            }

        }
    }
    /**
     * Child-manager counterpart of hideFragment, with the same rule for clearing the current
     * fragment.
     */
    public void hideChildFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction ft = mParent.getChildFragmentManager()
                    .beginTransaction();
            if (fragment.isAdded()) {
                ft.hide(fragment);
                ft.commit();
                if (this.mCurrentFragment == fragment) {
                    this.mCurrentFragment = null;
                }
            }

        }
    }
}
