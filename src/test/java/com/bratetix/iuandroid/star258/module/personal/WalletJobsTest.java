/*
 * Drives the wallet screens through the app's activities and fragments, using helpers imported
 * from PersonalJobsTest to log in, click, follow started activities, pick dialog options and read
 * rows and toasts. Each test gets a fresh Backend and a package manager that lists the package
 * installed in setUp. backend.userField shows whether the screens and the server agree. Recharge
 * must leave the balance untouched, withdrawal must need a bound phone before the points go,
 * exchange must turn points into coins and refuse an unaffordable item, and the bill tabs must
 * list gifts sent and received.
 */
package com.bratetix.iuandroid.star258.module.personal;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.alipay.AliPayActivity;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.module.StandIn;
import com.bratetix.iuandroid.star258.module.main.MainActivity;
import com.bratetix.iuandroid.star258.module.personal.exchange.ExchangeActivity;
import com.bratetix.iuandroid.star258.module.personal.exchange.ExchangeRecordActivity;
import com.bratetix.iuandroid.star258.module.personal.exchange.WithDraw2Activity;
import com.bratetix.iuandroid.star258.module.personal.exchange.WithDrawActivity;
import com.bratetix.iuandroid.star258.module.personal.exchange.WithDrawRecordActivity;
import com.bratetix.iuandroid.star258.module.personal.mine.MyBalanceActivity;
import com.bratetix.iuandroid.star258.module.personal.record.BillRecordActivity;
import com.bratetix.iuandroid.star258.module.personal.record.ChargeRecordFragment;
import com.bratetix.iuandroid.star258.module.personal.record.ReceiveGiftRecordFragment;
import com.bratetix.iuandroid.star258.module.personal.record.SendGiftRecordFragment;
import com.bratetix.iuandroid.star258.module.setting.BindMobileActivity;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Backend;

