/*
 * Signs in, enters 10 on the recharge screen and confirms, then checks that the started intent
 * carries price 10. It then opens the pay web view from that intent and fetches the page it
 * loaded. Finally it checks the page text, that the page has no links, that the screen stays open
 * and that the account balance is still 500.
 */
package com.bratetix.iuandroid.star258;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recharge: the amount goes to the pay page (iumobile/yee/pay.php); billing stands in unpaid, so the balance stays. */
@RunWith(RobolectricTestRunner.class)
public class ChargeActivityTest extends OldScreenTest {

    @Test
    public void payPageStaysUnpaid() throws Exception {
        // The returned token is reused below for the user-info API call.
        String token = signIn("13800000001", "123456");
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        ((EditText) charge.findViewById(R.id.charge_money)).setText("10");
        charge.findViewById(R.id.charge_confirm).performClick();
        // The click only records the started intent; the pay screen is then built from that intent
        // by hand.
        Intent pay = shadowOf(charge).getNextStartedActivity();
        assertEquals(10, pay.getIntExtra("price", 0));

        ChargeWebView page = Robolectric.buildActivity(ChargeWebView.class, pay).setup().get();
        // get fetches the URL the web view last loaded, so the assertions check the served page
        // rather than the view.
        String html = get(shadowOf((WebView) page.findViewById(R.id.charge_webview)).getLastLoadedUrl());
        assertTrue(html, html.contains("小星 充值 10 元（100星币）") && html.contains("未支付"));
        assertTrue(links(html).isEmpty());
        assertFalse(page.isFinishing());
        // The balance is read back from the API after the pay page shows.
        assertEquals(500, new JSONObject(api("action=getuserinfo&token=" + token)).getJSONObject("info").getInt("balance"));
    }
}
