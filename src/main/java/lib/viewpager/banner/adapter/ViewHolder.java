package lib.viewpager.banner.adapter;

import android.view.View;

/**
 * Holds one banner page view; subclasses declare @LibBannerInject fields for its child views.
 */
public class ViewHolder {

    public final View itemView;

    /**
     * Injected fields are looked up in the page view handed to createViewHolder.
     */
    public ViewHolder(View itemView) {
        this.itemView = itemView;
    }
}
