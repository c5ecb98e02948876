/*
 * Checks how App stores data in SharedPreferences: the signed-in user in file and key userinfo,
 * the gift list in giftlist, and the config in configinfo. Each pair of save and read is
 * round-tripped. Each test also writes a broken value under the same key and checks the fallback:
 * null for the user after cancelAccount and for the gift list, and a default ConfigInfo for the
 * config.
 */
package com.bratetix.iuandroid.star258.application.base;

import android.content.Context;

import com.bratetix.iuandroid.star258.entity.ConfigInfo;
import com.bratetix.iuandroid.star258.entity.UserInfo;
import com.bratetix.iuandroid.star258.pojo.room.GiftListResponse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private App app() {
        return App.getApp();
    }

    @Test
    public void sessionIsStoredAndClearedByANullUser() {
        UserInfo user = new UserInfo();
        user.setUserid("42");
        user.setToken("t42");
        app().setUserInfo(user);
        assertEquals("t42", app().getUserInfo().getToken());

        // cancelAccount clears the cached user and writes an empty string, not a removal, under
        // the userinfo key.
        app().cancelAccount();
        assertNull(app().getUserInfo());
        assertEquals("", app().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("userinfo", null));

        // A user stored by an earlier run is read lazily.
        app().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                .putString("userinfo", "{\"userid\":\"7\",\"token\":\"t7\"}").commit();
        // With no user cached, getUserInfo parses the stored JSON, so the value written directly
        // is returned.
        assertEquals("7", app().getUserInfo().getUserid());
    }

    @Test
    public void giftListRoundTripsAndUnreadableOrEmptyGivesNull() {
        // A TypeToken keeps the element type, so Gson yields a one-element list of Gift with id
        // "5".
        ArrayList<GiftListResponse.Gift> gifts = new Gson().fromJson("[{\"id\":\"5\"}]",
                new TypeToken<ArrayList<GiftListResponse.Gift>>() {
                }.getType());
        app().saveGiftListToPreference(gifts);
        assertEquals("5", app().getGiftListFromPreference().get(0).getId());

        // A null list saved is read back as null, not as an empty list.
        app().saveGiftListToPreference(null);
        assertNull(app().getGiftListFromPreference());
        // "{oops" is not valid JSON; the read gives null instead of throwing.
        app().getSharedPreferences("giftlist", Context.MODE_PRIVATE).edit().putString("giftlist", "{oops").commit();
        assertNull(app().getGiftListFromPreference());
    }

    @Test
    public void configRoundTripsAndUnreadableGivesTheDefault() {
        ConfigInfo info = new ConfigInfo();
        info.setRMB_XNB(25d);
        app().saveConfigInfoToPrefrence(info);
        assertEquals(25d, app().getConfigInfoFromPrefrence().getRMB_XNB(), 0);

        // An unreadable config falls back to an instance whose RMB_XNB equals a new ConfigInfo's;
        // the delta 0 demands an exact match.
        app().getSharedPreferences("configinfo", Context.MODE_PRIVATE).edit().putString("configinfo", "[1,2").commit();
        ConfigInfo fallback = app().getConfigInfoFromPrefrence();
        assertNotNull(fallback);
        assertEquals(new ConfigInfo().getRMB_XNB(), fallback.getRMB_XNB(), 0);
    }
}
