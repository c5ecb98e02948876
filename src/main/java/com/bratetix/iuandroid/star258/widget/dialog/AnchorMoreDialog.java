/*
 * Shows a bottom panel of streaming options: admin list, camera switch, beauty toggle and light
 * toggle. Clicks are passed to the optional listener; admin and camera also close the panel, while
 * beauty and light leave it open. For those two, the host calls updateStatus to refresh the icons.
 * The three flags hold the state, so values passed in before the views exist are kept and applied
 * in afterOnCreate.
 */
package com.bratetix.iuandroid.star258.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.BaseDialog;
import com.bratetix.iuandroid.star258.application.inject.Inject;

public class AnchorMoreDialog extends BaseDialog {
    @Inject(R.id.adminLL)
    private LinearLayout adminLL;
    @Inject(R.id.cameraLL)
    private LinearLayout cameraLL;
    @Inject(R.id.beautyLL)
    private LinearLayout beautyLL;
    @Inject(R.id.iv_beauty)
    private ImageView iv_beauty;

    @Inject(R.id.lightLL)
    private LinearLayout lightLL;
    @Inject(R.id.iv_light)
    private ImageView iv_light;

    private Listener listener;
    /**
     * Starting state shown when no updateStatus call comes before creation: beauty on, light off,
     * mIsFace false.
     */
    private boolean mBeauty = true;
    private boolean mLight = false;
    private boolean mIsFace = false;

    public AnchorMoreDialog(Context context) {
        super(context);
    }

    public AnchorMoreDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AnchorMoreDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_anchormore);
    }

    @Override
    protected void initViews() {
        initWindow(1, 0, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        adminLL.setOnClickListener(this);
        cameraLL.setOnClickListener(this);
        beautyLL.setOnClickListener(this);
        lightLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.adminLL:
                if (listener != null) {
                    listener.onClickAdmin();
                }
                dismiss();
                break;
            case R.id.cameraLL:
                if (listener != null) {
                    listener.onClickCamera();
                }
                dismiss();
                break;
            case R.id.beautyLL:
                if (listener != null) {
                    // The dialog does not flip mBeauty itself; the icon changes only when the
                    // caller passes the new state to updateStatus. The same holds for light below.
                    listener.onClickBeauty();
                }
                break;
            case R.id.lightLL:
                if (listener != null) {
                    listener.onClickLight();
                }
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Applies the flags stored by any updateStatus call made before the views were injected.
        updateStatus(mBeauty, mLight, mIsFace);
    }

    /**
     * Stores the flags first, then returns early while iv_beauty is still null, so a call made
     * before creation is applied later by afterOnCreate. When isFace is true, the light row is
     * disabled with its disabled icon whatever the light flag says; updateStatus(true, true, true)
     * shows beauty on and light disabled.
     */
    public void updateStatus(boolean beauty, boolean light, boolean isFace) {
        mBeauty = beauty;
        mLight = light;
        mIsFace = isFace;
        if (iv_beauty == null) {
            return;
        }
        iv_beauty.setImageResource(mBeauty ? R.drawable.anchor_beauty_on : R.drawable.anchor_beauty_off);
        if (!mIsFace) {
            lightLL.setEnabled(true);
            iv_light.setImageResource(mLight ? R.drawable.anchor_light_on : R.drawable.anchor_light_off);
        } else {
            lightLL.setEnabled(false);
            iv_light.setImageResource(R.drawable.anchor_light_disable);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Empty default callbacks, so a host overrides only the actions it handles.
     */
    public static class Listener {
        public void onClickCamera() {
        }

        public void onClickAdmin() {
        }

        public void onClickBeauty() {
        }

        public void onClickLight() {
        }
    }
}
