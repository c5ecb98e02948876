package com.bratetix.iuandroid.star258.module;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.StrictMode;
import android.widget.EditText;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.config.DIR;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.entity.UserInfo;
import com.bratetix.iuandroid.star258.module.login.PreLoginActivity;
import com.smaxe.uv.client.NetConnection;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.nio.file.Paths;

import java.util.function.BooleanSupplier;

import stubserver.Backend;

import static org.robolectric.Shadows.shadowOf;

/** The backend stand-in for a test, and idling the paused main looper until a job is done. */
public class StandIn {

    /**
     * Starts the stand-in on a free port and points the app at it. Each test is a new start of the
     * app, so it gets a new default EventBus: the one of an earlier test still holds the screens
     * that test left open, which would go on answering events.
     */
    public static Backend start() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // DIR chose its folders once, in the run's first test; each test's app keeps that external
        // files folder, as an installed app does (the FileProvider reads its roots from it)
        ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get(DIR.TEMP).getParent().getParent().getParent().getParent());
        Backend backend = Backend.start(0);
        NetConfig.HOST = "http://127.0.0.1:" + backend.getPort() + "/";
        NetConfig.IMAGE = NetConfig.HOST;
        NetConnection.setServer(backend.rooms());
        return backend;
    }

    /** Logs in on the login screen as the user does; returns the stored user (null when refused). */
    public static UserInfo login(String account, String password) throws InterruptedException {
        PreLoginActivity activity = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_account)).setText(account);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(password);
        activity.findViewById(R.id.tv_login).performClick();
        idleUntil(activity::isFinishing);
        return App.getApp().getUserInfo();
    }

    /** Idles the main looper until done holds (at most about 5 s); returns done's last value. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    /**
     * What Android does to an intent that leaves the app (Instrumentation.execStartActivity) of a
     * target of Android 7 or later, which Robolectric leaves out: a file: Uri in it throws.
     */
    public static void leaveApp(Intent intent, Context context) {
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        ReflectionHelpers.callInstanceMethod(intent, "migrateExtraStreamToClipData", ClassParameter.from(Context.class, context));
        ReflectionHelpers.callInstanceMethod(intent, "prepareToLeaveProcess", ClassParameter.from(Context.class, context));
    }
}
