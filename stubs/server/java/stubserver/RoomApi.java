// Stand-in for the backend's live room endpoints: a room's info (get_room_info), a show's start and
// end (startshow, endshow; the followers of an anchor who goes on air get a push notice), the room's
// admins, muted and put-out users, the bag, the share count, and the older room's user list, red
// packet page and grab. It owns the room server stand-in (RoomServer), which shares the Store.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class RoomApi {

    final RoomServer rooms;
    private final Backend mBackend;
    private final Store mStore;
    private final Api mApi;

    RoomApi(Backend backend, Store store, Api api) {
        mBackend = backend;
        mStore = store;
        mApi = api;
        rooms = new RoomServer(store);
        backend.action("get_room_info", this::roomInfo);
        backend.action("startshow", this::startShow);
        backend.action("endshow", this::endShow);
        backend.route("v2/live/{room}/guard/list", this::guardList);
        backend.route("v2/live/{room}/ban/kick/list", this::banKickList);
        backend.route("v2/live/unkickout/{room}/{uid}", this::unkick);
        backend.route("v2/user/backpack/list", this::backpack);
        backend.route("v2/share/success", req -> mApi.sessionUser(req) == null ? Api.fail("401", "请先登录") : Api.ok());
        // The older rooms: the anchor's screen asks mobile/apis, the viewer's iumobile/apis.
        backend.action("all_gifts", this::allGifts);
        backend.route("mobile/apis/index.php", req -> "startshow".equals(req.param("action")) ? startShow(req) : allGifts(req));
        backend.route("ajax/get_room_users.php", this::roomUsers);
        backend.route("ajax/hongbao.php", this::grab);
        backend.page("iumobile/hongbao_page.php", this::packetPage);
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private static String date(long seconds) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    /** The rtmp address of a room's stream on the media server (this machine): the anchor pushes there, viewers pull it. */
    static String streamOf(Backend.Req req, String room) {
        return "rtmp://" + req.host.replaceAll(":\\d+$", "") + "/live/" + room;
    }

    /** A room's info for the newer (RoomInfo) and the older room screens; every value a String. */
    private Object roomInfo(Backend.Req req) {
        Store.User viewer = mApi.sessionUser(req);
        String room = req.param("roomnumber");
        Store.User anchor = mStore.userByAccount(room);
        if (viewer == null) {
            return Api.fail("401", "请先登录");
        }
        if (anchor == null || !anchor.usernumber.equals(room)) {
            return Api.fail("404", "房间不存在");
        }
        Store.Show show = null;
        for (Store.Show s : mStore.shows) {
            show = s.userid.equals(anchor.userid) && (show == null || show.end != 0) ? s : show;
        }
        Map<String, Object> answer = Api.ok();
        answer.put("code", "200");
        answer.put("roomnumber", room);
        answer.put("userid", anchor.userid);
        answer.put("nickname", anchor.nickname);
        answer.put("update_avatar_time", anchor.update_avatar_time);
        answer.put("showtitle", show == null ? "" : show.title);
        answer.put("upload_cover", anchor.showcover);
        answer.put("download_video_add", streamOf(req, room));
        answer.put("isfav", mStore.followsOf(viewer.userid).contains(anchor.userid) ? "1" : "0");
        // The rooms on air above and below this one (the list wraps round).
        List<String> live = new ArrayList<>();
        for (Store.Show s : mStore.liveShows()) {
            live.add(mStore.users.get(s.userid).usernumber);
        }
        live.remove(room);
        answer.put("room_top", live.isEmpty() ? "" : live.get(live.size() - 1));
        answer.put("room_bottom", live.isEmpty() ? "" : live.get(0));
        answer.put("showid", show == null ? "0" : show.id);
        answer.put("endtime", show == null ? "0" : show.end == 0 ? "" : date(show.end));
        answer.put("blocklevel", Store.roomSet(mStore.roomKicks, room).contains(viewer.userid) ? "1"
                : Store.roomSet(mStore.roomBans, room).contains(viewer.userid) ? "2" : "0");
        Store.Sofa[] seats = rooms.sofas(room);
        for (int i = 0; i < seats.length; i++) {
            Store.User holder = mStore.users.get(seats[i].userid);
            answer.put("sofa" + (i + 1) + "num", String.valueOf(seats[i].num));
            answer.put("sofa" + (i + 1) + "userid", seats[i].userid);
            answer.put("sofa" + (i + 1) + "nickname", holder == null ? "" : holder.nickname);
        }
        return answer;
    }

    /** The user's show goes on air (the one on air already stays); their followers are told. */
    private Object startShow(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        if (user == null) {
            return Api.fail("401", "请先登录");
        }
        Store.Show show = mStore.liveShowIn(user.usernumber);
        if (show == null) {
            show = new Store.Show();
            long max = 0;
            for (Store.Show s : mStore.shows) {
                max = Math.max(max, Long.parseLong(s.id));
                show.citycode = s.city.equals(req.param("city")) ? s.citycode : show.citycode;
            }
            show.id = String.valueOf(max + 1);
            show.userid = user.userid;
            show.title = req.param("showtitle");
            show.city = req.param("city");
            show.start = System.currentTimeMillis() / 1000;
            mStore.shows.add(show);
            List<String> fans = new ArrayList<>();
            for (Map.Entry<String, Set<String>> follow : mStore.follows.entrySet()) {
                if (follow.getValue().contains(user.userid)) {
                    fans.add(follow.getKey());
                }
            }
            String content = user.nickname + "开播了：" + show.title;
            new Thread(() -> fans.forEach(fan -> mBackend.push(fan, "开播提醒", content, user.usernumber))).start();
        }
        Map<String, Object> answer = Api.ok();
        answer.put("code", 200);
        answer.put("showid", Integer.parseInt(show.id));
        return answer;
    }

    private Object endShow(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        Store.Show show = user == null ? null : mStore.liveShowIn(user.usernumber);
        if (show == null) {
            return Api.fail(user == null ? "401" : "404", user == null ? "请先登录" : "没有正在进行的直播");
        }
        show.end = System.currentTimeMillis() / 1000;
        Map<String, Object> answer = Api.ok();
        answer.put("showid", show.id);
        answer.put("time", show.end - show.start);
        return answer;
    }

    /** A user as the room lists give them (AdminListResponse.User, BlackListResponse.User). */
    private Map<String, Object> listUser(String userid) {
        Store.User user = mStore.users.get(userid);
        Store.Level level = mStore.levelFor("1", user.totalcost);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", user.userid);
        row.put("nickname", user.nickname);
        row.put("gender", user.gender);
        row.put("update_avatar_time", user.update_avatar_time);
        row.put("rank_id", level != null ? level.id : "0");
        row.put("summary", user.gxqm);
        row.put("vip_util", user.vip_util);
        return row;
    }

    /** The room's admins; num 0 (or none) gives them all. */
    private Object guardList(Backend.Req req) {
        List<Object> rows = new ArrayList<>();
        for (String userid : Store.roomSet(mStore.roomAdmins, req.vars.get("room"))) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("guard", listUser(userid));
            rows.add(row);
        }
        Map<String, Object> answer = Api.ok();
        answer.put("data", req.intParam("num", 0) <= 0 ? rows : Api.page(rows, req));
        return answer;
    }

    private Object banKickList(Backend.Req req) {
        if (mApi.sessionUser(req) == null) {
            return Api.fail("401", "请先登录");
        }
        Map<String, Object> answer = Api.ok();
        for (String list : new String[]{"bans", "kicks"}) {
            List<Object> rows = new ArrayList<>();
            for (String userid : Store.roomSet(list.equals("bans") ? mStore.roomBans : mStore.roomKicks, req.vars.get("room"))) {
                rows.add(listUser(userid));
            }
            answer.put(list, rows);
        }
        return answer;
    }

    /** The anchor or an admin lets a put-out user into the room again. */
    private Object unkick(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        String room = req.vars.get("room");
        if (user == null) {
            return Api.fail("401", "请先登录");
        }
        if (!user.usernumber.equals(room) && !Store.roomSet(mStore.roomAdmins, room).contains(user.userid)) {
            return Api.fail("403", "没有权限");
        }
        if (!Store.roomSet(mStore.roomKicks, room).remove(req.vars.get("uid"))) {
            return Api.fail("404", "该用户不在限入名单中");
        }
        return Api.ok();
    }

    private Object backpack(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        if (user == null) {
            return Api.fail("401", "请先登录");
        }
        List<Object> rows = new ArrayList<>();
        Map<String, Integer> held = mStore.backpacks.getOrDefault(user.userid, new LinkedHashMap<String, Integer>());
        for (Store.Gift item : mStore.bagItems) {
            if (held.getOrDefault(item.id, 0) > 0) {
                Map<String, Object> bagItem = new LinkedHashMap<>();
                bagItem.put("id", item.id);
                bagItem.put("name", item.name);
                bagItem.put("icon", item.icon);
                bagItem.put("desc", item.intr);
                bagItem.put("exp", item.exp);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("item", bagItem);
                row.put("item_num", held.get(item.id));
                rows.add(row);
            }
        }
        Map<String, Object> answer = Api.ok();
        answer.put("data", Api.page(rows, req));
        return answer;
    }

    // ---- the older rooms ----

    /** The gift catalogue in one category, every value a String. */
    private Object allGifts(Backend.Req req) {
        List<Object> gifts = new ArrayList<>();
        for (Store.Gift gift : mStore.gifts) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("giftid", gift.id);
            row.put("giftname", gift.name);
            row.put("giftimage", gift.icon);
            row.put("giftprice", String.valueOf(gift.price));
            gifts.add(row);
        }
        Map<String, Object> cate = new LinkedHashMap<>();
        cate.put("catename", "礼物");
        cate.put("gifts", gifts);
        List<Object> cates = new ArrayList<>();
        cates.add(cate);
        return cates;
    }

    /** The users in a room now (the room server's connections). */
    private Object roomUsers(Backend.Req req) {
        String room = req.param("roomnumber");
        List<Object> users = new ArrayList<>();
        for (String userid : rooms.usersIn(room)) {
            Store.User user = mStore.users.get(userid);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("usernumber", user.usernumber);
            row.put("userid", user.userid);
            row.put("nickname", user.nickname);
            row.put("richlevel", Integer.parseInt(mStore.richLevel(user)));
            users.add(row);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("adminnum", Store.roomSet(mStore.roomAdmins, room).size());
        answer.put("usernum", users.size());
        answer.put("user", users);
        return answer;
    }

    /** The older room's red packet page: its form sends one (num parts of money); the packet goes back to the room as ios/func/HBF<id>. */
    private Object packetPage(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        String room = req.param("roomnumber");
        if (user == null || mStore.userByAccount(room) == null) {
            return html("钱袋", "<p>请先登录</p>");
        }
        String form = "<form action=\"hongbao_page.php\"><input type=\"hidden\" name=\"token\" value=\"" + req.param("token")
                + "\"><input type=\"hidden\" name=\"roomnumber\" value=\"" + room + "\">个数<input name=\"num\">金额<input name=\"money\">"
                + "<input name=\"word\" value=\"恭喜发财\"><button>发钱袋</button></form><p>余额：" + user.balance + "</p>";
        int num = req.intParam("num", 0);
        long money = req.intParam("money", 0);
        if (req.param("num").isEmpty()) {
            return html("钱袋", form);
        }
        if (num <= 0 || money < num) {
            return html("钱袋", "<p>钱袋金额不能少于个数</p>" + form);
        }
        if (user.balance < money) {
            return html("钱袋", "<p>余额不足</p><p><a href=\"" + req.url("ios/func/topay") + "\">充值</a></p>");
        }
        user.balance -= money;
        Store.RedPacket packet = rooms.newPacket(user, room, num, money, false, req.param("word"));
        return html("钱袋", "<p>钱袋已准备好</p><p><a href=\"" + req.url("ios/func/HBF" + packet.uuid) + "\">发到房间</a></p>");
    }

    /** The older room's grab (action qiang, sid the packet); the user is the session's (its cookie). balance is the amount taken. */
    private Object grab(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        Store.RedPacket packet = mStore.redPackets.get(req.param("sid"));
        Map<String, Object> answer = new LinkedHashMap<>();
        String refused = user == null ? "请先登录" : packet == null || !packet.room.equals(req.param("roomnumber")) ? "钱袋不存在"
                : rooms.take(packet, user);
        answer.put("code", refused == null ? 200 : 400);
        answer.put("txt", refused == null ? "恭喜您抢到了" + packet.takers.get(user.userid) + mStore.config.get("money_name") : refused);
        answer.put("balance", refused == null ? String.valueOf(packet.takers.get(user.userid)) : "0");
        return answer;
    }
}
