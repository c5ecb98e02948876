/*
 * Shows the current user's level and the experience progress within that level, read from the
 * cached UserInfo and the local level table with no network request. showInfo runs once from
 * afterOnCreate. The pull layout has both header and footer disabled, so the screen cannot be
 * refreshed in place.
 */
package com.bratetix.iuandroid.star258.module.personal.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.db.level.LevelTable;
import com.bratetix.iuandroid.star258.db.level.LevelTableManager;
import com.bratetix.iuandroid.star258.entity.UserInfo;

import lib.progressbar.roundcorner.RoundCornerProgressBar;
import lib.pulllayout.PullLayout;

public class MyLevelActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_level)
    private TextView tv_level;
    @Inject(R.id.tv_levelname)
    private TextView tv_levelname;
    @Inject(R.id.tv_exp)
    private TextView tv_exp;
    @Inject(R.id.progress)
    private RoundCornerProgressBar progress;
    @Inject(R.id.pullView)
    private PullLayout pullView;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_mylevel);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setNeedFooter(false);
        pullView.setNeedHeader(false);
        showInfo();
    }

    private void showInfo() {
        UserInfo user = App.getApp().getUserInfo();
        // With no rank id, a default "LV 1" is shown with an empty bar out of 100, while the label
        // reads "0/0".
        if (TextUtils.isEmpty(user.getRankid())) {
            tv_level.setText("LV 1");
            tv_levelname.setText("1级");

            progress.setMax(100);
            progress.setProgress(0);
            tv_exp.setText("0/0");
        } else {
            // If no row matches the rank id, none of the views are set and they keep their layout
            // defaults.
            LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRankid());
            if (levelTable != null) {
                tv_levelname.setText(levelTable.getName());
                tv_level.setText("LV " + levelTable.getLevel());

                // Experience is measured from the level's minimum, with min and max stored as
                // strings and parsed here; e.g. min 100, max 300, exp 150 gives "50/200" and a bar
                // of 50 out of 200.
                long exDetal = user.getExp() - Long.parseLong(levelTable.getMin());
                long exMax = Long.parseLong(levelTable.getMax()) - Long.parseLong(levelTable.getMin());
                tv_exp.setText(exDetal + "/" + exMax);
                progress.setMax(exMax);
                progress.setProgress(exDetal);
            }
        }
    }
}
