package standin.rhapsody;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Rhapsody web API, on this machine: the JSON catalogue (lists, details,
 * search) from catalog.json beside this file, a plain sign-in that hands a token to the users
 * listed there, and each signed-in member's library, favourites and playlists, which keep their
 * edits while it runs. Member requests without a valid token are refused with 401.
 */
public class RhapsodyStandIn {

    private final JSONObject catalog;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JSONObject> libraries = new HashMap<>();
    private int playlistCount;

    RhapsodyStandIn(JSONObject catalog) {
        this.catalog = catalog;
    }

    /** Starts the stand-in on a free local port and returns its base address. */
    public static String start() throws IOException, JSONException {
        String data = new String(Files.readAllBytes(Paths.get("stubs/standin/rhapsody/catalog.json")), StandardCharsets.UTF_8);
        final RhapsodyStandIn api = new RhapsodyStandIn(new JSONObject(data));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            int code = 200;
            String reply;
            try {
                reply = api.handle(exchange);
            } catch (Refused e) {
                code = e.code;
                reply = "{\"code\":" + e.code + ",\"message\":" + JSONObject.quote(e.getMessage()) + "}";
            } catch (Exception e) {
                code = 500;
                reply = String.valueOf(e);
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private synchronized String handle(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().replaceFirst("^/", "").split("/");
        Map<String, List<String>> query = parseForm(exchange.getRequestURI().getRawQuery());
        String body = readBody(exchange.getRequestBody());
        // Any path whose first segment is oauth signs the user in from the username and password
        // alone, with no grant type, client id or client secret checked, whereas the real token
        // endpoint requires the app's key and secret.
        if (path[0].equals("oauth")) {
            return signIn(parseForm(body));
        }
        if (path.length < 2 || !path[0].equals("v1")) {
            throw new Refused(404, "No such resource");
        }
        if (path[1].equals("me")) {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null ? auth.replaceFirst("^Bearer ", "") : first(query, "access_token");
            String user = tokens.get(token);
            if (user == null) {
                throw new Refused(401, "Invalid or missing access token");
            }
            return member(library(user), method, path, query, body);
        }
        // The key is only checked for presence and its value is never compared, unlike the real
        // API, which rejects keys it does not know.
        if (first(query, "apikey") == null) {
            throw new Refused(401, "Missing API key");
        }
        return catalogue(path, query).toString();
    }

    private String signIn(Map<String, List<String>> form) throws Exception {
        JSONArray users = catalog.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("username").equals(first(form, "username"))
                    && u.getString("password").equals(first(form, "password"))) {
                // The token given here never expires, and the answer carries no refresh token or
                // expiry time, unlike the real token response, which includes both.
                String token = UUID.randomUUID().toString();
                tokens.put(token, u.getString("username"));
                return new JSONObject().put("access_token", token).put("username", u.getString("username")).toString();
            }
        }
        throw new Refused(401, "Wrong username or password");
    }

