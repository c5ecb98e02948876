/*
 * Bottom sheet letting the user choose the camera or the device gallery as an image source. The
 * two rows map to onSelectedCamera and onSelectedDCIM on the Listener. Every click closes the
 * sheet with cancel() after the callback, so any OnCancelListener also fires once a source is
 * chosen. The dialog only reports the choice; opening the camera or the picker is left to the
 * listener.
 */
package com.bratetix.iuandroid.star258.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.BaseDialog;
import com.bratetix.iuandroid.star258.application.inject.Inject;

public class PhotoChooseDialog extends BaseDialog implements View.OnClickListener {

    @Inject(R.id.tv_camera)
    private TextView tv_camera;
    @Inject(R.id.tv_dcim)
    private TextView tv_dcim;

    public PhotoChooseDialog(Context context) {
        super(context);
    }

    public PhotoChooseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PhotoChooseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_photochoose);
    }

    @Override
    protected void initViews() {
        initWindow(1f, 0f, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        tv_camera.setOnClickListener(this);
        tv_dcim.setOnClickListener(this);
    }

    /**
     * The callback runs before cancel(), and with no listener set a tap just closes the sheet.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_camera:
                if (listener != null) {
                    listener.onSelectedCamera();
                }
                break;
            case R.id.tv_dcim:
                if (listener != null) {
                    listener.onSelectedDCIM();
                }
                break;
        }
        cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    public static class Listener {
        public void onSelectedCamera() {

        }

        public void onSelectedDCIM() {

        }
    }

    private Listener listener;

    public void setListener(Listener li) {
        listener = li;
    }
}
