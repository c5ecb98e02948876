/*
 * Abstract pop-up window base that passes the context to its parent and gives subclasses an empty
 * click handler to override.
 */
package com.bratetix.iuandroid.star258.application.base;

import android.content.Context;
import android.view.View;

import com.bratetix.iuandroid.star258.application.abs.AbsBasePopWindow;

/**
 * 基础窗体，包含常用方法
 */

public abstract class BasePopWindow extends AbsBasePopWindow implements View.OnClickListener {


    public BasePopWindow(Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {

    }

}
