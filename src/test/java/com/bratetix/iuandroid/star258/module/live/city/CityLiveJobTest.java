/*
 * Checks the city live list for a logged-in user against a fresh Backend. MainActivity is started
 * first only because it fills the local city table, which the city search needs. The list then
 * opens on the located city and shows only that city's lives. Another city is picked in
 * CitySelectedActivity by typing its pinyin. Robolectric does not pass results between activities
 * built apart, so the pick's result is handed back to the list by hand, and the list then shows
 * the other city's lives instead.
 */
package com.bratetix.iuandroid.star258.module.live.city;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.db.city.CityAllTableManager;
import com.bratetix.iuandroid.star258.module.StandIn;
import com.bratetix.iuandroid.star258.module.main.MainActivity;
import com.bratetix.iuandroid.star258.module.room.WatchLiveActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Backend;

import static com.bratetix.iuandroid.star258.module.Views.open;
import static com.bratetix.iuandroid.star258.module.Views.row;
import static com.bratetix.iuandroid.star258.module.Views.shows;
import static com.bratetix.iuandroid.star258.module.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityLiveJobTest {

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
    public void livesOfTheLocatedAndTheChosenCity() throws Exception {
        StandIn.login("13800000001", "123456");
        // MainActivity's start fills the local city table
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the city table has at least one row before any city screen opens.
        assertTrue(StandIn.idleUntil(() -> CityAllTableManager.getInstance().findAll().size() > 0));
        // Granted before CityLiveListActivity is built, so that it can locate the user when it
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        // located in Beijing (the AMap stand-in's default): Beijing's show only
        CityLiveListActivity lives = Robolectric.buildActivity(CityLiveListActivity.class).setup().get();
        View list = lives.findViewById(R.id.rv_livelist);
        assertTrue(shows(list, "月亮主播"));
        // text returns null when no shown view carries the name, so Guangzhou's show is absent
        // here.
        assertNull(text(list, "星星主播"));
        Intent live = open(lives, list, "月亮主播");
        assertEquals(WatchLiveActivity.class.getName(), live.getComponent().getClassName());
        // The tap starts the room of show 800004.
        assertEquals("800004", live.getStringExtra("roomnumber"));

        // another city, picked by pinyin in the city list
        lives.findViewById(R.id.locationLL).performClick();
        // The intent that started the pick is kept, as receiveResult needs it to match the result
        // to its request.
        Intent pick = shadowOf(lives).getNextStartedActivity();
        CitySelectedActivity cities = Robolectric.buildActivity(CitySelectedActivity.class, pick).setup().get();
        ((EditText) cities.findViewById(R.id.et_search)).setText("guangzhou");
        View results = cities.findViewById(R.id.rv_search);
        assertTrue(shows(results, "广州"));
        row(results, "广州").performClick();
        // The picked row's click sets the result intent on the pick screen; it is delivered to the
        // list as RESULT_OK.
        shadowOf(lives).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        assertTrue(shows(list, "星星主播"));
        // The header's city follows the pick.
        assertEquals("广州", ((TextView) lives.findViewById(R.id.tv_city)).getText().toString());
        assertNull(text(list, "月亮主播"));
    }
}
