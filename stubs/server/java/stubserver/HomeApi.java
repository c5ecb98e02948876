// Stand-in for the app's backend, the home page's area: the home page (banners, news, the contest and
// its ranking), the live lists, themes, follows and fans, user search and profiles, reports and the
// blacklist, the contribution and platform rankings and the star-sign match. Each answer is computed
// from the request and the Store; the pages the home page opens are plain HTML pages of this server.
package stubserver;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

class HomeApi {

    private static final long DAY = 24 * 3600;

    private final Store mStore;
    private final Api mApi;

    HomeApi(Backend backend, Store store, Api api) {
        mStore = store;
        mApi = api;

        backend.action("get_ad", this::ads);
        backend.action("homeapi_hjxl", this::hjxl);
        backend.action("xingxiu_list", this::xingxiuList);
        backend.action("search", this::search);
        backend.action("follow", this::followIds);
        backend.action("addfav", this::addFav);
        backend.action("activity_theme_list", this::themeList);
        backend.action("activity_theme_dingyue", this::themeSubscribe);

        backend.route("v2/news/list", this::newsList);
        backend.route("v2/live/list/hot", req -> lives(req, show -> true));
        backend.route("v2/live/list/nearby/{code}", this::nearbyLives);

        backend.route("v2/follow/{id}", req -> follow(req, true));
        backend.route("v2/unfollow/{id}", req -> follow(req, false));
        backend.route("v2/fans", req -> fanFav(req, "target_id", true));
        backend.route("v2/follows", req -> fanFav(req, "user_id", false));
        backend.route("v2/filter", this::filter);
        backend.route("v2/users", this::me);
        backend.route("v2/users/detail/{id}", this::detail);
        backend.route("v2/users/save", this::save);
        backend.route("v2/auto-match", this::autoMatch);
        backend.route("v2/report/person/{id}", this::report);
        backend.route("v2/blacklist/add/{id}", this::blacklistAdd);
        backend.route("v2/blacklist/list", this::blacklist);
        backend.route("v2/blacklist/delete/{id}", this::blacklistDelete);

        backend.route("v2/rankinglist/person", this::personRank);
        backend.route("v2/rankinglist/platform", req -> weekRank(req, true));
        backend.route("v2/rankinglist/plateformreceive", req -> weekRank(req, false));
        backend.route("v2/rankinglist/activitygiftlist", req -> giftTags(mStore.activityGifts));
        backend.route("v2/rankinglist/giftstarlist", req -> giftTags(mStore.starGifts));
        backend.route("v2/rankinglist/activitygiftrank", req -> giftRank(req, mStore.activityGifts));
        backend.route("v2/rankinglist/giftstarrank", req -> giftRank(req, mStore.starGifts));

        for (Store.Ad ad : store.ads) {
            backend.page("iumobile/h5/ad/" + ad.id + ".html", req -> html(ad.title, ad.content));
        }
        backend.page("iumobile/h5/news.php", this::newsPage);
        backend.page("iumobile/h5/baoming.php", this::signUpPage);
        backend.page("iumobile/h5/xuanxiu.php", req -> {
            Store.Xuanxiu group = group(req.param("id"));
            return group == null ? html("赛区不存在", "") : html(group.title, group.tip);
        });
        backend.page("iumobile/h5/theme.php", req -> {
            Store.Theme theme = theme(req.param("id"));
            return theme == null ? html("活动不存在", "") : html(theme.extra_name, theme.content);
        });
    }

    // ---- helpers ----

