/*
 * A second account joined to a room as another phone: it logs in over HTTP, connects to the room
 * server with a NetConnection, and registers itself as the connection's client, so the server's
 * invokes reach the public methods below, each of which appends one space-joined line to got.
 * Tests act through call and check through await, which idles the app with StandIn.idleUntil until
 * one line in got holds every given fragment. got is a copy-on-write list, so find can iterate it
 * while add appends from another thread without a ConcurrentModificationException.
 */
package com.bratetix.iuandroid.star258.module.room;

import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.module.StandIn;
import com.smaxe.uv.client.NetConnection;

import org.json.JSONObject;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A second account in a room, as another phone: its own connection to the room server, keeping what the server invokes. */
public class RoomPeer {

    /**
     * Lines in order of arrival, never cleared, so an await can match a line that came earlier in
     * the test.
     */
    public final List<String> got = new CopyOnWriteArrayList<>();
    public final String userid;
    public final String token;
    public final NetConnection conn = new NetConnection();

    public RoomPeer(String account, String password, String room) throws Exception {
        // The login reply must hold userid and token, or getString throws JSONException; account
        // and password go into the query unencoded.
        JSONObject login = new JSONObject(get("iumobile/apis/index.php?action=login&mobileno=" + account + "&password=" + password));
        userid = login.getString("userid");
        token = login.getString("token");
        // Registers this object as the target of the room server's invokes.
        conn.client(this);
        // Joins the room named after ROOM_SERVER with the account, the login token, an empty
        // argument and the userid.
        conn.connect(NetConfig.ROOM_SERVER + room, account, token, "", userid);
    }

    static String get(String path) throws Exception {
        // Reads the whole reply from NetConfig.HOST plus path and decodes it as UTF-8.
        return new String(new URL(NetConfig.HOST + path).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    public void call(String name, Object... args) {
        // No responder is passed, so any result of the call never reaches the test.
        conn.call(name, null, args);
    }

    /** Idles the app until an invoke holding all the texts has come; returns it. */
    public String await(String... texts) throws InterruptedException {
        // The wait's result is ignored; the second find decides, so a timeout throws an
        // AssertionError that lists every line received.
        StandIn.idleUntil(() -> find(texts) != null);
        String found = find(texts);
        if (found == null) {
            throw new AssertionError(String.join(" ", texts) + " not in " + got);
        }
        return found;
    }

    /**
     * Returns the first line containing every fragment, or null; with no fragments the first line
     * matches.
     */
    private String find(String... texts) {
        for (String invoke : got) {
            boolean all = true;
            for (String text : texts) {
                all &= invoke.contains(text);
            }
            if (all) {
                return invoke;
            }
        }
        return null;
    }

    private void add(String... parts) {
        // Parts are joined with spaces, so one fragment can span several arguments, as "bye 100001
        // 800001 1" does.
        got.add(String.join(" ", parts));
    }

    public void welcome(String name, String info, String online) {
        add("welcome", name, info, online);
    }

    public void bye(String userid, String usernumber, String online) {
        add("bye", userid, usernumber, online);
    }

    /**
     * The font argument is dropped, so a match cannot depend on it.
     */
    public void getMessage(String from, String to, String content, Object font) {
        add("getMessage", from, to, content);
    }

    public void getPrivateMessage(String from, String content, Object font) {
        add("getPrivateMessage", from, content);
    }

    public void sendGiftResult(String r) {
        add("sendGiftResult", r);
    }

    public void sendGiftFail(String r) {
        add("sendGiftFail", r);
    }

    public void announce(String r) {
        add("announce", r);
    }

    public void userInfoUpdate(String cmd, String info) {
        add("userInfoUpdate", cmd, info);
    }

    public void infoAlert(String text) {
        add("infoAlert", text);
    }

    public void kickbackResult(String r) {
        add("kickbackResult", r);
    }

    public void kickOut() {
        add("kickOut");
    }

    public void switchChat() {
        add("switchChat");
    }
}
