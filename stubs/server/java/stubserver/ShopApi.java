// Stand-in for the app's backend, the shop area: VIP offers, mounts and pretty numbers bought with
// the app's own coins (Store.User.balance) for oneself or another user (bb_id, a user number), the
// mounts and numbers a user owns (renew, activate: one active at a time), the web games and their
// pages. Answers are computed from the request and the Store.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ShopApi {

    private final Store mStore;
    private final Api mApi;

    ShopApi(Backend backend, Store store, Api api) {
        mStore = store;
        mApi = api;

        backend.route("v2/vip/list", this::vipList);
        backend.route("v2/vip/buy/{id}", this::vipBuy);
        backend.route("v2/horse/list", this::horseList);
        backend.route("v2/horse/buy/{id}", this::horseBuy);
        backend.route("v2/haoma/list", this::haomaList);
        backend.route("v2/haoma/buy/{haoma}", this::haomaBuy);
        backend.route("v2/haoma/renew/{id}", this::haomaRenew);
        backend.route("v2/users/horse", this::myHorses);
        backend.route("v2/users/horse/active/{id}", req -> activate(req, mStore.ownedHorses, "座驾不存在"));
        backend.route("v2/users/haoma", this::myHaomas);
        backend.route("v2/users/haoma/active/{id}", req -> activate(req, mStore.ownedHaomas, "靓号不存在"));
        backend.route("v2/game/list", this::gameList);
        for (Store.Game game : store.games) {
            backend.page(game.path, req -> gamePage(game, req));
        }
    }

    // ---- paying ----

    /** The length of aging x unit (天, 月 = 30 days, 年 = 365 days) in seconds; an empty aging is one unit. */
    private static long seconds(String aging, String unit) {
        long count = aging == null || aging.isEmpty() ? 1 : Long.parseLong(aging);
        long days = "年".equals(unit) ? 365 : "月".equals(unit) ? 30 : 1;
        return count * days * 86400;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A time in epoch seconds extended by the given seconds, from now when it has passed. */
    private static long extend(long until, long seconds) {
        return Math.max(until, now()) + seconds;
    }

    /** Takes price from the payer's balance; the refusal to answer when it is too low, else null. */
    private static Object pay(Store.User payer, long price) {
        if (payer.balance < price) {
            return Api.fail("402", "余额不足，请先充值");
        }
        payer.balance -= price;
        payer.totalcost += price;
        return null;
    }

    /** The user a purchase is for: the one with the user number bb_id, or the buyer without one. */
    private Store.User receiver(Backend.Req req, Store.User buyer) {
        String number = req.param("bb_id");
        if (number.isEmpty()) {
            return buyer;
        }
        for (Store.User user : mStore.users.values()) {
            if (number.equals(user.usernumber)) {
                return user;
            }
        }
        return null;
    }

    // ---- VIP ----

    private Object vipList(Backend.Req req) {
        Map<String, Object> answer = Api.ok();
        answer.put("data", mStore.vips);
        return answer;
    }

    private Object vipBuy(Backend.Req req) {
        Store.User buyer = mApi.sessionUser(req);
        if (buyer == null) {
            return Api.fail("401", "请先登录");
        }
        Store.User receiver = receiver(req, buyer);
        if (receiver == null) {
            return Api.fail("404", "用户不存在");
        }
        for (Store.Vip vip : mStore.vips) {
            if (vip.id.equals(req.vars.get("id"))) {
                Object refused = pay(buyer, vip.price);
                if (refused != null) {
                    return refused;
                }
                receiver.vip_util = extend(receiver.vip_util, seconds(vip.aging, vip.aging_unit));
                return Api.ok();
            }
        }
        return Api.fail("404", "VIP不存在");
    }

    // ---- mounts ----

    private Object horseList(Backend.Req req) {
        Map<String, Object> answer = Api.ok();
        answer.put("data", mStore.horseGroups);
        return answer;
    }

    private Store.Horse horse(String id) {
        for (Store.HorseGroup group : mStore.horseGroups) {
            for (Store.Horse horse : group.horses) {
                if (horse.id.equals(id)) {
                    return horse;
                }
            }
        }
        return null;
    }

    /** Buys a mount for bb_id's user, or renews the buyer's own (no bb_id); a mount owned already runs longer. */
    private Object horseBuy(Backend.Req req) {
        Store.User buyer = mApi.sessionUser(req);
        if (buyer == null) {
            return Api.fail("401", "请先登录");
        }
        Store.User receiver = receiver(req, buyer);
        Store.Horse horse = horse(req.vars.get("id"));
        if (receiver == null || horse == null) {
            return Api.fail("404", receiver == null ? "用户不存在" : "座驾不存在");
        }
        Object refused = pay(buyer, horse.price);
        if (refused != null) {
            return refused;
        }
        own(mStore.ownedHorses, receiver, horse.id, seconds(horse.aging, horse.aging_unit));
        return Api.ok();
    }

    private Object myHorses(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        if (user == null) {
            return Api.fail("401", "请先登录");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Owned owned : owned(mStore.ownedHorses, user)) {
            Map<String, Object> item = item(owned);
            item.put("horse", horse(owned.id));
            list.add(item);
        }
        Map<String, Object> answer = Api.ok();
        answer.put("data", list);
        return answer;
    }

    // ---- pretty numbers ----

    private Store.Owned owner(String haoma) {
        for (Store.Owned owned : mStore.ownedHaomas) {
            if (owned.id.equals(haoma)) {
                return owned;
            }
        }
        return null;
    }

    /** The numbers for sale (unsold), by digit count, price bracket (PricePop's 1-4) and price order. */
    private Object haomaList(Backend.Req req) {
        long[] brackets = {0, 1, 1000, 10000, 50000, Long.MAX_VALUE};
        int bracket = req.param("price").matches("[1-4]") ? Integer.parseInt(req.param("price")) : 0;
        String digit = req.param("digit");
        List<Store.Haoma> list = new ArrayList<>();
        for (Store.Haoma haoma : mStore.haomas) {
            if (owner(haoma.haoma) == null
                    && (digit.isEmpty() || digit.equals(String.valueOf(haoma.haoma.length())))
                    && (bracket == 0 || haoma.price >= brackets[bracket] && haoma.price < brackets[bracket + 1])) {
                list.add(haoma);
            }
        }
        if (req.param("sort").equals("asc")) {
            list.sort((a, b) -> Long.compare(a.price, b.price));
        } else if (req.param("sort").equals("desc")) {
            list.sort((a, b) -> Long.compare(b.price, a.price));
        }
        Map<String, Object> answer = Api.ok();
        answer.put("data", Api.page(list, req));
        return answer;
    }

    /** v2/search with type=haoma (Backend routes the other types to HomeApi): the unsold numbers holding condition. */
    Object searchHaoma(Backend.Req req) {
        List<Store.Haoma> list = new ArrayList<>();
        for (Store.Haoma haoma : mStore.haomas) {
            if (owner(haoma.haoma) == null && haoma.haoma.contains(req.param("condition"))) {
                list.add(haoma);
            }
        }
        Map<String, Object> answer = Api.ok();
        answer.put("data", Api.page(list, req));
        return answer;
    }

    private Store.Haoma haoma(String number) {
        for (Store.Haoma haoma : mStore.haomas) {
            if (haoma.haoma.equals(number)) {
                return haoma;
            }
        }
        return null;
    }

    private Object haomaBuy(Backend.Req req) {
        Store.User buyer = mApi.sessionUser(req);
        if (buyer == null) {
            return Api.fail("401", "请先登录");
        }
        Store.User receiver = receiver(req, buyer);
        Store.Haoma haoma = haoma(req.vars.get("haoma"));
        if (receiver == null || haoma == null) {
            return Api.fail("404", receiver == null ? "用户不存在" : "靓号不存在");
        }
        if (owner(haoma.haoma) != null) {
            return Api.fail("409", "该靓号已被购买");
        }
        Object refused = pay(buyer, haoma.price);
        if (refused != null) {
            return refused;
        }
        own(mStore.ownedHaomas, receiver, haoma.haoma, seconds(haoma.aging, haoma.aging_unit));
        return Api.ok();
    }

    /** Renews one of the user's own numbers for its price. */
    private Object haomaRenew(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        if (user == null) {
            return Api.fail("401", "请先登录");
        }
        Store.Owned owned = owner(req.vars.get("id"));
        if (owned == null || !owned.userid.equals(user.userid)) {
            return Api.fail("404", "靓号不存在");
        }
        Store.Haoma haoma = haoma(owned.id);
        Object refused = pay(user, haoma.price);
        if (refused != null) {
            return refused;
        }
        owned.expiration = extend(owned.expiration, seconds(haoma.aging, haoma.aging_unit));
        return Api.ok();
    }

    private Object myHaomas(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        if (user == null) {
            return Api.fail("401", "请先登录");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Owned owned : owned(mStore.ownedHaomas, user)) {
            Map<String, Object> item = item(owned);
            item.put("haoma", owned.id);
            item.put("haoma_info", haoma(owned.id));
            list.add(item);
        }
        Map<String, Object> answer = Api.ok();
        answer.put("data", list);
        return answer;
    }

    // ---- what users own ----

    private static List<Store.Owned> owned(List<Store.Owned> all, Store.User user) {
        List<Store.Owned> list = new ArrayList<>();
        for (Store.Owned owned : all) {
            if (owned.userid.equals(user.userid)) {
                list.add(owned);
            }
        }
        return list;
    }

    /** Gives user the mount or number id for the given seconds more; the first one a user owns is active. */
    private static void own(List<Store.Owned> all, Store.User user, String id, long seconds) {
        List<Store.Owned> mine = owned(all, user);
        for (Store.Owned owned : mine) {
            if (owned.id.equals(id)) {
                owned.expiration = extend(owned.expiration, seconds);
                return;
            }
        }
        Store.Owned owned = new Store.Owned();
        owned.id = id;
        owned.userid = user.userid;
        owned.active = mine.isEmpty() ? 1 : 0;
        owned.expiration = extend(0, seconds);
        all.add(owned);
    }

    /** Makes one of the user's own mounts or numbers the active one, and the others inactive. */
    private Object activate(Backend.Req req, List<Store.Owned> all, String notFound) {
        Store.User user = mApi.sessionUser(req);
        if (user == null) {
            return Api.fail("401", "请先登录");
        }
        List<Store.Owned> mine = owned(all, user);
        Store.Owned chosen = null;
        for (Store.Owned owned : mine) {
            if (owned.id.equals(req.vars.get("id"))) {
                chosen = owned;
            }
        }
        if (chosen == null) {
            return Api.fail("404", notFound);
        }
        for (Store.Owned owned : mine) {
            owned.active = owned == chosen ? 1 : 0;
        }
        return Api.ok();
    }

    private static Map<String, Object> item(Store.Owned owned) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", owned.id);
        item.put("active", owned.active);
        item.put("expiration", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(owned.expiration * 1000)));
        return item;
    }

    // ---- web games ----

    private Object gameList(Backend.Req req) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Game game : mStore.games) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("name", game.name);
            item.put("icon", req.url(game.icon));
            item.put("http_address", req.url(game.path));
            item.put("online", game.online);
            list.add(item);
        }
        Map<String, Object> answer = Api.ok();
        answer.put("data", list);
        return answer;
    }

    /** A game's page: the game's name and the player signed in by the token the game list adds. */
    private Object gamePage(Store.Game game, Backend.Req req) {
        Store.User player = mApi.sessionUser(req);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + game.name + "</title></head><body><h1>"
                + game.name + "</h1><p>" + (player != null ? "玩家：" + player.nickname : "请先登录") + "</p></body></html>";
    }
}