    /** An answer of the iumobile/apis family: code and, when given, response. */
    private static Map<String, Object> old(String code, Object response) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        if (response != null) {
            answer.put("response", response);
        }
        return answer;
    }

    private static Map<String, Object> data(Object data) {
        Map<String, Object> answer = Api.ok();
        answer.put("data", data);
        return answer;
    }

    /** The p (from 1) and limit paging of the iumobile/apis family. */
    private static <T> List<T> oldPage(List<T> all, Backend.Req req) {
        int limit = Math.max(req.intParam("limit", 20), 0);
        long from = (long) (Math.max(req.intParam("p", 1), 1) - 1) * limit;
        return from >= all.size() ? new ArrayList<T>() : all.subList((int) from, (int) Math.min(from + limit, all.size()));
    }

    private static String html(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>"
                + "<body><h1>" + escape(title) + "</h1><p>" + escape(text) + "</p></body></html>";
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String format(String pattern, long seconds) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private boolean follows(Store.User viewer, String userid) {
        return viewer != null && mStore.followsOf(viewer.userid).contains(userid);
    }

    private String rankId(Store.User user) {
        Store.Level level = mStore.levelFor("1", user.totalcost);
        return level != null ? level.id : "0";
    }

    /** A user as the app's lists read one; is_follow is "1" when viewer follows them. */
    private Map<String, Object> brief(Store.User user, Store.User viewer) {
        Map<String, Object> brief = new LinkedHashMap<>();
        brief.put("id", user.userid);
        brief.put("haoma", user.usernumber);
        brief.put("nickname", user.nickname);
        brief.put("gender", user.gender);
        brief.put("update_avatar_time", user.update_avatar_time);
        brief.put("rank_id", rankId(user));
        brief.put("summary", user.gxqm);
        brief.put("is_follow", follows(viewer, user.userid) ? "1" : "0");
        brief.put("vip_util", user.vip_util);
        brief.put("live_banner", user.showcover);
        return brief;
    }

    private List<Map<String, Object>> briefs(List<Store.User> users, Store.User viewer) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.User user : users) {
            list.add(brief(user, viewer));
        }
        return list;
    }

    private String host(Backend.Req req) {
        return req.host.replaceAll(":\\d+$", "");
    }

    /** Where a show is watched: its room's pull address while on air, else its replay. */
    private String videoAddress(Store.Show show, Backend.Req req) {
        Store.User anchor = mStore.users.get(show.userid);
        return show.end == 0 ? "rtmp://" + host(req) + "/live/" + anchor.usernumber : "rtmp://" + host(req) + "/vod/" + show.id;
    }

    /** A show as the live lists read one. */
    private Map<String, Object> liveItem(Store.Show show, Store.User viewer, Backend.Req req) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("anchor", brief(mStore.users.get(show.userid), viewer));
        item.put("location", show.city);
        item.put("endtime", show.end == 0 ? "" : format("yyyy-MM-dd HH:mm", show.end));
        item.put("download_video_add", videoAddress(show, req));
        item.put("people_num", String.valueOf(mStore.people(show)));
        return item;
    }

    private Store.Xuanxiu group(String id) {
        for (Store.Xuanxiu group : mStore.xuanxiu) {
            if (group.xuanxiu_id.equals(id)) {
                return group;
            }
        }
        return null;
    }

    private Store.Theme theme(String id) {
        for (Store.Theme theme : mStore.themes) {
            if (theme.theme_id.equals(id)) {
                return theme;
            }
        }
        return null;
    }

    /** A contest group's entrants, the most votes first. */
    private List<Store.User> entrants(Store.Xuanxiu group) {
        List<Store.User> list = new ArrayList<>();
        for (Store.User user : mStore.users.values()) {
            if ("1".equals(user.isyiren) && group.xuanxiu_id.equals(user.xuanxiu_id)) {
                list.add(user);
            }
        }
        list.sort(Comparator.comparingLong((Store.User u) -> -u.totalpoint).thenComparing(u -> u.userid));
        return list;
    }

    private Map<String, Object> entrant(Store.User user, Store.User viewer) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("userid", user.userid);
        item.put("nickname", user.nickname);
        item.put("yiming", mStore.yiming.getOrDefault(user.userid, user.nickname));
        item.put("piaoshu2", String.valueOf(user.totalpoint));
        item.put("yirenpic", user.yirenpic);
        Map<String, Object> follow = new LinkedHashMap<>();
        follow.put("is_follow", follows(viewer, user.userid) ? "1" : "0");
        item.put("user", follow);
        return item;
    }

    private Map<String, Object> groupItem(Store.Xuanxiu group, List<Map<String, Object>> data) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("title", group.title);
        item.put("xuanxiu_id", group.xuanxiu_id);
        item.put("data", data);
        return item;
    }

    // ---- home page ----

    private Object ads(Backend.Req req) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Ad ad : mStore.ads) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("title", ad.title);
            item.put("img", ad.img);
            item.put("url", req.url("iumobile/h5/ad/" + ad.id + ".html"));
            list.add(item);
        }
        return old("200", list);
    }

    /** The golden-line page: the countdown to the nearest final, each group's top 3, the entrants' shows. */
    private Object hjxl(Backend.Req req) {
        Store.User viewer = mApi.sessionUser(req);
        List<Map<String, Object>> groups = new ArrayList<>();
        List<Store.User> everyone = new ArrayList<>();
        long end = 0;
        for (Store.Xuanxiu group : mStore.xuanxiu) {
            List<Store.User> entrants = entrants(group);
            everyone.addAll(entrants);
            if (group.end > now() && (end == 0 || group.end < end)) {
                end = group.end;
            }
            if (entrants.isEmpty()) {
                continue;
            }
            List<Map<String, Object>> top = new ArrayList<>();
            for (Store.User user : entrants.subList(0, Math.min(3, entrants.size()))) {
                top.add(entrant(user, viewer));
            }
            groups.add(groupItem(group, top));
        }
        // On-air shows first, the most watched first; then the ended ones, the newest first.
        List<Store.Show> shows = new ArrayList<>();
        for (Store.Show show : mStore.shows) {
            for (Store.User user : everyone) {
                if (user.userid.equals(show.userid)) {
                    shows.add(show);
                }
            }
        }
        shows.sort(Comparator.comparingInt((Store.Show s) -> s.end == 0 ? 0 : 1)
                .thenComparingInt(s -> -mStore.people(s)).thenComparingLong(s -> -s.start));
        List<Map<String, Object>> showList = new ArrayList<>();
        for (Store.Show show : shows.subList(0, Math.min(4, shows.size()))) {
            showList.add(liveItem(show, viewer, req));
        }
        Map<String, Object> answer = old("200", groups);
        answer.put("start_day", String.valueOf(end == 0 ? 0 : (end - now() + DAY - 1) / DAY));
        answer.put("baoming_url", req.url("iumobile/h5/baoming.php"));
        answer.put("xuanxiu_tip", req.url("iumobile/h5/xuanxiu.php?id=" + (groups.isEmpty() ? "" : groups.get(0).get("xuanxiu_id"))));
        answer.put("show_list", showList);
        return answer;
    }

    /** One contest group ("0": all of them), its entrants ranked by votes, paged over the entrants. */
    private Object xingxiuList(Backend.Req req) {
        Store.User viewer = mApi.sessionUser(req);
        String id = req.param("xuanxiu_id");
        List<Object[]> rows = new ArrayList<>();
        for (Store.Xuanxiu group : mStore.xuanxiu) {
            if (id.equals("0") || id.equals(group.xuanxiu_id)) {
                for (Store.User user : entrants(group)) {
                    rows.add(new Object[]{group, user});
                }
            }
        }
        if (!id.equals("0") && group(id) == null) {
            return old("404", null);
        }
        List<Map<String, Object>> groups = new ArrayList<>();
        Store.Xuanxiu last = null;
        List<Map<String, Object>> data = null;
        for (Object[] row : oldPage(rows, req)) {
            if (row[0] != last) {
                last = (Store.Xuanxiu) row[0];
                data = new ArrayList<>();
                groups.add(groupItem(last, data));
            }
            data.add(entrant((Store.User) row[1], viewer));
        }
        return old("200", groups);
    }

    private Object newsList(Backend.Req req) {
        List<Store.News> all = new ArrayList<>(mStore.news);
        all.sort(Comparator.comparingLong((Store.News n) -> -n.date));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.News news : Api.page(all, req)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("title", news.title);
            item.put("pic", news.pic);
            item.put("date", format("yyyy-MM-dd", news.date));
            item.put("http_address", req.url("iumobile/h5/news.php?id=" + news.id));
            item.put("num", news.num);
            list.add(item);
        }
        return data(list);
    }

    /** A news article; each view counts. */
    private Object newsPage(Backend.Req req) {
        for (Store.News news : mStore.news) {
            if (news.id.equals(req.param("id"))) {
                news.num++;
                return html(news.title, news.content);
            }
        }
        return html("文章不存在", "");
    }

    private Object signUpPage(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        StringBuilder text = new StringBuilder();
        for (Store.Xuanxiu group : mStore.xuanxiu) {
            text.append(group.title).append(" 截止 ").append(format("yyyy-MM-dd", group.end)).append("。");
        }
        return html(user == null ? "请先登录后报名" : user.nickname + "，欢迎报名", text.toString());
    }

    // ---- live lists ----

    private Object lives(Backend.Req req, Predicate<Store.Show> keep) {
        Store.User viewer = mApi.sessionUser(req);
        List<Store.Show> shows = new ArrayList<>();
        for (Store.Show show : mStore.liveShows()) {
            if (keep.test(show)) {
                shows.add(show);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Show show : Api.page(shows, req)) {
            list.add(liveItem(show, viewer, req));
        }
        return data(list);
    }

    /** The shows on air in a city: by the location's city code, or by the code of a region of the city table. */
    private Object nearbyLives(Backend.Req req) {
        String code = req.vars.get("code");
        Set<String> names = new HashSet<>();
        for (Store.Region region : mStore.regions) {
            if (code.equals(region.code)) {
                names.add(region.region_name);
            }
        }
        return lives(req, show -> code.equals(show.citycode) || names.contains(show.city));
    }

    // ---- themes ----

    /** A theme page: its anchors' shows on air, their ended shows, its preview and its extra tab. */
    private Object themeList(Backend.Req req) {
        Store.Theme theme = theme(req.param("theme_id"));
        if (theme == null) {
            return old("404", null);
        }
        Store.User viewer = mApi.sessionUser(req);
        List<Map<String, Object>> live = new ArrayList<>();
        List<Map<String, Object>> ended = new ArrayList<>();
        List<Store.Show> shows = new ArrayList<>(mStore.shows);
        shows.sort(Comparator.comparingLong((Store.Show s) -> -s.start));
        for (Store.Show show : shows) {
            Store.User anchor = mStore.users.get(show.userid);
            if (!theme.anchors.contains(show.userid) || anchor == null) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("userid", anchor.userid);
            item.put("nickname", anchor.nickname);
            item.put("update_avatar_time", anchor.update_avatar_time);
            item.put("showtitle", show.title);
            item.put("showcover", anchor.yirenpic);
            if (show.end == 0) {
                item.put("roomnumber", anchor.usernumber);
                item.put("place", show.city);
                item.put("viewernum", String.valueOf(mStore.people(show)));
                live.add(item);
            } else {
                item.put("video_add", videoAddress(show, req));
                item.put("endtime", format("yyyy-MM-dd HH:mm", show.end));
                ended.add(item);
            }
        }
        Map<String, Object> yugao = new LinkedHashMap<>();
        yugao.put("theme_id", theme.theme_id);
        yugao.put("title", theme.title);
        yugao.put("content", theme.content);
        yugao.put("img", theme.img);
        yugao.put("start_time", format("yyyy-MM-dd HH:mm", theme.start_time));
        yugao.put("isdingyue", viewer != null && theme.subscribers.contains(viewer.userid) ? "1" : "0");
        yugao.put("dingyue_num", String.valueOf(theme.subscribers.size()));
        Map<String, Object> answer = old("200", null);
        answer.put("show", oldPage(live, req));
        answer.put("more", oldPage(ended, req));
        answer.put("yugao", yugao);
        if (theme.extra_name != null) {
            Map<String, Object> extra = new LinkedHashMap<>();
            extra.put("name", theme.extra_name);
            extra.put("position", theme.extra_position);
            extra.put("url", req.url("iumobile/h5/theme.php?id=" + theme.theme_id));
            answer.put("more_info", extra);
        }
        return answer;
    }

    private Object themeSubscribe(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        Store.Theme theme = theme(req.param("theme_id"));
        if (user == null) {
            return Api.fail("401", "请先登录");
        }
        if (theme == null) {
            return Api.fail("404", "活动不存在");
        }
        return theme.subscribers.add(user.userid) ? Api.ok() : Api.fail("409", "您已经订阅");
    }

    // ---- follows ----

    /** Follows (or unfollows) the user of the path for the signed-in user. */
    private Object follow(Backend.Req req, boolean follow) {
        Store.User user = mApi.sessionUser(req);
        if (user == null) {
            return Api.fail("401", "请先登录");
        }
        Store.User target = mStore.users.get(req.vars.get("id"));
        if (target == null) {
            return Api.fail("404", "用户不存在");
        }
        if (target == user) {
            return Api.fail("400", "您不能关注自己");
        }
        Set<String> set = mStore.follows.computeIfAbsent(user.userid, k -> new HashSet<>());
        if (follow ? !set.add(target.userid) : !set.remove(target.userid)) {
            return Api.fail("409", follow ? "您已关注" : "您未关注");
        }
        if (follow) {
            mApi.notice(1, user, target, null, "");
        }
        return Api.ok();
    }

    /** A user's fans (fans true) or the users they follow, the id from param or else the signed-in user. */
    private Object fanFav(Backend.Req req, String param, boolean fans) {
        Store.User viewer = mApi.sessionUser(req);
        Store.User user = req.param(param).isEmpty() ? viewer : mStore.users.get(req.param(param));
        if (user == null) {
            return req.param(param).isEmpty() ? Api.fail("401", "请先登录") : Api.fail("404", "用户不存在");
        }
        List<Store.User> list = new ArrayList<>();
        for (Store.User other : mStore.users.values()) {
            if (fans ? mStore.followsOf(other.userid).contains(user.userid) : mStore.followsOf(user.userid).contains(other.userid)) {
                list.add(other);
            }
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (Store.User other : Api.page(list, req)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", other.userid);
            item.put("user", brief(other, viewer));
            items.add(item);
        }
        return data(items);
    }

    /** The ids userid follows, as the search screen reads them. */
    private Object followIds(Backend.Req req) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String id : mStore.followsOf(req.param("userid"))) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("userid", id);
            list.add(item);
        }
        return list;
    }

    /** Follows the user of a room number, or unfollows them when already followed. */
    private Object addFav(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        Store.User target = mStore.userByAccount(req.param("roomnumber"));
        if (user == null) {
            return old("401", null);
        }
        if (target == null || !target.usernumber.equals(req.param("roomnumber"))) {
            return old("404", null);
        }
        if (target == user) {
            return old("400", null);
        }
        Set<String> set = mStore.follows.computeIfAbsent(user.userid, k -> new HashSet<>());
        boolean added = set.add(target.userid);
        if (!added) {
            set.remove(target.userid);
        }
        Map<String, Object> answer = old("200", null);
        answer.put("fav", added ? "add" : "del");
        answer.put("userid", target.userid);
        return answer;
    }

    // ---- search ----

    private List<Store.User> matching(String key) {
        List<Store.User> list = new ArrayList<>();
        if (key.trim().isEmpty()) {
            return list;
        }
        for (Store.User user : mStore.users.values()) {
            if (user.nickname != null && user.nickname.contains(key.trim()) || key.trim().equals(user.usernumber)
                    || mStore.yiming.getOrDefault(user.userid, "").contains(key.trim())) {
                list.add(user);
            }
        }
        return list;
    }

    /** Users by nickname, stage name or number; isshow "1" marks those on air. */
    private Object search(Backend.Req req) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.User user : matching(req.param("where"))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("userid", user.userid);
            item.put("usernumber", user.usernumber);
            item.put("nickname", user.nickname);
            item.put("yiming", mStore.yiming.getOrDefault(user.userid, ""));
            item.put("gxqm", user.gxqm);
            item.put("isshow", mStore.liveShowIn(user.usernumber) != null ? "1" : "0");
            item.put("update_avatar_time", user.update_avatar_time);
            list.add(item);
        }
        return list;
    }

    Object searchPerson(Backend.Req req) {
        if (!"person".equals(req.param("type"))) {
            return Api.fail("400", "不支持的搜索类型");
        }
        return data(briefs(Api.page(matching(req.param("condition")), req), mApi.sessionUser(req)));
    }

    /** Users by gender, age bracket (age_type 1-5), star sign (1-12) and city (a region id). */
    private Object filter(Backend.Req req) {
        String gender = req.param("gender");
        String age = req.param("age_type");
        String star = req.param("constellation");
        String city = "";
        for (Store.Region region : mStore.regions) {
            if (region.id.equals(req.param("city_id"))) {
                city = region.region_name;
            }
        }
        if (!req.param("city_id").isEmpty() && city.isEmpty()) {
            return Api.fail("404", "城市不存在");
        }
        int[] ages = {0, 18, 20, 24, 28, 35, 1000};
        List<Store.User> list = new ArrayList<>();
        for (Store.User user : mStore.users.values()) {
            LocalDate birthday = birthday(user.birthday);
            int years = birthday == null ? -1 : birthday.until(LocalDate.now()).getYears();
            int bracket = age.matches("[1-5]") ? Integer.parseInt(age) : 0;
            if ((gender.isEmpty() || gender.equals(user.gender))
                    && (bracket == 0 || years >= ages[bracket] && years < ages[bracket + 1])
                    && (star.isEmpty() || star.equals(String.valueOf(star(birthday))))
                    && (city.isEmpty() || city.equals(user.city))) {
                list.add(user);
            }
        }
        return data(briefs(Api.page(list, req), mApi.sessionUser(req)));
    }

    // ---- profiles ----

    /** The signed-in user. */
    private Object me(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        return user == null ? Api.fail("401", "请先登录") : mApi.userDetail(user, user, req);
    }

    private Object detail(Backend.Req req) {
        Store.User viewer = mApi.sessionUser(req);
        Store.User user = mStore.users.get(req.vars.get("id"));
        if (viewer == null) {
            return Api.fail("401", "请先登录");
        }
        return user == null ? Api.fail("404", "用户不存在") : mApi.userDetail(user, viewer, req);
    }

    /** Saves the signed-in user's birthday (yyyy-MM-dd). */
    private Object save(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        if (user == null) {
            return Api.fail("401", "请先登录");
        }
        if (birthday(req.param("birthday")) == null) {
            return Api.fail("400", "生日格式不正确");
        }
        user.birthday = req.param("birthday");
        return mApi.userDetail(user, user, req);
    }

    private static LocalDate birthday(String text) {
        try {
            return LocalDate.parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    /** The star sign of a birthday, 1 Aries to 12 Pisces; 0 without a birthday. */
    private static int star(LocalDate birthday) {
        if (birthday == null) {
            return 0;
        }
        int[] firstDay = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        int month = birthday.getMonthValue();
        return birthday.getDayOfMonth() >= firstDay[month - 1] ? (month + 9) % 12 + 1 : (month + 8) % 12 + 1;
    }

    /** The best match of the signed-in user's sign: the next sign of the same element. */
    private Object autoMatch(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        if (user == null) {
            return Api.fail("401", "请先登录");
        }
        int star = star(birthday(user.birthday));
        if (star == 0) {
            return Api.fail("400", "请先设置生日");
        }
        return data((star + 3) % 12 + 1);
    }

    /** Checks shared by report and blacklist: signed in, a known user, not oneself. */
    private Object refusal(Store.User user, Store.User target, String self) {
        if (user == null) {
            return Api.fail("401", "请先登录");
        }
        if (target == null) {
            return Api.fail("404", "用户不存在");
        }
        return target == user ? Api.fail("400", self) : null;
    }

    private Object report(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        Store.User target = mStore.users.get(req.vars.get("id"));
        Object refused = refusal(user, target, "您不能举报自己");
        if (refused != null) {
            return refused;
        }
        return mStore.reports.computeIfAbsent(user.userid, k -> new HashSet<>()).add(target.userid)
                ? Api.ok() : Api.fail("409", "您已举报过该用户");
    }

    private Object blacklistAdd(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        Store.User target = mStore.users.get(req.vars.get("id"));
        Object refused = refusal(user, target, "您不能拉黑自己");
        if (refused != null) {
            return refused;
        }
        List<String> list = mStore.blacklists.computeIfAbsent(user.userid, k -> new ArrayList<>());
        if (list.contains(target.userid)) {
            return Api.fail("409", "已在黑名单中");
        }
        list.add(target.userid);
        return Api.ok();
    }

    private Object blacklist(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        if (user == null) {
            return Api.fail("401", "请先登录");
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (String id : Api.page(mStore.blacklists.getOrDefault(user.userid, new ArrayList<String>()), req)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("target", brief(mStore.users.get(id), user));
            items.add(item);
        }
        return data(items);
    }

    private Object blacklistDelete(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        if (user == null) {
            return Api.fail("401", "请先登录");
        }
        List<String> list = mStore.blacklists.get(user.userid);
        return list != null && list.remove(req.vars.get("id")) ? Api.ok() : Api.fail("404", "该用户不在黑名单中");
    }

    // ---- rankings, from the gifts recorded ----

    /**
     * The records kept, summed per sender (bySender) or per receiver, the largest total first;
     * each item names the consumer, the receiver (for one receiver's list) and the total.
     */
    private Object rank(Backend.Req req, Predicate<Store.GiftRecord> keep, boolean bySender, boolean withReceiver) {
        Store.User viewer = mApi.sessionUser(req);
        Map<String, Long> totals = new LinkedHashMap<>();
        Map<String, String> receivers = new LinkedHashMap<>();
        for (Store.GiftRecord record : mStore.giftRecords) {
            if (keep.test(record) && mStore.users.containsKey(record.from) && mStore.users.containsKey(record.to)) {
                String key = bySender ? record.from : record.to;
                totals.merge(key, record.money, Long::sum);
                receivers.put(key, record.to);
            }
        }
        List<String> ids = new ArrayList<>(totals.keySet());
        ids.sort(Comparator.comparingLong((String id) -> -totals.get(id)).thenComparing(Comparator.naturalOrder()));
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : Api.page(ids, req)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put(bySender ? "consumer" : "receiver", brief(mStore.users.get(id), viewer));
            if (withReceiver) {
                item.put("receiver", brief(mStore.users.get(receivers.get(id)), viewer));
            }
            item.put("total", String.valueOf(totals.get(id)));
            list.add(item);
        }
        return data(list);
    }

    /** Who gave the most to one user: type day and month are the last 24 hours and 30 days. */
    private Object personRank(Backend.Req req) {
        String id = req.param("id");
        if (!mStore.users.containsKey(id)) {
            return Api.fail("404", "用户不存在");
        }
        String type = req.param("type");
        long since = type.equals("day") ? now() - DAY : type.equals("month") ? now() - 30 * DAY : type.equals("total") ? Long.MIN_VALUE : 0;
        if (since == 0) {
            return Api.fail("400", "不支持的榜单类型");
        }
        return rank(req, record -> record.to.equals(id) && record.time >= since, true, true);
    }

    /** The last 7 days' biggest senders (send) or receivers. */
    private Object weekRank(Backend.Req req, boolean send) {
        if (!"week".equals(req.param("type"))) {
            return Api.fail("400", "不支持的榜单类型");
        }
        long since = now() - 7 * DAY;
        return rank(req, record -> record.time >= since, send, false);
    }

    private Object giftTags(List<String> giftIds) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : giftIds) {
            Store.Gift gift = mStore.gift(id);
            if (gift != null) {
                Map<String, Object> tag = new LinkedHashMap<>();
                tag.put("gift_id", gift.id);
                tag.put("gift_name", gift.name);
                list.add(tag);
            }
        }
        return data(list);
    }

    /** One ranked gift's biggest senders or receivers (type sender / receiver). */
    private Object giftRank(Backend.Req req, List<String> giftIds) {
        String gid = req.param("gid");
        String type = req.param("type");
        if (!giftIds.contains(gid)) {
            return Api.fail("404", "该礼物没有榜单");
        }
        if (!type.equals("sender") && !type.equals("receiver")) {
            return Api.fail("400", "不支持的榜单类型");
        }
        return rank(req, record -> record.giftid.equals(gid), type.equals("sender"), false);
    }
}
