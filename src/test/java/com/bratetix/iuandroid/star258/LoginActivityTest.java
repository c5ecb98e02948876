/*
 * Drives the older login screen through Robolectric against the backend that the base class
 * serves: a wrong and then a right password, the forgotten-password lookup, and the QQ button.
 * Each test builds LoginActivity with setup(), types into its fields and clicks. It then waits on
 * a toast, a dialog or the activity finishing before it checks what MicroyPref stored and which
 * screen was started next.
 */
package com.bratetix.iuandroid.star258;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older login screen: phone and password through action=login, then the older home screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends OldScreenTest {

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneSignsIn() throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Records the request-line URI of every request the screen's HTTP client sends, so the
        // test can count them and search them for the password.
        List<String> addresses = new ArrayList<>();
        ((DefaultHttpClient) activity.mClient.getHttpClient()).addRequestInterceptor((request, context) -> addresses.add(request.getRequestLine().getUri()));
        ((EditText) activity.findViewById(R.id.login_phone_number)).setText("13800000001");
        ((EditText) activity.findViewById(R.id.login_passwd)).setText("wrong");
        activity.findViewById(R.id.login_inner_login).performClick();
        // The login answer arrives asynchronously, so waitUntil keeps checking until the refusal
        // toast is the latest one before asserting that no user id was stored.
        waitUntil(() -> activity.getString(R.string.login_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(MicroyPref.getUserId(activity));

        ((EditText) activity.findViewById(R.id.login_passwd)).setText("123456");
        activity.findViewById(R.id.login_inner_login).performClick();
        // A successful login ends with the screen finishing; after a refusal it stays open.
        waitUntil(activity::isFinishing);

        // the password is not in an address the client asked for
        assertEquals(2, addresses.size());
        // The two clicks give exactly two recorded requests, so nothing else went through this
        // client before finishing.
        assertFalse(addresses.toString(), addresses.toString().contains("wrong") || addresses.toString().contains("123456"));
        assertEquals("100001", MicroyPref.getUserId(activity));
        assertEquals("小星", MicroyPref.getUserName(activity));
        assertEquals("1995-05-01", MicroyPref.getBirthday(activity));
        assertFalse(MicroyPref.getToken(activity).isEmpty());
        assertFalse(MicroyPref.isShower(activity));
        // After login, the next screen started is the older home screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        // the token is a live session of the backend
        assertTrue(api("action=getuserinfo&token=" + MicroyPref.getToken(activity)).contains("\"userid\":\"100001\""));
    }

    @Test
    public void findPasswordTellsOfAnUnknownNumber() throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_phone_number)).setText("13911112222");
        // An unknown number gets the phone_number_no_exist toast.
        activity.findViewById(R.id.login_inner_passwd).performClick();
        waitUntil(() -> activity.getString(R.string.phone_number_no_exist).equals(ShadowToast.getTextOfLatestToast()));

        // Clearing the toast record lets the assertNull below see only what the second lookup
        // shows; otherwise the first toast would still count as the latest.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.login_phone_number)).setText("13800000001");
        activity.findViewById(R.id.login_inner_passwd).performClick();
        // For a known number, the progress dialog closes without any toast.
        waitUntil(() -> !ShadowProgressDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqSignInIsNotAvailable() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_qq_btn).performClick();
        // The QQ button starts QQLoginWebview, which the test builds from that started intent.
        QQLoginWebview qq = Robolectric.buildActivity(QQLoginWebview.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // Fetches the page that the web view last loaded; the page must say the QQ service is
        // unavailable and must carry no ios/func link.
        String html = get(shadowOf((WebView) qq.findViewById(R.id.charge_webview)).getLastLoadedUrl());
        assertTrue(html, html.contains("QQ登录服务暂不可用") && !html.contains("ios/func"));
        assertFalse(MicroyPref.isLogin(qq));
        // No login was stored, and the back button returns to the login screen.
        qq.findViewById(R.id.webview_back_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(qq).getNextStartedActivity().getComponent().getClassName());
    }
}
