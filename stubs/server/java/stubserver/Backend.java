// Stand-in for the app's HTTP backend (NetConfig.HOST + "v2/..." and "iumobile/apis/...?action=...").
// A plain server on loopback (the JDK's com.sun.net.httpserver), state in memory (Store), seeded
// from stubs/server/seed.json; the handlers are in Api. Uploaded files are kept in a folder of this
// machine and served back by GET at their path; the web pages the app opens are plain HTML pages.
// Start it with Backend.start(port) from a test, or from the command line:
// java stubserver.Backend <port> [seed.json].
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Backend {

    /** The seed used by start(port): the system property "stubserver.seed", else this path. */
    public static final String DEFAULT_SEED = "stubs/server/seed.json";

    /** One request: its path and all its parameters (query, form or multipart fields). */
    static class Req {
        String path;
        String host;
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        /** The {name} segments of the matched route. */
        Map<String, String> vars = new HashMap<>();

        String param(String name) {
            String value = params.get(name);
            return value != null ? value : "";
        }

        /** The address under which this server serves path (e.g. a saved file's path). */
        String url(String path) {
            return "http://" + host + "/" + path;
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (Exception e) {
                return fallback;
            }
        }
    }

    interface Handler {
        Object handle(Req req);
    }

    private static class Route {
        String[] segments;
        Handler handler;
    }

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final Store mStore;
    private final Gson mGson = new Gson();
    private final List<Route> mRoutes = new ArrayList<>();
    private final Map<String, Handler> mActions = new HashMap<>();
    private final Map<String, Handler> mPages = new HashMap<>();
    /** Uploaded files: the system property "stubserver.files", else a new folder in java.io.tmpdir. */
    private final Path mFiles;
    private final SettingApi mSetting;
    private final RoomServer mRooms;

    public static Backend start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("stubserver.seed", DEFAULT_SEED)));
    }

    public static Backend start(int port, Path seed) throws IOException {
        return new Backend(port, seed);
    }

    private Backend(int port, Path seed) throws IOException {
        mStore = new Store(seed);
        String files = System.getProperty("stubserver.files");
        mFiles = files != null ? Paths.get(files) : Files.createTempDirectory("stubserver-files");
        Api api = new Api(this, mStore);
        // Each area's endpoints: new XxxApi(this, mStore, api);
        mSetting = new SettingApi(this, mStore, api);
        new OldApi(this, mStore, api);
        new ChatApi(this, mStore, api);
        mRooms = new RoomApi(this, mStore, api).rooms;
        HomeApi home = new HomeApi(this, mStore, api);
        new WalletApi(this, mStore, api);
        ShopApi shop = new ShopApi(this, mStore, api);
        // v2/search: people (the user search) or pretty numbers (the shop), by type.
        route("v2/search", req -> "haoma".equals(req.param("type")) ? shop.searchHaoma(req) : home.searchPerson(req));
        new PostApi(this, mStore, api);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mExecutor = Executors.newCachedThreadPool();
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::serve);
        mServer.start();
    }

    /** The live room server stand-in, to register with NetConnection.setServer. */
    public RoomServer rooms() {
        return mRooms;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** Test hook: sets userid's password on the chat server (each login sets the session token); false when that failed. */
    public boolean chatPassword(String userid, String password) {
        return ChatPush.account(userid, password);
    }

    /** Test hook standing in for the user's phone: the SMS code last issued for phone and not used yet, or null. */
    public String lastCode(String phone) {
        synchronized (mStore) {
            return mStore.smsCodes.get(phone);
        }
    }

    // ---- settings area: test hooks ----

    /** Test hook: makes version the newest of the app for platform (the update check offers it). */
    public void publishApp(String platform, String version) {
        synchronized (mStore) {
            mSetting.publish(platform, version);
        }
    }

    /** Test hook: a stored user's field by its Store.User name (e.g. "mobile", "push"), or null. */
    public String userField(String userid, String field) {
        synchronized (mStore) {
            try {
                Object value = Store.User.class.getDeclaredField(field).get(mStore.users.get(userid));
                return value == null ? null : String.valueOf(value);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(field, e);
            }
        }
    }

    /** Test hook: the feedback texts a user sent ("" for nobody signed in, as the older screen sends), oldest first. */
    public List<String> feedbacks(String userid) {
        List<String> texts = new ArrayList<>();
        synchronized (mStore) {
            for (Store.Feedback feedback : mStore.feedbacks) {
                if (feedback.userid.equals(userid)) {
                    texts.add(feedback.text);
                }
            }
        }
        return texts;
    }

    // ---- end of the settings area's test hooks ----

    /**
     * Sends userid a push notice through the chat server (ChatPush) when their push switch
     * (Store.User.push) is "1": with a room number, a show started there (tapping it opens the room);
     * with an empty one, a new notice (tapping it opens the notice list). True when sent.
     */
    public boolean push(String userid, String title, String content, String roomnumber) {
        Store.User user;
        synchronized (mStore) {
            user = mStore.users.get(userid);
        }
        return user != null && "1".equals(user.push) && ChatPush.send(userid, title, content, roomnumber);
    }

    // ---- profile and wallet area: test hooks ----

    /** Test hook standing in for a broadcast (the room server is not stood in yet): userid's show from start to end (seconds). */
    public void addShow(String userid, long start, long end) {
        synchronized (mStore) {
            Store.Show show = new Store.Show();
            show.id = String.valueOf(mStore.shows.size() + 1);
            show.userid = userid;
            show.start = start;
            show.end = end;
            mStore.shows.add(show);
        }
    }

    // ---- end of the profile and wallet area's test hooks ----

    /** A path of "v2/..." segments; a segment written {name} matches any one segment. */
    void route(String pattern, Handler handler) {
        Route route = new Route();
        route.segments = pattern.split("/");
        route.handler = handler;
        mRoutes.add(route);
    }

    /** An action of the iumobile/apis family (iumobile/apis/ and iumobile/apis/index.php). */
    void action(String name, Handler handler) {
        mActions.put(name, handler);
    }

    /** A web page at path (e.g. "iumobile/h5/help.php"): the handler answers the page's HTML as a String. */
    void page(String path, Handler handler) {
        mPages.put(path, handler);
    }

    /** Keeps an uploaded file under folder; returns its path, which a GET of that path serves back. */
    String saveFile(String folder, String extension, byte[] data) {
        String path = "upload/" + folder + "/" + UUID.randomUUID().toString().replace("-", "") + "." + extension;
        putFile(path, data);
        return path;
    }

    /** Keeps data as the file at path (e.g. "download/x.apk"), which a GET of that path serves. */
    void putFile(String path, byte[] data) {
        try {
            Path file = mFiles.resolve(path);
            Files.createDirectories(file.getParent());
            Files.write(file, data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bytes of a file kept by saveFile, or null. */
    byte[] readFile(String path) {
        Path file = mFiles.resolve(path).normalize();
        try {
            return file.startsWith(mFiles) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private Handler find(Req req) {
        if (req.path.equals("iumobile/apis") || req.path.equals("iumobile/apis/index.php")) {
            return mActions.get(req.param("action"));
        }
        String[] segments = req.path.split("/");
        for (Route route : mRoutes) {
            if (route.segments.length != segments.length) {
                continue;
            }
            Map<String, String> vars = new HashMap<>();
            boolean match = true;
            for (int i = 0; i < segments.length && match; i++) {
                String want = route.segments[i];
                if (want.startsWith("{") && want.endsWith("}")) {
                    vars.put(want.substring(1, want.length() - 1), segments[i]);
                } else {
                    match = want.equals(segments[i]);
                }
            }
            if (match) {
                req.vars = vars;
                return route.handler;
            }
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Req req = parse(exchange);
            Handler page = mPages.get(req.path);
            if (page != null) {
                String html;
                synchronized (mStore) {
                    html = String.valueOf(page.handle(req));
                }
                send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Handler handler = find(req);
            byte[] file = handler == null ? readFile(req.path) : null;
            if (file != null) {
                send(exchange, 200, "application/octet-stream", file);
                return;
            }
            int status;
            Object answer;
            if (handler == null) {
                status = 404;
                answer = Api.fail("404", "no such endpoint: " + req.path);
            } else {
                status = 200;
                synchronized (mStore) {
                    answer = handler.handle(req);
                }
            }
            if (!req.param("token").isEmpty()) {
                // A session cookie, as the backend's PHP session kept it: the older screens' HTTP client sends it back.
                exchange.getResponseHeaders().add("Set-Cookie", "token=" + req.param("token") + "; Path=/");
            }
            if (answer instanceof byte[]) {
                // A picture (e.g. apis/avatar.php) answered by its handler.
                send(exchange, status, "application/octet-stream", (byte[]) answer);
                return;
            }
            send(exchange, status, "application/json; charset=utf-8", mGson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Req parse(HttpExchange exchange) throws IOException {
        Req req = new Req();
        req.host = exchange.getRequestHeaders().getFirst("Host");
        if (req.host == null) {
            req.host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            req.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        // "v2//live/..." is written with a double slash in one caller; empty segments are dropped.
        req.path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
        req.path = URLDecoder.decode(req.path, "UTF-8");
        parseForm(exchange.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) {
            return req;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.ISO_8859_1), req.params);
        } else if (type.startsWith("multipart/")) {
            parseMultipart(body, type, req);
        }
        return req;
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** multipart/form-data as OkHttp's MultipartBody writes it: text parts become params, file parts files. */
    private static void parseMultipart(byte[] body, String type, Req req) {
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = type.substring(at + "boundary=".length()).replace("\"", "").split(";")[0].trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            int contentEnd = next - 2; // CRLF before the next delimiter
            String name = null;
            boolean isFile = false;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    isFile = attribute(line, "filename") != null;
                }
            }
            if (name != null && contentEnd >= contentStart) {
                byte[] content = new byte[contentEnd - contentStart];
                System.arraycopy(body, contentStart, content, 0, content.length);
                if (isFile) {
                    req.files.put(name, content);
                } else {
                    req.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attribute(String header, String name) {
        for (String part : header.split(";")) {
            part = part.trim();
            if (part.startsWith(name + "=")) {
                return part.substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Backend backend = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println("backend stand-in on http://127.0.0.1:" + backend.getPort() + "/");
    }
}
