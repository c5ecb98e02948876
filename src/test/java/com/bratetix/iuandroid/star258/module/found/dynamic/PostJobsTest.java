/*
 * Runs the post feed end to end on Robolectric against a backend that StandIn.start points the app
 * at. It covers tag filters, likes, reports, the photo viewer and deleting in the feed; likes and
 * comments on a post's detail; and publishing a photo post and a video post. Before each test the
 * backend starts, an account logs in and MainActivity opens, and the backend stops after each
 * test. Tests move between screens by building each activity from the intent the previous one
 * started, and they wait on toasts or list contents because server answers arrive asynchronously.
 * The h2000dp qualifier gives a 2000dp-tall screen, so more rows of each list are laid out at
 * once.
 */
package com.bratetix.iuandroid.star258.module.found.dynamic;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.module.StandIn;
import com.bratetix.iuandroid.star258.module.main.MainActivity;
import com.bratetix.iuandroid.star258.module.personal.mine.MyPublishActivity;
import com.bratetix.iuandroid.star258.pojo.dynamic.DynamicListResponse;
import com.bratetix.iuandroid.star258.widget.activity.LargePhotoActivity;
import com.bratetix.iuandroid.star258.widget.activity.MultiImagePickActivity;
import com.bratetix.iuandroid.star258.widget.activity.VideoPlayActivity;
import com.bratetix.iuandroid.star258.widget.fragment.LargePhotoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.imageio.ImageIO;

import lib.wheelview.one.widget.WheelView;
import stubserver.Backend;

