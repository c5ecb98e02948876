// Stand-in for the live room server (the RTMP application "Chat_live12345" that UltraNetConnection
// connects to at NetConfig.ROOM_SERVER + roomnumber). The real one is a game-style server that is not
// rebuilt: this is a plain NetConnection.IServer in this process (registered with
// NetConnection.setServer by StandIn.start, OldScreenTest and StartProgram), sharing the backend's
// Store. It takes the client's calls (connect, sendMessage, sendGift, hongbao, setadmin, kickOut,
// switchChat, clientAction, sendKickback, micOpt, ...) and invokes the clients' public methods by name
// (welcome, bye, getMessage, sendGiftResult, userInfoUpdate, kickOut, ...), every answer computed from
// the call and the Store. Ids and counts come as Strings from the newer rooms and as ints from the
// older ones; both are taken.
package stubserver;

import com.google.gson.Gson;
import com.smaxe.uv.client.NetConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class RoomServer implements NetConnection.IServer {

    /** A connection in a room. */
    private static class Member {
        NetConnection conn;
        String room;
        String host;
        Store.User user;
    }

    private final Store mStore;
    private final List<Member> mMembers = new ArrayList<>();
    /** room -> the usernumber of the user on the mic. */
    private final Map<String, String> mMics = new HashMap<>();
    private final Random mRandom = new Random();

    RoomServer(Store store) {
        mStore = store;
        store.roomCount = room -> usersIn(room).size();
    }

    private static String str(Object value) {
        return value == null ? "" : value instanceof Number ? String.valueOf(((Number) value).longValue()) : String.valueOf(value);
    }

    private static long num(Object value) {
        try {
            return Long.parseLong(str(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String arg(Object[] args, int i) {
        return i < args.length ? str(args[i]) : "";
    }

    /** The userids in a room, each once. */
    public List<String> usersIn(String room) {
        synchronized (mStore) {
            Set<String> ids = new LinkedHashSet<>();
            for (Member m : mMembers) {
                if (m.room.equals(room)) {
                    ids.add(m.user.userid);
                }
            }
            return new ArrayList<>(ids);
        }
    }

    private void toRoom(String room, Member except, String method, Object... args) {
        for (Member m : mMembers) {
            if (m.room.equals(room) && m != except) {
                m.conn.invoke(method, args);
            }
        }
    }

    private void toUser(String room, String userid, String method, Object... args) {
        for (Member m : mMembers) {
            if (m.room.equals(room) && m.user.userid.equals(userid)) {
                m.conn.invoke(method, args);
            }
        }
    }

    private void toAll(String method, Object... args) {
        for (Member m : mMembers) {
            m.conn.invoke(method, args);
        }
    }

    private Member member(NetConnection conn) {
        for (Member m : mMembers) {
            if (m.conn == conn) {
                return m;
            }
        }
        return null;
    }

    /** The room's owner: the user whose usernumber is the room number. */
    private boolean isAnchor(Member m) {
        return m.user.usernumber.equals(m.room);
    }

    private boolean mayManage(Member m) {
        return isAnchor(m) || Store.roomSet(mStore.roomAdmins, m.room).contains(m.user.userid);
    }

    private static String fromField(Store store, Store.User user) {
        return user.userid + "-" + user.nickname + "-" + store.richLevel(user);
    }

    // ---- the connection ----

    /** Accepts a user with a valid token (args: nick, token, usernumber, userid); one put out of the room is put out again. */
    @Override
    public boolean connect(NetConnection conn, String url, Object[] args) {
        String room = url.substring(url.lastIndexOf('/') + 1);
        synchronized (mStore) {
            Store.User user = mStore.userByToken(arg(args, 1));
            if (user == null || !user.userid.equals(arg(args, 3)) || mStore.userByAccount(room) == null) {
                return false;
            }
            if (Store.roomSet(mStore.roomKicks, room).contains(user.userid)) {
                conn.invoke("kickOut");
                return true;
            }
            Member m = new Member();
            m.conn = conn;
            m.room = room;
            m.host = url.replaceFirst("^[a-z]+://([^/:]+).*$", "$1");
            m.user = user;
            mMembers.add(m);
            Map<String, Object> info = new LinkedHashMap<>();
            Map<String, String> userinfo = new LinkedHashMap<>();
            userinfo.put("userid", user.userid);
            userinfo.put("usernumber", user.usernumber);
            userinfo.put("richlevel", mStore.richLevel(user));
            Map<String, String> car = new LinkedHashMap<>();
            car.put("giftid", "");
            car.put("giftname", "");
            car.put("giftimage", "");
            car.put("state", "show");
            info.put("userinfo", userinfo);
            info.put("car", car);
            toRoom(room, null, "welcome", user.nickname, new Gson().toJson(info), String.valueOf(usersIn(room).size()));
            return true;
        }
    }

    @Override
    public void close(NetConnection conn) {
        synchronized (mStore) {
            Member m = member(conn);
            if (m != null) {
                leave(m);
            }
        }
    }

    private void leave(Member m) {
        mMembers.remove(m);
        toRoom(m.room, null, "bye", m.user.userid, m.user.usernumber, String.valueOf(usersIn(m.room).size()));
        if (m.user.usernumber.equals(mMics.get(m.room))) {
            mMics.remove(m.room);
            toRoom(m.room, null, "userInfoUpdate", "lianmai_user", ",|,|1");
        }
    }

    @Override
    public Object call(NetConnection conn, String name, Object[] args) {
        synchronized (mStore) {
            Member m = member(conn);
            if (m == null) {
                return null;
            }
            switch (name) {
                case "sendMessage":
                    if (Store.roomSet(mStore.roomBans, m.room).contains(m.user.userid)) {
                        conn.invoke("infoAlert", "您在此房间已经被禁言");
                    } else {
                        toRoom(m.room, null, "getMessage", fromField(mStore, m.user), arg(args, 0), arg(args, 1), "");
                    }
                    break;
                case "sendPrivateMessage":
                    toUser(m.room, arg(args, 0), "getPrivateMessage", m.user.userid + "-" + m.user.nickname, arg(args, 1), "");
                    break;
                case "sendGift":
                    sendGift(m, args);
                    break;
                case "hongbao":
                    if ("fa".equals(arg(args, 0))) {
                        sendPacket(m, (int) num(arg(args, 2)), num(arg(args, 3)), "1".equals(arg(args, 4)), arg(args, 5));
                    } else if ("qiang".equals(arg(args, 0))) {
                        takePacket(m, arg(args, 2));
                    }
                    break;
                case "userInfoUpdate":
                    // The older room sends its red packets through the web pages and tells the room: (payload, own id, HBF|HBQ).
                    if (m.user.userid.equals(arg(args, 1))) {
                        toRoom(m.room, null, "userInfoUpdate", arg(args, 2), arg(args, 0));
                    }
                    break;
                case "setadmin":
                    if (isAnchor(m)) {
                        String userid = arg(args, 2);
                        Set<String> admins = Store.roomSet(mStore.roomAdmins, m.room);
                        boolean add = !admins.remove(userid) && mStore.users.containsKey(userid) && !userid.equals(m.user.userid);
                        if (add) {
                            admins.add(userid);
                        }
                        toRoom(m.room, null, "userInfoUpdate", add ? "setadminadd" : "setadmindel", userid);
                    }
                    break;
                case "kickOut":
                case "blockIP":
                    putOut(m, arg(args, 1), name);
                    break;
                case "switchChat":
                    String muted = arg(args, 1);
                    if (mayManage(m) && !muted.equals(m.user.userid) && mStore.users.containsKey(muted)) {
                        Set<String> bans = Store.roomSet(mStore.roomBans, m.room);
                        if (!bans.remove(muted)) {
                            bans.add(muted);
                        }
                        toUser(m.room, muted, "switchChat");
                    }
                    break;
                case "clientAction":
                    clientAction(m, arg(args, 0));
                    break;
                case "sendKickback":
                    Store.User to = mStore.users.get(arg(args, 0));
                    if (to == null || !usersIn(m.room).contains(to.userid)) {
                        conn.invoke("sendKickbackFail", "SKK" + m.room);
                    } else {
                        toRoom(m.room, null, "kickbackResult", "SKK" + m.room + ",|" + m.user.userid + ",|" + m.user.nickname + ",|" + mStore.richLevel(m.user));
                    }
                    break;
                case "micOpt":
                    micOpt(m, arg(args, 0), arg(args, 2), arg(args, 3));
                    break;
                default:
                    conn.invoke("infoAlert", "unknown call " + name);
            }
            return null;
        }
    }

    // ---- gifts ----

    /** args: giftid, count, word, toid, room, showid, toname, fromid, fromname, sofa seat (older room) or 0. */
    private void sendGift(Member m, Object[] args) {
        String giftid = arg(args, 0);
        int count = (int) num(arg(args, 1));
        String word = arg(args, 2);
        Store.User from = m.user;
        Store.User to = mStore.users.get(arg(args, 3));
        if (to == null) {
            to = mStore.userByAccount(m.room);
        }
        String room = m.room;
        Map<String, String> config = mStore.config;
        if ("3".equals(giftid) && !word.isEmpty() || "65".equals(giftid)) {
            // 3 with a text is a fly message, 65 an announcement to every room.
            boolean fly = "3".equals(giftid);
            long price = num(config.get(fly ? "flymsg_price" : "announce_price"));
            if (from.balance < price) {
                m.conn.invoke("sendGiftFail", "1");
                return;
            }
            from.balance -= price;
            from.totalcost += price;
            if (fly) {
                toRoom(room, null, "sendGiftResult", "SFM" + room + ",|" + word + ",|" + to.userid + ",|" + from.userid + ",|"
                        + from.nickname + ",|" + from.balance + ",|" + to.point + ",|" + to.balance);
            } else {
                toAll("announce", "SAN" + room + ",|" + word + ",|" + from.nickname + ",|" + from.userid + ",|" + to.userid
                        + ",|" + from.balance + ",|" + to.point + ",|" + to.balance);
            }
            return;
        }
        Store.Gift gift = mStore.anyGift(giftid);
        String prefix = "SGG";
        String shown = gift == null ? "" : gift.icon;
        if ("200".equals(giftid)) {
            // The older room's song request: the count carries the song's id.
            Store.OldSong song = null;
            for (Store.OldSong s : mStore.oldSongs) {
                song = s.id.equals(String.valueOf(count)) ? s : song;
            }
            if (song == null) {
                m.conn.invoke("sendGiftFail", "2");
                return;
            }
            prefix = "DGG";
            shown = song.name;
            count = 1;
        }
        Store.Sofa seat = null;
        if ("4".equals(giftid)) {
            int site = (int) num(arg(args, 9));
            Store.Sofa[] seats = sofas(room);
            seat = site >= 1 && site <= seats.length ? seats[site - 1] : null;
            if (seat == null || count <= seat.num) {
                m.conn.invoke("sendGiftFail", "3");
                return;
            }
        }
        Map<String, Integer> bag = mStore.backpacks.computeIfAbsent(from.userid, u -> new HashMap<>());
        boolean inBag = mStore.bagItems.contains(gift);
        if (gift == null || count <= 0 || inBag && bag.getOrDefault(giftid, 0) < count) {
            m.conn.invoke("sendGiftFail", "2");
            return;
        }
        long value = gift.price * count;
        long cost = inBag ? 0 : value;
        if (from.balance < cost) {
            m.conn.invoke("sendGiftFail", "1");
            return;
        }
        if (inBag) {
            bag.put(giftid, bag.get(giftid) - count);
        }
        from.balance -= cost;
        from.totalcost += cost;
        to.point += value;
        to.totalpoint += value;
        if (seat != null) {
            seat.num = count;
            seat.userid = from.userid;
        }
        Store.GiftRecord record = new Store.GiftRecord();
        record.id = String.valueOf(mStore.giftRecords.size() + 1);
        record.giftid = giftid;
        record.count = count;
        record.money = value;
        record.from = from.userid;
        record.to = to.userid;
        record.room = room;
        record.time = System.currentTimeMillis() / 1000;
        mStore.giftRecords.add(record);
        toRoom(room, null, "sendGiftResult", prefix + room + ",|" + shown + ",|" + count + ",|" + to.userid + "-" + to.usernumber
                + ",|" + to.nickname + ",|" + from.userid + "-" + mStore.richLevel(from) + ",|" + from.nickname + ",|0|0,|" + giftid
                + ",|" + gift.icon + ",|0,|0,|0,|" + from.balance + ",|" + to.point + ",|0,|" + to.balance);
    }

    /** The five sofa seats of a room. */
    Store.Sofa[] sofas(String room) {
        return mStore.sofas.computeIfAbsent(room, r -> {
            Store.Sofa[] seats = new Store.Sofa[5];
            for (int i = 0; i < seats.length; i++) {
                seats[i] = new Store.Sofa();
            }
            return seats;
        });
    }

    // ---- red packets ----

    /** Splits total into count random parts of at least 1 each. */
    Store.RedPacket newPacket(Store.User from, String room, int count, long total, boolean broadcast, String word) {
        Store.RedPacket packet = new Store.RedPacket();
        packet.uuid = UUID.randomUUID().toString().replace("-", "");
        packet.from = from.userid;
        packet.room = room;
        packet.word = word;
        packet.broadcast = broadcast;
        List<Long> cuts = new ArrayList<>();
        for (int i = 1; i < count; i++) {
            cuts.add((long) mRandom.nextInt((int) (total - count + 1)));
        }
        cuts.add(0L);
        cuts.add(total - count);
        Collections.sort(cuts);
        for (int i = 1; i < cuts.size(); i++) {
            packet.parts.add(1 + cuts.get(i) - cuts.get(i - 1));
        }
        mStore.redPackets.put(packet.uuid, packet);
        return packet;
    }

    /** A red packet of total in count parts, to the room or (broadcast, for a fee) to every room. */
    private void sendPacket(Member m, int count, long total, boolean broadcast, String word) {
        Store.User from = m.user;
        long fee = broadcast ? num(mStore.config.get("quanfu_hongbao_price")) : 0;
        if (count <= 0 || total < count) {
            m.conn.invoke("infoAlert", "钱袋金额不能少于个数");
            return;
        }
        if (from.balance < total + fee) {
            m.conn.invoke("infoAlert", "余额不足");
            return;
        }
        from.balance -= total + fee;
        from.totalcost += fee;
        Store.RedPacket packet = newPacket(from, m.room, count, total, broadcast, word);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("code", 200);
        json.put("ann", from.nickname + ",|" + from.usernumber + ",|" + from.userid + ",|" + word);
        json.put("balance", String.valueOf(from.balance));
        json.put("uuid", packet.uuid);
        json.put("isbroadcast", broadcast ? "1" : "0");
        json.put("roomnumber", m.room);
        // A room's packet opens at once; one to every room after a 3 second countdown.
        String payload = (broadcast ? "3" : "0") + ",|" + new Gson().toJson(json);
        if (broadcast) {
            toAll("userInfoUpdate", "HBF", payload);
        } else {
            toRoom(m.room, null, "userInfoUpdate", "HBF", payload);
        }
    }

    /** Takes the next part of a packet for a user; a text when it can't (gone, taken already, none left). */
    String take(Store.RedPacket packet, Store.User user) {
        if (packet == null) {
            return "钱袋不存在";
        }
        if (packet.takers.containsKey(user.userid)) {
            return "您已经抢过这个钱袋了";
        }
        if (packet.parts.isEmpty()) {
            return "钱袋已经被抢光了";
        }
        long got = packet.parts.remove(0);
        packet.takers.put(user.userid, got);
        user.balance += got;
        return null;
    }

    private void takePacket(Member m, String uuid) {
        Store.RedPacket packet = mStore.redPackets.get(uuid);
        String refused = take(packet, m.user);
        if (refused != null) {
            m.conn.invoke("infoAlert", refused);
        } else {
            toRoom(m.room, null, "userInfoUpdate", "HBQ", m.user.nickname + ",|" + packet.takers.get(m.user.userid) + ",|" + m.user.userid);
        }
    }

    // ---- the room's management ----

    /** The anchor or an admin puts a user (not the anchor) out of the room; they can't come back until let in again. */
    private void putOut(Member m, String userid, String how) {
        Store.User user = mStore.users.get(userid);
        if (!mayManage(m) || user == null || user.usernumber.equals(m.room) || userid.equals(m.user.userid)) {
            m.conn.invoke("infoAlert", "没有权限");
            return;
        }
        Store.roomSet(mStore.roomKicks, m.room).add(userid);
        for (Member out : new ArrayList<>(mMembers)) {
            if (out.room.equals(m.room) && out.user == user) {
                out.conn.invoke(how);
                leave(out);
            }
        }
        toRoom(m.room, null, "userInfoUpdate", "UAA", user.userid + "-" + user.nickname);
    }

    private void clientAction(Member m, String action) {
        if (("video_stop".equals(action) || "video_start".equals(action)) && isAnchor(m)) {
            toRoom(m.room, m, "userInfoUpdate", action, "");
        } else if ("add_fav".equals(action) && !isAnchor(m)) {
            Store.User anchor = mStore.userByAccount(m.room);
            mStore.follows.computeIfAbsent(m.user.userid, u -> new java.util.HashSet<>()).add(anchor.userid);
        }
    }

    /** The mic: a viewer applies, the anchor agrees (or calls a viewer up), either ends it. */
    private void micOpt(Member m, String action, String usernumber, String extra) {
        Store.User anchor = mStore.userByAccount(m.room);
        Store.User user = mStore.userByAccount(usernumber);
        switch (action) {
            case "lianmai_apply":
                toUser(m.room, anchor.userid, "userInfoUpdate", "lianmai_message",
                        m.user.userid + ",|" + m.user.usernumber + ",|" + m.user.nickname);
                break;
            case "lianmai_info":
            case "lianmai_ann":
                if (!isAnchor(m) || user == null || !usersIn(m.room).contains(user.userid)) {
                    break;
                }
                if ("dissent".equals(extra)) {
                    toUser(m.room, user.userid, "infoAlert", "主播拒绝了您的连麦申请");
                    break;
                }
                if ("agree".equals(extra)) {
                    m.conn.invoke("userInfoUpdate", "lianmai_success", "");
                }
                mMics.put(m.room, usernumber);
                toRoom(m.room, null, "userInfoUpdate", "lianmai_user", usernumber + ",|rtmp://" + m.host + "/live/" + usernumber + "_lianmai,|1");
                break;
            case "lianmai_end":
                String onMic = mMics.get(m.room);
                if (onMic != null && (isAnchor(m) || onMic.equals(m.user.usernumber))) {
                    mMics.remove(m.room);
                    toRoom(m.room, null, "userInfoUpdate", "lianmai_user", ",|,|1");
                }
                break;
        }
    }
}
