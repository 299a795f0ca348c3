/*
 * Sends Tidal requests over HTTP through HttpClient2 and reports them through small callbacks.
 * addItem goes to the speaker's own HTTP command endpoint and succeeds only on an "OK" reply. The
 * list methods build a Tidal web API address from a path, the session id and the page window, and
 * turn the reply's "items" into TidalContentItem objects. The list callback gets back the
 * requested URL along with the total, so a caller can match a page to its request; the class keeps
 * no state.
 */
package com.galsaza.action.tidal;

import com.galsaza.app.ServerSettings;
import com.galsaza.model.tidal.TidalContentItem;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Tidal requests: the account's lists and the featured lists from the Tidal web API
 * (ServerSettings.tidalBase(), with the session the speaker signed in with), and additions to the
 * account, which go through the speaker that holds it. Callbacks arrive on the main thread.
 */
public class TidalActionSender {

    public interface TidalActionCallback {
        void onSuccess(String result);

        void onFailure(Throwable error);
    }

    public interface ListCallback {
        void onSuccess(String url, int total, List<TidalContentItem> result);

        void onFailure(Throwable error);
    }

    /** Adds the item (key = id) to the kind ("tracks" ...) of the account fieldId held by the speaker at deviceIp. */
    public static void addItem(String deviceIp, String kind, String key, String id, String fieldId, final TidalActionCallback callback) {
        // The whole command is URL-encoded as one query value, so its colons travel as %3A. With
        // fieldId "42", kind "tracks", key "trackId" and id "7", the query becomes
        // command=TidalAddItem%3A42%3Atracks%3AtrackId%3A7.
        String command = "TidalAddItem:" + fieldId + ":" + kind + ":" + key + ":" + id;
        HttpClient2.get("http://" + deviceIp + "/httpapi.asp?command=" + encode(command), new HttpClient2.Callback<HttpResponse2>() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                // Only HTTP 200 with a body of exactly "OK", ignoring surrounding whitespace,
                // counts as added; any other reply becomes a failure whose message is the body.
                if (response.code == 200 && "OK".equals(response.body.trim())) {
                    callback.onSuccess(response.body);
                } else {
                    callback.onFailure(new Exception(response.body));
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    public static void getUserPlaylists(String userId, String kind, String sessionId, String imageSize, int offset, int limit, ListCallback callback) {
        // kind and imageSize go into the path unencoded, and getList then adds the session and
        // paging after the "?" already there.
        getList("users/" + userId + "/" + kind + "?imageSize=" + imageSize, sessionId, offset, limit, callback);
    }

    public static void getUserAlbums(String userId, String kind, String sessionId, String imageSize, int offset, int limit, ListCallback callback) {
        getList("users/" + userId + "/" + kind + "?imageSize=" + imageSize, sessionId, offset, limit, callback);
    }

    /** A list of the API (path relative to its base), one page of it. */
    public static void getList(String path, String sessionId, int offset, int limit, final ListCallback callback) {
        // The separator depends on whether the path already has a query. For the path
        // "users/5/playlists?imageSize=320", session "s", offset 0 and limit 50, this gives the
        // base plus "/users/5/playlists?imageSize=320&sessionId=s&offset=0&limit=50". Only the
        // session id is encoded.
        final String url = ServerSettings.tidalBase() + "/" + path + (path.contains("?") ? "&" : "?") + "sessionId="
                + encode(sessionId) + "&offset=" + offset + "&limit=" + limit;
        HttpClient2.get(url, new HttpClient2.Callback<HttpResponse2>() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                List<TidalContentItem> items = new ArrayList<TidalContentItem>();
                int total;
                try {
                    if (response.code != 200) {
                        // Thrown inside the try, so a non-200 reply reaches onFailure with its
                        // code and body, just like a parse error.
                        throw new Exception(response.code + " " + response.body);
                    }
                    JSONObject json = new JSONObject(response.body);
                    // optInt gives 0 when the reply has no total, but "items" is required, and
                    // without it the whole request fails.
                    total = json.optInt("totalNumberOfItems");
                    JSONArray array = json.getJSONArray("items");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        TidalContentItem item = new TidalContentItem();
                        // Each field falls back to an empty string when missing, and the items
                        // keep the reply's order.
                        item.id = o.optString("id");
                        item.title = o.optString("title");
                        item.artist = o.optString("artist");
                        item.artistId = o.optString("artistId");
                        item.album = o.optString("album");
                        item.albumId = o.optString("albumId");
                        item.type = o.optString("type");
                        item.url = o.optString("url");
                        items.add(item);
                    }
                } catch (Exception e) {
                    callback.onFailure(e);
                    // Returning here keeps a failed page from also calling onSuccess with a
                    // partial list.
                    return;
                }
                callback.onSuccess(url, total, items);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    private static String encode(String s) {
        try {
            // String.valueOf turns a null into the text "null" before encoding, instead of
            // throwing; every Java platform must support UTF-8.
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
