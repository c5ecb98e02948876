/*
 * Hands exceptions straight to CrashHandler.uncaughtException and checks its side effects. The
 * first is the HTTP report, captured by a local HttpServer that HOST points at. The second is the
 * closing of App's activity stack. setUp starts the server, saves HOST and the default uncaught
 * handler, runs init with a crash folder in the cache dir, and registers one activity with App.
 * tearDown restores both saved values and stops the server, so no test's server or handler
 * outlives it.
 */
package com.bratetix.iuandroid.star258.application.base;

import android.app.Activity;

import com.bratetix.iuandroid.star258.config.NetConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * What CrashHandler does with an uncaught exception handed to it: report it to the debug endpoint,
 * then close the app unless the crashed thread is an Rtmp thread.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    private HttpServer server;
    /**
     * The server records each request's raw query here from its own thread; a blocking queue lets
     * a test wait for it with a timeout.
     */
    private final BlockingQueue<String> queries = new LinkedBlockingQueue<>();
    /**
     * This is saved before init, and tearDown puts it back whatever init has set as the default
     * handler.
     */
    private Thread.UncaughtExceptionHandler previousDefault;
    private String previousHost;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; the backlog 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path is answered with 200 and the body "{}", so a report of any action succeeds.
        server.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
            // The content length is given exactly as the body's byte count, 2 here.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        previousHost = NetConfig.HOST;
        NetConfig.HOST = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

        previousDefault = Thread.getDefaultUncaughtExceptionHandler();
        File logDir = new File(App.getApp().getCacheDir(), "crash");
        CrashHandler.getInstance().init(App.getApp(), logDir.getPath());

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registering the activity puts it on App's activity stack, which the close-all behaviour
        // empties.
        App.getApp().addActivity(activity);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previousDefault);
        NetConfig.HOST = previousHost;
        server.stop(0);
    }

    /**
     * Pairs without an '=', or with an empty name, are skipped; a repeated name keeps its last
     * value. For example "error=a%3A+b" becomes error mapped to "a: b".
     */
    private static Map<String, String> params(String rawQuery) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    @Test
    public void everyCrashIsReportedWithItsStackTrace() throws Exception {
        // The handler is called directly, so the thread is never started and the test's own thread
        // keeps running.
        CrashHandler.getInstance().uncaughtException(new Thread("worker"), new IllegalStateException("boom"));

        // This waits up to ten seconds for the request; null means no report reached the server in
        // that time.
        String query = queries.poll(10, TimeUnit.SECONDS);
        assertNotNull("no report reached the server", query);
        Map<String, String> params = params(query);
        assertEquals("debug", params.get("action"));
        assertEquals("android", params.get("platform"));
        assertTrue(params.get("error").contains("java.lang.IllegalStateException: boom"));
    }

    @Test
    public void aCrashOnAnOrdinaryThreadClosesEveryActivity() {
        CrashHandler.getInstance().uncaughtException(new Thread("worker"), new RuntimeException("boom"));

        assertTrue(activity.isFinishing());
        // The stack being empty shows every registered activity was finished and removed, not only
        // the one checked above.
        assertTrue(App.getApp().getActivityStack().isEmpty());
    }

    @Test
    public void aCrashOnAnRtmpThreadLeavesTheAppRunning() throws Exception {
        // The thread name "RtmpSender" is the case that must leave the app running.
        CrashHandler.getInstance().uncaughtException(new Thread("RtmpSender"), new RuntimeException("boom"));

        assertFalse(activity.isFinishing());
        assertTrue(App.getApp().getActivityStack().contains(activity));
        // The report is checked after the activity asserts; it is still sent even though nothing
        // was closed.
        assertNotNull("an Rtmp crash is still reported", queries.poll(10, TimeUnit.SECONDS));
    }
}
