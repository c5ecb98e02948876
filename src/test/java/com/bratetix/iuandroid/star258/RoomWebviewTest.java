/*
 * Opens KTVActivity, taps entries of its more menu, and builds a RoomWebview from each started
 * intent to see what it returns. The more helper reads the popup's ListView and returns the intent
 * the tap started for a result. The follow helper picks a link, hands it to the page's
 * WebViewClient, and requires the client to handle it and finish the screen. The result codes 9001
 * to 9003 and the result extras are what the room receives.
 */
package com.bratetix.iuandroid.star258;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.bratetix.microy.utils.ApiHandler;

import im.apollox.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The room's more menu (KTVActivity) opens the stand-in's room pages; their ios/func links become results 9001-9003. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.bratetix.iuandroid.star258.KTVActivity"})
public class RoomWebviewTest extends OldScreenTest {

    // Set by the test before the more helper is used.
    private KTVActivity mRoom;

    /** Taps entry i of the room's more menu; returns the screen it opens. */
    private ShadowActivity.IntentForResult more(int i) {
        mRoom.findViewById(R.id.ktv_room_more_btn).performClick();
        ListView list = (ListView) shadowOf(mRoom.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.id_more_pop_listview);
        list.performItemClick(list, i, 0);
        return shadowOf(mRoom).getNextStartedActivityForResult();
    }

    /** Opens the page as RoomWebview and follows its link that holds text; returns the page's screen. */
    private RoomWebview follow(Intent intent, String text) throws Exception {
        RoomWebview page = Robolectric.buildActivity(RoomWebview.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.charge_webview);
        // A full address is used as given. Otherwise the first link on the fetched page that
        // contains the text is chosen, and Optional.get throws if none does.
        String link = text.startsWith("http") ? text
                : links(get(shadowOf(web).getLastLoadedUrl())).stream().filter(l -> l.contains(text)).findFirst().get();
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        // Handling the link must also finish the page, which is when its result has been set.
        assertTrue(page.isFinishing());
        return page;
    }

    @Test
    public void morePagesAnswerTheRoom() throws Exception {
        signIn("13800000001", "123456");
        mRoom = Robolectric.buildActivity(KTVActivity.class, new Intent().putExtra("roomnumber", "800003")).setup().get();

        // Entry 1 is the song page; its song2 link returns code 9002 with result 2.
        ShadowActivity.IntentForResult song = more(1);
        assertEquals(KTVActivity.SONG_RESULT, song.requestCode);
        RoomWebview page = follow(song.intent, "ios/func/song2");
        assertEquals(9002, shadowOf(page).getResultCode());
        assertEquals(2, shadowOf(page).getResultIntent().getIntExtra("result", 0));

        ShadowActivity.IntentForResult notice = more(0);
        assertEquals(KTVActivity.ANN_RESULT, notice.requestCode);
        // the notice form sends its text in escape() form (%uXXXX), which the room unescapes
        assertTrue(get(notice.intent.getStringExtra("url")).contains("'/ios/func/'+escape(this.text.value)"));
        // The link is built here already in escape() form, as the form would produce from the
        // typed text.
        page = follow(notice.intent, ApiHandler.DOMAIN + "ios/func/%u4ECA%u665A%u5341%u70B9%u5F00%u5531");
        assertEquals(9003, shadowOf(page).getResultCode());
        // Utils.unescape turns the %u form back into the typed text.
        assertEquals("今晚十点开唱", Utils.unescape(shadowOf(page).getResultIntent().getStringExtra("info")));

        // Entry 3 opens a ranking page. The check expects two names in that order, each with its
        // amount.
        Intent top = more(3).intent;
        String html = get(top.getStringExtra("url"));
        assertTrue(html, html.contains("<li>阿辉 1100</li><li>小星 50</li>"));
        page = Robolectric.buildActivity(RoomWebview.class, top).setup().get();
        // Leaving through the back button, with no link followed, returns code 9001.
        page.findViewById(R.id.webview_back_btn).performClick();
        assertEquals(9001, shadowOf(page).getResultCode());

        // Entry 5 starts SettingActivity directly rather than a room page.
        assertEquals(SettingActivity.class.getName(), more(5).intent.getComponent().getClassName());
    }
}
