package com.bratetix.iuandroid.star258.application.base;

import android.view.View;

import com.bratetix.live.LivingActivity;

/**
 * 房间基础类，包含常用方法
 */

public abstract class BaseLivingActivity extends LivingActivity implements View.OnClickListener {

}
