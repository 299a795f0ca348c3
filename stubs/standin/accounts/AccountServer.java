package standin.accounts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Tidal and Qobuz accounts and their web APIs, on this machine, from
 * accounts.json beside this file. The sign-in services are not rebuilt: the stand-in speaker asks
 * login() and account() here (name and password as the speaker receives them) and reports the
 * account. Over HTTP it serves, under /tidal, an account's playlists, albums, tracks and favourites,
 * the featured lists and genres, and a playlist's, an album's or a genre's tracks and an artist's
 * albums (with the account's session), from the Tidal catalogue, whose lists name its items by id;
 * under /qobuz an account's albums (with its token). Items added through the speaker (add) stay
 * while it runs.
 */
public class AccountServer {

    private static JSONObject data;
    private static String base;

    static synchronized JSONObject data() {
        if (data == null) {
            try {
                data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/standin/accounts/accounts.json")), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return data;
    }

    /** Starts the server on a free local port and returns its base address. */
    public static synchronized String start() throws IOException {
        if (base == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", AccountServer::serve);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return base;
    }

    /** The account of source with this user name, or null. */
    public static synchronized JSONObject account(String source, String userName) throws JSONException {
        return find(source, "userName", userName);
    }

    /**
     * The sign-in's answer: code "0" with the account, "1002" for an unknown user, "3001" for a
     * wrong password; null for a source with no accounts here.
     */
    public static synchronized JSONObject login(String source, String userName, String password) throws JSONException {
        if (!data().getJSONObject("sources").has(source)) {
            return null;
        }
        JSONObject a = account(source, userName);
        if (a == null) {
            return new JSONObject().put("code", "1002").put("message", "User not found");
        }
        if (!a.getString("password").equals(password)) {
            return new JSONObject().put("code", "3001").put("message", "Wrong username or password");
        }
        return new JSONObject().put("code", "0").put("message", "OK").put("userName", userName).put("userId", a.getString("userId"))
                .put("sessionId", a.getString("sessionId")).put("accountDetail", a.getString("accountDetail"));
    }

    /** Adds an item (a track id ...) to the kind ("tracks" ...) of the account userId; false if there is none. */
    public static synchronized boolean add(String userId, String kind, String id) throws JSONException {
        JSONObject a = find(null, "userId", userId);
        if (a == null) {
            return false;
        }
        if (!a.has(kind)) {
            a.put(kind, new JSONArray());
        }
        a.getJSONArray(kind).put(new JSONObject().put("id", id));
        return true;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        String reply;
        try {
            synchronized (AccountServer.class) {
                reply = handle(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
            }
        } catch (SecurityException e) {
            code = 401;
            reply = "{\"userMessage\":\"" + e.getMessage() + "\"}";
        } catch (Exception e) {
            code = 404;
            reply = "{\"userMessage\":\"" + e.getMessage() + "\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String handle(String path, Map<String, String> query) throws JSONException {
        if (path.startsWith("/qobuz/favorite/getUserFavorites")) {
            JSONObject a = bySession("Qobuz", query.get("user_auth_token"));
            JSONArray albums = new JSONArray();
            for (int i = 0; i < a.getJSONArray("albums").length(); i++) {
                JSONObject album = new JSONObject(a.getJSONArray("albums").getJSONObject(i).toString());
                if (!album.getString("bookletUrl").isEmpty()) {
                    album.put("bookletUrl", base + "/qobuz/" + album.getString("bookletUrl"));
                }
                albums.put(album);
            }
            return new JSONObject().put("albums", new JSONObject().put("items", albums).put("total", albums.length())).toString();
        }
        if (!path.startsWith("/tidal/")) {
            throw new IllegalArgumentException("No such resource");
        }
        JSONObject a = bySession("Tidal", query.get("sessionId"));
        JSONObject tidal = data().getJSONObject("tidal");
        String[] p = path.substring(7).split("/");
        String kind = p[p.length - 1];
        JSONArray list;
        if (p[0].equals("users") && p.length == 3) {
            if (!p[1].equals(a.getString("userId"))) {
                throw new SecurityException("Not your account");
            }
            list = a.getJSONArray(kind);
        } else if (tidal.has(path.substring(7))) {
            list = tidal.getJSONArray(path.substring(7));
        } else {
            // A playlist lists its tracks; an album's or a genre's tracks and an artist's albums are
            // those that name it.
            JSONObject owner = having(p[0], "id", p[1]).getJSONObject(0);
            list = owner.has(kind) ? owner.getJSONArray(kind) : having(kind, p[0].replaceFirst("s$", "Id"), p[1]);
        }
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
        JSONArray items = new JSONArray();
        for (int i = offset; i < list.length() && i < offset + limit; i++) {
            Object entry = list.get(i);
            if (entry instanceof String) {
                entry = having(kind, "id", (String) entry).getJSONObject(0);
            }
            JSONObject item = new JSONObject(entry.toString()).put("type", kind);
            if (item.has("url")) {
                item.put("url", base + "/tidal/" + item.getString("url"));
            }
            items.put(item);
        }
        return new JSONObject().put("offset", offset).put("limit", limit).put("totalNumberOfItems", list.length())
                .put("items", items).toString();
    }

    /** The items of the Tidal catalogue's kind ("tracks", "albums" ...) whose key is value. */
    private static JSONArray having(String kind, String key, String value) throws JSONException {
        JSONArray all = data().getJSONObject("tidal").getJSONArray(kind);
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString(key).equals(value)) {
                found.put(all.getJSONObject(i));
            }
        }
        return found;
    }

    private static JSONObject bySession(String source, String session) throws JSONException {
        JSONObject a = find(source, "sessionId", session);
        if (a == null) {
            throw new SecurityException("Invalid session");
        }
        return a;
    }

    /** The account (of source; of any, for null) whose key is value, or null. */
    private static JSONObject find(String source, String key, String value) throws JSONException {
        JSONArray accounts = data().getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if ((source == null || a.getString("source").equals(source)) && a.getString(key).equals(value)) {
                return a;
            }
        }
        return null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }
}
