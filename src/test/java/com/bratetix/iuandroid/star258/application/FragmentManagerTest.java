/*
 * Exercises application.FragmentManager inside a bare FragmentActivity whose only content is a
 * FrameLayout with a generated id. Each test shows fragments through the manager, then runs the
 * main looper so the committed transactions take effect. It then checks isAdded and isHidden. The
 * last test builds the manager on a ParentFragment, so fragments go into that fragment's own inner
 * container.
 */
package com.bratetix.iuandroid.star258.application;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * application.FragmentManager shows one fragment at a time in a container and hides, rather than
 * removes, the others, so they keep their state.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentManagerTest {

    private FragmentActivity activity;
    /**
     * This generated id is the container the manager is built on; it is set again in each setUp.
     */
    private int containerId;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A generated id avoids depending on any layout resource, and setting the FrameLayout as
        // content makes the id findable in the activity.
        FrameLayout container = new FrameLayout(activity);
        containerId = View.generateViewId();
        container.setId(containerId);
        activity.setContentView(container);
    }

    /**
     * Transactions that were committed without commitNow are queued on the main looper; idling
     * runs them before the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchingHidesThePreviousFragmentAndKeepsItAdded() {
        FragmentManager manager = new FragmentManager(activity, containerId);
        Fragment first = new Fragment();
        Fragment second = new Fragment();

        manager.showFragment(first);
        idle();
        manager.showFragment(second);
        idle();

        assertTrue(first.isAdded());
        assertTrue(first.isHidden());
        assertTrue(second.isAdded());
        assertFalse(second.isHidden());
    }

    @Test
    public void showingAKeptFragmentAgainReusesTheSameInstance() {
        FragmentManager manager = new FragmentManager(activity, containerId);
        Fragment first = new Fragment();
        Fragment second = new Fragment();
        manager.showFragment(first);
        idle();
        manager.showFragment(second);
        idle();

        manager.showFragment(first);
        idle();

        assertFalse(first.isHidden());
        assertTrue(second.isHidden());
        // Two fragments after three calls means showing first again did not add a second copy of
        // it.
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void hidingTheCurrentFragmentLetsItBeShownAgain() {
        FragmentManager manager = new FragmentManager(activity, containerId);
        Fragment only = new Fragment();
        manager.showFragment(only);
        idle();

        manager.hideFragment(only);
        idle();
        assertTrue(only.isHidden());

        manager.showFragment(only);
        idle();
        assertFalse(only.isHidden());
    }

    /**
     * A parent whose view is the container for its child fragments.
     */
    public static class ParentFragment extends Fragment {
        /**
         * The id is generated once per class load, so the view created in onCreateView and the id
         * passed to the manager always match.
         */
        static final int INNER_ID = View.generateViewId();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout inner = new FrameLayout(inflater.getContext());
            inner.setId(INNER_ID);
            return inner;
        }
    }

    @Test
    public void childVariantSwitchesInsideTheParentFragment() {
        ParentFragment parent = new ParentFragment();
        // commitNow creates the parent's view at once, so INNER_ID already exists when the manager
        // puts child fragments into it.
        activity.getSupportFragmentManager().beginTransaction().add(containerId, parent).commitNow();
        FragmentManager manager = new FragmentManager(parent, ParentFragment.INNER_ID);
        Fragment first = new Fragment();
        Fragment second = new Fragment();

        manager.showChildFragment(first);
        idle();
        manager.showChildFragment(second);
        idle();

        // The parent being first's parent fragment shows that showChildFragment used the parent's
        // child fragment manager rather than the activity's.
        assertSame(parent, first.getParentFragment());
        assertTrue(first.isHidden());
        assertFalse(second.isHidden());
    }
}
