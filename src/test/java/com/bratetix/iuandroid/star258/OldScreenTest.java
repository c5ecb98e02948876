package com.bratetix.iuandroid.star258;

import android.os.Looper;

import com.bratetix.microy.utils.ApiHandler;
import com.smaxe.uv.client.NetConnection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older screens against the backend stand-in: ApiHandler's hosts point at it for each test.
 */
public abstract class OldScreenTest {

    protected Backend mBackend;

    @Before
    public void startBackend() throws Exception {
        // The URLs below are built from getPort(), not from the argument.
        mBackend = Backend.start(0);
        // These are static fields, set for every test so no test reaches an earlier test's
        // backend. HOST is built from DOMAIN and must follow it.
        ApiHandler.DOMAIN = "http://127.0.0.1:" + mBackend.getPort() + "/";
        ApiHandler.HOST = ApiHandler.DOMAIN + "iumobile/apis/index.php?u=" + ApiHandler.UNIONID + "&";
        // Room connections go to the same backend as the HTTP calls.
        NetConnection.setServer(mBackend.rooms());
    }

    @After
    public void stopBackend() {
        mBackend.stop();
    }

    /** Runs the main looper until the condition holds (the HTTP answers arrive on it). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // A real-time limit of 10 s. The 20 ms sleep lets the HTTP threads deliver between looper
        // runs.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // An exception from the condition ends the wait at once and fails the test.
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** A GET of an iumobile/apis action straight to the backend, e.g. "action=login&mobileno=..". */
    protected String api(String query) throws Exception {
        return get(ApiHandler.HOST + query);
    }

    /** Signs in through action=login and keeps the account in MicroyPref as the old login screen does; returns the token. */
    protected String signIn(String mobile, String password) throws Exception {
        JSONObject login = new JSONObject(api("action=login&mobileno=" + mobile + "&password=" + password));
        JSONObject info = login.getJSONObject("info");
        MicroyPref.login(RuntimeEnvironment.getApplication(), info.getString("userid"), info.getString("nickname"),
                login.getString("token"), login.getString("isshower"));
        return login.getString("token");
    }

    /** The addresses a page's links go to. */
    protected static List<String> links(String html) {
        List<String> links = new ArrayList<>();
        // Only double-quoted href values are found.
        Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        while (m.find()) {
            links.add(m.group(1));
        }
        return links;
    }

    protected static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // An HTTP error status makes getInputStream throw, so the test fails instead of reading an
        // error body.
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8 so the Chinese text in pages and JSON compares as written.
            return out.toString("UTF-8");
        }
    }
}
