package lib.pulllayout.extra;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lib.pulllayout.imp.PullAbleImp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A pull may start at the head only when scrolled to the very top, and at the foot only when
 * scrolled to the bottom, for both pullable scroll views. Each view is 300 px tall around content
 * 1000 px tall (or 100 px for short content).
 */
@RunWith(RobolectricTestRunner.class)
public class PullableViewsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Lays the view out at exactly 200 by 300 px, so the farthest scroll is contentHeight - 300:
     * 700 for 1000 px of content, 0 for 100 px.
     */
    private <T extends FrameLayout> T laidOut(T scrollView, int contentHeight) {
        View content = new View(activity);
        // A scroll view measures its child with no height limit, so the height comes from here.
        content.setMinimumHeight(contentHeight);
        scrollView.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight));
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        scrollView.layout(0, 0, 200, 300);
        return scrollView;
    }

    @Test
    public void scrollViewHeadOnlyAtTheTop() {
        PullableScrollView view = laidOut(new PullableScrollView(activity), 1000);
        assertTrue(view.canPullHead());
        // One pixel down is enough to rule out a head pull.
        view.scrollTo(0, 1);
        assertFalse(view.canPullHead());
    }

    @Test
    public void scrollViewFootOnlyAtTheBottom() {
        PullableScrollView view = laidOut(new PullableScrollView(activity), 1000);
        // 699 is one pixel short of the bottom, which is at 700 (1000 - 300).
        view.scrollTo(0, 699);
        assertFalse(view.canPullFoot());
        view.scrollTo(0, 700);
        assertTrue(view.canPullFoot());
    }

    @Test
    public void nestedScrollViewHeadOnlyAtTheTop() {
        PullableNestedScrollView view = laidOut(new PullableNestedScrollView(activity), 1000);
        assertTrue(view.canPullHead());
        view.scrollTo(0, 1);
        assertFalse(view.canPullHead());
    }

    @Test
    public void nestedScrollViewFootOnlyAtTheBottom() {
        PullableNestedScrollView view = laidOut(new PullableNestedScrollView(activity), 1000);
        view.scrollTo(0, 699);
        assertFalse(view.canPullFoot());
        view.scrollTo(0, 700);
        assertTrue(view.canPullFoot());
    }

    @Test
    public void shortContentAllowsBothPulls() {
        // 100 px of content in a 300 px view cannot scroll, so the view is at the top and at the
        // bottom at once.
        PullAbleImp plain = laidOut(new PullableScrollView(activity), 100);
        PullAbleImp nested = laidOut(new PullableNestedScrollView(activity), 100);
        assertTrue(plain.canPullHead() && plain.canPullFoot());
        assertTrue(nested.canPullHead() && nested.canPullFoot());
    }
}
