package com.bratetix.iuandroid.star258.module.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.module.StandIn;
import com.bratetix.iuandroid.star258.module.main.MainActivity;
import com.bratetix.iuandroid.star258.widget.activity.ImageCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile tab's jobs on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The screen from's last click started, checked to be of class to and set up. */
    static <T extends Activity> T follow(Activity from, Class<T> to) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(to, intent).setup().get();
    }

    /** Picks a picture in the gallery that activity opened and answers the crop screen it then opens; returns the cropped file. */
    static File pickAndCrop(Activity activity) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent cropIntent = shadowOf(activity).getNextStartedActivity();
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropIntent).setup().get();
        click(crop, R.id.tv_confirm);
        Intent cropped = shadowOf(crop).getResultIntent();
        shadowOf(activity).receiveResult(cropIntent, shadowOf(crop).getResultCode(), cropped);
        return new File(cropped.getStringExtra("photo"));
    }

    @Test
    public void profileShowsTheUserAndAnUploadedAvatarIsServedBack() throws Exception {
        StandIn.login("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.personalRL);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StandIn.idleUntil(() -> text(main, R.id.tv_name).equals("小星")));
        assertEquals("500", text(main, R.id.tv_xingbi));
        assertEquals("1200", text(main, R.id.tv_xingzuan));
        assertEquals("3400", text(main, R.id.tv_popular));
        assertEquals("未认证", text(main, R.id.tv_iden));
        String placeholder = NetConfig.getAvatar(App.getApp().getUserInfo());
        assertTrue(get(placeholder).length > 0);

        click(main, R.id.personLL);
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.tv_dcim).performClick();
        File cropped = pickAndCrop(main);
        assertTrue(StandIn.idleUntil(() -> !"1500000000".equals(App.getApp().getUserInfo().getUpdate_avatar_time())));
        assertTrue(toast("头像上传成功"));
        String avatar = NetConfig.getAvatar(App.getApp().getUserInfo());
        assertNotEquals(placeholder, avatar);
        assertTrue(Arrays.equals(Files.readAllBytes(cropped.toPath()), get(avatar)));
    }
}
