// Stand-in for the app's backend endpoints: each answer is computed from the request and the Store,
// in the JSON shape the app's pojos parse (keys = the names of the getters the callers use).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Api {

    private final Backend mBackend;
    private final Store mStore;

    Api(Backend backend, Store store) {
        mBackend = backend;
        mStore = store;

        backend.route("v2/config", this::config);
        backend.route("v2/users/login", this::usersLogin);
        backend.route("v2/region/province", this::provinces);
        backend.route("v2/region/cities", this::cities);
        backend.route("v2/region/city/{id}", this::citiesOf);
        backend.route("v2/gift/list", this::giftList);
        backend.route("v2/notice/num", this::noticeNum);

        backend.action("loginbysns", this::loginBySns);
        backend.action("phone_message", this::phoneMessage);
        backend.action("phone_register", this::phoneRegister);
        backend.action("Retrieve_getcode", this::retrieveGetcode);
        backend.action("Retrieve_password", this::retrievePassword);
        backend.action("getuserinfo", this::getUserInfo);
        backend.action("app_update", this::appUpdate);

        // ---- the older screens (the activities directly in star258): their iumobile/apis actions ----
        // "login" answers both callers: the newer screens' answer plus the older screens' fields.
        backend.action("login", this::oldLogin);
        backend.action("findpassword", this::oldFindPassword);
        backend.action("register", this::oldRegister);
        backend.action("full", this::oldFull);
        backend.action("changepassword", this::oldChangePassword);
        backend.action("profile", this::oldProfile);
        backend.action("switchfav", this::oldSwitchFav);
        backend.action("feedback", this::oldFeedback);
        backend.action("update", this::oldUpdate);
        // ---- end of the older screens' actions ----
    }

    // ---- answers ----

    static Map<String, Object> ok() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("api_code", "200");
        answer.put("api_msg", "ok");
        return answer;
    }

    static Map<String, Object> fail(String code, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("api_code", code);
        answer.put("api_msg", msg);
        return answer;
    }

    /** The older SMS/registration answers: r is the marker the caller compares, txt the text it shows. */
    private static Map<String, Object> r(String r, String txt) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("r", r);
        answer.put("txt", txt);
        return answer;
    }

    static <T> List<T> page(List<T> all, Backend.Req req) {
        int page = Math.max(req.intParam("page", 0), 0);
        int num = Math.max(req.intParam("num", 20), 0);
        long from = (long) page * num;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return all.subList((int) from, (int) Math.min(from + num, all.size()));
    }

    /** The signed-in user: the session token from a "token" header, else from a "token" parameter, else the session cookie. */
    Store.User sessionUser(Backend.Req req) {
        String token = req.headers.get("token");
        if (token == null || token.isEmpty()) {
            token = req.param("token");
        }
        String cookie = req.headers.getOrDefault("cookie", "");
        if (token.isEmpty() && cookie.matches("(.*; )?token=\\w+.*")) {
            token = cookie.replaceFirst("^(.*; )?token=(\\w+).*$", "$2");
        }
        return mStore.userByToken(token);
    }

    private static boolean isMobile(String mobile) {
        return mobile.matches("1\\d{10}");
    }

    // ---- start path ----

    private Object config(Backend.Req req) {
        Map<String, Object> answer = ok();
        answer.put("config", mStore.config);
        answer.put("data", mStore.levels);
        return answer;
    }

    private Object appUpdate(Backend.Req req) {
        Map<String, Object> answer = new LinkedHashMap<>();
        for (Store.App app : mStore.apps) {
            if (app.platform.equals(req.param("platform"))) {
                answer.put("version", app.version);
                if (compareVersion(req.param("version"), app.version) < 0) {
                    answer.put("code", "200");
                    answer.put("version_must", app.version_must);
                    answer.put("url", "http://" + req.host + "/download/" + app.platform + "-" + app.version + ".apk");
                } else {
                    // Not "200": the caller reads this as "already the newest version".
                    answer.put("code", "304");
                }
                return answer;
            }
        }
        answer.put("code", "404");
        return answer;
    }

    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(number(i < x.length ? x[i] : "0"), number(i < y.length ? y[i] : "0"));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Object provinces(Backend.Req req) {
        return regions("1", null);
    }

    private Object cities(Backend.Req req) {
        return regions("2", null);
    }

    private Object citiesOf(Backend.Req req) {
        return regions(null, req.vars.get("id"));
    }

    private Object regions(String type, String parentId) {
        List<Store.Region> list = new ArrayList<>();
        for (Store.Region region : mStore.regions) {
            if ((type == null || type.equals(region.region_type)) && (parentId == null || parentId.equals(region.parent_id))) {
                list.add(region);
            }
        }
        Map<String, Object> answer = ok();
        answer.put("data", list);
        return answer;
    }

    private Object giftList(Backend.Req req) {
        Map<String, Object> answer = ok();
        answer.put("data", page(mStore.gifts, req));
        return answer;
    }

    private Object noticeNum(Backend.Req req) {
        Store.User user = sessionUser(req);
        if (user == null) {
            Map<String, Object> answer = fail("401", "请先登录");
            answer.put("data", "0");
            return answer;
        }
        Set<String> read = mStore.readNotices.get(user.userid);
        int count = 0;
        for (Store.Notice notice : mStore.notices) {
            if ((notice.userid.isEmpty() || notice.userid.equals(user.userid)) && (read == null || !read.contains(notice.id))) {
                count++;
            }
        }
        Map<String, Object> answer = ok();
        answer.put("data", String.valueOf(count));
        return answer;
    }

    /**
     * A notice to the owner of a follow (type 1) of their account or a comment (2) or like
     * (3) of their post, none for one's own; it is pushed to them too (Backend.push, off the
     * request's thread).
     */
    void notice(int type, Store.User from, Store.User to, Store.Post post, String comment) {
        if (from == to) {
            return;
        }
        long id = 0;
        for (Store.Notice notice : mStore.notices) {
            id = Math.max(id, number(notice.id));
        }
        Store.Notice notice = new Store.Notice();
        notice.id = String.valueOf(id + 1);
        notice.userid = to.userid;
        notice.type = type;
        notice.from = from.userid;
        notice.postid = post != null ? post.id : "";
        notice.comment = comment;
        notice.title = "新通知";
        notice.content = from.nickname + (type == 1 ? "关注了你" : type == 2 ? "评论了你的动态：" + comment : "赞了你的动态");
        notice.created_at = System.currentTimeMillis() / 1000;
        mStore.notices.add(notice);
        new Thread(() -> mBackend.push(to.userid, notice.title, notice.content, "")).start();
    }

    // ---- accounts ----

    private Object login(Backend.Req req) {
        return passwordLogin(req.param("mobileno"), req.param("password"));
    }

    private Object usersLogin(Backend.Req req) {
        return passwordLogin(req.param("username"), req.param("password"));
    }

    private Object passwordLogin(String account, String password) {
        if (account.isEmpty() || password.isEmpty()) {
            return fail("400", "请输入账号和密码");
        }
        Store.User user = mStore.userByAccount(account);
        if (user == null || !password.equals(user.password)) {
            return fail("401", "账号或密码错误");
        }
        return loginAnswer(user);
    }

    private Object loginAnswer(Store.User user) {
        Map<String, Object> answer = ok();
        answer.put("token", mStore.newToken(user));
        answer.put("userid", user.userid);
        return answer;
    }

    private Object loginBySns(Backend.Req req) {
        String snsid = req.param("snsid");
        String snstype = req.param("snstype");
        if (snsid.isEmpty() || !(snstype.equals("2") || snstype.equals("3") || snstype.equals("4"))) {
            return fail("400", "第三方账号信息不完整");
        }
        Store.User user = mStore.userBySns(snstype, snsid);
        if (user == null) {
            user = new Store.User();
            user.snstype = snstype;
            user.snsid = snsid;
            user.nickname = req.param("nickname");
            user.avatar = req.param("avatar");
            user.gender = "0".equals(req.param("gender")) ? "0" : "1";
            mStore.addUser(user);
        }
        return loginAnswer(user);
    }

    private Object phoneMessage(Backend.Req req) {
        String mobile = req.param("mobile");
        if (!isMobile(mobile)) {
            return r("no", "手机号格式不正确");
        }
        if (mStore.userByMobile(mobile) != null) {
            return r("no", "该手机号已注册");
        }
        mStore.newSmsCode(mobile);
        return r("yes", "验证码已发送");
    }

    private Object phoneRegister(Backend.Req req) {
        String mobile = req.param("mobile");
        String nickname = req.param("nickname");
        String password = req.param("password");
        if (!isMobile(mobile)) {
            return r("NO", "手机号格式不正确");
        }
        if (nickname.isEmpty() || password.isEmpty()) {
            return r("NO", "请填写昵称和密码");
        }
        if (mStore.userByMobile(mobile) != null) {
            return r("NO", "该手机号已注册");
        }
        if (!mStore.useSmsCode(mobile, req.param("code"))) {
            return r("NO", "验证码错误");
        }
        Store.User user = new Store.User();
        user.mobile = mobile;
        user.username = mobile;
        user.password = password;
        user.nickname = nickname;
        mStore.addUser(user);
        Map<String, Object> answer = r("OK", "注册成功");
        answer.put("token", mStore.newToken(user));
        answer.put("userid", user.userid);
        return answer;
    }

    private Object retrieveGetcode(Backend.Req req) {
        String mobile = req.param("mobile");
        if (!isMobile(mobile)) {
            return r("NO", "手机号格式不正确");
        }
        if (mStore.userByMobile(mobile) == null) {
            return r("NO", "该手机号未注册");
        }
        mStore.newSmsCode(mobile);
        return r("OK", "验证码已发送");
    }

    private Object retrievePassword(Backend.Req req) {
        String mobile = req.param("mobile");
        String password = req.param("new_pwd");
        Store.User user = mStore.userByMobile(mobile);
        if (user == null) {
            return r("NO", "该手机号未注册");
        }
        if (password.isEmpty()) {
            return r("NO", "请输入新密码");
        }
        if (!mStore.useSmsCode(mobile, req.param("code"))) {
            return r("NO", "验证码错误");
        }
        user.password = password;
        return r("OK", "密码重置成功");
    }

    private Object getUserInfo(Backend.Req req) {
        Store.User viewer = sessionUser(req);
        String userid = req.param("userid");
        if (viewer == null && userid.isEmpty()) {
            return fail("401", "请先登录");
        }
        // The older screens ask by userid without a session: answered with no follow state.
        Store.User user = userid.isEmpty() ? viewer : mStore.users.get(userid);
        if (user == null) {
            return fail("404", "用户不存在");
        }
        return userDetail(user, viewer, req);
    }

    /** The UserDetailResponse shape: flat fields, "info" and "yiren". */
    Object userDetail(Store.User user, Store.User viewer, Backend.Req req) {
        Store.Level level = mStore.levelFor("1", user.totalcost);
        String following = viewer != null && mStore.followsOf(viewer.userid).contains(user.userid) ? "1" : "0";

        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userid", user.userid);
        info.put("usernumber", user.usernumber);
        info.put("username", user.username);
        info.put("nickname", user.nickname);
        info.put("gender", user.gender);
        info.put("province", user.province);
        info.put("city", user.city);
        info.put("birthday", user.birthday);
        info.put("gxqm", user.gxqm);
        info.put("balance", String.valueOf(user.balance));
        info.put("point", user.point);
        info.put("totalpoint", user.totalpoint);
        info.put("totalcost", user.totalcost);
        info.put("myfav_num", mStore.followsOf(user.userid).size());
        info.put("favmy_num", mStore.fansOf(user.userid));
        info.put("showcover", user.showcover);
        info.put("update_avatar_time", user.update_avatar_time);
        info.put("richlevel", level != null ? level.level : "0");
        info.put("isfav", following);
        info.put("mobile", user.mobile != null ? user.mobile : "");

        Map<String, Object> yiren = new LinkedHashMap<>();
        yiren.put("yirenpic", user.yirenpic);
        yiren.put("shengao", user.shengao);
        yiren.put("tizhong", user.tizhong);
        yiren.put("daibiaozuo", user.daibiaozuo);

        Map<String, Object> answer = ok();
        answer.put("code", 200); // the older room screens' success
        answer.put("id", user.userid);
        answer.put("nickname", user.nickname);
        answer.put("gender", user.gender);
        answer.put("update_avatar_time", user.update_avatar_time);
        answer.put("vip_util", user.vip_util);
        answer.put("rank_id", level != null ? level.id : "0");
        // In the room of roomnumber: "1" put out, "2" muted; isshower: the id of the show on air, "0" when off air.
        String room = req.param("roomnumber");
        Store.Show show = mStore.liveShowIn(user.usernumber);
        answer.put("black_level", Store.roomSet(mStore.roomKicks, room).contains(user.userid) ? "1"
                : Store.roomSet(mStore.roomBans, room).contains(user.userid) ? "2" : "0");
        answer.put("isshower", show != null ? show.id : "0");
        answer.put("is_follow", following);
        answer.put("isblock", user.isblock);
        answer.put("isyiren", user.isyiren);
        answer.put("xuanxiu_id", user.xuanxiu_id);
        answer.put("person_verify", user.person_verify);
        answer.put("beibei_verify", user.beibei_verify);
        answer.put("push_video_add", "rtmp://" + req.host.replaceAll(":\\d+$", "") + "/live/" + user.usernumber);
        answer.put("JF_XNB", mStore.config.get("JF_XNB"));
        answer.put("piaoshu2", user.totalpoint);
        answer.put("info", info);
        answer.put("yiren", yiren);
        return answer;
    }

    // ---- the older screens' actions. Their answers carry "code" (200 = done) and "info" (the
    // result, or the text to show); the screens read the values as JSON strings, except code,
    // focus and a new account's id, which they read as numbers. ----

    private static Map<String, Object> old(int code, Object info) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("info", info);
        return answer;
    }

    /** The account as the older screens read it (all values strings). */
    private static Map<String, Object> oldUser(Store.User user) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userid", user.userid);
        info.put("usernumber", user.usernumber);
        info.put("nickname", user.nickname);
        info.put("gender", user.gender);
        info.put("birthday", user.birthday);
        info.put("balance", String.valueOf(user.balance));
        return info;
    }

    /** An anchor's room number (its usernumber); "0" for everyone else. */
    private static String isShower(Store.User user) {
        return "1".equals(user.isyiren) ? user.usernumber : "0";
    }

    @SuppressWarnings("unchecked")
    private Object oldLogin(Backend.Req req) {
        Map<String, Object> answer = (Map<String, Object>) login(req);
        if ("200".equals(answer.get("api_code"))) {
            Store.User user = mStore.users.get(String.valueOf(answer.get("userid")));
            answer.put("code", 200);
            answer.put("info", oldUser(user));
            answer.put("isshower", isShower(user));
        } else {
            answer.put("code", Integer.parseInt(String.valueOf(answer.get("api_code"))));
            answer.put("info", answer.get("api_msg"));
        }
        return answer;
    }

    /** isok 1: the number has an account (the password is sent to it by SMS). */
    private Object oldFindPassword(Backend.Req req) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("isok", mStore.userByMobile(req.param("mobileno")) != null ? 1 : 0);
        return answer;
    }

    private Object oldRegister(Backend.Req req) {
        String mobile = req.param("mobileno");
        String password = req.param("password");
        String nickname = req.param("nickname");
        if (!isMobile(mobile)) {
            return old(400, "手机号格式不正确");
        }
        if (password.isEmpty() || nickname.isEmpty()) {
            return old(400, "请填写昵称和密码");
        }
        if (mStore.userByMobile(mobile) != null) {
            return old(409, "该手机号已注册");
        }
        Store.User user = new Store.User();
        user.mobile = mobile;
        user.username = mobile;
        user.password = password;
        user.nickname = nickname;
        // the older screens send 0 for male, 1 for female
        user.gender = "1".equals(req.param("gender")) ? "1" : "0";
        mStore.addUser(user);
        Map<String, Object> answer = old(200, Long.parseLong(user.userid));
        answer.put("nickname", user.nickname);
        answer.put("token", mStore.newToken(user));
        return answer;
    }

    /**
     * The profile edit: nickname, birthday (y-m-d) and, when sent, a new avatar, of the token's own
     * account. PersonalFragment sends the avatar alone (and reads api_code); the older ProfileActivity
     * the nickname too.
     */
    private Object oldFull(Backend.Req req) {
        Store.User user = sessionUser(req);
        if (user == null || !user.userid.equals(req.param("userid"))) {
            return old(401, "请先登录");
        }
        String nickname = req.param("nickname").trim();
        String birthday = req.param("birthday").trim();
        if (nickname.isEmpty() && (req.params.containsKey("nickname") || !req.files.containsKey("avatar"))) {
            return old(400, "昵称不能为空");
        }
        if (!birthday.isEmpty() && !birthday.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            return old(400, "生日格式不正确");
        }
        if (!nickname.isEmpty()) {
            user.nickname = nickname;
        }
        if (!birthday.isEmpty()) {
            user.birthday = birthday;
        }
        if (req.files.containsKey("avatar")) {
            user.avatar = mBackend.saveFile("avatar", "jpg", req.files.get("avatar"));
            user.update_avatar_time = String.valueOf(System.currentTimeMillis() / 1000);
        }
        Map<String, Object> answer = old(200, oldUser(user));
        answer.put("api_code", "200");
        return answer;
    }

    private Object oldChangePassword(Backend.Req req) {
        Store.User user = mStore.users.get(req.param("userid"));
        if (user == null || !req.param("oldpassword").equals(user.password)) {
            return old(401, "原密码错误");
        }
        if (req.param("newpassword").isEmpty()) {
            return old(400, "请输入新密码");
        }
        user.password = req.param("newpassword");
        return old(200, "修改成功");
    }

    /** Another user's profile; focus is 1 when selfuid follows them. */
    private Object oldProfile(Backend.Req req) {
        Store.User user = mStore.users.get(req.param("userid"));
        if (user == null) {
            return old(404, "用户不存在");
        }
        Map<String, Object> info = oldUser(user);
        info.remove("balance");
        info.put("avatar", user.avatar != null ? user.avatar : "");
        info.put("focus", mStore.followsOf(req.param("selfuid")).contains(user.userid) ? 1 : 0);
        return old(200, info);
    }

    /** Follows or unfollows userid for selfuid; info is the new state ("1" following). */
    private Object oldSwitchFav(Backend.Req req) {
        String self = req.param("selfuid");
        String userid = req.param("userid");
        if (!mStore.users.containsKey(self) || !mStore.users.containsKey(userid) || self.equals(userid)) {
            return old(400, "无法关注");
        }
        Set<String> follows = mStore.follows.get(self);
        if (follows == null) {
            follows = new java.util.HashSet<>();
            mStore.follows.put(self, follows);
        }
        boolean following = !follows.remove(userid);
        if (following) {
            follows.add(userid);
        }
        return old(200, following ? "1" : "0");
    }

    private Object oldFeedback(Backend.Req req) {
        if (req.param("line1").trim().isEmpty()) {
            return old(400, "请输入需要反馈的内容");
        }
        Store.Feedback feedback = new Store.Feedback();
        feedback.userid = "";
        feedback.text = req.param("line1").trim();
        feedback.time = System.currentTimeMillis() / 1000;
        mStore.feedbacks.add(feedback);
        return old(200, "收到");
    }

    /** code 200 with the download url when the platform has a newer version than the one sent. */
    private Object oldUpdate(Backend.Req req) {
        for (Store.App app : mStore.apps) {
            if (app.platform.equals(req.param("platform"))) {
                if (compareVersion(req.param("version"), app.version) < 0) {
                    Map<String, Object> answer = old(200, app.version);
                    answer.put("url", "http://" + req.host + "/download/" + app.platform + "-" + app.version + ".apk");
                    return answer;
                }
                return old(304, app.version);
            }
        }
        return old(404, "");
    }
}