import static com.bratetix.iuandroid.star258.module.Views.image;
import static com.bratetix.iuandroid.star258.module.Views.settle;
import static com.bratetix.iuandroid.star258.module.Views.open;
import static com.bratetix.iuandroid.star258.module.Views.row;
import static com.bratetix.iuandroid.star258.module.Views.shows;
import static com.bratetix.iuandroid.star258.module.Views.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The post feed, a post's detail and publishing photo and video posts, from the home page as the user goes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PostJobsTest {

    /**
     * Stopped in tearDown, so the next test's StandIn.start gets a backend of its own on a new
     * free port.
     */
    private Backend backend;
    /**
     * The home screen every test starts from: its tabs lead to the feed, and its bottom bar holds
     * the plus button.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
        // Grants the camera and microphone permissions before any screen runs; the video recording
        // in publishVideoPost uses both.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        StandIn.login("13800000001", "123456");
        // Login leaves its started activities queued on the application; clearing them means
        // getNextStartedActivity in the tests returns only what the tests themselves start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main = start(MainActivity.class, null);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and listeners are
     * ready; intent may be null for screens that take no extras.
     */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Idles for up to about five seconds until text is the latest toast, and returns false if it
     * never comes, which the callers assert.
     */
    public static boolean toast(String text) throws InterruptedException {
        return StandIn.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The home page's dynamic tab: the feed's view. */
    public static View feed(MainActivity main) {
        // Clicking the tab makes the home fragment show the feed, which is then found among the
        // home fragment's child fragments; with no DynamicListFragment there, the test fails.
        main.findViewById(R.id.dynamicRL).performClick();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.framelayout);
        for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
            if (fragment instanceof DynamicListFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no feed");
    }

    /** The plus button of the bottom bar (the home page has a liveRL of its own). */
    private static void plus(MainActivity main) {
        ((View) main.findViewById(R.id.homeRL).getParent()).findViewById(R.id.liveRL).performClick();
    }

    /** What the view of id shows in the list row showing text. */
    public static String shown(View list, String text, int id) {
        // row finds the list row showing text; this reads another view of that row, such as its
        // like or comment count.
        return ((TextView) row(list, text).findViewById(id)).getText().toString();
    }

    private static byte[] fetch(String url) throws Exception {
        // Reads the whole response body, so that pictures and videos served back can be compared
        // byte for byte.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void feedTagsLikeReportPhotoAndDelete() throws Exception {
        View feed = feed(main);
        assertTrue(shows(feed, "今晚八点开播"));
        assertNotNull(text(feed, "周末去爬山"));
        // Choosing a tag reloads the feed filtered by it: the post outside the tag disappears, the
        // one inside stays, and the all tag brings both back.
        open(main, feed, "生活");
        assertTrue(StandIn.idleUntil(() -> text(feed, "今晚八点开播") == null));
        assertNotNull(text(feed, "周末去爬山"));
        open(main, feed, "全部");
        assertTrue(shows(feed, "今晚八点开播"));

        // The first like raises the row's count to 3; a second like on the same post is refused by
        // toast and leaves the count at 3.
        row(feed, "今晚八点开播").findViewById(R.id.zanLL).performClick();
        assertTrue(toast("点赞成功"));
        assertEquals("3", shown(feed, "今晚八点开播", R.id.tv_zan));
        row(feed, "今晚八点开播").findViewById(R.id.zanLL).performClick();
        assertTrue(toast("您已经赞过了"));
        assertEquals("3", shown(feed, "今晚八点开播", R.id.tv_zan));

        // The post's more menu offers a report, which a toast confirms.
        row(feed, "今晚八点开播").findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_report).performClick();
        assertTrue(toast("举报成功"));

        // Tapping the second picture opens the large-photo viewer at index 1, counting from zero,
        // with the post's whole picture list in the list extra.
        row(feed, "今晚八点开播").findViewById(R.id.iv_img2).performClick();
        Intent photos = shadowOf(main).getNextStartedActivity();
        assertEquals(1, photos.getIntExtra("position", -1));
        assertFalse(start(LargePhotoActivity.class, photos).isFinishing());
        // the seed's pictures are served as pictures
        LargePhotoFragment.Imag second = ((List<LargePhotoFragment.Imag>) photos.getSerializableExtra("list")).get(1);
        // ImageIO.read returns null for bytes it cannot decode, so this checks that the served
        // file is a real image.
        assertNotNull(ImageIO.read(new ByteArrayInputStream(fetch(second.getLarge()))));

        // my own post has the delete button
        row(feed, "周末去爬山").findViewById(R.id.iv_more).performClick();
        // Confirming the dialog deletes the post, and its row leaves the feed once the reload has
        // come.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(toast("删除成功"));
        assertTrue(StandIn.idleUntil(() -> text(feed, "周末去爬山") == null));
    }

    @Test
    public void detailLikeUnlikeCommentAndDelete() throws Exception {
        View feed = feed(main);
        assertTrue(shows(feed, "新歌练习中"));
        // open clicks the row and returns the intent it started, and the detail screen is built
        // from that intent.
        DynamicDetailActivity detail = start(DynamicDetailActivity.class, open(main, feed, "新歌练习中"));
        View page = detail.getWindow().getDecorView();
        TextView likes = detail.findViewById(R.id.tv_likenum);
        RecyclerView likers = detail.findViewById(R.id.rv_liker);
        assertTrue(shows(page, "加油"));
        // Both the count text and the liker list must have loaded before the icon is checked.
        assertTrue(StandIn.idleUntil(() -> "1".equals(likes.getText().toString()) && likers.getAdapter().getItemCount() == 1));
        ImageView like = detail.findViewById(R.id.iv_like);
        assertEquals(R.drawable.like_no, image(like));
        // the like state the detail asks for has come (a later answer would set the icon back)
        settle();

        // Liking from the detail raises the count to 2, adds the user to the likers and switches
        // the icon; the feed row's count follows.
        like.performClick();
        assertTrue(toast("点赞成功"));
        assertTrue(StandIn.idleUntil(() -> "2".equals(likes.getText().toString()) && likers.getAdapter().getItemCount() == 2));
        assertEquals(R.drawable.like_on, image(like));
        assertEquals("2", shown(feed, "新歌练习中", R.id.tv_zan));
        // A second click unlikes, which takes the count and the likers back to 1.
        like.performClick();
        assertTrue(toast("取消点赞"));
        assertTrue(StandIn.idleUntil(() -> "1".equals(likes.getText().toString()) && likers.getAdapter().getItemCount() == 1));

        ((EditText) detail.findViewById(R.id.et_comment)).setText("唱得真好");
        // A published comment shows on the page and raises the feed row's comment count from 1 to
        // 2.
        detail.findViewById(R.id.tv_publish).performClick();
        assertTrue(shows(page, "唱得真好"));
        assertEquals("2", shown(feed, "新歌练习中", R.id.tv_comment));

        // A long click on the comment offers deletion; after confirming, the comment leaves the
        // page and the feed count returns to 1.
        row(page, "唱得真好").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(toast("删除成功"));
        assertTrue(StandIn.idleUntil(() -> text(page, "唱得真好") == null));
        assertEquals("1", shown(feed, "新歌练习中", R.id.tv_comment));
    }

    @Test
    public void publishPhotoPost() throws Exception {
        // The plus button opens the bottom bar's dialog, and its picture choice starts the photo
        // publishing screen.
        plus(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.picLL).performClick();
        PublishActivity publish = start(PublishActivity.class, shadowOf(main).getNextStartedActivity());
        // Submitting checks the text first and then the photo, and each refusal is shown by toast.
        publish.findViewById(R.id.tv_submit).performClick();
        assertTrue(toast("请输入动态内容"));
        ((EditText) publish.findViewById(R.id.et_text)).setText("海边日落");
        publish.findViewById(R.id.tv_submit).performClick();
        assertTrue(toast("选择一张照片吧"));

        // a picture in the device's gallery
        ContentValues picture = new ContentValues();
        picture.put(MediaStore.Images.Media.DISPLAY_NAME, "sunset.jpg");
        picture.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The media store gives the inserted row a DATA path but creates no file there, so the
        // test creates the folders and writes four bytes that are later fetched back from the
        // server.
        Uri uri = publish.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
        try (Cursor file = publish.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            file.moveToFirst();
            Files.createDirectories(Paths.get(file.getString(0)).getParent());
            Files.write(Paths.get(file.getString(0)), new byte[]{1, 2, 3, 4});
        }
        ((RecyclerView) publish.findViewById(R.id.rv_photo)).getChildAt(0).performClick();
        // The dialog's gallery choice starts the picker for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dcim).performClick();
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        MultiImagePickActivity picker = start(MultiImagePickActivity.class, pick);
        ((RecyclerView) picker.findViewById(R.id.rv_images)).getChildAt(0).performClick();
        picker.findViewById(R.id.tv_confirm).performClick();
        // Robolectric does not pass a result between activities it built separately, so the
        // picker's result code and intent are handed to publish by hand.
        shadowOf(publish).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // the tag 才艺
        assertTrue(StandIn.idleUntil(() -> ((List<?>) ReflectionHelpers.getField(publish, "mTags")).size() == 3));
        publish.findViewById(R.id.tv_tag).performClick();
        WheelView<?> wheel = ShadowDialog.getLatestDialog().findViewById(R.id.wv_tag);
        wheel.setSelection(2);
        // The wheel's private snap is called by reflection so that the selection set above is
        // taken as chosen.
        ReflectionHelpers.callInstanceMethod(wheel, "snap");
        // text of spaces alone is refused by the server: the screen stays and says so
        ((EditText) publish.findViewById(R.id.et_text)).setText(" ");
        publish.findViewById(R.id.tv_submit).performClick();
        assertTrue(toast("上传失败"));
        assertFalse(publish.isFinishing());
        ((EditText) publish.findViewById(R.id.et_text)).setText("海边日落");
        publish.findViewById(R.id.tv_submit).performClick();
        // With valid text, the screen finishes once the post is published.
        assertTrue(StandIn.idleUntil(publish::isFinishing));

        // it heads the feed, under its tag too, with its picture served back
        View feed = feed(main);
        RecyclerView posts = feed.findViewById(R.id.rv_dynamic);
        // The new post must be the feed's first row once the reload has come.
        assertTrue(StandIn.idleUntil(() -> posts.getChildCount() > 0 && text(posts.getChildAt(0), "海边日落") != null));
        open(main, feed, "生活");
        assertTrue(StandIn.idleUntil(() -> text(feed, "海边日落") == null));
        open(main, feed, "才艺");
        assertTrue(shows(feed, "海边日落"));
        DynamicListResponse.DynamicItem post = (DynamicListResponse.DynamicItem) open(main, feed, "海边日落").getSerializableExtra("dynamic");
        // The post's picture URL serves exactly the four bytes written into the gallery file.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, fetch(post.getImgs().get(0)));
        // The post also shows in the user's own posts.
        assertTrue(shows(start(MyPublishActivity.class, null).findViewById(R.id.rv_dynamic), "海边日落"));
    }

    @Test
    public void publishVideoPost() throws Exception {
        plus(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.videoLL).performClick();
        // The record screen starts from the dialog's video choice; starting and then stopping the
        // recording starts the publish screen with the recorded file's path in picpath.
        VideoRecordActivity record = start(VideoRecordActivity.class, shadowOf(main).getNextStartedActivity());
        record.findViewById(R.id.iv_start).performClick();
        record.findViewById(R.id.stopRL).performClick();
        Intent next = shadowOf(record).getNextStartedActivity();
        // The recorded bytes are read now, to be compared later with what the server serves.
        byte[] video = Files.readAllBytes(new File(next.getStringExtra("picpath")).toPath());

        PublishVideoActivity publish = start(PublishVideoActivity.class, next);
        // Empty text is refused here as on the photo screen.
        publish.findViewById(R.id.tv_submit).performClick();
        assertTrue(toast("请输入动态内容"));
        ((EditText) publish.findViewById(R.id.et_text)).setText("新歌试唱");
        publish.findViewById(R.id.tv_submit).performClick();
        assertTrue(StandIn.idleUntil(publish::isFinishing));

        // in the feed and my posts; its detail plays the video served back
        View feed = feed(main);
        assertTrue(shows(feed, "新歌试唱"));
        assertTrue(shows(start(MyPublishActivity.class, null).findViewById(R.id.rv_dynamic), "新歌试唱"));
        DynamicDetailActivity detail = start(DynamicDetailActivity.class, open(main, feed, "新歌试唱"));
        // Tapping the video opens the player with the served address in videopath, and its bytes
        // must equal the recorded file.
        detail.findViewById(R.id.videoRL).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertArrayEquals(video, fetch(play.getStringExtra("videopath")));
        // The player stays open for that intent.
        assertFalse(start(VideoPlayActivity.class, play).isFinishing());
    }
}
