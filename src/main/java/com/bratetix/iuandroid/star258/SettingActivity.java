package com.bratetix.iuandroid.star258;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Settings of the older screens: change password, feedback and sign-out. Signing out clears the
 * stored account and answers RESULT_OK, which DashBoard takes as the cue to go back to login.
 */
public class SettingActivity extends AbsActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        findViewById(R.id.setting_back_btn).setOnClickListener(this);
        findViewById(R.id.setting_passwd).setOnClickListener(this);
        findViewById(R.id.setting_feedback).setOnClickListener(this);
        findViewById(R.id.setting_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_back_btn) {
            finish();
        } else if (id == R.id.setting_passwd) {
            startActivity(new Intent(this, PasswdActivity.class));
        } else if (id == R.id.setting_feedback) {
            startActivity(new Intent(this, FeedBackActivity.class));
        } else if (id == R.id.setting_logout) {
            // The stored account is cleared before RESULT_OK is set and the screen closes, so the
            // sign-out is done by the time DashBoard sees the result.
            MicroyPref.clear(this);
            setResult(RESULT_OK);
            finish();
        }
    }
}
