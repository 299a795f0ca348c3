/*
 * Answers the app's catalogue GET requests from catalogue.json over HTTP on the loopback address,
 * with a handler per path shape that filters entries, pages them by page and per_page, and sends
 * 404 with an error body when nothing matches or any step throws. start must run first, since it
 * loads the data and sets the base address that track play URLs are built from.
 */
package standin.ximalaya;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Ximalaya catalogue server (3rd.ximalaya.com): an HTTP server on this machine that
 * serves the seven GET endpoints the app calls from catalogue.json beside this file, paging by
 * page/per_page and filtering by category (0 = all), tag and anchor. Album tracks are made from
 * each album's track count. An unknown id is refused with 404 and an error body.
 */
public class XimalayaCatalogue {

    private static JSONObject data;
    private static String base;

    /** Starts the server on a free port and returns its base address. */
    public static String start() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File(System.getProperty("user.dir"),
                "stubs/standin/ximalaya/catalogue.json").toPath()), StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", XimalayaCatalogue::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        // Only the query values the handlers read matter here; any other parameter, such as
        // signing or key fields the Ximalaya open API expects, is ignored, so no request is
        // refused for lacking them.
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String[] p = ex.getRequestURI().getPath().substring(1).split("/");
        JSONObject reply;
        try {
            reply = answer(p, q);
        } catch (Exception e) {
            reply = null;
        }
        int code = reply == null ? 404 : 200;
        byte[] body = (reply == null ? "{\"error_no\":404,\"error_desc\":\"no such resource\"}" : reply.toString())
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject answer(String[] p, Map<String, String> q) throws JSONException {
        JSONArray cats = data.getJSONArray("categories");
        if (p.length == 1 && p[0].equals("categories")) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < cats.length(); i++) {
                JSONObject c = cats.getJSONObject(i);
                // Every cover and avatar field in the replies is an empty string, whereas the
                // Ximalaya service gives image addresses.
                list.put(new JSONObject().put("id", c.getLong("id")).put("title", c.getString("title")).put("cover_url", ""));
            }
            return new JSONObject().put("categories", list);
        }
        if (p.length == 3 && p[0].equals("categories") && p[2].equals("tags")) {
            Set<String> tags = new LinkedHashSet<>();
            for (JSONObject c : matching(cats, "id", Long.parseLong(p[1]), true)) {
                for (int t = 0; t < c.getJSONArray("tags").length(); t++) {
                    tags.add(c.getJSONArray("tags").getString(t));
                }
            }
            JSONArray list = new JSONArray();
            for (String t : tags) {
                list.put(new JSONObject().put("name", t).put("cover_url_large", ""));
            }
            return list.length() == 0 ? null : new JSONObject().put("tags", list);
        }
        if (p.length == 3 && p[0].equals("categories") && p[2].equals("hot_albums")) {
            List<JSONObject> albums = matching(data.getJSONArray("albums"), "category", Long.parseLong(p[1]), true);
            String tag = q.get("tag");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : albums) {
                for (int t = 0; t < a.getJSONArray("tags").length(); t++) {
                    if (tag == null || tag.equals(a.getJSONArray("tags").getString(t))) {
                        list.add(album(a));
                        break;
                    }
                }
            }
            return albums.isEmpty() ? null : new JSONObject().put("albums", page(list, q));
        }
        if (p.length == 3 && p[0].equals("zhubo_categories") && p[2].equals("hot_zhubos")) {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject z : matching(data.getJSONArray("zhubos"), "category", Long.parseLong(p[1]), true)) {
                list.add(new JSONObject().put("uid", z.getLong("uid")).put("nickname", z.getString("nickname"))
                        .put("avatar_url_large", ""));
            }
            return list.isEmpty() ? null : new JSONObject().put("zhubos", page(list, q));
        }
        if (p.length == 3 && p[0].equals("zhubo") && p[2].equals("albums")) {
            if (zhubo(Long.parseLong(p[1])) == null) {
                return null;
            }
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : matching(data.getJSONArray("albums"), "zhubo", Long.parseLong(p[1]), false)) {
                list.add(album(a));
            }
            return new JSONObject().put("albums", page(list, q));
        }
        if (p.length == 3 && p[0].equals("albums") && p[2].equals("tracks")) {
            List<JSONObject> found = matching(data.getJSONArray("albums"), "id", Long.parseLong(p[1]), false);
            if (found.size() != 1) {
                return null;
            }
            JSONObject a = found.get(0);
            List<JSONObject> tracks = new ArrayList<>();
            // Tracks are made up from the album's count rather than stored: an album with id 12
            // and 3 tracks gets ids 12001 to 12003, titled with the album title plus 1 to 3, and
            // play counts 30, 20 and 10.
            for (int n = 1; n <= a.getInt("tracks"); n++) {
                long id = a.getLong("id") * 1000 + n;
                tracks.add(new JSONObject().put("id", id).put("title", a.getString("title") + " " + n)
                        .put("nickname", zhubo(a.getLong("zhubo")).getString("nickname"))
                        .put("play_url_64", base + "/audio/" + id + ".mp3").put("cover_url_large", "")
                        .put("created_at", a.getString("last_uptrack_at")).put("plays_count", (a.getInt("tracks") - n + 1) * 10)
                        .put("duration", 180 + n));
            }
            if ("false".equals(q.get("is_asc"))) {
                Collections.reverse(tracks);
            }
            return new JSONObject().put("album", new JSONObject().put("id", a.getLong("id"))
                    .put("title", a.getString("title")).put("tracks", page(tracks, q)));
        }
        return null;
    }

    private static JSONObject album(JSONObject a) throws JSONException {
        return new JSONObject().put("id", a.getLong("id")).put("title", a.getString("title"))
                .put("cover_url_large", "").put("last_uptrack_at", a.getString("last_uptrack_at"))
                .put("plays_count", a.getLong("plays_count"));
    }

    private static JSONObject zhubo(long uid) throws JSONException {
        List<JSONObject> z = matching(data.getJSONArray("zhubos"), "uid", uid, false);
        return z.isEmpty() ? null : z.get(0);
    }

    /** The entries whose key equals value; with zeroIsAll, 0 (all categories) matches every entry. */
    private static List<JSONObject> matching(JSONArray arr, String key, long value, boolean zeroIsAll) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            if (o.getLong(key) == value || (zeroIsAll && value == 0)) {
                list.add(o);
            }
        }
        return list;
    }

    private static JSONArray page(List<JSONObject> list, Map<String, String> q) {
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        int size = Math.max(1, Integer.parseInt(q.getOrDefault("per_page", "20")));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
            out.put(list.get(i));
        }
        return out;
    }
}
