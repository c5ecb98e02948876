package lib.pulllayout.headandfoot;

import android.content.Context;
import android.view.View;

/**
 * Header contract. onCreateHeaderView builds the view that getHeaderView returns; the other hooks
 * follow the refresh stages.
 */
public abstract class AbsBaseHeader {

    /**
     * Content:core method to create HeaderView
     * Parameters: Context context
     */
    public abstract View onCreateHeaderView(Context context);


    public abstract View getHeaderView();


    public abstract void onInit();


    public abstract void onHeading();

    /**
     * when you pull down by dist, this method will be invoked.
     */
    public void onPulling(float dist) {

    }


    /**
     * Called when the pull passes the point where releasing starts a refresh.
     */
    public abstract void onRelease();

    /**
     * when refresh successfully, this method will be invoked.
     */
    public abstract void onSuccess();

    /**
     * when refresh failed, this method will be invoked.
     */
    public abstract void onFailure();

    public abstract void onDone();

}
