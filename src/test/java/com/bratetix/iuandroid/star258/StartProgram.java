/*
 * Runs the app end to end against the local Backend instead of being an assertion test. The start
 * method points NetConfig and NetConnection at that Backend, then walks screen to screen.
 * waitForNext advances the paused main looper while also sleeping in real time, so answers from
 * the Backend's threads can arrive, and it returns the next explicit activity intent. show runs
 * any services the new screen started, lets its data settle and prints its visible texts. collect
 * gathers those texts depth-first. The Backend is stopped in a finally block however the walk
 * ends.
 */
package com.bratetix.iuandroid.star258;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.module.launcher.LauncherActivity;
import com.smaxe.uv.client.NetConnection;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (README: "Start"): the backend stand-in on this machine, then the app under
 * Robolectric from LauncherActivity, printing each screen it passes through and what it shows.
 * With -Dstart.account and -Dstart.password it logs in on the login screen and goes on to the home
 * page. Not a test: surefire runs it only when named with -Dtest=StartProgram.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.bratetix.live"})
@LooperMode(LooperMode.Mode.PAUSED)
public class StartProgram {

    @Test
    public void start() throws Exception {
        // -Dstart.port fixes the port; without it 0 is passed, the same value StandIn.start uses
        // for a free port.
        Backend backend = Backend.start(Integer.getInteger("start.port", 0));
        // HOST has to be set before the first activity is built, or the app's first requests would
        // be sent to its configured server; images are sent to the same address.
        NetConfig.HOST = "http://127.0.0.1:" + backend.getPort() + "/";
        NetConfig.IMAGE = NetConfig.HOST;
        // Room connections made through NetConnection are served by the Backend's rooms, not by a
        // remote server.
        NetConnection.setServer(backend.rooms());
        System.out.println("backend stand-in on " + NetConfig.HOST);
        // The permissions are granted on Robolectric's application before any screen exists, so
        // the app's permission checks find them already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // The finally block stops the Backend even when building a screen or reading its views
        // throws.
        try {
            Activity activity = show(Robolectric.buildActivity(LauncherActivity.class).setup().get());
            String account = System.getProperty("start.account");
            // At most six screens follow the launcher, so screens that keep starting one another
            // cannot loop the run forever.
            for (int step = 0; step < 6; step++) {
                Intent next = waitForNext(activity);
                // The app logs in only when the login screen started nothing by itself and an
                // account was given; clearing the account afterwards limits this to one attempt.
                if (next == null && account != null && activity.getClass().getSimpleName().equals("PreLoginActivity")) {
                    System.out.println("-- logging in as " + account);
                    ((EditText) activity.findViewById(R.id.et_account)).setText(account);
                    ((EditText) activity.findViewById(R.id.et_pwd)).setText(System.getProperty("start.password", ""));
                    activity.findViewById(R.id.tv_login).performClick();
                    account = null;
                    // A second wait gives the login request time to be answered and the next
                    // screen time to be started.
                    next = waitForNext(activity);
                }
                // If no explicit activity was started within the wait, the current screen is the
                // last one and the walk ends.
                if (next == null) {
                    break;
                }
                // The intent is passed to the builder so the new activity receives the extras the
                // previous screen put in it.
                activity = show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get());
            }
            // The chat state is printed only when the app holds an XMPP connection; otherwise
            // nothing is printed.
            XMPPConnection chat = App.getApp().getXmppConnection();
            if (chat != null) {
                System.out.println("-- chat server " + NetConfig.CHAT_SERVER + ": " + (chat.isAuthenticated() ? "logged in as " + chat.getUser() : "not logged in"));
            }
        } finally {
            backend.stop();
        }
    }

    /** Lets the app's timers and the backend's answers run for up to three seconds. */
    private Intent waitForNext(Activity activity) throws InterruptedException {
        // Thirty rounds of 100 ms of looper time plus a 30 ms real sleep give about three seconds
        // of app time for timers and replies.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
            // Peeking leaves the intent queued; an intent is taken only when it names a component,
            // since only a named class can be built next.
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // Taking the intent removes it from the queue, so the next wait does not return it
                // again.
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        return null;
    }

    // The screen is printed after its started services are created and its data has had time to
    // load, unless it already asked for a next screen.
    private Activity show(Activity activity) throws Exception {
        // The services it started run as Android runs them (MainActivity's XmppService logs in to the chat server).
        for (Intent service; (service = shadowOf(activity).getNextStartedService()) != null; ) {
            System.out.println("-- service " + service.getComponent().getShortClassName());
            // Only create() is run, so each started service gets its onCreate and nothing further.
            Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create();
        }
        // The loop stops early once another activity has been queued; otherwise it gives about
        // half a second of looper time for replies to fill the screen.
        for (int i = 0; i < 5 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts));
        return activity;
    }

    // The walk is depth-first in child order. A view that is not VISIBLE is skipped together with
    // everything under it.
    private void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text wins over hint. An empty EditText whose hint is "Password" adds "[Password]",
            // which marks it as a placeholder rather than entered text.
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
