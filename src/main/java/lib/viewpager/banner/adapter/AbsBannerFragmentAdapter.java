package lib.viewpager.banner.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter whose pages are the given, already built fragments, in list order. Fragments
 * paged out are detached, not destroyed, so each keeps its state.
 */
public abstract class AbsBannerFragmentAdapter<F extends Fragment> extends FragmentPagerAdapter {

    private ArrayList<F> mFragments;

    public AbsBannerFragmentAdapter(Context context, FragmentManager fm, ArrayList<F> fragments) {
        super(fm);
        this.mFragments = fragments;
    }

    @Override
    public F getItem(int position) {
        // Each position always returns the same fragment instance. FragmentPagerAdapter calls this
        // only when no fragment is stored under that position's tag.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as no pages.
        return mFragments == null ? 0 : mFragments.size();
    }
}
