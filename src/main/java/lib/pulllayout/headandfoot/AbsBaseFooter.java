/*
 * The abstract footer contract: a subclass builds its view in onCreateFooterView and reacts to
 * each load-more stage callback, while onPulling is optional and does nothing by default.
 */
package lib.pulllayout.headandfoot;

import android.content.Context;
import android.view.View;

public abstract class AbsBaseFooter {

    /**
     * Content:core method to create FooterView
     * Parameters: Context context
     */
    public abstract View onCreateFooterView(Context context);


    public abstract View getFooterView();


    public abstract void onInit();


    public abstract void onFooting();

    public void onPulling(float dist) {

    }


    public abstract void onRelease();


    public abstract void onSuccess();


    public abstract void onFailure();


    public abstract void onDone();

}
