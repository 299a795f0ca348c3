package standin.speaker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a Wi-Fi speaker (a device, not rebuilt here): an HTTP server on 127.0.0.1, on a
 * free port, that answers GET /httpapi.asp?command=... the way the app's commands expect, and
 * keeps the state they set in the public fields below, for tests to read and set. Several can
 * run at once; a master reaches its slaves (other running speakers) directly. Its commands come
 * from its parts (CommandHandler), listed in Handlers. A failure is a refused connection: stop().
 */
public class Speaker {

    /** The speaker StandIns.startAll() started. */
    public static volatile Speaker defaultSpeaker;

    private static final Map<String, Speaker> running = new ConcurrentHashMap<>();
    /** One lock for all speakers, as multiroom commands change several at once. */
    static final Object LOCK = new Object();

    public final String uuid = "uuid:" + UUID.randomUUID();
    public final String factoryName;
    public volatile String name;
    public volatile String groupName = "";
    /** A model (project id) the app lists: DeviceUtils.isSupportedDevice. */
    public volatile String model = "FF31F004";
    public volatile String typeName = "Speaker";
    public volatile String version = "1.0.0";
    /** Playback state and input source (switchmode). */
    public volatile String state = "stop";
    public volatile String mode = "wifi";
    public volatile int volume = 50;
    public volatile boolean muted;
    /** Its own network (hotspot): name, password ("" = open) and Wi-Fi channel. */
    public volatile String ssid;
    public volatile String psk = "";
    public volatile String wifiChannel = "6";
    /** The access points it sees, the one it joined, and the join state (wlanGetConnectState). */
    public final List<AccessPoint> aps = new CopyOnWriteArrayList<>();
    public volatile String joinedAp = "";
    public volatile String connectState = "";
    /** Multiroom: its master (null for a master), its slaves, and as a slave its mask and channel. */
    public volatile Speaker master;
    public final List<Speaker> slaves = new CopyOnWriteArrayList<>();
    public volatile boolean masked;
    public volatile int channel;
    /** Maintenance. shutdown is the sleep timer in minutes, -1 = off. */
    public volatile String language = "en";
    public volatile int shutdown = -1;
    public volatile String time = "";
    public volatile String weatherLocation = "";
    public volatile int reboots;
    public volatile int factoryResets;
    public volatile int startChecks;
    public final List<Integer> mcuKeys = new CopyOnWriteArrayList<>();
    public volatile boolean easyLinkStopped;
    /** Every command received, as sent. */
    public final List<String> commands = new CopyOnWriteArrayList<>();

    /** The HTTP server; parts may add contexts to it in start(). */
    public HttpServer server;
    /** Its parts; a test may put one in front to answer a command its own way. */
    public final List<CommandHandler> parts = new CopyOnWriteArrayList<>(Handlers.create());

    private Speaker(String name) {
        this.factoryName = name;
        this.name = name;
        this.ssid = name.replace(' ', '_') + "_" + uuid.substring(5, 9);
        aps.add(new AccessPoint("Home", "12345678", 6, -40));
        aps.add(new AccessPoint("Guest", "", 11, -70));
    }

    /** Starts a speaker with that name on a free port of 127.0.0.1. */
    public static Speaker start(String name) {
        try {
            return new Speaker(name).serve(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Serves on that port of 127.0.0.1 (0 = a free one); a rebooted speaker comes back on its old one. */
    Speaker serve(int port) throws IOException {
        Speaker s = this;
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.server.createContext("/httpapi.asp", s::reply);
        s.server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "speaker " + name);
            t.setDaemon(true);
            return t;
        }));
        s.server.start();
        running.put(s.address(), s);
        for (CommandHandler part : s.parts) {
            part.start(s);
        }
        return this;
    }

    /** Stops it: from then on its address refuses connections. */
    public void stop() {
        for (CommandHandler part : parts) {
            part.stop(this);
        }
        running.remove(address());
        server.stop(0);
    }

    /** host:port of its HTTP API, as the app's DeviceInfo.ip holds it. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** The running speaker at that address, or null. */
    public static Speaker at(String address) {
        return running.get(address);
    }

    public static Collection<Speaker> all() {
        return running.values();
    }

    /** Its part of that class, e.g. for a test to read the state the part keeps. */
    public <T extends CommandHandler> T part(Class<T> type) {
        for (CommandHandler part : parts) {
            if (type.isInstance(part)) {
                return type.cast(part);
            }
        }
        return null;
    }

    /** The status JSON (getStatus, getStatusEx) with the keys of every part. */
    public String statusJson() {
        try {
            JSONObject json = new JSONObject();
            for (CommandHandler part : parts) {
                part.status(this, json);
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The reply to one command (as sent, still URL-encoded), from the first part that knows it. */
    public String answer(String command) throws Exception {
        commands.add(command);
        synchronized (LOCK) {
            for (CommandHandler part : parts) {
                String reply = part.handle(this, command);
                if (reply != null) {
                    return reply;
                }
            }
        }
        return "unknown command";
    }

    void reply(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String reply;
        int code = 200;
        try {
            reply = query != null && query.startsWith("command=") ? answer(query.substring(8)) : "unknown command";
        } catch (Exception e) {
            code = 500;
            reply = String.valueOf(e);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Hex of the UTF-8 bytes of a text, as the app sends network names and passwords. */
    public static String hex(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String unhex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** An access point the speaker sees. An empty password means an open network. */
    public static class AccessPoint {
        public final String ssid;
        public final String password;
        public final int channel;
        public final int rssi;
        public final String bssid;

        public AccessPoint(String ssid, String password, int channel, int rssi) {
            this.ssid = ssid;
            this.password = password;
            this.channel = channel;
            this.rssi = rssi;
            this.bssid = String.format("02:00:00:00:%02x:%02x", channel, -rssi);
        }
    }
}
