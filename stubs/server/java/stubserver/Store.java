// Stand-in for the app's backend data: the server's state, kept in memory and seeded from
// stubs/server/seed.json. Nothing is written back; a fresh start begins from the seed again.
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {

    /** One account. Field names are the seed file's keys. */
    static class User {
        String userid;
        String usernumber;
        String username;
        String mobile;
        String password;
        String snstype;
        String snsid;
        String avatar;
        String nickname;
        String gender = "1";
        String province = "";
        String city = "";
        String birthday = "";
        String gxqm = "";
        long balance;
        long point;
        long totalpoint;
        long totalcost;
        long vip_util;
        String update_avatar_time;
        String showcover = "";
        String isblock = "0";
        int person_verify;
        int beibei_verify;
        String isyiren = "0";
        String xuanxiu_id = "";
        String yirenpic = "";
        String shengao = "";
        String tizhong = "";
        String daibiaozuo = "";
        /** "1" while the user takes push notices (SettingActivity's switch), "0" when off. */
        String push = "1";
    }

    static class Region {
        String id;
        String code;
        String parent_id;
        String region_name;
        String region_type;
        String pinyin;
    }

    static class Gift {
        String id;
        String name;
        String icon;
        long price;
        long exp;
        String intr;
    }

    static class Level {
        String id;
        String img;
        String level;
        String max;
        String min;
        String name;
        String type;
    }

    /** A notice to a user; an empty userid means it is addressed to every user. */
    static class Notice {
        String id;
        String userid = "";
        String title;
        String content;
        long created_at;
        // A notice of a follow (type 1), a comment (2) or a like (3) of the user's post; a notice
        // without a type is a system notice (type 0).
        int type;
        String from = "";
        String postid = "";
        String comment = "";
    }

    /**
     * A live show: an anchor's broadcast in their room (the room number is the anchor's usernumber).
     * end is 0 while the show is on air.
     */
    static class Show {
        String id;
        String userid;
        String title = "";
        String city = "";
        String citycode = "";
        long start;
        long end;
    }

    /** A gift sent by one user to another, in a room or elsewhere; money = price x count. */
    static class GiftRecord {
        String id;
        String giftid;
        int count;
        long money;
        String from;
        String to;
        String room = "";
        long time;
    }

    static class App {
        String platform;
        String version;
        String version_must;
    }

    // ---- settings area: help pages and feedback ----

    static class HelpCate {
        String cateid;
        String name;
    }

    /** A help page (v2/help/list, iumobile_beibei/apis/help_page.php?id=); type is its category's cateid. */
    static class HelpPage {
        String id;
        String type;
        String title;
        String content;
    }

    /** A feedback text; userid is empty when nobody was signed in. */
    static class Feedback {
        String userid;
        String text;
        long time;
    }

    // ---- end of the settings area ----

    // ---- the older screens: the songs an anchor can be asked for (KTVActivity's song page) ----
    static class OldSong {
        String id;
        String name;
    }

    // ---- the live room (RoomServer, RoomApi): room roles, red packets, sofas, the bag ----

    /** A red packet: what is left of its total, in the parts still to be taken, and who took what. */
    static class RedPacket {
        String uuid;
        String from;
        String room;
        String word;
        boolean broadcast;
        List<Long> parts = new ArrayList<>();
        Map<String, Long> takers = new LinkedHashMap<>();
    }

    /** One of a room's five sofa seats: how many sofas its holder paid for it. */
    static class Sofa {
        int num;
        String userid = "";
    }

    // ---- end of the live room ----
    // ---- profile and wallet area: orders, withdrawals, exchanges, sign-ins, tasks, contests ----

    /** A recharge order; status 1 once paid, 0 while unpaid (nothing here ever pays one). */
    static class Charge {
        String id;
        String userid;
        /** "wx" or "zfb". */
        String way;
        long amount;
        long balanceadd;
        int status;
        long time;
    }

    /** A withdrawal of points (amount in yuan, points taken); status 0 pending, 1 paid out, 2 refused. */
    static class Withdrawal {
        String userid;
        long amount;
        long points;
        long giftCount;
        int status;
        long time;
    }

    static class Exchange {
        String userid;
        long points;
        long coins;
        long time;
    }

    /** A task whose reward (coins) is paid once; ids 101 (profile), 102 (first show), 103 (first sign-in). */
    static class Task {
        String id;
        String name;
        long reward;
    }

    /** A talent contest the users sign up for (a user's xuanxiu_id is the contest they entered). */
    static class Contest {
        String id;
        String title;
    }

    static class Tag {
        String id;
        String name;
    }

    // ---- home page, live lists, contest, themes, rankings, search and profiles ----

    /** A banner of the home page; its page is iumobile/h5/ad/<id>.html. */
    static class Ad {
        String id;
        String title;
        String img;
        String content;
    }

    /** A news article of the home page, newest first; num counts the views of its page. */
    static class News {
        String id;
        String title;
        String pic;
        String content;
        long date;
        int num;
    }

    /**
     * A contest (xuanxiu) group. Its entrants are the users with isyiren "1" and this xuanxiu_id,
     * ranked by their votes (totalpoint); end is the final, counted down on the home page.
     */
    static class Xuanxiu {
        String xuanxiu_id;
        String title;
        String tip;
        long end;
    }

    /**
     * A theme (event) page: the anchors taking part, its preview and who subscribed to it, and an
     * optional extra tab (a page of this server) at extra_position.
     */
    static class Theme {
        String theme_id;
        String title;
        String content;
        String img;
        long start_time;
        List<String> anchors = new ArrayList<>();
        Set<String> subscribers = new HashSet<>();
        String extra_name;
        String extra_position;
    }

    /** A user's post (the profile's post list); imgs and imgs_thumb are image paths. */
    static class Post {
        String id;
        String userid;
        String content = "";
        List<String> imgs = new ArrayList<>();
        List<String> imgs_thumb = new ArrayList<>();
        long created_at;
        int like_num;
        int comment_num;
        int view_num;
        // Its tag (PostCate id), the path of its video (a video post), who liked it (in
        // step with like_num, oldest first) and who reported it.
        String cateid = "";
        String vod_id = "";
        List<String> likers = new ArrayList<>();
        Set<String> reporters = new HashSet<>();
    }

    // ---- post tags and comments ----

    /** A post tag (v2/post/cate); the tag with id "0" holds every post. */
    static class PostCate {
        String id;
        String name;
    }

    /** A comment on a post. */
    static class Comment {
        String id;
        String postid;
        String userid;
        String content;
        long created_at;
    }

    /** A verification request (real name: person_verify; anchor: beibei_verify); the fields as sent. */
    static class Verify {
        String userid;
        String type;
        Map<String, String> fields = new LinkedHashMap<>();
        long time;
    }

    // ---- end of the profile and wallet area ----
    // ---- shop area: VIP offers, mounts, pretty numbers, web games, and what each user owns ----

    /** A VIP offer: price in coins for aging x aging_unit (天, 月 or 年). */
    static class Vip {
        String id;
        String name;
        long price;
        String aging;
        String aging_unit;
    }

    /** A mount for sale; need_exp is the text the buy screen shows beside it. */
    static class Horse {
        String id;
        String name;
        String images;
        String need_exp = "";
        long price;
        String aging;
        String aging_unit;
    }

    /** A group of mounts (v2/horse/list answers the groups with their horses). */
    static class HorseGroup {
        String id;
        String name;
        String type;
        List<Horse> horses = new ArrayList<>();
    }

    /** A pretty number for sale; sold once a user owns it. */
    static class Haoma {
        String haoma;
        long price;
        String aging;
        String aging_unit;
    }

    /** A web game; path is the page the stand-in serves for it. */
    static class Game {
        String id;
        String name;
        String icon;
        String path;
        int online;
    }

    /** A mount or number a user owns: id is the horse's id or the number; expiration in epoch seconds. */
    static class Owned {
        String id;
        String userid;
        int active;
        long expiration;
    }

    // ---- end of the shop area ----

    /** The seed file as Gson reads it. */
    static class Seed {
        Map<String, String> config;
        List<Level> levels;
        List<Region> regions;
        List<Gift> gifts;
        List<User> users;
        Map<String, List<String>> follows;
        List<Notice> notices;
        List<App> apps;
        List<Show> shows;
        List<GiftRecord> giftRecords;
        List<HelpCate> helpCates;
        List<HelpPage> helpPages;
        List<OldSong> oldSongs;
        List<Gift> roomGifts;
        List<Gift> bagItems;
        Map<String, Map<String, Integer>> backpacks;
        List<Ad> ads;
        List<News> news;
        List<Xuanxiu> xuanxiu;
        Map<String, String> yiming;
        List<Theme> themes;
        List<String> activityGifts;
        List<String> starGifts;
        List<Post> posts;
        // profile and wallet area
        Map<String, Long> withdraw;
        List<Task> tasks;
        List<Contest> contests;
        List<Tag> anchorTags;
        List<Vip> vips;
        List<HorseGroup> horseGroups;
        List<Haoma> haomas;
        List<Game> games;
        List<PostCate> postCates;
        List<Comment> comments;
    }

    final Map<String, String> config;
    final List<Level> levels;
    final List<Region> regions;
    final List<Gift> gifts;
    final Map<String, User> users = new LinkedHashMap<>();
    /** userid -> the ids that user follows. */
    final Map<String, Set<String>> follows = new HashMap<>();
    final List<Notice> notices;
    /** userid -> ids of the notices that user has read. */
    final Map<String, Set<String>> readNotices = new HashMap<>();
    final List<App> apps;
    /** Every show, oldest first. */
    final List<Show> shows;
    /** Every gift sent, oldest first. */
    final List<GiftRecord> giftRecords;
    final List<HelpCate> helpCates;
    final List<HelpPage> helpPages;
    // ---- profile and wallet area ----
    /** JF_TIXIAN (points a yuan), XNB_TI_MIN / XNB_TI_MAX (points), times (a day), tax_rate (%), giftid. */
    final Map<String, Long> withdraw;
    final List<Task> tasks;
    final List<Contest> contests;
    final List<Tag> anchorTags;
    final List<Charge> charges = new ArrayList<>();
    final List<Withdrawal> withdrawals = new ArrayList<>();
    final List<Exchange> exchanges = new ArrayList<>();
    final List<Verify> verifies = new ArrayList<>();
    /** userid -> the times (seconds) of that user's sign-ins, oldest first. */
    final Map<String, List<Long>> signins = new HashMap<>();
    /** userid -> the ids of the tasks whose reward that user has taken. */
    final Map<String, Set<String>> taskClaims = new HashMap<>();
    // ---- end of the profile and wallet area ----
    /** Every feedback received, oldest first. */
    final List<Feedback> feedbacks = new ArrayList<>();
    /** session token -> userid. */
    final Map<String, String> tokens = new HashMap<>();
    /** phone number -> the SMS code last issued for it and not used yet. */
    final Map<String, String> smsCodes = new HashMap<>();

    // ---- the older screens ----
    final List<OldSong> oldSongs;
    // ---- home page, contest, themes, rankings, profiles ----
    final List<Ad> ads;
    final List<News> news;
    final List<Xuanxiu> xuanxiu;
    /** userid -> a contest entrant's stage name. */
    final Map<String, String> yiming;
    final List<Theme> themes;
    /** The gift ids ranked on the rankings' event tab and on its gift-star tab. */
    final List<String> activityGifts;
    final List<String> starGifts;
    /** Every post, oldest first. */
    final List<Post> posts;
    /** userid -> the ids that user has blacklisted, oldest first. */
    final Map<String, List<String>> blacklists = new HashMap<>();
    /** userid -> the ids of the users that user has reported. */
    final Map<String, Set<String>> reports = new HashMap<>();

    // ---- shop area ----
    final List<Vip> vips;
    final List<HorseGroup> horseGroups;
    final List<Haoma> haomas;
    final List<Game> games;
    /** The mounts users own (Owned.id is the horse's id), oldest first. */
    final List<Owned> ownedHorses = new ArrayList<>();
    /** The numbers users own (Owned.id is the number), oldest first. */
    final List<Owned> ownedHaomas = new ArrayList<>();
    // ---- post tags and comments ----
    final List<PostCate> postCates;
    /** Every comment, oldest first. */
    final List<Comment> comments;

    // ---- the live room ----
    /** room -> the userids of its admins, of its muted users, of the users it put out. */
    final Map<String, Set<String>> roomAdmins = new HashMap<>();
    final Map<String, Set<String>> roomBans = new HashMap<>();
    final Map<String, Set<String>> roomKicks = new HashMap<>();
    /** uuid -> red packet. */
    final Map<String, RedPacket> redPackets = new HashMap<>();
    /** room -> its five sofa seats. */
    final Map<String, Sofa[]> sofas = new HashMap<>();
    /** Gifts only the room sends (the vote gifts, the sofa), and the items a bag can hold. */
    final List<Gift> roomGifts;
    final List<Gift> bagItems;
    /** userid -> bag item id -> how many the user holds. */
    final Map<String, Map<String, Integer>> backpacks;

    private final SecureRandom mRandom = new SecureRandom();

    Store(Path seedFile) throws IOException {
        Seed seed;
        try (Reader reader = new InputStreamReader(Files.newInputStream(seedFile), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(reader, Seed.class);
        }
        config = seed.config != null ? seed.config : new HashMap<String, String>();
        levels = seed.levels != null ? seed.levels : new ArrayList<Level>();
        regions = seed.regions != null ? seed.regions : new ArrayList<Region>();
        gifts = seed.gifts != null ? seed.gifts : new ArrayList<Gift>();
        notices = seed.notices != null ? seed.notices : new ArrayList<Notice>();
        apps = seed.apps != null ? seed.apps : new ArrayList<App>();
        shows = seed.shows != null ? seed.shows : new ArrayList<Show>();
        giftRecords = seed.giftRecords != null ? seed.giftRecords : new ArrayList<GiftRecord>();
        helpCates = seed.helpCates != null ? seed.helpCates : new ArrayList<HelpCate>();
        helpPages = seed.helpPages != null ? seed.helpPages : new ArrayList<HelpPage>();
        oldSongs = seed.oldSongs != null ? seed.oldSongs : new ArrayList<OldSong>();
        roomGifts = seed.roomGifts != null ? seed.roomGifts : new ArrayList<Gift>();
        bagItems = seed.bagItems != null ? seed.bagItems : new ArrayList<Gift>();
        backpacks = seed.backpacks != null ? seed.backpacks : new HashMap<String, Map<String, Integer>>();
        ads = seed.ads != null ? seed.ads : new ArrayList<Ad>();
        news = seed.news != null ? seed.news : new ArrayList<News>();
        xuanxiu = seed.xuanxiu != null ? seed.xuanxiu : new ArrayList<Xuanxiu>();
        yiming = seed.yiming != null ? seed.yiming : new HashMap<String, String>();
        themes = seed.themes != null ? seed.themes : new ArrayList<Theme>();
        activityGifts = seed.activityGifts != null ? seed.activityGifts : new ArrayList<String>();
        starGifts = seed.starGifts != null ? seed.starGifts : new ArrayList<String>();
        posts = seed.posts != null ? seed.posts : new ArrayList<Post>();
        postCates = seed.postCates != null ? seed.postCates : new ArrayList<PostCate>();
        comments = seed.comments != null ? seed.comments : new ArrayList<Comment>();
        // A seeded gift record with a time of 0 or less was sent that many seconds before the
        // start, so the day, week and month rankings have recent records.
        long now = System.currentTimeMillis() / 1000;
        for (GiftRecord record : giftRecords) {
            if (record.time <= 0) {
                record.time += now;
            }
        }
        withdraw = seed.withdraw != null ? seed.withdraw : new HashMap<String, Long>();
        tasks = seed.tasks != null ? seed.tasks : new ArrayList<Task>();
        contests = seed.contests != null ? seed.contests : new ArrayList<Contest>();
        anchorTags = seed.anchorTags != null ? seed.anchorTags : new ArrayList<Tag>();
        vips = seed.vips != null ? seed.vips : new ArrayList<Vip>();
        horseGroups = seed.horseGroups != null ? seed.horseGroups : new ArrayList<HorseGroup>();
        haomas = seed.haomas != null ? seed.haomas : new ArrayList<Haoma>();
        games = seed.games != null ? seed.games : new ArrayList<Game>();
        if (seed.users != null) {
            for (User user : seed.users) {
                users.put(user.userid, user);
            }
        }
        if (seed.follows != null) {
            for (Map.Entry<String, List<String>> entry : seed.follows.entrySet()) {
                follows.put(entry.getKey(), new HashSet<>(entry.getValue()));
            }
        }
    }

    User userByAccount(String account) {
        if (account == null || account.isEmpty()) {
            return null;
        }
        for (User user : users.values()) {
            if (account.equals(user.mobile) || account.equals(user.username) || account.equals(user.usernumber)) {
                return user;
            }
        }
        return null;
    }

    User userByMobile(String mobile) {
        for (User user : users.values()) {
            if (mobile.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    User userBySns(String snstype, String snsid) {
        for (User user : users.values()) {
            if (snstype.equals(user.snstype) && snsid.equals(user.snsid)) {
                return user;
            }
        }
        return null;
    }

    User userByToken(String token) {
        String userid = token == null ? null : tokens.get(token);
        return userid == null ? null : users.get(userid);
    }

    /** Adds a user with the next free userid and usernumber. */
    User addUser(User user) {
        long maxId = 100000;
        long maxNumber = 800000;
        for (User u : users.values()) {
            maxId = Math.max(maxId, Long.parseLong(u.userid));
            maxNumber = Math.max(maxNumber, Long.parseLong(u.usernumber));
        }
        user.userid = String.valueOf(maxId + 1);
        user.usernumber = String.valueOf(maxNumber + 1);
        if (user.username == null) {
            user.username = user.usernumber;
        }
        user.update_avatar_time = String.valueOf(System.currentTimeMillis() / 1000);
        users.put(user.userid, user);
        return user;
    }

    String newToken(User user) {
        byte[] bytes = new byte[16];
        mRandom.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), user.userid);
        // Chat: the app logs in to the chat server as userid with this token.
        ChatPush.account(user.userid, token.toString());
        return token.toString();
    }

    String newSmsCode(String mobile) {
        String code = String.format("%06d", mRandom.nextInt(1000000));
        smsCodes.put(mobile, code);
        return code;
    }

    /** True when code is the one issued for mobile; a matching code is used up. */
    boolean useSmsCode(String mobile, String code) {
        String issued = smsCodes.get(mobile);
        if (issued == null || !issued.equals(code)) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    Set<String> followsOf(String userid) {
        Set<String> set = follows.get(userid);
        return set != null ? set : new HashSet<String>();
    }

    int fansOf(String userid) {
        int count = 0;
        for (Set<String> set : follows.values()) {
            if (set.contains(userid)) {
                count++;
            }
        }
        return count;
    }

    /** The show on air in a room (an anchor's usernumber), or null. */
    Show liveShowIn(String room) {
        User anchor = userByAccount(room);
        for (Show show : shows) {
            if (show.end == 0 && anchor != null && anchor.userid.equals(show.userid)) {
                return show;
            }
        }
        return null;
    }

    /** The shows on air, the most watched first. */
    List<Show> liveShows() {
        List<Show> live = new ArrayList<>();
        for (Show show : shows) {
            if (show.end == 0) {
                live.add(show);
            }
        }
        live.sort((a, b) -> Integer.compare(people(b), people(a)));
        return live;
    }

    /** Who is in a room (an anchor's usernumber) now: the room server stand-in counts them. */
    java.util.function.ToIntFunction<String> roomCount = room -> 0;

    /** The people watching a show: who is in its room while it is on air, else 0. */
    int people(Show show) {
        User anchor = users.get(show.userid);
        return show.end == 0 && anchor != null ? roomCount.applyAsInt(anchor.usernumber) : 0;
    }

    Gift gift(String id) {
        for (Gift gift : gifts) {
            if (gift.id.equals(id)) {
                return gift;
            }
        }
        return null;
    }

    /** The level of the given type whose [min, max] holds value, or null. */
    Level levelFor(String type, long value) {
        for (Level level : levels) {
            if (type.equals(level.type) && Long.parseLong(level.min) <= value && value <= Long.parseLong(level.max)) {
                return level;
            }
        }
        return null;
    }

    // ---- the live room ----

    /** The set of a room in one of the room maps (admins, bans, kicks), made when first asked for. */
    static Set<String> roomSet(Map<String, Set<String>> map, String room) {
        return map.computeIfAbsent(room, r -> new HashSet<>());
    }

    /** A gift of the catalogue, of the room's own or of the bag, or null. */
    Gift anyGift(String id) {
        Gift gift = gift(id);
        for (List<Gift> list : java.util.Arrays.asList(roomGifts, bagItems)) {
            for (Gift g : list) {
                if (gift == null && g.id.equals(id)) {
                    gift = g;
                }
            }
        }
        return gift;
    }

    /** The richlevel of a user (from what they spent), "0" below the first level. */
    String richLevel(User user) {
        Level level = levelFor("1", user.totalcost);
        return level != null ? level.level : "0";
    }
}
