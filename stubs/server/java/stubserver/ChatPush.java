// Stand-in for the backend's side of the chat server (Prosody, stubs/prosody): keeps the XMPP
// accounts in step with the session tokens (userid@host, the token as password, written with
// prosodyctl), and sends push notices to a user as admin@host, in the JSON body XmppService reads.
// Without Prosody (not installed, not running) both log the failure and go on.
package stubserver;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import com.google.gson.JsonObject;

import java.io.File;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

class ChatPush {

    /** The chat host (NetConfig.CHAT_SERVER's setting) and the Prosody config the accounts are written under. */
    static final String HOST = System.getProperty("star258.chat", "localhost");
    private static final String CONFIG = System.getProperty("star258.prosody", "/var/lib/star258-chat/prosody.cfg.lua");

    private static XMPPTCPConnection sAdmin;

    /** Makes user@HOST exist with password (creating it or changing its password); false when that failed. */
    static synchronized boolean account(String user, String password) {
        File config = new File(CONFIG).getAbsoluteFile();
        try {
            if (!config.isFile()) {
                throw new IllegalStateException("no " + config);
            }
            Process process = new ProcessBuilder("prosodyctl", "--config", config.getPath(), "register", user, HOST, password)
                    .redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes());
            if (!process.waitFor(10, TimeUnit.SECONDS) || process.exitValue() != 0) {
                throw new IllegalStateException(output);
            }
            return true;
        } catch (Exception e) {
            System.err.println("chat account " + user + "@" + HOST + " not written (Prosody missing?): " + e);
            return false;
        }
    }

    /**
     * Sends a push notice to userid@HOST from admin@HOST: with a room number, a show that started in
     * that room (type "1"; tapping it opens the room); without, a new notice (type "0"; tapping it
     * opens the notice list). False when the chat server could not be reached.
     */
    static synchronized boolean send(String userid, String title, String content, String roomnumber) {
        JsonObject body = new JsonObject();
        body.addProperty("title", title);
        body.addProperty("content", content);
        body.addProperty("type", roomnumber == null || roomnumber.isEmpty() ? "0" : "1");
        body.addProperty("roomnumber", roomnumber == null ? "" : roomnumber);
        Message message = new Message(userid + "@" + HOST, Message.Type.chat);
        message.setBody(body.toString());
        try {
            if (sAdmin == null || !sAdmin.isAuthenticated()) {
                String password = new BigInteger(128, new SecureRandom()).toString(16);
                if (!account("admin", password)) {
                    return false;
                }
                sAdmin = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                        .setUsernameAndPassword("admin", password)
                        .setHost(HOST)
                        .setServiceName(HOST)
                        .setResource("push")
                        .setPort(5222)
                        .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                        .build());
                sAdmin.connect();
                sAdmin.login();
            }
            sAdmin.sendStanza(message);
            return true;
        } catch (Exception e) {
            System.err.println("push to " + userid + " not sent (Prosody not running?): " + e);
            sAdmin = null;
            return false;
        }
    }
}