import static com.bratetix.iuandroid.star258.module.personal.PersonalJobsTest.choose;
import static com.bratetix.iuandroid.star258.module.personal.PersonalJobsTest.click;
import static com.bratetix.iuandroid.star258.module.personal.PersonalJobsTest.follow;
import static com.bratetix.iuandroid.star258.module.personal.PersonalJobsTest.login;
import static com.bratetix.iuandroid.star258.module.personal.PersonalJobsTest.profileTab;
import static com.bratetix.iuandroid.star258.module.personal.PersonalJobsTest.row;
import static com.bratetix.iuandroid.star258.module.personal.PersonalJobsTest.rows;
import static com.bratetix.iuandroid.star258.module.personal.PersonalJobsTest.tab;
import static com.bratetix.iuandroid.star258.module.personal.PersonalJobsTest.text;
import static com.bratetix.iuandroid.star258.module.personal.PersonalJobsTest.toast;
import static com.bratetix.iuandroid.star258.module.personal.PersonalJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recharge, withdrawal, exchange and bills on the backend and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
        // The WeChat client is on the phone (the share and pay stand-ins still reach no platform).
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void rechargeEndsUnpaidBothWaysAndTheBillsSaySo() throws Exception {
        login("13800000001", "123456");
        // profileTab returns the MainActivity on its profile tab, and that instance is the one
        // chargeLL is clicked on.
        MainActivity main = profileTab("小星");
        click(main, R.id.chargeLL);
        MyBalanceActivity balance = follow(main, MyBalanceActivity.class);
        assertEquals("500", text(balance, R.id.tv_xingbi));
        // moneyLL2 picks the amount, and both charge attempts below use it. The bill rows later
        // show it as 100 in tv_rmb and 1000 in tv_shell.
        click(balance, R.id.moneyLL2);
        click(balance, R.id.tv_charge);
        // The first attempt goes through the wxLL option and opens no screen that the test
        // follows. It still leaves an order, which is why two rows are expected later.
        choose(R.id.wxLL);
        click(balance, R.id.tv_charge);
        choose(R.id.aliLL);
        // The aliLL path starts AliPayActivity only after its request returns, so the test waits
        // for a started activity before following it.
        assertTrue(StandIn.idleUntil(() -> shadowOf(balance).peekNextStartedActivity() != null));
        AliPayActivity pay = follow(balance, AliPayActivity.class);
        // The pay screen closes itself once the payment ends cancelled. Its status text, the
        // latest toast and the price are read after it has finished.
        assertTrue(StandIn.idleUntil(pay::isFinishing));
        assertEquals("支付已取消", text(pay, R.id.tv_status));
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertEquals("¥100", text(pay, R.id.tv_price));

        // A second MyBalanceActivity is built so the balance is loaded again. The first instance
        // is read at the end to show it still says 500.
        Robolectric.buildActivity(MyBalanceActivity.class).setup();
        // Neither the cancelled payment nor the unfollowed wxLL attempt credited coins, so user
        // 100001's server balance stays at 500.
        assertEquals("500", backend.userField("100001", "balance"));
        View charges = tab(Robolectric.buildActivity(BillRecordActivity.class).setup().get(), ChargeRecordFragment.class);
        // Both orders, one per charge attempt, are listed as failed with the same amounts. The
        // loop checks each of the two rows.
        assertTrue(StandIn.idleUntil(() -> rows(charges, R.id.rv_record) == 2));
        for (int i = 0; i < 2; i++) {
            View order = row(charges, R.id.rv_record, i);
            assertEquals("充值失败", text(order, R.id.tv_status));
            assertEquals("100", text(order, R.id.tv_rmb));
            assertEquals("1000", text(order, R.id.tv_shell));
        }
        assertEquals("500", text(balance, R.id.tv_xingbi));
    }

    @Test
    public void withdrawAsksForAPhoneThenTakesThePoints() throws Exception {
        // On the server this account starts with 30000 points, as the check after the first
        // withdraw click shows.
        login("star100000", "555555");
        profileTab("提现达人");
        WithDrawActivity withdraw = Robolectric.buildActivity(WithDrawActivity.class).setup().get();
        // Waiting for tv_once to read 300 gives the withdrawal page time to load before the
        // remaining count, rate and minimum are read.
        assertTrue(StandIn.idleUntil(() -> text(withdraw, R.id.tv_once).equals("300")));
        assertEquals("1", text(withdraw, R.id.tv_remain));
        assertEquals("20%", text(withdraw, R.id.tv_rate));
        assertEquals("100", text(withdraw, R.id.tv_min));
        // Clicking withdraw and choosing wxLL only starts a share. After the looper is idled, the
        // server still holds 30000 points, so nothing is taken before the share succeeds.
        click(withdraw, R.id.tv_withdraw);
        choose(R.id.wxLL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30000", backend.userField("100000", "point"));

        // The share platform's success, which no stand-in reports.
        UMShareListener shared = ReflectionHelpers.getField(withdraw, "mShareListener");
        shared.onResult(SHARE_MEDIA.WEIXIN);
        // This account has no mobile bound, so the first reported success is refused with a
        // bind-phone toast instead of a withdrawal.
        assertTrue(StandIn.idleUntil(() -> toast("请绑定手机号")));
        BindMobileActivity bind = follow(withdraw, BindMobileActivity.class);
        type(bind, R.id.et_mobile, "13900000005");
        click(bind, R.id.tv_sendcode);
        // backend.lastCode returns null until a code for that number has been issued, so the test
        // waits for it before typing it in.
        assertTrue(StandIn.idleUntil(() -> backend.lastCode("13900000005") != null));
        type(bind, R.id.et_code, backend.lastCode("13900000005"));
        click(bind, R.id.tv_bind);
        assertTrue(StandIn.idleUntil(bind::isFinishing));

        // With a phone now bound, the same listener is fired again. This time the remaining count
        // drops from 1 to 0 and the points, on screen and on the server, fall from 30000 to 0.
        shared.onResult(SHARE_MEDIA.WEIXIN);
        assertTrue(StandIn.idleUntil(() -> text(withdraw, R.id.tv_remain).equals("0")
                && text(withdraw, R.id.tv_point).equals("0")));
        assertEquals("0", backend.userField("100000", "point"));
        click(withdraw, R.id.tv_withdrawrecord);
        WithDrawRecordActivity record = follow(withdraw, WithDrawRecordActivity.class);
        // The one record is still in progress and shows 300 in tv_shell, the same figure tv_once
        // showed.
        assertTrue(StandIn.idleUntil(() -> rows(record, R.id.rv_record) == 1));
        assertEquals("提现中", text(row(record, R.id.rv_record, 0), R.id.tv_status));
        assertEquals("300", text(row(record, R.id.rv_record, 0), R.id.tv_shell));
    }

    @Test
    public void exchangeTurnsPointsIntoCoinsAndRefusesTooMany() throws Exception {
        login("13800000001", "123456");
        // The exchange screen is reached from a WithDrawActivity built directly, without going
        // through the profile tab.
        WithDrawActivity withdraw = Robolectric.buildActivity(WithDrawActivity.class).setup().get();
        click(withdraw, R.id.tv_exchange);
        ExchangeActivity exchange = follow(withdraw, ExchangeActivity.class);
        // The rows come from a request, so the test waits until the fifth item (index 4) shows its
        // 100000 coins before clicking it.
        assertTrue(StandIn.idleUntil(() -> text(row(exchange, R.id.rv_list, 4), R.id.tv_shell).equals("100000")));
        row(exchange, R.id.rv_list, 4).performClick();
        assertTrue(StandIn.idleUntil(() -> text(exchange, R.id.tv_point).equals("200")));
        assertTrue(toast("兑换申请成功"));
        // Worked example: the balance was 500 before the exchange and 500 + 100000 = 100500 after
        // it, while 200 points are left.
        assertEquals("100500", backend.userField("100001", "balance"));

        // Item index 2 is refused with the not-enough toast, and the server's points stay at 200,
        // so a refused exchange takes nothing.
        row(exchange, R.id.rv_list, 2).performClick();
        assertTrue(StandIn.idleUntil(() -> toast("星光不足")));
        assertEquals("200", backend.userField("100001", "point"));
        click(exchange, R.id.tv_exchangerecord);
        ExchangeRecordActivity record = follow(exchange, ExchangeRecordActivity.class);
        // Only the successful exchange is recorded, and the refused one adds no row.
        assertTrue(StandIn.idleUntil(() -> rows(record, R.id.rv_record) == 1));
        assertEquals("100000", text(row(record, R.id.rv_record, 0), R.id.tv_shell));
    }

    @Test
    public void billsShowTheGiftsOnBothSides() throws Exception {
        login("13800000002", "654321");
        View sent = tab(Robolectric.buildActivity(BillRecordActivity.class).setup().get(), SendGiftRecordFragment.class);
        // The send tab is filled by a request, so the test waits for all four rows before reading
        // the first two by position.
        assertTrue(StandIn.idleUntil(() -> rows(sent, R.id.rv_record) == 4));
        assertEquals("星星主播", text(row(sent, R.id.rv_record, 0), R.id.tv_who));
        assertEquals("跑车 x1", text(row(sent, R.id.rv_record, 0), R.id.tv_what));
        assertEquals("月亮主播", text(row(sent, R.id.rv_record, 1), R.id.tv_who));

        // cancelAccount runs before logging in as a second account within the same test.
        App.getApp().cancelAccount();
        login("13800000003", "333333");
        View received = tab(Robolectric.buildActivity(BillRecordActivity.class).setup().get(), ReceiveGiftRecordFragment.class);
        assertTrue(StandIn.idleUntil(() -> rows(received, R.id.rv_record) == 3));
        assertEquals("阿辉", text(row(received, R.id.rv_record, 0), R.id.tv_who));
        assertEquals("小星", text(row(received, R.id.rv_record, 1), R.id.tv_who));
        assertEquals("鲜花 x50", text(row(received, R.id.rv_record, 1), R.id.tv_what));
        // The gifts received also count towards the gift withdrawal.
        WithDraw2Activity gifts = Robolectric.buildActivity(WithDraw2Activity.class).setup().get();
        // WithDraw2Activity loads its count on its own, so the text is waited for rather than read
        // straight after setup.
        assertTrue(StandIn.idleUntil(() -> text(gifts, R.id.tv_giftcount).equals("当前拥有10个掌声")));
    }
}
