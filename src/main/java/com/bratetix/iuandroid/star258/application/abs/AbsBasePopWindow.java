package com.bratetix.iuandroid.star258.application.abs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bratetix.iuandroid.star258.application.inject.InjectUtil;

/**
 * Base pop window built on a PopupWindow. It is created on its first show: onSetAttr, then
 * onSetContentView, then @Inject fields are filled from the content view, then initViews,
 * afterOnCreate and onSetListener. A touch outside dismisses it.
 */
public abstract class AbsBasePopWindow {

    private final Context mContext;
    private final PopupWindow mPopupWindow;
    private View mContentView;
    private boolean mCreated = false;

    public AbsBasePopWindow(Context context) {
        mContext = context;
        mPopupWindow = new PopupWindow(context);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, together with a background drawable, let a touch
        // outside dismiss the window. The transparent drawable only provides that background.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Sets the size with setWidth / setHeight; the default wraps the content.
     */
    public abstract void onSetAttr();

    protected abstract void onSetContentView();

    protected abstract void initViews();

    protected abstract void afterOnCreate();

    protected abstract void onSetListener();

    protected void setContentView(int layoutResId) {
        // Inflated with no parent, so the layout root's own size params are not applied; the size
        // comes from the window's setWidth and setHeight.
        mContentView = LayoutInflater.from(mContext).inflate(layoutResId, null);
        mPopupWindow.setContentView(mContentView);
    }

    /**
     * Width as a fraction of the screen width.
     */
    protected void setWidth(float screenRatio) {
        // e.g. 0.5 on a 1080-pixel-wide screen gives 540 pixels.
        mPopupWindow.setWidth((int) (mContext.getResources().getDisplayMetrics().widthPixels * screenRatio));
    }

    /**
     * Height as a fraction of the screen height.
     */
    protected void setHeight(float screenRatio) {
        mPopupWindow.setHeight((int) (mContext.getResources().getDisplayMetrics().heightPixels * screenRatio));
    }

    public Context getContext() {
        return mContext;
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    private void create() {
        // The hooks run only on the first show; later shows reuse the built view.
        if (mCreated) {
            return;
        }
        mCreated = true;
        // onSetAttr runs before any content view exists, so it can size the window but cannot
        // reach views.
        onSetAttr();
        onSetContentView();
        InjectUtil.injectViewFields(this, mContentView, false);
        initViews();
        afterOnCreate();
        onSetListener();
    }

    public void showAsDropDown(View anchor) {
        create();
        mPopupWindow.showAsDropDown(anchor);
    }

    public void showAsDropDown(View anchor, int xoff, int yoff) {
        create();
        mPopupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }
}
