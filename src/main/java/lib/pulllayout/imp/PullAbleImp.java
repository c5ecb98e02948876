package lib.pulllayout.imp;

/**
 * Implemented by the content view of a PullLayout: it tells the layout whether the content sits at
 * the edge where a pull may start.
 */
public interface PullAbleImp {

    /**
     * True when the content is at its start (top, or left when horizontal), so a pull-down may
     * begin.
     */
    boolean canPullHead();

    /**
     * True when the content is at its end (bottom, or right when horizontal), so a pull-up may
     * begin.
     */
    boolean canPullFoot();
}