    private Object catalogue(String[] path, Map<String, List<String>> query) throws Exception {
        String kind = path[1];
        if (kind.equals("search")) {
            String type = first(query, "type") + "s";
            String q = String.valueOf(first(query, "q")).toLowerCase();
            JSONArray found = new JSONArray();
            JSONArray all = catalog.getJSONArray(type);
            for (int i = 0; i < all.length(); i++) {
                JSONObject o = expand(type, all.getJSONObject(i));
                if ((o.optString("name") + " " + o.optString("artistName")).toLowerCase().contains(q)) {
                    found.put(o);
                }
            }
            return page(found, query);
        }
        if (kind.equals("charts")) {
            return select("stations", "genreId", path[2]);
        }
        if (!catalog.has(kind) || kind.equals("users") || kind.equals("library")) {
            throw new Refused(404, "No such resource");
        }
        if (path.length == 2) {
            return page(expandAll(kind, catalog.getJSONArray(kind)), query);
        }
        JSONObject item = find(kind, path[2]);
        if (path.length == 3) {
            return item;
        }
        String sub = path[3];
        if (kind.equals("genres") && sub.equals("posts")) {
            return page(select("posts", "genreId", item.getString("id")), query);
        }
        if (kind.equals("artists")) {
            String id = item.getString("id");
            if (sub.equals("bio") || sub.equals("info")) {
                return item;
            }
            if (sub.equals("similar")) {
                return new JSONObject().put("id", id).put("name", item.getString("name"))
                        .put("artists", select("artists", "genreId", item.getString("genreId")));
            }
            if (sub.equals("tracks")) {
                return page(select("tracks", "artistId", id), query);
            }
            if (sub.equals("related") || sub.equals("playlists")) {
                JSONArray lists = new JSONArray();
                JSONArray all = expandAll("playlists", catalog.getJSONArray("playlists"));
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).toString().contains("\"artistId\":\"" + id + "\"")) {
                        lists.put(all.getJSONObject(i));
                    }
                }
                return page(lists, query);
            }
            if (catalog.has(sub)) {
                return page(select(sub, "artistId", id), query);
            }
        }
        throw new Refused(404, "No such resource");
    }

    private String member(JSONObject lib, String method, String[] path, Map<String, List<String>> query, String body) throws Exception {
        if (path[2].equals("favorites")) {
            JSONArray favorites = lib.getJSONArray("favorites");
            if (method.equals("PUT")) {
                JSONArray added = new JSONObject(body).getJSONArray("favorites");
                for (int i = 0; i < added.length(); i++) {
                    addId(favorites, find("tracks", added.getJSONObject(i).getString("id")).getString("id"));
                }
                return new JSONObject().put("favorites", favorites).toString();
            }
            if (method.equals("DELETE")) {
                return removeId(favorites, path[3]).toString();
            }
            return page(refs("tracks", favorites), query).toString();
        }
        if (path.length < 4 || !path[2].equals("library") || !lib.has(path[3])) {
            throw new Refused(404, "No such resource");
        }
        String kind = path[3];
        JSONArray ids = lib.getJSONArray(kind);
        if (kind.equals("playlists")) {
            return playlists(ids, method, path, query, parseForm(body));
        }
        if (method.equals("POST")) {
            addId(ids, find(kind, first(parseForm(body), "id")).getString("id"));
            return refs(kind, ids).toString();
        }
        if (method.equals("DELETE")) {
            return refs(kind, removeId(ids, path[4])).toString();
        }
        JSONArray items = refs(kind, ids);
        if (path.length == 6) {
            // artists/{id}/albums and albums/{id}/tracks: the library's items of that artist or album
            String key = kind.equals("artists") ? "artistId" : "albumId";
            JSONArray inLib = path[5].equals("albums") ? refs("albums", lib.getJSONArray("albums"))
                    : refs("tracks", lib.getJSONArray("tracks"));
            items = new JSONArray();
            for (int i = 0; i < inLib.length(); i++) {
                if (inLib.getJSONObject(i).optString(key).equals(path[4])) {
                    items.put(inLib.getJSONObject(i));
                }
            }
        }
        return page(items, query).toString();
    }

    private String playlists(JSONArray lists, String method, String[] path, Map<String, List<String>> query,
                             Map<String, List<String>> form) throws Exception {
        if (path.length == 4) {
            if (method.equals("POST")) {
                JSONObject list;
                if (first(form, "name") != null) {
                    list = new JSONObject().put("id", "mp." + (++playlistCount + 100)).put("name", first(form, "name"))
                            .put("tracks", new JSONArray());
                } else {
                    list = new JSONObject(find("playlists", first(form, "id")).toString());
                }
                lists.put(list);
                return expand("playlists", list).toString();
            }
            return page(expandAll("playlists", lists), query).toString();
        }
        JSONObject list = null;
        for (int i = 0; i < lists.length(); i++) {
            if (lists.getJSONObject(i).getString("id").equals(path[4])) {
                list = lists.getJSONObject(i);
                if (method.equals("DELETE")) {
                    lists.remove(i);
                    return expandAll("playlists", lists).toString();
                }
            }
        }
        if (list == null) {
            throw new Refused(404, "No such playlist");
        }
        if (path.length == 6 && (method.equals("POST") || method.equals("PUT"))) {
            JSONArray tracks = method.equals("PUT") ? new JSONArray() : list.getJSONArray("tracks");
            List<String> ids = form.containsKey("id") ? form.get("id") : new ArrayList<String>();
            for (String id : ids) {
                tracks.put(find("tracks", id).getString("id"));
            }
            list.put("tracks", tracks);
        }
        return expand("playlists", list).toString();
    }

    private JSONObject library(String user) throws JSONException {
        if (!libraries.containsKey(user)) {
            libraries.put(user, new JSONObject(catalog.getJSONObject("library").toString()));
        }
        return libraries.get(user);
    }

    /** The catalogue object of kind with id, with its names and tracks filled in. */
    private JSONObject find(String kind, String id) throws Exception {
        JSONArray all = catalog.getJSONArray(kind);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) {
                return expand(kind, all.getJSONObject(i));
            }
        }
        throw new Refused(404, "No " + kind + " with id " + id);
    }

    private JSONObject expand(String kind, JSONObject o) throws Exception {
        JSONObject out = new JSONObject(o.toString());
        if (kind.equals("tracks")) {
            JSONObject album = findRaw("albums", o.getString("albumId"));
            out.put("albumName", album.getString("name")).put("artistId", album.getString("artistId"));
        }
        if (out.has("artistId")) {
            out.put("artistName", findRaw("artists", out.getString("artistId")).getString("name"));
        }
        if (kind.equals("albums")) {
            out.put("tracks", select("tracks", "albumId", o.getString("id")));
        }
        if (kind.equals("playlists")) {
            out.put("tracks", refs("tracks", o.getJSONArray("tracks")));
        }
        return out;
    }

    private JSONObject findRaw(String kind, String id) throws JSONException {
        JSONArray all = catalog.getJSONArray(kind);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) {
                return all.getJSONObject(i);
            }
        }
        return new JSONObject().put("name", "").put("artistId", "");
    }

    private JSONArray expandAll(String kind, JSONArray items) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            out.put(expand(kind, items.getJSONObject(i)));
        }
        return out;
    }

    private JSONArray refs(String kind, JSONArray ids) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            out.put(find(kind, ids.getString(i)));
        }
        return out;
    }

    /** The expanded items of kind whose field equals value. */
    private JSONArray select(String kind, String field, String value) throws Exception {
        JSONArray all = expandAll(kind, catalog.getJSONArray(kind));
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString(field).equals(value)) {
                out.put(all.getJSONObject(i));
            }
        }
        return out;
    }

    private static JSONArray page(JSONArray items, Map<String, List<String>> query) throws JSONException {
        int offset = query.containsKey("offset") ? Integer.parseInt(first(query, "offset")) : 0;
        int limit = query.containsKey("limit") ? Integer.parseInt(first(query, "limit")) : items.length();
        JSONArray out = new JSONArray();
        for (int i = offset; i < items.length() && i < offset + limit; i++) {
            out.put(items.get(i));
        }
        return out;
    }

    private static void addId(JSONArray ids, String id) throws JSONException {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getString(i).equals(id)) {
                return;
            }
        }
        ids.put(id);
    }

    private static JSONArray removeId(JSONArray ids, String id) throws Exception {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getString(i).equals(id)) {
                ids.remove(i);
                return ids;
            }
        }
        throw new Refused(404, "Not in the library: " + id);
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null ? null : values.get(0);
    }

    private static Map<String, List<String>> parseForm(String text) throws IOException {
        Map<String, List<String>> params = new HashMap<>();
        if (text == null || text.isEmpty() || text.startsWith("{")) {
            return params;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            String name = URLDecoder.decode(kv[0], "UTF-8");
            if (!params.containsKey(name)) {
                params.put(name, new ArrayList<String>());
            }
            params.get(name).add(kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return params;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
