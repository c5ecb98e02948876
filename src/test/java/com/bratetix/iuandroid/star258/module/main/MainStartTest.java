/*
 * Logs in through PreLoginActivity against the Backend that setUp starts and tearDown stops, then
 * builds MainActivity from the intent the login screen started. It checks that the main screen
 * starts XmppService and shows HomeFragment in its frame. Once the background loads settle, it
 * checks that the user's profile, the gift list and the province and city tables are stored and
 * that the unread badge shows.
 */
package com.bratetix.iuandroid.star258.module.main;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.db.city.CityTableManager;
import com.bratetix.iuandroid.star258.db.city.ProvinceTableManager;
import com.bratetix.iuandroid.star258.module.StandIn;
import com.bratetix.iuandroid.star258.module.home.HomeFragment;
import com.bratetix.iuandroid.star258.module.login.PreLoginActivity;
import com.bratetix.iuandroid.star258.module.message.XmppService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

    /**
     * Set in setUp and stopped in tearDown, so no server outlives its test.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void mainStartsUpAfterLogin() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        PreLoginActivity preLogin = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
        ((EditText) preLogin.findViewById(R.id.et_account)).setText("13800000001");
        ((EditText) preLogin.findViewById(R.id.et_pwd)).setText("123456");
        preLogin.findViewById(R.id.tv_login).performClick();
        // A successful login finishes the pre-login screen. Waiting for isFinishing keeps the
        // next-started-activity read below from running before the login request has returned.
        assertTrue(StandIn.idleUntil(preLogin::isFinishing));

        // The main screen is built from the exact intent PreLoginActivity started, so whatever
        // extras it carries reach MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(preLogin).getNextStartedActivity()).setup().get();
        assertEquals(XmppService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.framelayout);
        assertTrue(shown instanceof HomeFragment && shown.isVisible());

        TextView badge = main.findViewById(R.id.tv_count);
        // All five conditions are waited on together because the profile, gifts, region tables and
        // badge come from separate loads in no fixed order. Checking any one alone could pass
        // before the others are in.
        assertTrue(StandIn.idleUntil(() -> "小星".equals(App.getApp().getUserInfo().getNickName())
                && App.getApp().getGiftListFromPreference() != null
                && ProvinceTableManager.getInstance().findAll().size() > 0
                && CityTableManager.getInstance().findAll().size() > 0
                && badge.getVisibility() == View.VISIBLE));
        assertEquals("800001", App.getApp().getUserInfo().getUserNumber());
        assertEquals(3, App.getApp().getGiftListFromPreference().size());
        // One notice is unread for this user (阿辉's follow) and no chat.
        assertEquals("1", badge.getText().toString());
    }
}
