/*
 * Reads person_verify once from the app's stored user info and picks the images for iv_ing and
 * iv_ok to show the verification state; the back button only closes the screen.
 */
package com.bratetix.iuandroid.star258.module.personal.verify;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;

public class IdentitingActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.iv_ing)
    private ImageView iv_ing;
    @Inject(R.id.iv_ok)
    private ImageView iv_ok;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_identiting);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Status 2 sets both images to R.drawable.ing, and 3 sets both to R.drawable.pass; any
        // other value leaves whatever the layout defines.
        int status = App.getApp().getUserInfo().getPerson_verify();
        switch (status) {
            case 2:
                iv_ing.setImageResource(R.drawable.ing);
                iv_ok.setImageResource(R.drawable.ing);
                break;
            case 3:
                iv_ing.setImageResource(R.drawable.pass);
                iv_ok.setImageResource(R.drawable.pass);
                break;
        }
    }
}
