package com.bratetix.iuandroid.star258;

import android.os.Looper;

import com.bratetix.microy.utils.ApiHandler;

import org.junit.After;
import org.junit.Before;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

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
        mBackend = Backend.start(0);
        ApiHandler.DOMAIN = "http://127.0.0.1:" + mBackend.getPort() + "/";
        ApiHandler.HOST = ApiHandler.DOMAIN + "iumobile/apis/index.php?u=" + ApiHandler.UNIONID + "&";
    }

    @After
    public void stopBackend() {
        mBackend.stop();
    }

    /** Runs the main looper until the condition holds (the HTTP answers arrive on it). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** A GET of an iumobile/apis action straight to the backend, e.g. "action=login&mobileno=..". */
    protected String api(String query) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(ApiHandler.HOST + query).openConnection();
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
