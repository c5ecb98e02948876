// Stand-in for the app's backend, the profile and wallet area: the profile edit and cover upload,
// the avatar pictures (apis/avatar.php), the signed-in user (v2/users), recharge orders (WeChat and
// Alipay; billing answers unpaid: nothing here ever marks an order paid), verification, withdrawals
// and exchanges of points, bills, the daily sign-in, tasks, live time from the shows, and the contest
// sign-up pages. Answers are computed from the request and the Store.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Each handler finds the caller with mApi.sessionUser, checks the request, and then reads or
 * changes the Store held in memory. Orders, verifications, withdrawals, exchanges, sign-ins and
 * task claims are added to its lists, and points and balance move on the User straight away. No
 * handler here moves a verification past 2 or changes a withdrawal's status. The constructor makes
 * one sign-up page for each contest the Store holds at that moment, so a contest added later gets
 * no page.
 */
class WalletApi {

    private final Backend mBackend;
    private final Store mStore;
    private final Api mApi;
    /** The merchant key the Alipay orders carry (PKCS#8, base64); made at start, known to nobody else. */
    private String mAlipayKey;

    WalletApi(Backend backend, Store store, Api api) {
        mBackend = backend;
        mStore = store;
        mApi = api;

        backend.action("userinfo_edit", this::userinfoEdit);
        backend.action("upload_cover", this::uploadCover);
        backend.action("xuanxiu_list", this::xuanxiuList);
        backend.route("apis/avatar.php", this::avatar);

        backend.route("apis/Wxpay2/example51543/nativePhone.php", this::wxOrder);
        backend.route("v2/charge/zfb/android", this::aliOrder);
        backend.route("v2/usercharge", this::chargeList);
        backend.route("v2/user/gift/send/list", req -> giftList(req, true));
        backend.route("v2/user/gift/receive/list", req -> giftList(req, false));

        backend.route("v2/userVerify", this::userVerify);
        backend.route("v2/beibeiVerify", this::beibeiVerify);
        backend.route("v2/tags/anchor", this::anchorTags);

        backend.route("v2/withdraw-time", this::withdrawInfo);
        backend.route("v2/withdraw", this::withdraw);
        backend.route("v2/withdraw/list", this::withdrawList);
        backend.route("v2/exchange", this::exchange);
        backend.route("v2/exchange/list", this::exchangeList);

        backend.route("v2/see-signin", req -> signin(req, false));
        backend.route("v2/signin", req -> signin(req, true));
        backend.route("v2/task/list", this::taskList);
        backend.route("v2/task/ling", this::taskClaim);

        backend.route("v2/total_time_today", this::timeToday);
        backend.route("v2/live_time_all", this::timeAll);
        backend.route("v2/live_anytime", this::timeBetween);
        for (Store.Contest contest : store.contests) {
            backend.page("iumobile/h5/baoming/" + contest.id, req -> signUpPage(req, contest));
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static Map<String, Object> notSignedIn() {
        return Api.fail("598", "请先登录");
    }

    private static long number(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The older actions' answer: code and the text to show (info), api_code as well when done. */
    private static Map<String, Object> info(String code, String info) {
        Map<String, Object> answer = new LinkedHashMap<>();
        if (code.equals("200")) {
            answer.put("api_code", code);
        }
        answer.put("code", code);
        answer.put("info", info);
        return answer;
    }

    // ---- profile ----

    private Object userinfoEdit(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        if (user == null || !user.userid.equals(req.param("userid"))) {
            return info("401", "请先登录");
        }
        String nickname = req.param("nickname").trim();
        String birthday = req.param("birthday");
        if (nickname.isEmpty()) {
            return info("400", "昵称不能为空");
        }
        if (!birthday.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            return info("400", "生日格式不正确");
        }
        user.nickname = nickname;
        user.gender = "1".equals(req.param("gender")) ? "1" : "0";
        user.province = req.param("province");
        user.city = req.param("city");
        user.birthday = birthday;
        user.shengao = req.param("shengao");
        user.tizhong = req.param("tizhong");
        user.daibiaozuo = req.param("dbzp");
        user.gxqm = req.param("gxqm");
        return info("200", "修改成功");
    }

    private Object uploadCover(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        byte[] cover = req.files.get("upload_cover");
        if (user == null) {
            return notSignedIn();
        }
        if (cover == null || cover.length == 0) {
            return Api.fail("400", "请选择封面");
        }
        user.showcover = mBackend.saveFile("cover", "jpg", cover);
        return Api.ok();
    }

    /** The user's uploaded avatar, else a placeholder: a square in a colour of its own for each user. */
    private Object avatar(Backend.Req req) {
        Store.User user = mStore.users.get(req.param("uid"));
        byte[] file = user != null && user.avatar != null ? mBackend.readFile(user.avatar) : null;
        return file != null ? file : square(req.param("uid"));
    }

    /** A plain picture: a PNG square in a colour of its own for each key. */
    static byte[] square(String key) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((Math.abs(key.hashCode()) % 360) / 360f, 0.45f, 0.85f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The contests with the user's own sign-up; url is the sign-up page (the app appends ?token=). */
    private Object xuanxiuList(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        if (user == null) {
            return notSignedIn();
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (Store.Contest contest : mStore.contests) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("title", contest.title);
            item.put("url", req.url("iumobile/h5/baoming/" + contest.id));
            item.put("baoming", contest.id.equals(user.xuanxiu_id) ? "1" : "0");
            data.add(item);
        }
        Map<String, Object> answer = Api.ok();
        answer.put("data", data);
        return answer;
    }

    /** The sign-up page; its link (join=1) enters the user in the contest. */
    private Object signUpPage(Backend.Req req, Store.Contest contest) {
        Store.User user = mApi.sessionUser(req);
        String body;
        if (user == null) {
            body = "<p>请先登录</p>";
        } else if (contest.id.equals(user.xuanxiu_id)) {
            body = "<p>" + user.nickname + "，您已报名</p>";
        } else if (!user.xuanxiu_id.isEmpty()) {
            body = "<p>您已报名其他选秀</p>";
        } else if (req.param("join").equals("1")) {
            user.xuanxiu_id = contest.id;
            body = "<p>" + user.nickname + "，报名成功</p>";
        } else {
            body = "<p>" + user.nickname + "</p><a href=\"?token=" + req.param("token") + "&join=1\">立即报名</a>";
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + contest.title + "</title></head><body><h3>"
                + contest.title + "</h3>" + body + "</body></html>";
    }

    // ---- recharge: orders only, billing answers unpaid ----

    private Store.Charge newOrder(Store.User user, String way, long amount) {
        Store.Charge charge = new Store.Charge();
        charge.id = way + (mStore.charges.size() + 1) + now();
        charge.userid = user.userid;
        charge.way = way;
        charge.amount = amount;
        charge.balanceadd = amount * number(mStore.config.get("RMB_XNB"));
        charge.time = now();
        mStore.charges.add(charge);
        return charge;
    }

    /** The WeChat prepay order for p3_Amt yuan. */
    private Object wxOrder(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        long amount = number(req.param("p3_Amt"));
        if (user == null) {
            return notSignedIn();
        }
        if (amount <= 0) {
            return Api.fail("400", "充值金额不正确");
        }
        Store.Charge charge = newOrder(user, "wx", amount);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("appid", "WX_APP_ID_PLACEHOLDER");
        answer.put("partnerid", "1230000109");
        answer.put("prepayid", charge.id);
        answer.put("noncestr", Integer.toHexString(charge.id.hashCode()));
        answer.put("timestamp", String.valueOf(charge.time));
        answer.put("package", "Sign=WXPay");
        // The sign here is a Java string hash of the order id and amount. WeChat Pay instead
        // checks an MD5 or HMAC-SHA256 signature over the sorted fields, made with the merchant
        // key, so the WeChat app would not take this order for payment.
        answer.put("sign", Integer.toHexString((charge.id + charge.amount).hashCode()).toUpperCase());
        return answer;
    }

    /** The Alipay order for amount yuan, with the fields the app signs it with. */
    private Object aliOrder(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        long amount = number(req.param("amount"));
        if (user == null) {
            return notSignedIn();
        }
        if (amount <= 0) {
            return Api.fail("400", "充值金额不正确");
        }
        Store.Charge charge = newOrder(user, "zfb", amount);
        Map<String, Object> answer = Api.ok();
        answer.put("orderid", charge.id);
        answer.put("info_order", "充值" + charge.balanceadd + mStore.config.get("money_name"));
        answer.put("notify_url", req.url("v2/charge/zfb/notify"));
        answer.put("partner", "2088000000000000");
        answer.put("private_key", alipayKey());
        answer.put("seller_email", "pay@example.com");
        return answer;
    }

    private String alipayKey() {
        if (mAlipayKey == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                mAlipayKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return mAlipayKey;
    }

    private Object chargeList(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        if (user == null) {
            return notSignedIn();
        }
        List<Map<String, Object>> all = new ArrayList<>();
        for (int i = mStore.charges.size() - 1; i >= 0; i--) {
            Store.Charge charge = mStore.charges.get(i);
            if (charge.userid.equals(user.userid)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("status", charge.status);
                item.put("created_at", String.valueOf(charge.time));
                item.put("amount", String.valueOf(charge.amount));
                item.put("balanceadd", String.valueOf(charge.balanceadd));
                all.add(item);
            }
        }
        Map<String, Object> answer = Api.ok();
        answer.put("data", Api.page(all, req));
        return answer;
    }

    /** The gifts the user sent (sent) or received, newest first. */
    private Object giftList(Backend.Req req, boolean sent) {
        Store.User user = mApi.sessionUser(req);
        if (user == null) {
            return notSignedIn();
        }
        List<Store.GiftRecord> records = new ArrayList<>();
        for (Store.GiftRecord record : mStore.giftRecords) {
            if (user.userid.equals(sent ? record.from : record.to)) {
                records.add(record);
            }
        }
        records.sort((a, b) -> Long.compare(b.time, a.time));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Store.GiftRecord record : records) {
            Store.User other = mStore.users.get(sent ? record.to : record.from);
            Store.Gift gift = mStore.gift(record.giftid);
            Map<String, Object> who = new LinkedHashMap<>();
            who.put("id", other != null ? other.userid : "");
            who.put("nickname", other != null ? other.nickname : "");
            who.put("update_avatar_time", other != null ? other.update_avatar_time : "");
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("icon", gift != null ? gift.icon : "");
            item.put("name", (gift != null ? gift.name : "") + " x" + record.count);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("created_at", String.valueOf(record.time));
            row.put(sent ? "receiver" : "consumer", who);
            row.put("item", item);
            all.add(row);
        }
        Map<String, Object> answer = Api.ok();
        answer.put("items", Api.page(all, req));
        answer.put("bullet_count", 0);
        return answer;
    }

    // ---- verification ----

    private Store.Verify verify(Store.User user, String type, Backend.Req req, String... fields) {
        Store.Verify verify = new Store.Verify();
        verify.userid = user.userid;
        verify.type = type;
        verify.time = now();
        for (String field : fields) {
            verify.fields.put(field, req.param(field));
        }
        mStore.verifies.add(verify);
        return verify;
    }

    /** Real-name verification: the SMS code for phone comes as token, the two ID pictures as files. */
    private Object userVerify(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        if (user == null) {
            return notSignedIn();
        }
        if (user.person_verify == 2 || user.person_verify == 3) {
            return Api.fail("409", user.person_verify == 2 ? "身份认证审核中" : "已通过身份认证");
        }
        byte[] hand = req.files.get("id_hand_pic");
        byte[] id = req.files.get("id_pic");
        if (req.param("name").isEmpty() || req.param("id_card_no").isEmpty() || hand == null || id == null) {
            return Api.fail("400", "请填写完整的认证信息");
        }
        if (!mStore.useSmsCode(req.param("phone"), req.param("token"))) {
            return Api.fail("400", "验证码错误");
        }
        Store.Verify verify = verify(user, "person", req, "name", "phone", "id_card_no", "job_desc");
        verify.fields.put("id_hand_pic", mBackend.saveFile("verify", "jpg", hand));
        verify.fields.put("id_pic", mBackend.saveFile("verify", "jpg", id));
        user.person_verify = 2;
        return Api.ok();
    }

    /** Anchor verification: qq or weixin, phone with its SMS code as token, email, up to two tags. */
    private Object beibeiVerify(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        if (user == null) {
            return notSignedIn();
        }
        if (user.beibei_verify == 2 || user.beibei_verify == 3) {
            return Api.fail("409", user.beibei_verify == 2 ? "主播认证审核中" : "已通过主播认证");
        }
        if (req.param("qq").isEmpty() && req.param("weixin").isEmpty()) {
            return Api.fail("400", "请填写QQ或微信");
        }
        if (!mStore.useSmsCode(req.param("phone"), req.param("token"))) {
            return Api.fail("400", "验证码错误");
        }
        Store.Verify verify = verify(user, "beibei", req, "qq", "weixin", "phone", "email");
        List<String> tags = new ArrayList<>();
        for (int i = 0; req.params.containsKey("tags[" + i + "]"); i++) {
            tags.add(req.param("tags[" + i + "]"));
        }
        verify.fields.put("tags", String.join(",", tags));
        user.beibei_verify = 2;
        return Api.ok();
    }

    private Object anchorTags(Backend.Req req) {
        Map<String, Object> answer = Api.ok();
        answer.put("data", mStore.anchorTags);
        return answer;
    }

    // ---- withdrawals and exchanges ----

    private long setting(String name) {
        Long value = mStore.withdraw.get(name);
        return value != null ? value : 0;
    }

    private static boolean today(long time) {
        return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond() <= time;
    }

    private int withdrawalsToday(Store.User user) {
        int count = 0;
        for (Store.Withdrawal withdrawal : mStore.withdrawals) {
            if (withdrawal.userid.equals(user.userid) && today(withdrawal.time)) {
                count++;
            }
        }
        return count;
    }

    /** How many of the withdrawal gift the user has received. */
    private long giftCount(Store.User user) {
        long count = 0;
        for (Store.GiftRecord record : mStore.giftRecords) {
            if (user.userid.equals(record.to) && String.valueOf(setting("giftid")).equals(record.giftid)) {
                count += record.count;
            }
        }
        return count;
    }

    private Object withdrawInfo(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        if (user == null) {
            return notSignedIn();
        }
        int count = withdrawalsToday(user);
        long last = 0;
        for (Store.Withdrawal withdrawal : mStore.withdrawals) {
            if (withdrawal.userid.equals(user.userid)) {
                last = withdrawal.giftCount;
            }
        }
        Store.Gift gift = mStore.gift(String.valueOf(setting("giftid")));
        Map<String, Object> giftinfo = new LinkedHashMap<>();
        giftinfo.put("giftname", gift != null ? gift.name : "");
        giftinfo.put("giftimage", gift != null ? gift.icon : "");
        giftinfo.put("intr", gift != null ? gift.intr : "");
        Map<String, Object> answer = Api.ok();
        answer.put("JF_TIXIAN", setting("JF_TIXIAN"));
        answer.put("XNB_TI_MAX", setting("XNB_TI_MAX"));
        answer.put("XNB_TI_MIN", setting("XNB_TI_MIN"));
        answer.put("count", String.valueOf(count));
        answer.put("remain", String.valueOf(Math.max(setting("times") - count, 0)));
        answer.put("tax_rate", String.valueOf(setting("tax_rate")));
        answer.put("tixian_gift_count", String.valueOf(giftCount(user)));
        answer.put("last_tixian_count", String.valueOf(last));
        answer.put("giftinfo", giftinfo);
        return answer;
    }

    /** Withdraws amount yuan, paid in points at JF_TIXIAN a yuan; the codes are those the screen handles. */
    private Object withdraw(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        if (user == null) {
            return notSignedIn();
        }
        if (user.mobile == null || user.mobile.isEmpty()) {
            return Api.fail("105", "请绑定手机号");
        }
        if (user.person_verify != 3) {
            return Api.fail("103", "请通过身份认证");
        }
        if (!"4".equals(user.snstype)) {
            return Api.fail("104", "请绑定微信号");
        }
        long amount = number(req.param("amount"));
        long points = amount * setting("JF_TIXIAN");
        if (amount <= 0 || points < setting("XNB_TI_MIN") || points > setting("XNB_TI_MAX")) {
            return Api.fail("400", "提现金额需在" + setting("XNB_TI_MIN") / setting("JF_TIXIAN") + "到"
                    + setting("XNB_TI_MAX") / setting("JF_TIXIAN") + "元之间");
        }
        if (points > user.point) {
            return Api.fail("402", mStore.config.get("money_name2") + "不足");
        }
        if (withdrawalsToday(user) >= setting("times")) {
            return Api.fail("429", "今日提现次数已用完");
        }
        Store.Withdrawal withdrawal = new Store.Withdrawal();
        withdrawal.userid = user.userid;
        withdrawal.amount = amount;
        withdrawal.points = points;
        withdrawal.giftCount = giftCount(user);
        withdrawal.time = now();
        mStore.withdrawals.add(withdrawal);
        user.point -= points;
        Map<String, Object> answer = Api.ok();
        answer.put("api_msg", "提现申请已提交，请等待审核");
        return answer;
    }

    private Object withdrawList(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        if (user == null) {
            return notSignedIn();
        }
        List<Map<String, Object>> all = new ArrayList<>();
        for (int i = mStore.withdrawals.size() - 1; i >= 0; i--) {
            Store.Withdrawal withdrawal = mStore.withdrawals.get(i);
            if (withdrawal.userid.equals(user.userid)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("status", withdrawal.status);
                item.put("amount", String.valueOf(withdrawal.amount));
                item.put("created_at", String.valueOf(withdrawal.time));
                all.add(item);
            }
        }
        Map<String, Object> answer = Api.ok();
        answer.put("data", Api.page(all, req));
        return answer;
    }

    /** Exchanges amount points for coins at the config's JF_XNB coins a point. */
    private Object exchange(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        if (user == null) {
            return notSignedIn();
        }
        long amount = number(req.param("amount"));
        if (amount <= 0) {
            return Api.fail("400", "兑换数量不正确");
        }
        if (amount > user.point) {
            return Api.fail("402", mStore.config.get("money_name2") + "不足");
        }
        Store.Exchange exchange = new Store.Exchange();
        exchange.userid = user.userid;
        exchange.points = amount;
        exchange.coins = amount * number(mStore.config.get("JF_XNB"));
        exchange.time = now();
        mStore.exchanges.add(exchange);
        user.point -= exchange.points;
        user.balance += exchange.coins;
        return Api.ok();
    }

    private Object exchangeList(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        if (user == null) {
            return notSignedIn();
        }
        List<Map<String, Object>> all = new ArrayList<>();
        for (int i = mStore.exchanges.size() - 1; i >= 0; i--) {
            Store.Exchange exchange = mStore.exchanges.get(i);
            if (exchange.userid.equals(user.userid)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("created_at", String.valueOf(exchange.time));
                item.put("exchange_amount", String.valueOf(exchange.points));
                item.put("receive_amount", String.valueOf(exchange.coins));
                all.add(item);
            }
        }
        Map<String, Object> answer = Api.ok();
        answer.put("data", Api.page(all, req));
        return answer;
    }

    // ---- sign-in and tasks ----

    /** The user's sign-in times; sign (v2/signin) adds today's, refused when there is one already. */
    private Object signin(Backend.Req req, boolean sign) {
        Store.User user = mApi.sessionUser(req);
        if (user == null) {
            return notSignedIn();
        }
        List<Long> times = mStore.signins.computeIfAbsent(user.userid, k -> new ArrayList<>());
        boolean signedToday = !times.isEmpty() && today(times.get(times.size() - 1));
        if (sign) {
            if (signedToday) {
                return Api.fail("409", "今天已经签到过了");
            }
            times.add(now());
        }
        Map<String, Object> answer = Api.ok();
        answer.put("usersign_time", times);
        answer.put("message", "本月已签到" + signedThisMonth(times) + "天");
        return answer;
    }

    private static int signedThisMonth(List<Long> times) {
        long first = LocalDate.now().withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        int days = 0;
        for (long time : times) {
            if (time >= first) {
                days++;
            }
        }
        return days;
    }

    /** Whether the user has done the task: a full profile (101), a show (102), a sign-in (103). */
    private boolean done(Store.User user, String taskid) {
        switch (taskid) {
            case "101":
                return !user.nickname.isEmpty() && !user.city.isEmpty() && !user.birthday.isEmpty() && !user.gxqm.isEmpty();
            case "102":
                for (Store.Show show : mStore.shows) {
                    if (show.userid.equals(user.userid)) {
                        return true;
                    }
                }
                return false;
            case "103":
                return mStore.signins.containsKey(user.userid) && !mStore.signins.get(user.userid).isEmpty();
        }
        return false;
    }

    /** status 0 to do, 1 done (reward to take), 2 reward taken. */
    private Object taskList(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        if (user == null) {
            return notSignedIn();
        }
        Set<String> claimed = mStore.taskClaims.getOrDefault(user.userid, new HashSet<String>());
        List<Map<String, Object>> data = new ArrayList<>();
        for (Store.Task task : mStore.tasks) {
            int status = claimed.contains(task.id) ? 2 : done(user, task.id) ? 1 : 0;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", task.id);
            item.put("name", task.name + "（奖励" + task.reward + mStore.config.get("money_name") + "）");
            item.put("btntxt", status == 0 ? "去完成" : status == 1 ? "领取" : "已领取");
            item.put("status", status);
            data.add(item);
        }
        Map<String, Object> answer = Api.ok();
        answer.put("data", data);
        return answer;
    }

    private Object taskClaim(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        if (user == null) {
            return notSignedIn();
        }
        for (Store.Task task : mStore.tasks) {
            if (task.id.equals(req.param("id"))) {
                Set<String> claimed = mStore.taskClaims.computeIfAbsent(user.userid, k -> new HashSet<>());
                if (claimed.contains(task.id)) {
                    return Api.fail("409", "奖励已领取");
                }
                if (!done(user, task.id)) {
                    return Api.fail("400", "任务未完成");
                }
                claimed.add(task.id);
                user.balance += task.reward;
                return Api.ok();
            }
        }
        return Api.fail("404", "任务不存在");
    }

    // ---- live time, from the user's shows (one on air counts up to now) ----

    private long liveSeconds(Store.User user, long from, long to) {
        long total = 0;
        for (Store.Show show : mStore.shows) {
            if (show.userid.equals(user.userid)) {
                long end = Math.min(show.end == 0 ? now() : show.end, to);
                total += Math.max(end - Math.max(show.start, from), 0);
            }
        }
        return total;
    }

    private Map<String, Object> timeAnswer(Backend.Req req, long from, long to) {
        Store.User user = mApi.sessionUser(req);
        if (user == null) {
            return notSignedIn();
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("total_time", String.valueOf(liveSeconds(user, from, to)));
        List<Object> data = new ArrayList<>();
        data.add(item);
        Map<String, Object> answer = Api.ok();
        answer.put("data", data);
        return answer;
    }

    private Object timeToday(Backend.Req req) {
        return timeAnswer(req, LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond(), Long.MAX_VALUE);
    }

    private Object timeAll(Backend.Req req) {
        return timeAnswer(req, 0, Long.MAX_VALUE);
    }

    /** The days begin to end (yyyy-MM-dd), both included; data is one object here. */
    private Object timeBetween(Backend.Req req) {
        LocalDate begin;
        LocalDate end;
        try {
            begin = LocalDate.parse(req.param("begin"));
            end = LocalDate.parse(req.param("end"));
        } catch (RuntimeException e) {
            return Api.fail("400", "日期格式不正确");
        }
        ZoneId zone = ZoneId.systemDefault();
        Map<String, Object> answer = timeAnswer(req, begin.atStartOfDay(zone).toEpochSecond(),
                end.plusDays(1).atStartOfDay(zone).toEpochSecond());
        if (answer.get("data") != null) {
            answer.put("data", ((List<?>) answer.get("data")).get(0));
        }
        return answer;
    }
}
