// Stand-in for the backend of the older screens (the activities directly in star258, com/bratetix/microy,
// com/bratetix/model): the old home's anchor list (iumobile/index_new.php), the rankings, and the web
// pages those screens open, computed from the Store: the same users, follows, shows and gifts as the
// main version. Pages are plain HTML holding the links the screens' WebViewClients catch
// (DOMAIN + "ios/func/<command>", "ucenter_edit", "yiren_signing").
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class OldApi {

    /** The category of a phone broadcast (KTVActivity plays it as a mobile live room). */
    private static final String MOBILE_CATE = "1000";

    private final Store mStore;
    private final Api mApi;

    OldApi(Backend backend, Store store, Api api) {
        mStore = store;
        mApi = api;
        backend.route("iumobile/index_new.php", this::indexNew);
        backend.action("showerlist", req -> ranking("showerlist", received(null)));
        backend.action("richerlist", req -> ranking("richerlist", sent()));
        backend.action("giftlist", req -> ranking("giftlist", received(req.param("userid"))));

        backend.page("iumobile/find_new.php", this::findPage);
        backend.page("android_shop.php", this::shopPage);
        backend.page("iumobile/ucenter.php", this::ucenterPage);
        backend.page("iumobile/yee/pay.php", this::payPage);
        backend.page("opensns/qq/index.php", req -> html("QQ登录", "<p>QQ登录服务暂不可用，请使用手机号登录。</p>"));
        backend.page("iumobile/room_announce.php", this::announcePage);
        backend.page("iumobile/room_song.php", this::songPage);
        backend.page("iumobile/room_top.php", this::roomTopPage);
    }

    // ---- the old home's anchor list ----

    /**
     * Every anchor with a show, on air first (most watched first), each with its latest show; by
     * category (0 = all) and page (from 1; no page = all), with the categories and the slide show.
     */
    private Object indexNew(Backend.Req req) {
        List<Map<String, Object>> shows = new ArrayList<>();
        List<Map<String, Object>> ads = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        List<Store.Show> ordered = new ArrayList<>(mStore.liveShows());
        for (int i = mStore.shows.size() - 1; i >= 0; i--) {
            ordered.add(mStore.shows.get(i));
        }
        String cate = req.param("cateid");
        for (Store.Show show : ordered) {
            Store.User anchor = mStore.users.get(show.userid);
            if (anchor == null || seen.contains(show.userid)) {
                continue;
            }
            seen.add(show.userid);
            if (!cate.isEmpty() && !cate.equals("0") && !cate.equals(MOBILE_CATE)) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("roomnumber", anchor.usernumber);
            item.put("nickname", anchor.nickname);
            item.put("showcover", anchor.showcover);
            item.put("viewernum", String.valueOf(mStore.people(show)));
            item.put("showercateid", MOBILE_CATE);
            item.put("endtime", show.end == 0 ? "" : new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(show.end * 1000)));
            shows.add(item);
            if (show.end == 0 && !anchor.yirenpic.isEmpty()) {
                Map<String, Object> ad = new LinkedHashMap<>();
                ad.put("img", req.url(anchor.yirenpic));
                ads.add(ad);
            }
        }
        int size = req.intParam("pagesize", 0);
        int page = req.intParam("page", 0);
        if (size > 0 && page > 0) {
            int from = Math.min((page - 1) * size, shows.size());
            shows = shows.subList(from, Math.min(from + size, shows.size()));
        }
        Map<String, Object> cateMobile = new LinkedHashMap<>();
        cateMobile.put("id", MOBILE_CATE);
        cateMobile.put("catename", "手机直播");
        List<Object> cates = new ArrayList<>();
        cates.add(cateMobile);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("show", shows);
        answer.put("showercate", cates);
        answer.put("ads", ads);
        return answer;
    }

    // ---- rankings (RankingFragment): code 200, the action, and response = the rows ----

    /** userid -> money of the gifts they received (from "from" only, when given). */
    private Map<String, Long> received(String from) {
        Map<String, Long> totals = new LinkedHashMap<>();
        for (Store.GiftRecord record : mStore.giftRecords) {
            if (from == null || from.equals(record.from)) {
                totals.merge(record.to, record.money, Long::sum);
            }
        }
        return totals;
    }

    /** userid -> money of the gifts they sent. */
    private Map<String, Long> sent() {
        Map<String, Long> totals = new LinkedHashMap<>();
        for (Store.GiftRecord record : mStore.giftRecords) {
            totals.merge(record.from, record.money, Long::sum);
        }
        return totals;
    }

    /** The rows, most first: showerlist and giftlist give the total as totalpoint, richerlist as totalcost. */
    private Object ranking(String action, Map<String, Long> totals) {
        List<Map.Entry<String, Long>> sorted = new ArrayList<>(totals.entrySet());
        sorted.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, Long> entry : sorted) {
            Store.User user = mStore.users.get(entry.getKey());
            if (user == null) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("userid", user.userid);
            row.put("nickname", user.nickname);
            row.put(action.equals("richerlist") ? "totalcost" : "totalpoint", String.valueOf(entry.getValue()));
            row.put("rank", rows.size() + 1);
            row.put("type", action);
            rows.add(row);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 200);
        answer.put("action", action);
        answer.put("response", rows);
        return answer;
    }

    // ---- web pages ----

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
    }

    private static String link(Backend.Req req, String path, String text) {
        return "<p><a href=\"" + req.url(path) + "\">" + text + "</a></p>";
    }

    private static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The find tab: the rooms on air, each opening its room. */
    private Object findPage(Backend.Req req) {
        StringBuilder body = new StringBuilder("<h3>正在直播</h3>");
        for (Store.Show show : mStore.liveShows()) {
            Store.User anchor = mStore.users.get(show.userid);
            if (anchor != null) {
                body.append(link(req, "ios/func/openroom" + anchor.usernumber,
                        esc(anchor.nickname) + " · " + esc(show.title) + " · " + mStore.people(show) + "人"));
            }
        }
        return html("发现", body.toString());
    }

    /** The shop tab: the balance, and recharge. */
    private Object shopPage(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        String body = user == null ? "<p>请先登录</p>"
                : "<p>余额：" + user.balance + mStore.config.get("money_name") + "</p>" + link(req, "ios/func/topay", "充值");
        return html("商城", body);
    }

    /** The user centre (also the room's guard page, with roomnumber): own account, edit, recharge, sign-out. */
    private Object ucenterPage(Backend.Req req) {
        StringBuilder body = new StringBuilder();
        Store.User user = mApi.sessionUser(req);
        if (user == null) {
            body.append("<p>请先登录</p>");
        } else {
            body.append("<h3>").append(esc(user.nickname)).append("</h3><p>房间号：").append(user.usernumber)
                    .append("</p><p>余额：").append(user.balance).append(mStore.config.get("money_name"))
                    .append("</p><p>关注：").append(mStore.followsOf(user.userid).size())
                    .append(" 粉丝：").append(mStore.fansOf(user.userid)).append("</p>")
                    .append(link(req, "iumobile/ucenter_edit.php", "编辑资料"));
            if (!"1".equals(user.isyiren)) {
                body.append(link(req, "iumobile/yiren_signing.php", "签约主播"));
            }
            body.append(link(req, "ios/func/topay", "充值")).append(link(req, "ios/func/exit", "退出登录"));
        }
        Store.User anchor = mStore.userByAccount(req.param("roomnumber"));
        if (anchor != null) {
            body.append("<div id=\"buy_guard\"><h3>守护 ").append(esc(anchor.nickname)).append("</h3>")
                    .append(link(req, "ios/func/topay", "充值后开通守护")).append("</div>");
        }
        return html("个人中心", body.toString());
    }

    /** The recharge page: billing stands in unpaid, so it never goes on to the success address. */
    private Object payPage(Backend.Req req) {
        Store.User user = mStore.users.get(req.param("userid"));
        if (user == null) {
            return html("充值", "<p>用户不存在</p>");
        }
        long money = req.intParam("money", 0);
        long coins = money * Long.parseLong(mStore.config.getOrDefault("RMB_XNB", "0"));
        return html("充值", "<p>" + esc(user.nickname) + " 充值 " + money + " 元（" + coins + mStore.config.get("money_name")
                + "）</p><p>支付结果：未支付（支付服务不可用）</p><p>余额：" + user.balance + "</p>");
    }

    /**
     * The room notice form: its text goes back to the room as ios/func/<text>, in JavaScript's
     * escape() form (%uXXXX), which the room unescapes.
     */
    private Object announcePage(Backend.Req req) {
        return html("公告", "<p>发布公告需 " + mStore.config.get("announce_price") + mStore.config.get("money_name") + "</p>"
                + "<form onsubmit=\"location.href='/ios/func/'+escape(this.text.value);return false\">"
                + "<input name=\"text\"><button>发布</button></form>");
    }

    /** The songs an anchor can be asked for: each goes back to the room as ios/func/song<id>. */
    private Object songPage(Backend.Req req) {
        StringBuilder body = new StringBuilder("<h3>点歌</h3>");
        for (Store.OldSong song : mStore.oldSongs) {
            body.append(link(req, "ios/func/song" + song.id, esc(song.name)));
        }
        return html("点歌", body.toString());
    }

    /** The room's senders, most given first. */
    private Object roomTopPage(Backend.Req req) {
        Map<String, Long> totals = new LinkedHashMap<>();
        for (Store.GiftRecord record : mStore.giftRecords) {
            if (record.room.equals(req.param("roomnumber"))) {
                totals.merge(record.from, record.money, Long::sum);
            }
        }
        List<Map.Entry<String, Long>> sorted = new ArrayList<>(totals.entrySet());
        sorted.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        StringBuilder body = new StringBuilder("<h3>贡献榜</h3><ol>");
        for (Map.Entry<String, Long> entry : sorted) {
            Store.User user = mStore.users.get(entry.getKey());
            body.append("<li>").append(user != null ? esc(user.nickname) : entry.getKey()).append(" ").append(entry.getValue()).append("</li>");
        }
        return html("排行", body.append("</ol>").toString());
    }
}
