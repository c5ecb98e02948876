/*
 * Drives the shop screens under Robolectric against a Backend started fresh for each test, logged
 * in as one user before MainActivity is built. Each test enters the shop through openShop, taps
 * list rows found by their text, follows the started intent into a buy screen, submits and waits
 * for a toast. It then reads the Backend's stored balance to check what was charged. The helpers
 * lay RecyclerViews out by hand at a fixed size so that their rows exist as child views and can be
 * searched by text. The only state shared across the helpers is the backend and main fields set in
 * setUp.
 */
package com.bratetix.iuandroid.star258.module.found;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.abs.AbsBasePopWindow;
import com.bratetix.iuandroid.star258.module.StandIn;
import com.bratetix.iuandroid.star258.module.found.shop.lianghao.LianghaoBuyActivity;
import com.bratetix.iuandroid.star258.module.found.shop.lianghao.LianghaoListFragment;
import com.bratetix.iuandroid.star258.module.found.shop.vip.VipBuyActivity;
import com.bratetix.iuandroid.star258.module.found.shop.zuojia.ZuojiaBuyActivity;
import com.bratetix.iuandroid.star258.module.main.MainActivity;
import com.bratetix.iuandroid.star258.module.personal.mine.MyHorseListActivity;
import com.bratetix.iuandroid.star258.module.personal.mine.MyLiangHaoListActivity;
import com.bratetix.iuandroid.star258.widget.activity.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop (VIP, mounts, pretty numbers), my mounts and numbers, and the web games, on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    /**
     * Started in setUp and stopped in tearDown, so every test begins from the Backend's initial
     * data; balance and userField read its records directly rather than through the app.
     */
    private Backend backend;
    /**
     * Built only after login, so it starts as the logged-in user; every shop list the tests read
     * lives inside this activity.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
        // The balance assertions below all start from the 20000 coins this account holds.
        StandIn.login("13800000002", "654321"); // user 100002, 800002, 20000 coins
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The first shown TextView under root with text, or null. */
    private static TextView text(View root, String text) {
        // contentEquals compares against any CharSequence, including styled text, and isShown
        // skips views that are hidden or have a hidden ancestor, so a hidden copy of the text is
        // never returned.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        // The search is depth first and returns the first match in child order; a view that is not
        // a ViewGroup ends the loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lays out the list (tall enough for every row); false while it is not there. */
    private static boolean laidOut(RecyclerView rv) {
        if (rv != null) {
            // An exact 480 by 4000 pixel size makes the RecyclerView create a child view for each
            // row that fits, which these tests' short lists always do; rows past 4000 pixels would
            // never become searchable.
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 480, 4000);
        }
        return rv != null;
    }

    /** The list row showing text, once the list shows it. */
    private static View row(Activity activity, int list, String text) throws InterruptedException {
        // The wait lays the list out and searches it again on every pass until the text appears;
        // the text is the assertion message, so a timeout names what was missing.
        assertTrue(text, StandIn.idleUntil(() -> laidOut(activity.findViewById(list))
                && text(activity.findViewById(list), text) != null));
        View row = text(activity.findViewById(list), text);
        // Climbs from the matched TextView up to the list's direct child, the whole row, which is
        // what tapRow clicks and what callers search within.
        while (row.getParent() != activity.findViewById(list)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static void tapRow(Activity activity, int list, String text) throws InterruptedException {
        row(activity, list, text).performClick();
    }

    /** Lays the list out until it holds count rows; true then. */
    private static boolean rows(Activity activity, int list, int count) throws InterruptedException {
        return StandIn.idleUntil(() -> {
            RecyclerView rv = activity.findViewById(list);
            // Both the adapter's count and the laid-out child count must match, so this waits for
            // the data and the layout; a list holding more rows than fit in 4000 pixels never
            // matches.
            return laidOut(rv) && rv.getAdapter().getItemCount() == count && rv.getChildCount() == count;
        });
    }

    private static <T extends Activity> T follow(Activity from, Class<T> to) {
        // getNextStartedActivity removes the intent from the queue, so successive follow calls
        // take the started activities in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        // The target is built from the started intent itself, so the extras the source put on it
        // reach the new screen.
        return Robolectric.buildActivity(to, intent).setup().get();
    }

    /** Taps the buy screen's submit; waits for the toast; true when the screen closed (bought). */
    private static boolean submit(Activity buy) throws InterruptedException {
        // Cleared first, so the wait below ends on this submit's toast and not on an earlier one.
        ShadowToast.reset();
        buy.findViewById(R.id.tv_submit).performClick();
        assertTrue(StandIn.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        // The tests read a finished screen as a purchase that went through; a refused purchase
        // leaves the buy screen open.
        return buy.isFinishing();
    }

    private long balance(String userid) {
        // The Backend keeps the balance as a string, so it is parsed here; for example, "19100"
        // becomes 19100.
        return Long.parseLong(backend.userField(userid, "balance"));
    }

    private static <T> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            // Searches nested child fragment managers depth first, so a fragment held inside
            // another fragment is still found; null means no fragment of that type exists anywhere
            // under the manager.
            T found = type.isInstance(f) ? type.cast(f) : fragment(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The way into the shop: my mounts, while I have none, lead to the shop's mount tab. */
    private void openShop() throws InterruptedException {
        MyHorseListActivity mine = Robolectric.buildActivity(MyHorseListActivity.class).setup().get();
        // With no mounts bought yet, the empty-state view is the one that shows, and it is the way
        // into the shop.
        assertTrue(StandIn.idleUntil(() -> mine.findViewById(R.id.noHorseRL).isShown()));
        mine.findViewById(R.id.noHorseRL).performClick();
        // The click closes the list screen at once, before the shop shows.
        assertTrue(mine.isFinishing());
        // Advances the main looper's clock by 700 ms so that tasks posted with a delay within that
        // time run before the tab is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(main.findViewById(R.id.tv_zuojia).isSelected());
    }

    @Test
    public void buyMountsThenRenewAndActivateThemInMyMounts() throws Exception {
        openShop();
        tapRow(main, R.id.rv_zuojia, "摩托车");
        ZuojiaBuyActivity buy = follow(main, ZuojiaBuyActivity.class);
        // A mount's buy screen opens with a one-month period preselected.
        assertEquals("1个月", ((TextView) buy.findViewById(R.id.tv_time)).getText().toString());
        assertTrue(submit(buy));
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        tapRow(main, R.id.rv_zuojia, "自行车");
        assertTrue(submit(follow(main, ZuojiaBuyActivity.class)));
        // The later renewal shows that 摩托车 costs 800, so 自行车 costs 100: 20000 - 800 - 100 = 19100.
        assertEquals(20000 - 800 - 100, balance("100002"));

        // The first mount bought is the active one: renewing it charges its price again.
        MyHorseListActivity mine = Robolectric.buildActivity(MyHorseListActivity.class).setup().get();
        // A new activity, so the list loads from the Backend with both mounts in it.
        assertTrue(rows(mine, R.id.rv_horselist, 2));
        RecyclerView list = mine.findViewById(R.id.rv_horselist);
        // iv_valid marks the active mount: the first one bought.
        assertTrue(list.getChildAt(0).findViewById(R.id.iv_valid).isShown());
        assertFalse(list.getChildAt(1).findViewById(R.id.iv_valid).isShown());
        // tv_plus renews the active mount, and only after the dialog's confirm is clicked.
        mine.findViewById(R.id.tv_plus).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(StandIn.idleUntil(() -> "续费成功".equals(ShadowToast.getTextOfLatestToast())));
        // 19100 - 800 = 18300, the price of the active 摩托车 charged again.
        assertEquals(20000 - 800 - 100 - 800, balance("100002"));

        tapRow(mine, R.id.rv_horselist, "自行车");
        assertTrue(StandIn.idleUntil(() -> "该座驾已被激活".equals(ShadowToast.getTextOfLatestToast())));
        // Reopened so that the marks come from the Backend and not from the old screen's state.
        MyHorseListActivity again = Robolectric.buildActivity(MyHorseListActivity.class).setup().get();
        assertTrue(rows(again, R.id.rv_horselist, 2));
        list = again.findViewById(R.id.rv_horselist);
        assertFalse(list.getChildAt(0).findViewById(R.id.iv_valid).isShown());
        assertTrue(list.getChildAt(1).findViewById(R.id.iv_valid).isShown());
        // 摩托车: a month bought and a month renewed, less the moments since.
        assertEquals("59", ((TextView) list.getChildAt(0).findViewById(R.id.tv_day)).getText().toString());
    }

    /** Picks an entry of the fragment's size or price pop (its field), then waits for the list. */
    private void pick(LianghaoListFragment list, int tab, String pop, int entry, int rows) throws InterruptedException {
        // Clicking the tab opens its pop; the pop's entry is then clicked inside the pop's own
        // content view.
        main.findViewById(tab).performClick();
        // The pop is read from the fragment's private field by name, so renaming that field breaks
        // this lookup.
        AbsBasePopWindow window = ReflectionHelpers.getField(list, pop);
        window.getPopupWindow().getContentView().findViewById(entry).performClick();
        // Waits for the exact row count the filter should leave, which also waits for the reload
        // to finish.
        assertTrue(rows(main, R.id.rv_haoma, rows));
    }

    private void search(String condition) {
        EditText box = main.findViewById(R.id.et_search);
        box.setText(condition);
        // Sends the keyboard's search action to the box, the same event a search key press
        // delivers.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void filterSearchAndBuyPrettyNumbersThenRenewAndActivateThem() throws Exception {
        openShop();
        main.findViewById(R.id.tv_lianghao).performClick();
        // Six pretty numbers are listed before any filter is applied.
        assertTrue(rows(main, R.id.rv_haoma, 6));
        LianghaoListFragment list = fragment(main.getSupportFragmentManager(), LianghaoListFragment.class);
        // The size 6 filter leaves a single row.
        pick(list, R.id.sizeLL, "mSizePop", R.id.tv_6, 1);
        assertTrue(text(main.findViewById(R.id.rv_haoma), "518518") != null); // the 6-digit one
        // With size 6 still set, adding this price filter leaves no rows.
        pick(list, R.id.priceLL, "mPricePop", R.id.tv_4, 0);
        // Clearing the size filter while the price filter stays leaves two rows.
        pick(list, R.id.sizeLL, "mSizePop", R.id.tv_all, 2);
        main.findViewById(R.id.sortLL).performClick(); // cheapest first: 88888 before 66666
        RecyclerView haomas = main.findViewById(R.id.rv_haoma);
        // Only the first laid-out row is searched, so this checks the order and not just the
        // contents.
        assertTrue(StandIn.idleUntil(() -> laidOut(haomas) && text(haomas.getChildAt(0), "88888") != null));

        search("520");
        // Both 5201314 and 13145200 contain "520", so the search first lists two rows.
        tapRow(main, R.id.rv_haoma, "5201314");
        assertTrue(submit(follow(main, LianghaoBuyActivity.class)));
        // Sold: gone from the search it was found by, which still holds 13145200.
        assertTrue(rows(main, R.id.rv_haoma, 1));
        // Reuses haomas, as the list view survives the search and reload.
        assertTrue(text(haomas, "13145200") != null);
        search("12345");
        tapRow(main, R.id.rv_haoma, "1234567");
        assertTrue(submit(follow(main, LianghaoBuyActivity.class)));
        // The renewal below shows that 5201314 costs 3000, so 1234567 costs 1200: 20000 - 3000 -
        // 1200 = 15800.
        assertEquals(20000 - 3000 - 1200, balance("100002"));

        MyLiangHaoListActivity mine = Robolectric.buildActivity(MyLiangHaoListActivity.class).setup().get();
        assertTrue(rows(mine, R.id.rv_lianghaolist, 2));
        // A selected row marks the active number, which is the first one bought.
        assertTrue(((RecyclerView) mine.findViewById(R.id.rv_lianghaolist)).getChildAt(0).isSelected());
        // tv_plus is clicked only once it shows.
        assertTrue(StandIn.idleUntil(() -> mine.findViewById(R.id.tv_plus).isShown()));
        mine.findViewById(R.id.tv_plus).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(StandIn.idleUntil(() -> "续费成功".equals(ShadowToast.getTextOfLatestToast())));
        // 15800 - 3000 = 12800, the active number's price charged again.
        assertEquals(20000 - 3000 - 1200 - 3000, balance("100002"));

        // Tapping the second number makes it the active one.
        tapRow(mine, R.id.rv_lianghaolist, "1234567");
        assertTrue(StandIn.idleUntil(() -> "该靓号已被激活".equals(ShadowToast.getTextOfLatestToast())));
        MyLiangHaoListActivity again = Robolectric.buildActivity(MyLiangHaoListActivity.class).setup().get();
        assertTrue(rows(again, R.id.rv_lianghaolist, 2));
        // This local variable shares its name with the rows helper, but it is a RecyclerView, not
        // a call.
        RecyclerView rows = again.findViewById(R.id.rv_lianghaolist);
        assertFalse(rows.getChildAt(0).isSelected());
        assertTrue(rows.getChildAt(1).isSelected());
    }

    @Test
    public void tooLowABalanceIsRefused() throws Exception {
        openShop();
        main.findViewById(R.id.tv_lianghao).performClick();
        tapRow(main, R.id.rv_haoma, "66666");
        LianghaoBuyActivity buy = follow(main, LianghaoBuyActivity.class);
        // The buy screen stays open, which submit reports as false.
        assertFalse(submit(buy));
        assertEquals("余额不足，请先充值", ShadowToast.getTextOfLatestToast());
        // Balance unchanged at 20000: nothing was charged for the refused purchase.
        assertEquals(20000, balance("100002"));
    }

    @Test
    public void buyVipForAnotherUserAndForOneself() throws Exception {
        openShop();
        main.findViewById(R.id.tv_vip).performClick();
        // Taken in seconds before the purchase, so the lower bound checked below holds however
        // long the purchase takes.
        long now = System.currentTimeMillis() / 1000;
        tapRow(main, R.id.rv_viplist, "月度VIP");
        VipBuyActivity buy = follow(main, VipBuyActivity.class);
        // otherLL switches the purchase to another user, whose number is typed next.
        buy.findViewById(R.id.otherLL).performClick();
        ((EditText) buy.findViewById(R.id.et_usernumber)).setText("800001");
        // The buyer pays for the purchase, though the VIP goes to the other user.
        assertTrue(submit(buy));
        assertEquals(20000 - 300, balance("100002"));
        // The number typed belongs to user 100001; 30 * 86400 = 2592000 seconds, a month of VIP
        // time from now.
        assertTrue(Long.parseLong(backend.userField("100001", "vip_util")) >= now + 30 * 86400);
        // The buyer's own VIP time stays at "0".
        assertEquals("0", backend.userField("100002", "vip_util"));

        tapRow(main, R.id.rv_viplist, "月度VIP");
        assertTrue(submit(follow(main, VipBuyActivity.class)));
        // A second 300 for the buyer's own month: 20000 - 600 = 19400.
        assertEquals(20000 - 600, balance("100002"));
        // The buyer's profile, reloaded on the personal tab, shows the VIP's days on the VIP tab.
        main.findViewById(R.id.personalRL).performClick();
        assertTrue(StandIn.idleUntil(() -> main.findViewById(R.id.viptimeLL).getVisibility() == View.VISIBLE));
        // One short of the 30 days bought, as with the mounts' 59.
        assertEquals("29", ((TextView) main.findViewById(R.id.tv_viptime)).getText().toString());
    }

    @Test
    public void playAWebGame() throws Exception {
        openShop();
        main.findViewById(R.id.tv_game).performClick();
        assertTrue(rows(main, R.id.rv_games, 2));
        View row = row(main, R.id.rv_games, "猜大小");
        // tv_num shows the figure the list holds for this game.
        assertEquals("5", ((TextView) row.findViewById(R.id.tv_num)).getText().toString());
        row.findViewById(R.id.tv_play).performClick();
        WebViewActivity page = follow(main, WebViewActivity.class);
        assertEquals("猜大小", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // Robolectric's WebView renders nothing, so the test takes the URL the page was given and
        // fetches it itself.
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            // The fetched page must name the logged-in user as its player.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("玩家：阿辉"));
        }
    }
}
