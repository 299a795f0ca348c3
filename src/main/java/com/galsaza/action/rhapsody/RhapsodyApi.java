/*
 * Wraps a remote music catalogue and member library behind static calls that build request URLs
 * from RhapsodyUrls templates, fetch JSON through HttpClient2 and hand parsed model objects to
 * RhapsodyCallbacks listeners. Most read calls first look up ResponseCache by URL and a token and
 * deliver any cached copy at once, then request the same URL from the network, store the new body
 * and deliver again, so one call can reach its callback twice. Public reads put the fixed string
 * into the URL and key the cache with an empty token. Member reads fetch an AuthToken from
 * AccountManager under providerName, append its access token to the request URL only, and key the
 * cache with its cacheToken. Write calls send POST, PUT or DELETE requests with a Bearer header
 * and leave the cache alone, while the Sync variants read only the cache and return null on a
 * miss.
 */
package com.galsaza.action.rhapsody;

import android.content.Context;
import android.util.Log;

import com.galsaza.model.CacheEntry;
import com.galsaza.model.rhapsody.Album;
import com.galsaza.model.rhapsody.Artist;
import com.galsaza.model.rhapsody.ArtistDetail;
import com.galsaza.model.rhapsody.ArtistInfo;
import com.galsaza.model.rhapsody.AuthToken;
import com.galsaza.model.rhapsody.Genre;
import com.galsaza.model.rhapsody.Playlist;
import com.galsaza.model.rhapsody.Post;
import com.galsaza.model.rhapsody.Station;
import com.galsaza.model.rhapsody.Track;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.DefaultHeaders;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class keeps no state of its own apart from providerName; shared
 * state lives in the ResponseCache and AccountManager singletons. A cache hit is parsed and
 * delivered on the calling thread before the method returns, while network results arrive later
 * through HttpClient2's callback. Callers must therefore cope with a synchronous first delivery
 * and an asynchronous second one for the same request.
 */
public class RhapsodyApi {
    /**
     * Key passed with the uid to AccountManager.getAuthToken by every member call, so it selects
     * which stored token is sent. It is public and not final, so changing it at runtime changes
     * the token used by every later authenticated request.
     */
    public static String providerName = "Rhapsody";

    /**
     * Fetches posts and delivers them as the List<Post> built by parseArtists: first from cache,
     * then from the network.
     */
    public static void getPosts(int count, final int total, final RhapsodyCallbacks.ListCallback callback) {
        // The fixed string fills the template's first placeholder, then count and total follow in
        // that order; the resulting string is both the request URL and the cache key, so two calls
        // with the same count and total share one cache entry.
        final String url = String.format(RhapsodyUrls.postsUrl(), "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", count, total);
        // Serve the cached response first, then refresh from the network.
        CacheEntry entry = ResponseCache.getInstance().get(url, "");
        // An entry only counts as a hit when it exists and has a non-empty url; an entry stored
        // with an empty url is treated as a miss and nothing is delivered from it.
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                // The cached bytes are decoded with the platform default charset, matching
                // resp.body.getBytes() used when the entry was written, so the round trip gives
                // back the same text on the same device.
                String json = new String(entry.data);
                parseArtists(json, callback);
            }
        }

        // The network request is sent whether or not the cache hit, using only the default
        // headers; this public endpoint needs no member token. With a hit the callback sees the
        // cached list first and the fresh list second.
        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback() {
            // A null result is turned into a failure by calling this anonymous class's own
            // onFailure, so it reaches the caller's callback as an Exception with the message err
            // rather than being silently dropped.
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                // The cast assumes HttpClient2 reports success with an HttpResponse2; any other
                // result type would throw ClassCastException inside this callback. resp.body must
                // be non-null, because getBytes is called on it before parsing.
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                // The fresh body replaces whatever ResponseCache holds for this url and the empty
                // token, so the next call of getPosts or getEditorialPostsByGenre with the same
                // arguments serves this copy first.
                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = "";
                ResponseCache.getInstance().put(entry);
                // Parsing happens after the cache write, so a body that fails to parse is still
                // cached and will be served, and fail again, on the next call.
                parseArtists(resp.body, callback);

            }

            // Reached for transport errors and for the null checks above. After a cache hit the
            // caller can receive onSuccess with the cached list and then this onFailure for the
            // same call, so the UI should not clear cached results on failure alone.
            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }

    /**
     * Parses a JSON array of tracks through RhapsodyParser.parseTracks and hands the resulting
     * List of Track to a ListCallback. Used by the artist track, top track, member favourite,
     * library track and album track calls, both for cached bodies and for fresh network bodies.
     */
    private static void parsePosts(String json, RhapsodyCallbacks.ListCallback callback) {
        // An empty body, as judged by StringUtils.isEmpty, is reported as a failure before any
        // JSON parsing. With a null callback the method carries on, the JSONArray constructor
        // throws, and the catch block ends the call without notifying anyone.
        if (StringUtils.isEmpty(json) && callback != null) {
            callback.onFailure(new Exception("error"));
            return;
        }

        // Stays null only if parsing throws; on success the callback gets whatever list
        // parseTracks returns, which may be empty for an empty array such as [].
        List<Track> bCategories = null;
        try {
            JSONArray array = new JSONArray(json);
            bCategories = RhapsodyParser.parseTracks(array);

        } catch (JSONException e) {
            e.printStackTrace();

            // On a parse error the callback gets a new Exception with the fixed message error
            // rather than the JSONException itself, so the parser's message is visible only in the
            // printed stack trace.
            if (callback != null) {
                callback.onFailure(new Exception("error"));
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(bCategories);
        }
    }

    /**
     * Search variant of track parsing: same JSON array to Track list conversion as parsePosts, but
     * results and errors carry the search type, and successes also carry the query q, so a caller
     * running several searches at once can tell which reply belongs to which request.
     */
    private static void parseTrackSearch(String q, String json,String type, RhapsodyCallbacks.SearchCallback callback) {
        List<Track> bCategories = null;
        try {
            JSONArray array = new JSONArray(json);
            bCategories = RhapsodyParser.parseTracks(array);

        } catch (JSONException e) {
            e.printStackTrace();

            if (callback != null) {
                // The failure wraps only the localized message of the JSONException in a new
                // Throwable and tags it with type; the original stack is printed but not passed
                // on.
                callback.onFailure(new Throwable(e.getLocalizedMessage()), type);
                return;
            }
        }

        if (callback != null) {
            // Both type and q are echoed back unchanged, which lets the caller drop results for a
            // query that is no longer current.
            callback.onSuccess(bCategories, type, q);
        }
    }

    /**
     * Parses the array with parsePostList and delivers a List<Post>. Used by getPosts and
     * getEditorialPostsByGenre.
     */
    private static void parseArtists(String json, RhapsodyCallbacks.ListCallback callback) {
        List<Post> posts = null;
        try {
            JSONArray array = new JSONArray(json);
            posts = RhapsodyParser.parsePostList(array);

        } catch (JSONException e) {
            e.printStackTrace();

            if (callback != null) {
                // The JSONException is replaced by a Throwable holding only its localized message,
                // so listeners cannot inspect the original exception type; the full trace goes to
                // printStackTrace only.
                callback.onFailure(new Throwable(e.getLocalizedMessage()));
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(posts);
        }
    }

    /**
     * Fetches artists. Results arrive as the List<Artist> built by parsePlaylists, and count and total
     * follow the fixed string as in getPosts.
     */
    public static void getArtists(int count, final int total, final RhapsodyCallbacks.ListCallback callback) {
        // Same argument order as getPosts: the fixed string, then count, then total. The cache key
        // is this formatted string with an empty token, shared with every other caller using the
        // same paging values.
        final String url = String.format(RhapsodyUrls.artistsUrl(), "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", count, total);
        CacheEntry entry = ResponseCache.getInstance().get(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                String json = new String(entry.data);
                parsePlaylists(json, callback);
            }
        }

        // Network refresh for artists; the flow matches getPosts except that bodies go through
        // parsePlaylists, so the callback receives a List of Artist from both the cache and the
        // network path.
        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = "";
                ResponseCache.getInstance().put(entry);
                parsePlaylists(resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }

    /**
     * Fetches albums with the same cache then network flow as getPosts, formatting the fixed
     * string, count and total into albumsUrl and delivering a List of Album built by parseAlbums.
     */
    public static void getAlbums(int count, final int total, final RhapsodyCallbacks.ListCallback callback) {
        final String url = String.format(RhapsodyUrls.albumsUrl(), "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", count, total);
        CacheEntry entry = ResponseCache.getInstance().get(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                String json = new String(entry.data);
                parseAlbums(json, callback);
            }
        }

        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = "";
                ResponseCache.getInstance().put(entry);
                // Fresh album bodies go through parseAlbums, the same parser used for the cached
                // copy above, so both deliveries have the same element type.
                parseAlbums(resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }

    /**
     * Converts a JSON array into a List of Album with RhapsodyParser.parseAlbumList. Behaves the
     * same as parseShows; only getAlbums routes through this method.
     */
    private static void parseAlbums(String json, RhapsodyCallbacks.ListCallback callback) {
        List<Album> albums = null;
        try {
            JSONArray array = new JSONArray(json);
            albums = RhapsodyParser.parseAlbumList(array);

        } catch (JSONException e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()));
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(albums);
        }
    }

    /**
     * Fetches playlists. The items are built by parseRelatedList, which uses parsePlaylistList.
     */
    public static void getPlaylists(int count, final int total, final RhapsodyCallbacks.ListCallback callback) {
        // The fixed string, count and total fill playlistsUrl in that order; the formatted URL
        // doubles as the cache key with an empty token.
        final String url = String.format(RhapsodyUrls.playlistsUrl(), "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", count, total);
        CacheEntry entry = ResponseCache.getInstance().get(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                String json = new String(entry.data);
                parseRelatedList(json, callback);
            }
        }

        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = "";
                ResponseCache.getInstance().put(entry);
                parseRelatedList(resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }

    /**
     * Builds the list with parseArtistList and delivers it as a List<Artist>. Used by
     * getArtists and getAllArtistsInLibrary.
     */
    private static void parsePlaylists(String json, RhapsodyCallbacks.ListCallback callback) {
        // Holds the List of Artist from parseArtistList; it stays null only when the JSON array
        // cannot be parsed, in which case the failure branch returns first if a callback exists.
        List<Artist> artists = null;
        try {
            JSONArray array = new JSONArray(json);
            artists = RhapsodyParser.parseArtistList(array);

        } catch (JSONException e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()));
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(artists);
        }
    }

    /**
     * Search variant of artist parsing, used by search when type is artist: the array is converted
     * with parseArtistList and the result is returned with type and q so the caller can match it
     * to its query.
     */
    private static void parseArtistSearch(String q, String json, String type, RhapsodyCallbacks.SearchCallback callback) {
        List<Artist> artists = null;
        try {
            JSONArray array = new JSONArray(json);
            artists = RhapsodyParser.parseArtistList(array);

        } catch (JSONException e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()), type);
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(artists, type, q);
        }
    }

    /**
     * Fetches stations. The body is parsed by parseChartItems into Station objects, both from cache and
     * from the network.
     */
    public static void getStations(int count, final int total, final RhapsodyCallbacks.ListCallback callback) {
        // Builds the stations URL from the fixed string, count and total. Both the cached and the
        // fresh body go through parseChartItems, so listeners receive a List of Station.
        final String url = String.format(RhapsodyUrls.stationsUrl(), "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", count, total);
        CacheEntry entry = ResponseCache.getInstance().get(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                String json = new String(entry.data);
                parseChartItems(json, callback);
            }
        }

        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = "";
                ResponseCache.getInstance().put(entry);
                parseChartItems(resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }

    /**
     * Parses a JSON array into Album objects with parseAlbumList, the same way parseAlbums does.
     * It serves the show, artist album, artist show and library album calls.
     */
    private static void parseShows(String json, RhapsodyCallbacks.ListCallback callback) {
        // Starts as null and is replaced by the parsed list; listeners that get a successful call
        // always receive the value parseAlbumList returned, never this initial null, because a
        // parse error returns early when a callback is present.
        List<Album> albums = null;
        try {
            JSONArray array = new JSONArray(json);
            albums = RhapsodyParser.parseAlbumList(array);

        } catch (JSONException e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()));
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(albums);
        }
    }

    /**
     * Search variant of album parsing, reached from search when type is album; results carry type
     * and q, and parse errors carry type only.
     */
    private static void parseAlbumSearch(String q, String json, String type, RhapsodyCallbacks.SearchCallback callback) {
        List<Album> albums = null;
        try {
            JSONArray array = new JSONArray(json);
            albums = RhapsodyParser.parseAlbumList(array);

        } catch (JSONException e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()), type);
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(albums, type, q);
        }
    }

    /**
     * Fetches shows with the fixed string, count and total and delivers a List of Album through
     * parseShows, both from the cache and from the network.
     */
    public static void getShows(int count, final int total, final RhapsodyCallbacks.ListCallback callback) {
        final String url = String.format(RhapsodyUrls.showsUrl(), "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", count, total);
        CacheEntry entry = ResponseCache.getInstance().get(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                String json = new String(entry.data);
                parseShows(json, callback);
            }
        }

        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = "";
                ResponseCache.getInstance().put(entry);
                parseShows(resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }

    /**
     * Genre listing takes no paging arguments; only the fixed string is formatted into genresUrl,
     * so all callers share one cache entry keyed by that URL and an empty token.
     */
    public static void getGenres(final RhapsodyCallbacks.ListCallback callback) {
        final String url = String.format(RhapsodyUrls.genresUrl(), "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
        CacheEntry entry = ResponseCache.getInstance().get(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                String json = new String(entry.data);
                parseGenres(json, callback);
            }
        }

        // Network refresh for genres with the same null checks and cache write as the list calls
        // above; the fresh body is parsed by parseGenres.
        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = "";
                ResponseCache.getInstance().put(entry);
                parseGenres(resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });

    }

    /**
     * Converts a JSON array into a List of Genre through RhapsodyParser.parseGenreList and hands
     * it to the ListCallback, reporting a parse error as a Throwable carrying the exception's
     * localized message.
     */
    private static void parseGenres(String json, RhapsodyCallbacks.ListCallback callback) {
        List<Genre> genres = null;
        try {
            JSONArray array = new JSONArray(json);
            genres = RhapsodyParser.parseGenreList(array);

        } catch (JSONException e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()));
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(genres);
        }
    }

    /**
     * Here the genre id comes before the fixed string, followed by count, so the template's
     * placeholders must be in that order; the result is a List of Post built by parseArtists, the
     * same type getPosts delivers.
     */
    public static void getEditorialPostsByGenre(String id, int count, final RhapsodyCallbacks.ListCallback callback) {
        final String url = String.format(RhapsodyUrls.editorialPostsByGenreUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", count);
        CacheEntry entry = ResponseCache.getInstance().get(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                String json = new String(entry.data);
                parseArtists(json, callback);
            }
        }

        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = "";
                ResponseCache.getInstance().put(entry);
                String json = resp.body;
                // Logs the whole response body at info level before parsing, which helps match a
                // parse failure to the payload that caused it.
                Log.i("RHAPSODY", "getEditorialPostsByGenre  onSuccess: " + json);
                parseArtists(json, callback);

            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }

                // The log line runs after the callback, so an exception thrown by the listener
                // would skip it.
                Log.i("RHAPSODY", "getEditorialPostsByGenre  onFailure: " + e.getLocalizedMessage());
            }
        });
    }

    /**
     * Fetches one album by id. Uses ItemIdCallback so that every result and failure carries the id
     * back to the caller; this matters when several detail requests run at once and replies can
     * arrive out of order.
     */
    public static void getAlbumDetail(final String id, final RhapsodyCallbacks.ItemIdCallback callback) {
        final String url = String.format(RhapsodyUrls.albumDetailUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
        CacheEntry entry = ResponseCache.getInstance().get(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                String json = new String(entry.data);
                parseAlbumDetail(id, json, callback);
            }
        }

        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                // The raw body is logged before caching and parsing, so it is visible even when
                // parseAlbumDetail later rejects it.
                Log.i("RHAPSODY", "getAlbumDetail onSuccess: " + resp.body);
                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = "";
                ResponseCache.getInstance().put(entry);
                parseAlbumDetail(id, resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                Log.i("RHAPSODY", "getAlbumDetail onFailure: " + e.getMessage());
                if (callback != null) {
                    // The Exception is passed on together with the id, matching the ItemIdCallback
                    // contract used by parseAlbumDetail.
                    callback.onFailure(e, id);
                }

            }
        });
    }

    /**
     * Unlike the list parsers, the body must be a single JSON object; an array or empty body
     * raises JSONException and is reported as a failure tagged with id.
     */
    private static void parseAlbumDetail(String id, String json, RhapsodyCallbacks.ItemIdCallback callback) {
        Album album = null;
        try {
            JSONObject object = new JSONObject(json);
            album = RhapsodyParser.parseAlbum(object);

        } catch (JSONException e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()), id);
                return;
            }
        }

        if (callback != null) {
            // On success the parsed Album and the requesting id are delivered together; the id is
            // the argument the caller passed, not a value read from the JSON.
            callback.onSuccess(album, id);
        }
    }

    /**
     * Fetches biography text for id with the same cache then network flow; the callback receives
     * the body string itself, not a parsed model.
     */
    public static void getBiosBlurbs(String id, final RhapsodyCallbacks.ItemCallback callback) {
        final String url = String.format(RhapsodyUrls.biosBlurbsUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
        CacheEntry entry = ResponseCache.getInstance().get(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                String json = new String(entry.data);
                parseBiosBlurbs(json, callback);
            }
        }

        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = "";
                ResponseCache.getInstance().put(entry);
                // The raw body is cached and passed through unchanged, so a listener sees exactly
                // the text the server returned.
                parseBiosBlurbs(resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }

    /**
     * Performs no JSON parsing: a non-empty body is delivered as a String. The callback must be
     * non-null, since this method calls it without checking.
     */
    private static void parseBiosBlurbs(String json, RhapsodyCallbacks.ItemCallback callback) {
        if (StringUtils.isEmpty(json)) {
            callback.onFailure(new Throwable("no BiosBlurbs"));
            return;
        }

        callback.onSuccess(json);
    }

    /**
     * Fetches one artist by id and delivers an Artist object built by parseArtistDetail from a
     * single JSON object; the id fills the template before the fixed string.
     */
    public static void getArtistDetail(String id, final RhapsodyCallbacks.ItemCallback callback) {
        final String url = String.format(RhapsodyUrls.artistDetailUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
        CacheEntry entry = ResponseCache.getInstance().get(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                String json = new String(entry.data);
                parseArtistDetail(json, callback);
            }
        }

        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = "";
                ResponseCache.getInstance().put(entry);
                parseArtistDetail(resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }

    /**
     * Expects a single JSON object and converts it with RhapsodyParser.parseArtist into an Artist;
     * a body that is an array or not JSON is reported through onFailure.
     */
    private static void parseArtistDetail(String json, RhapsodyCallbacks.ItemCallback callback) {
        Artist artist = null;
        try {
            JSONObject object = new JSONObject(json);
            artist = RhapsodyParser.parseArtist(object);

        } catch (JSONException e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()));
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(artist);
        }
    }

    /**
     * Fetches further artist data for id; despite sharing a shape with getArtistDetail, the body
     * is turned into an ArtistDetail object by parseArtistInfo rather than an Artist.
     */
    public static void getArtistInfo(String id, final RhapsodyCallbacks.ItemCallback callback) {
        final String url = String.format(RhapsodyUrls.artistInfoUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
        CacheEntry entry = ResponseCache.getInstance().get(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                String json = new String(entry.data);
                parseArtistInfo(json, callback);
            }
        }

        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = "";
                ResponseCache.getInstance().put(entry);
                parseArtistInfo(resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }

    /**
     * Parses a single JSON object with RhapsodyParser.parseArtistDetail, so the value passed to
     * onSuccess is an ArtistDetail instance; listeners must cast accordingly.
     */
    private static void parseArtistInfo(String json, RhapsodyCallbacks.ItemCallback callback) {
        ArtistDetail artistDetail = null;
        try {
            JSONObject object = new JSONObject(json);
            artistDetail = RhapsodyParser.parseArtistDetail(object);

        } catch (JSONException e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()));
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(artistDetail);
        }
    }

    /**
     * Fetches an artist's albums. The array is parsed by parseShows into Album objects. Format
     * order is id, the fixed string, count, total.
     */
    public static void getArtistAlbums(final String id, int count, final int total, final RhapsodyCallbacks.ListCallback callback) {
        final String url = String.format(RhapsodyUrls.artistAlbumsUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", count, total);
        CacheEntry entry = ResponseCache.getInstance().get(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                String json = new String(entry.data);
                parseShows(json, callback);
            }
        }

        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = "";
                ResponseCache.getInstance().put(entry);
                parseShows(resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }

    /**
     * Fetches an artist's tracks. parsePosts turns them into Track objects. Format order is id,
     * the fixed string, count.
     */
    public static void getArtistTracks(final String id, int count, final RhapsodyCallbacks.ListCallback callback) {
        final String url = String.format(RhapsodyUrls.artistTracksUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", count);
        CacheEntry entry = ResponseCache.getInstance().get(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                String json = new String(entry.data);
                parsePosts(json, callback);
            }
        }

        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = "";
                ResponseCache.getInstance().put(entry);
                parsePosts(resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }

    /**
     * Fetches an artist's top tracks with id, the fixed string, count and total in that order;
     * parsePosts turns both the cached and the fresh body into a List of Track.
     */
    public static void getArtistTopTracks(final String id, int count, final int total, final RhapsodyCallbacks.ListCallback callback) {
        final String url = String.format(RhapsodyUrls.artistTopTracksUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", count, total);
        CacheEntry entry = ResponseCache.getInstance().get(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                String json = new String(entry.data);
                parsePosts(json, callback);
            }
        }

        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = "";
                ResponseCache.getInstance().put(entry);
                parsePosts(resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }

    /**
     * Fetches artists similar to id; the single JSON object is turned into an ArtistInfo by
     * parseSimilarArtists and delivered through an ItemCallback.
     */
    public static void getSimilarArtists(String id, final RhapsodyCallbacks.ItemCallback callback) {
        final String url = String.format(RhapsodyUrls.similarArtistsUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
        CacheEntry entry = ResponseCache.getInstance().get(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                String json = new String(entry.data);
                parseSimilarArtists(json, callback);
            }
        }

        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = "";
                ResponseCache.getInstance().put(entry);
                parseSimilarArtists(resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                // Logs the failure before forwarding it, so the message is recorded even when no
                // callback is attached.
                Log.i("RHAPSODY", "getSimilarArtists onFailure: " + e.getLocalizedMessage());
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }

    /**
     * Converts the single JSON object with RhapsodyParser.parseArtistInfo and delivers the
     * resulting ArtistInfo; an unparsable body is reported with the exception's localized message.
     */
    private static void parseSimilarArtists(String json, RhapsodyCallbacks.ItemCallback callback) {
        ArtistInfo artistInfo = null;
        try {
            JSONObject object = new JSONObject(json);
            artistInfo = RhapsodyParser.parseArtistInfo(object);

        } catch (JSONException e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()));
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(artistInfo);
        }
    }

    /**
     * Fetches items related to artist id with count; the body is an array parsed by
     * parseRelatedList into a List of Playlist.
     */
    public static void getArtistRelated(String id, int count, final RhapsodyCallbacks.ListCallback callback) {
        final String url = String.format(RhapsodyUrls.artistRelatedUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", count);
        CacheEntry entry = ResponseCache.getInstance().get(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                String json = new String(entry.data);
                parseRelatedList(json, callback);
            }
        }

        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = "";
                ResponseCache.getInstance().put(entry);
                parseRelatedList(resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }

    /**
     * Turns a JSON array into a List of Playlist with RhapsodyParser.parsePlaylistList. Serves the
     * playlist, related, artist playlist and library playlist calls, from cache and from network.
     */
    private static void parseRelatedList(String json, RhapsodyCallbacks.ListCallback callback) {
        List<Playlist> playlists = null;
        try {
            JSONArray array = new JSONArray(json);
            playlists = RhapsodyParser.parsePlaylistList(array);

        } catch (JSONException e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()));
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(playlists);
        }
    }

    /**
     * Single-object counterpart of parseRelatedList: the body must be one JSON object and is
     * converted into a Playlist. Its only caller is createPlaylistAndAddToLibrary, which receives
     * the created playlist this way.
     */
    private static void parseArtistRelated(String json, RhapsodyCallbacks.ItemCallback callback) {
        Playlist playlist = null;
        try {
            JSONObject object = new JSONObject(json);
            playlist = RhapsodyParser.parsePlaylist(object);

        } catch (JSONException e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()));
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(playlist);
        }
    }

    /**
     * Search variant for type playlist: the array becomes a List of Playlist and is delivered with
     * type and q.
     */
    private static void parseRelatedSearch(String q, String json, String type, RhapsodyCallbacks.SearchCallback callback) {
        List<Playlist> playlists = null;
        try {
            JSONArray array = new JSONArray(json);
            playlists = RhapsodyParser.parsePlaylistList(array);

        } catch (JSONException e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()), type);
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(playlists, type, q);
        }
    }

    /**
     * Fetches an artist's stations, parsed into Station objects by parseChartItems.
     */
    public static void getArtistStations(final String id, int count, final RhapsodyCallbacks.ListCallback callback) {
        final String url = String.format(RhapsodyUrls.artistStationsUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", count);
        CacheEntry entry = ResponseCache.getInstance().get(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                String json = new String(entry.data);
                parseChartItems(json, callback);
            }
        }

        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = "";
                ResponseCache.getInstance().put(entry);
                parseChartItems(resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }

    /**
     * Fetches an artist's shows with id, the fixed string and count; bodies go through parseShows,
     * so listeners receive a List of Album.
     */
    public static void getArtistShows(final String id, int count, final RhapsodyCallbacks.ListCallback callback) {
        final String url = String.format(RhapsodyUrls.artistShowsUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", count);
        CacheEntry entry = ResponseCache.getInstance().get(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                String json = new String(entry.data);
                parseShows(json, callback);
            }
        }

        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = "";
                ResponseCache.getInstance().put(entry);
                parseShows(resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }

    /**
     * Fetches an artist's playlists, parsed by parseRelatedList into Playlist objects.
     */
    public static void getArtistPlaylists(String id, final int count, final RhapsodyCallbacks.ListCallback callback) {
        final String url = String.format(RhapsodyUrls.artistPlaylistsUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", count);
        CacheEntry entry = ResponseCache.getInstance().get(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                String json = new String(entry.data);
                parseRelatedList(json, callback);
            }
        }

        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = "";
                ResponseCache.getInstance().put(entry);
                parseRelatedList(resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }

    /**
     * Fetches chart entries for id; the array is parsed by parseChartItems, so the callback
     * receives a List of Station, the same type as the station calls.
     */
    public static void getChartItems(String id, final RhapsodyCallbacks.ListCallback callback) {
        final String url = String.format(RhapsodyUrls.chartItemsUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
        CacheEntry entry = ResponseCache.getInstance().get(url, "");
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                String json = new String(entry.data);
                parseChartItems(json, callback);
            }
        }

        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = "";
                ResponseCache.getInstance().put(entry);
                parseChartItems(resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }

    /**
     * Converts a JSON array into a List of Station with RhapsodyParser.parseStationList and
     * delivers it. Shared by the station, artist station, chart and programmed station calls.
     */
    private static void parseChartItems(String json, RhapsodyCallbacks.ListCallback callback) {
        List<Station> stations = null;
        try {
            JSONArray array = new JSONArray(json);
            stations = RhapsodyParser.parseStationList(array);

        } catch (JSONException e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()));
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(stations);
        }
    }

    /**
     * The cache flag gates only the read. With cache false the cached copy is skipped, but the
     * network response is still written to the cache and parsed as albums.
     */
    public static void getArtistAlbumsCached(String id, final RhapsodyCallbacks.ListCallback callback, boolean cache) {
        final String url = String.format(RhapsodyUrls.artistAlbumsCachedUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
        // With cache true this behaves like getArtistAlbums; with cache false the callback is
        // called once, only after the network replies.
        if (cache) {
            CacheEntry entry = ResponseCache.getInstance().get(url, "");
            if (entry != null && entry.url != null && entry.url.length() > 0) {
                if (callback != null) {
                    String json = new String(entry.data);
                    parseShows(json, callback);
                }
            }
        }

        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = "";
                ResponseCache.getInstance().put(entry);
                parseShows(resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }

    /**
     * Fetches one post by id. The cache flag controls only the read; the fresh body is always
     * written back, and results and failures carry id through ItemIdCallback.
     */
    public static void getPostDetail(final String id, final RhapsodyCallbacks.ItemIdCallback callback, boolean cache) {
        final String url = String.format(RhapsodyUrls.postDetailUrl(), id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
        if (cache) {
            CacheEntry entry = ResponseCache.getInstance().get(url, "");
            if (entry != null && entry.url != null && entry.url.length() > 0) {
                if (callback != null) {
                    String json = new String(entry.data);
                    parsePostDetail(id, json, callback);
                }
            }
        }

        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                HttpResponse2 resp = (HttpResponse2)result;

                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                // The body is logged before caching, so the payload is visible even when it later
                // fails to parse as an object.
                Log.i("RHAPSODY", "getPostDetail onSuccess: " + resp.body);
                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = "";
                ResponseCache.getInstance().put(entry);
                parsePostDetail(id, resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e, id);
                }

                Log.i("RHAPSODY", "getPostDetail onFailure: " + e.getMessage());
            }
        });
    }

    /**
     * Expects a single JSON object and converts it with RhapsodyParser.parsePost into a Post,
     * delivered together with id; a parse error is reported with id as well.
     */
    private static void parsePostDetail(String id, String json, RhapsodyCallbacks.ItemIdCallback callback) {
        Post post = null;
        try {
            JSONObject object = new JSONObject(json);
            post = RhapsodyParser.parsePost(object);

        } catch (JSONException e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()), id);
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(post, id);
        }
    }

    /**
     * Runs a catalogue search; the same request URL serves every result type, and type selects
     * which parser reads the body. The callback gets results tagged with type and q.
     */
    public static void search(final int count, final String q, final String type, final RhapsodyCallbacks.SearchCallback callback) {
        // Argument order is the fixed string, count, q and type. String.format inserts q and type
        // as given, so the caller supplies them in the form the URL needs; the formatted string is
        // also the cache key.
        final String url = String.format(RhapsodyUrls.searchUrl(), "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", count, q, type);
        Log.i("RHAPSODY", "searchUrl:" + url);

        CacheEntry entry = ResponseCache.getInstance().get(url, "");
        // The callback check is folded into the hit condition, so with a null callback the cached
        // entry is not even decoded.
        if (entry != null && entry.url != null && entry.url.length() > 0 && callback != null) {
            String json = new String(entry.data);
            // Only artist, track, album and playlist are recognised; any other type delivers
            // nothing from the cache, and type must be non-null because equals is called on it.
            if (type.equals("artist")) {
                parseArtistSearch(q, json, type, callback);
            } else if (type.equals("track")) {
                parseTrackSearch(q, json, type, callback);
            } else if (type.equals("album")) {
                parseAlbumSearch(q, json, type, callback);
            } else if (type.equals("playlist")) {
                parseRelatedSearch(q, json, type, callback);
            }
        }

        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                HttpResponse2 resp = (HttpResponse2)result;

                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = "";
                ResponseCache.getInstance().put(entry);
                Log.i("RHAPSODY", "search onSuccess: " + type + "  " + resp.body);
                // Same dispatch as for the cached copy. For an unrecognised type the fresh body is
                // still cached and logged, but the callback receives neither success nor failure.
                if (type.equals("artist")) {
                    parseArtistSearch(q, resp.body, type, callback);
                } else if (type.equals("track")) {
                    parseTrackSearch(q, resp.body, type, callback);
                } else if (type.equals("album")) {
                    parseAlbumSearch(q, resp.body, type, callback);
                } else if (type.equals("playlist")) {
                    parseRelatedSearch(q, resp.body, type, callback);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    // Failures carry only type, not q, so a caller with two pending searches of
                    // the same type cannot tell them apart from this call alone.
                    callback.onFailure(e, type);
                }

                Log.i("RHAPSODY", "onFailure: " + type + "  " + e.getLocalizedMessage());
            }
        });
    }

    /**
     * Member call: reads the signed-in user's favourite tracks for uid. Paging values count and
     * total fill the template; the cache flag gates only the read of a stored copy.
     */
    public static void getMemberFavoriteTracks(String uid, int count, int total, final RhapsodyCallbacks.ListCallback callback, boolean cache) {
        // The token must be non-null for this uid and provider, since its cacheToken and
        // accessToken fields are read directly below.
        AuthToken token = AccountManager.getInstance().getAuthToken(uid, providerName);
        // No fixed string is formatted here; the member endpoint is authorised by the access token
        // appended to the request instead.
        final String url = String.format(RhapsodyUrls.memberFavoriteTracksUrl(), count, total);
        Log.i("RHAPSODY", "getMemberFavoriteTracks url:" + url);
        if (cache) {
            // The cache key pairs the URL with the token's cacheToken, so entries stored under a
            // different token value are not returned for this user.
            CacheEntry entry = ResponseCache.getInstance().get(url, token.cacheToken);
            if (entry != null && entry.url != null && entry.url.length() > 0) {
                if (callback != null) {
                    String json = new String(entry.data);
                    parsePosts(json, callback);
                }
            }
        }

        // The access token is appended with an ampersand, so the formatted template must already
        // contain a query part. It is added only to the request URL, not to the url variable used
        // as the cache key.
        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url + "&access_token=" + token.accessToken, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                Log.i("RHAPSODY", "getMemberFavoriteTracks onSuccess: " + resp.body);
                CacheEntry entry = new CacheEntry();
                // The entry stores the URL without the access token and is tagged with cacheToken;
                // getMemberFavoriteTracksSync reads this same entry when called with the same uid,
                // count and total.
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = token.cacheToken;
                ResponseCache.getInstance().put(entry);
                parsePosts(resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }

    /**
     * Synchronous, cache-only read of the favourites stored by getMemberFavoriteTracks. It never
     * touches the network, so it returns data only after an asynchronous call with the same uid,
     * count and total has succeeded at least once.
     */
    public static List<Track> getMemberFavoriteTracksSync(String uid, int count, int total) {
        AuthToken token = AccountManager.getInstance().getAuthToken(uid, providerName);
        List<Track> tracks = null;
        final String url = String.format(RhapsodyUrls.memberFavoriteTracksUrl(), count, total);
        // Looks up exactly the key the asynchronous variant writes: the formatted URL without the
        // access token, plus the token's cacheToken.
        CacheEntry entry = ResponseCache.getInstance().get(url, token.cacheToken);
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            String json = new String(entry.data);

            try {
                JSONArray array = new JSONArray(json);
                tracks = RhapsodyParser.parseTracks(array);

            } catch (JSONException e) {
                e.printStackTrace();

            }
        }

        // Returns null both on a cache miss and on a parse error, and returns the parsed list
        // otherwise; callers cannot tell the two null cases apart.
        return tracks;
    }

    /**
     * Member call for library tracks with no paging arguments; the cache is read unconditionally
     * and the result is a List of Track from parsePosts.
     */
    public static void getLibraryTracks(String uid, final RhapsodyCallbacks.ListCallback callback) {
        AuthToken token = AccountManager.getInstance().getAuthToken(uid, providerName);
        // With no arguments String.format only processes escapes in the template; a conversion
        // specifier in it would throw MissingFormatArgumentException.
        final String url = String.format(RhapsodyUrls.libraryTracksUrl());
        CacheEntry entry = ResponseCache.getInstance().get(url, token.cacheToken);
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                String json = new String(entry.data);
                parsePosts(json, callback);
            }
        }

        // A question mark starts the query here, so the template must not already contain one;
        // compare the ampersand used where count and length are formatted in.
        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url + "?access_token=" + token.accessToken, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = token.cacheToken;
                ResponseCache.getInstance().put(entry);
                parsePosts(resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }

    /**
     * Member call for library tracks with paging; count and length fill the template in that
     * order, and the cache flag gates only the read.
     */
    public static void getAllTracksInLibrary(String uid, int count, int length, final RhapsodyCallbacks.ListCallback callback, boolean cache) {
        AuthToken token = AccountManager.getInstance().getAuthToken(uid, providerName);
        final String url = String.format(RhapsodyUrls.allTracksInLibraryUrl(), count, length);
        if (cache) {
            CacheEntry entry = ResponseCache.getInstance().get(url, token.cacheToken);
            if (entry != null && entry.url != null && entry.url.length() > 0) {
                if (callback != null) {
                    String json = new String(entry.data);
                    parsePosts(json, callback);
                }
            }
        }

        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url + "&access_token=" + token.accessToken, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                Log.i("RHAPSODY", "getAllTracksInLibrary onSuccess: " + resp.body);
                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = token.cacheToken;
                ResponseCache.getInstance().put(entry);
                parsePosts(resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }

    /**
     * Cache-only companion of getAllTracksInLibrary. It builds the same URL from count and length
     * and reads the entry under the token's cacheToken, returning null on a miss or parse error.
     */
    public static List<Track> getAllTracksInLibrarySync(String uid, int count, int length) {
        AuthToken token = AccountManager.getInstance().getAuthToken(uid, providerName);
        List<Track> tracks = null;
        final String url = String.format(RhapsodyUrls.allTracksInLibraryUrl(), count, length);
        CacheEntry entry = ResponseCache.getInstance().get(url, token.cacheToken);
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            String json = new String(entry.data);

            try {
                JSONArray array = new JSONArray(json);
                tracks = RhapsodyParser.parseTracks(array);

            } catch (JSONException e) {
                e.printStackTrace();

            }
        }

        return tracks;
    }

    /**
     * Member call for library artists; the body is parsed by parsePlaylists, so the callback
     * receives a List of Artist, and the cache read is not optional.
     */
    public static void getAllArtistsInLibrary(String uid, final RhapsodyCallbacks.ListCallback callback) {
        AuthToken token = AccountManager.getInstance().getAuthToken(uid, providerName);
        final String url = String.format(RhapsodyUrls.allArtistsInLibraryUrl());
        CacheEntry entry = ResponseCache.getInstance().get(url, token.cacheToken);
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                String json = new String(entry.data);
                parsePlaylists(json, callback);
            }
        }

        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url + "?access_token=" + token.accessToken, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                Log.i("RHAPSODY", "getAllArtistsInLibrary onSuccess: " + resp.body);
                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = token.cacheToken;
                ResponseCache.getInstance().put(entry);
                parsePlaylists(resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }

    /**
     * Member call for one artist's albums in the library: id, count and length fill the template
     * in that order, the cache is read unconditionally, and bodies go through parseShows to give a
     * List of Album.
     */
    public static void getAllArtistAlbumsInLibrary(String uid, String id, int count, int length, final RhapsodyCallbacks.ListCallback callback) {
        AuthToken token = AccountManager.getInstance().getAuthToken(uid, providerName);
        final String url = String.format(RhapsodyUrls.allArtistAlbumsInLibraryUrl(), id, count, length);
        CacheEntry entry = ResponseCache.getInstance().get(url, token.cacheToken);
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                String json = new String(entry.data);
                parseShows(json, callback);
            }
        }

        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url + "&access_token=" + token.accessToken, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                Log.i("RHAPSODY", "getAllArtistAlbumsInLibrary onSuccess: " + resp.body);
                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = token.cacheToken;
                ResponseCache.getInstance().put(entry);
                parseShows(resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }

    /**
     * Member call for all library albums; the cache flag gates only the read, and both paths
     * deliver a List of Album via parseShows.
     */
    public static void getAllAlbumsInLibrary(String uid, final RhapsodyCallbacks.ListCallback callback, boolean cache) {
        AuthToken token = AccountManager.getInstance().getAuthToken(uid, providerName);
        final String url = String.format(RhapsodyUrls.allAlbumsInLibraryUrl());
        if (cache) {
            CacheEntry entry = ResponseCache.getInstance().get(url, token.cacheToken);
            if (entry != null && entry.url != null && entry.url.length() > 0) {
                if (callback != null) {
                    String json = new String(entry.data);
                    parseShows(json, callback);
                }
            }
        }

        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url + "?access_token=" + token.accessToken, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                Log.i("RHAPSODY", "getAllAlbumsInLibrary onSuccess: " + resp.body);
                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = token.cacheToken;
                ResponseCache.getInstance().put(entry);
                parseShows(resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                Log.i("RHAPSODY", "getAllAlbumsInLibrary onFailure: " + e.getLocalizedMessage());
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }

    /**
     * Cache-only read of the album list stored by getAllAlbumsInLibrary under the token's
     * cacheToken; returns null on a miss or when the stored text is not a JSON array.
     */
    public static List<Album> getAllAlbumsInLibrarySync(String uid) {
        AuthToken token = AccountManager.getInstance().getAuthToken(uid, providerName);
        List<Album> albums = null;
        final String url = String.format(RhapsodyUrls.allAlbumsInLibraryUrl());
        CacheEntry entry = ResponseCache.getInstance().get(url, token.cacheToken);
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            String json = new String(entry.data);

            try {
                JSONArray array = new JSONArray(json);
                albums = RhapsodyParser.parseAlbumList(array);

            } catch (JSONException e) {
                e.printStackTrace();

            }
        }

        return albums;
    }

    /**
     * Member call for programmed stations in the library; the cache is read unconditionally and
     * bodies are parsed by parseChartItems into a List of Station.
     */
    public static void getAllProgrammedStationsInLibrary(String uid, final RhapsodyCallbacks.ListCallback callback) {
        AuthToken token = AccountManager.getInstance().getAuthToken(uid, providerName);
        final String url = String.format(RhapsodyUrls.allProgrammedStationsInLibraryUrl());
        CacheEntry entry = ResponseCache.getInstance().get(url, token.cacheToken);
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            if (callback != null) {
                String json = new String(entry.data);
                parseChartItems(json, callback);
            }
        }

        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url + "?access_token=" + token.accessToken, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                Log.i("RHAPSODY", "getAllProgrammedStationsInLibrary onSuccess: " + resp.body);
                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = token.cacheToken;
                ResponseCache.getInstance().put(entry);
                parseChartItems(resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }

    /**
     * Cache-only companion of getAllProgrammedStationsInLibrary; it performs no request and
     * returns null until an asynchronous fetch has stored a parsable body for this token.
     */
    public static List<Station> getAllProgrammedStationsInLibrarySync(String uid) {
        AuthToken token = AccountManager.getInstance().getAuthToken(uid, providerName);
        List<Station> stations = null;
        final String url = String.format(RhapsodyUrls.allProgrammedStationsInLibraryUrl());
        CacheEntry entry = ResponseCache.getInstance().get(url, token.cacheToken);
        if (entry != null && entry.url != null && entry.url.length() > 0) {
            String json = new String(entry.data);

            try {
                JSONArray array = new JSONArray(json);
                stations = RhapsodyParser.parseStationList(array);

            } catch (JSONException e) {
                e.printStackTrace();

            }
        }

        return stations;
    }

    /**
     * Member call for library playlists; the cache flag gates only the read, and both paths
     * produce a List of Playlist through parseRelatedList.
     */
    public static void getAllPlaylistsInLibrary(String uid, final RhapsodyCallbacks.ListCallback callback, boolean cache) {
        AuthToken token = AccountManager.getInstance().getAuthToken(uid, providerName);
        final String url = String.format(RhapsodyUrls.allPlaylistsInLibraryUrl());
        if (cache) {
            CacheEntry entry = ResponseCache.getInstance().get(url, token.cacheToken);
            if (entry != null && entry.url != null && entry.url.length() > 0) {
                if (callback != null) {
                    String json = new String(entry.data);
                    parseRelatedList(json, callback);
                }
            }
        }

        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url + "?access_token=" + token.accessToken, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                Log.i("RHAPSODY", "getAllPlaylistsInLibrary onSuccess: " + resp.body);
                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = token.cacheToken;
                ResponseCache.getInstance().put(entry);
                parseRelatedList(resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                Log.i("RHAPSODY", "getAllPlaylistsInLibrary onFailure: " + e.getLocalizedMessage());
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }

    /**
     * Creates a playlist named name with a form POST authorised by a Bearer header. Nothing is
     * read from or written to ResponseCache, so cached playlist lists do not include the new
     * playlist until they are fetched again.
     */
    public static void createPlaylistAndAddToLibrary(String uid, String name, final RhapsodyCallbacks.ItemCallback callback) {
        AuthToken token = AccountManager.getInstance().getAuthToken(uid, providerName);
        Log.i("RHAPSODY", "name:" + name);
        final String url = String.format(RhapsodyUrls.createPlaylistUrl());
        final List<HttpClient2.Param> header = DefaultHeaders.getDefaultHeaders();
        // The Authorization header is appended to the list returned by getDefaultHeaders; the
        // access token goes in this header, unlike the read calls that put it in the query string.
        header.add(new HttpClient2.Param("Authorization", "Bearer " + token.accessToken));

        List<HttpClient2.Param> params = new ArrayList<>();
        // The playlist name is sent as a single form field called name.
        params.add(new HttpClient2.Param("name", name));

        // Note the argument order of postFormWithHeaders: URL, callback, headers and then form
        // fields, which differs from getWithHeaders.
        HttpClient2.postFormWithHeaders(url, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }


                Log.i("RHAPSODY", "createPlaylistAndAddToLibrary onSuccess: " + resp.body);
                // The server's reply is expected to be one JSON object describing the created
                // playlist; parseArtistRelated turns it into a Playlist for the ItemCallback.
                parseArtistRelated(resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                Log.i("RHAPSODY", "createPlaylistAndAddToLibrary onFailure: " + e.getMessage());
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        }, header, params);
    }

    /**
     * Deletes playlist id through deleteWithHeaders with a Bearer header, and the callback
     * gets the raw client result. ResponseCache is left unchanged, so a cached list that still
     * holds the playlist is served first on its next read.
     */
    public static void deletePlaylist(String uid, String id, EmptyCallback callback) {
        AuthToken token = AccountManager.getInstance().getAuthToken(uid, providerName);
        final String url = String.format(RhapsodyUrls.deletePlaylistUrl(), id);
        List<HttpClient2.Param> header = DefaultHeaders.getDefaultHeaders();
        header.add(new HttpClient2.Param("Authorization", "Bearer " + token.accessToken));

        HttpClient2.deleteWithHeaders(header, url, callback);
    }

    /**
     * Adds one track to playlistId with a form POST carrying the track as an id field; the
     * caller's EmptyCallback receives HttpClient2's raw result, unparsed.
     */
    public static void addPlaylistTrack(String uid, String trackId, String playlistId, EmptyCallback callback) {
        AuthToken token = AccountManager.getInstance().getAuthToken(uid, providerName);
        final String url = String.format(RhapsodyUrls.addPlaylistTrackUrl(), playlistId);
        List<HttpClient2.Param> params = new ArrayList<>();
        params.add(new HttpClient2.Param("id", trackId));

        List<HttpClient2.Param> header = DefaultHeaders.getDefaultHeaders();
        header.add(new HttpClient2.Param("Authorization", "Bearer " + token.accessToken));

        HttpClient2.postFormWithHeaders(url, callback, header, params);
    }

    /**
     * Replaces or sets tracks on playlist id with a PUT form request, sending one id field per
     * track.
     */
    public static void addTracksToPlaylist(String uid, List<Track> tracks, String id, EmptyCallback callback) {
        AuthToken token = AccountManager.getInstance().getAuthToken(uid, providerName);
        final String url = String.format(RhapsodyUrls.addTracksToPlaylistUrl(), id);

        List<HttpClient2.Param> params = new ArrayList<>();
        // Each track adds its own id field, so the form repeats the key; for tracks with ids a, b
        // and c the form carries id=a, id=b and id=c in list order. A null or empty list sends the
        // PUT with no fields.
        if (tracks != null && tracks.size() > 0) {
            for (int i = 0; i < tracks.size(); i++) {
                params.add(new HttpClient2.Param("id", tracks.get(i).id));
            }
        }

        List<HttpClient2.Param> header = DefaultHeaders.getDefaultHeaders();
        header.add(new HttpClient2.Param("Authorization", "Bearer " + token.accessToken));
        // putForm takes the callback before headers and fields, like postFormWithHeaders; the
        // callback gets the raw client result.
        HttpClient2.putForm(url, callback, header, params);
    }

    /**
     * Removes item id from the library with a DELETE request. Cached library lists are
     * left unchanged.
     */
    public static void removeItemFromLibrary(String uid, String id, EmptyCallback callback) {
        AuthToken token = AccountManager.getInstance().getAuthToken(uid, providerName);
        final String url = String.format(RhapsodyUrls.removeItemFromLibraryUrl(), id);
        List<HttpClient2.Param> header = DefaultHeaders.getDefaultHeaders();
        header.add(new HttpClient2.Param("Authorization", "Bearer " + token.accessToken));

        HttpClient2.deleteWithHeaders(header, url, callback);
    }

    /**
     * Adds item id to the member library with a form POST; no id appears in the URL, only in the
     * id form field.
     */
    public static void addItemToLibrary(String uid, String id, EmptyCallback callback) {
        AuthToken token = AccountManager.getInstance().getAuthToken(uid, providerName);
        final String url = String.format(RhapsodyUrls.addItemToLibraryUrl());
        List<HttpClient2.Param> params = new ArrayList<>();
        params.add(new HttpClient2.Param("id", id));

        List<HttpClient2.Param> header = DefaultHeaders.getDefaultHeaders();
        header.add(new HttpClient2.Param("Authorization", "Bearer " + token.accessToken));

        HttpClient2.postFormWithHeaders(url, callback, header, params);
    }

    /**
     * Removes id from favorites with a DELETE request with a Bearer header.
     */
    public static void removeFromFavorites(String uid, String id, EmptyCallback callback) {
        AuthToken token = AccountManager.getInstance().getAuthToken(uid, providerName);
        final String url = String.format(RhapsodyUrls.removeFromFavoritesUrl(), id);
        final List<HttpClient2.Param> header = DefaultHeaders.getDefaultHeaders();
        header.add(new HttpClient2.Param("Authorization", "Bearer " + token.accessToken));

        HttpClient2.deleteWithHeaders(header, url, callback);
    }

    /**
     * Adds track id to favourites with a PUT whose body is JSON rather than form fields; the
     * wrapper callback turns an empty reply into a failure and passes the body text on success.
     */
    public static void addTrackToFavorites(String uid, Context context, String id, final EmptyCallback callback) {
        AuthToken token = AccountManager.getInstance().getAuthToken(uid, providerName);
        final String url = String.format(RhapsodyUrls.addTrackToFavoritesUrl());

        final List<HttpClient2.Param> header = DefaultHeaders.getDefaultHeaders();
        header.add(new HttpClient2.Param("Authorization", "Bearer " + token.accessToken));

        // The body takes the shape favorites holding an array of objects with id; for id t1 it is
        // {"favorites":[{"id":"t1"}]}.
        final JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();

        try {
            StringEntity se = null;

            JSONObject object1 = new JSONObject();
            object1.put("id", id);
            // put with index 0 places the single entry at the start of the empty array.
            array.put(0, object1);

            object.put("favorites", array);
            se = new StringEntity(object.toString());

        } catch (JSONException e) {
            Log.i("RHAPSODY", "JSONException");
            e.printStackTrace();

        } catch (UnsupportedEncodingException e) {
            Log.i("RHAPSODY", "UnsupportedEncodingException");
            e.printStackTrace();
        }

        // Logs only the inner array; the request body sent is the whole object built above.
        Log.i("RHAPSODY", "Add_Track_To_Favorites json: " + array.toString());

        // putBody sends object.toString() as the request body together with the Bearer header
        // list.
        HttpClient2.putBody(url, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    if (callback != null)
                        callback.onFailure(new Exception("error"));
                    return;
                }

                HttpResponse2 resp = (HttpResponse2)result;
                // An empty reply body is treated as a failure here, unlike the form calls, which
                // hand the raw result to the caller without inspection.
                if (resp == null || StringUtils.isEmpty(resp.body)) {
                    if (callback != null)
                        callback.onFailure(new Exception("error"));
                    return;
                }

                Log.i("RHAPSODY", "Add_Track_To_Favorites onSuccess2: " + resp.body);

                // On success the listener gets the response body string, not the HttpResponse2
                // object.
                if (callback != null)
                    callback.onSuccess(resp.body);
            }

            @Override
            public void onFailure(Exception e) {
                Log.i("RHAPSODY", "Add_Track_To_Favorites onFailure1:        " + e.getMessage());
                if (callback != null)
                    callback.onFailure(e);
            }
        }, header, object.toString());
    }

    /**
     * Deletes station id with a DELETE request with a Bearer header. Cached lists keep the
     * station until their next network refresh.
     */
    public static void deleteStation(String uid, String id, EmptyCallback callback) {
        AuthToken token = AccountManager.getInstance().getAuthToken(uid, providerName);
        final String url = String.format(RhapsodyUrls.deleteStationUrl(), id);
        List<HttpClient2.Param> header = DefaultHeaders.getDefaultHeaders();
        header.add(new HttpClient2.Param("Authorization", "Bearer " + token.accessToken));

        HttpClient2.deleteWithHeaders(header, url, callback);
    }

    /**
     * Deletes post id with a DELETE request carrying the Bearer header; the caller's callback
     * receives HttpClient2's raw result and cached post lists keep the post until refreshed.
     */
    public static void deletePost(String uid, String id, EmptyCallback callback) {
        AuthToken token = AccountManager.getInstance().getAuthToken(uid, providerName);
        final String url = String.format(RhapsodyUrls.deletePostUrl(), id);
        List<HttpClient2.Param> header = DefaultHeaders.getDefaultHeaders();
        header.add(new HttpClient2.Param("Authorization", "Bearer " + token.accessToken));

        HttpClient2.deleteWithHeaders(header, url, callback);
    }

    /**
     * Deletes album id from the member's collection with a DELETE request; cached album lists are
     * not touched.
     */
    public static void deleteAlbum(String uid, String id, EmptyCallback callback) {
        AuthToken token = AccountManager.getInstance().getAuthToken(uid, providerName);
        final String url = String.format(RhapsodyUrls.deleteAlbumUrl(), id);
        List<HttpClient2.Param> header = DefaultHeaders.getDefaultHeaders();
        header.add(new HttpClient2.Param("Authorization", "Bearer " + token.accessToken));

        HttpClient2.deleteWithHeaders(header, url, callback);
    }


    /**
     * Adds artist id to the library with a form POST whose single id field names the artist; the
     * callback receives the raw client result.
     */
    public static void addArtistToLibrary(String uid, String id, EmptyCallback callback) {
        AuthToken token = AccountManager.getInstance().getAuthToken(uid, providerName);
        final String url = String.format(RhapsodyUrls.addArtistToLibraryUrl());

        List<HttpClient2.Param> params = new ArrayList<>();
        params.add(new HttpClient2.Param("id", id));

        List<HttpClient2.Param> header = DefaultHeaders.getDefaultHeaders();
        header.add(new HttpClient2.Param("Authorization", "Bearer " + token.accessToken));

        HttpClient2.postFormWithHeaders(url, callback, header, params);
    }

    /**
     * Adds playlist id to the library with a form POST carrying one id field; cached library
     * playlist lists stay as they were until their next network refresh.
     */
    public static void addPlaylistToLibrary(String uid, String id, EmptyCallback callback) {
        AuthToken token = AccountManager.getInstance().getAuthToken(uid, providerName);
        final String url = String.format(RhapsodyUrls.addPlaylistToLibraryUrl());

        List<HttpClient2.Param> params = new ArrayList<>();
        params.add(new HttpClient2.Param("id", id));

        List<HttpClient2.Param> header = DefaultHeaders.getDefaultHeaders();
        header.add(new HttpClient2.Param("Authorization", "Bearer " + token.accessToken));

        HttpClient2.postFormWithHeaders(url, callback, header, params);
    }

    /**
     * Removes artist id from the library with a DELETE request. Cached library lists are
     * not updated.
     */
    public static void removeArtistFromLibrary(String uid, String id, EmptyCallback callback) {
        AuthToken token = AccountManager.getInstance().getAuthToken(uid, providerName);
        final String url = String.format(RhapsodyUrls.removeArtistFromLibraryUrl(), id);
        List<HttpClient2.Param> header = DefaultHeaders.getDefaultHeaders();
        header.add(new HttpClient2.Param("Authorization", "Bearer " + token.accessToken));

        HttpClient2.deleteWithHeaders(header, url, callback);
    }

    /**
     * Member call for one album's tracks in the library; note that cache comes before callback in
     * this signature. The flag gates only the read, and bodies are parsed by parsePosts into a
     * List of Track.
     */
    public static void getAlbumsTracksInLibrary(String uid, String id, boolean cache, final RhapsodyCallbacks.ListCallback callback) {
        AuthToken token = AccountManager.getInstance().getAuthToken(uid, providerName);
        final String url = String.format(RhapsodyUrls.albumsTracksInLibraryUrl(), id);
        // Only the default headers are sent; authorisation travels as the access_token query
        // parameter appended below.
        List<HttpClient2.Param> header = DefaultHeaders.getDefaultHeaders();
        if (cache) {
            CacheEntry entry = ResponseCache.getInstance().get(url, token.cacheToken);
            if (entry != null && entry.url != null && entry.url.length() > 0) {
                if (callback != null) {
                    String json = new String(entry.data);
                    parsePosts(json, callback);
                }
            }
        }

        HttpClient2.getWithHeaders(header, url + "?access_token=" + token.accessToken, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                Log.i("RHAPSODY", "getAlbumsTracksInLibrary onSuccess: " + resp.body);
                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = token.cacheToken;
                ResponseCache.getInstance().put(entry);
                parsePosts(resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }

    /**
     * Fetches one track by id straight from the network; unlike the other reads it does not
     * consult the cache first, so the callback is called at most once.
     */
    public static void getTrackDetail(String trackId, final RhapsodyCallbacks.ItemCallback callback) {
        final String url = String.format(RhapsodyUrls.trackDetailUrl(), trackId, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");

        HttpClient2.getWithHeaders(DefaultHeaders.getDefaultHeaders(), url, new EmptyCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse2 resp = (HttpResponse2)result;
                if (resp == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                Log.i("RHAPSODY", "trackDetail onSuccess: " + resp.body);
                // The body is still stored under the URL and an empty token, so other code
                // querying ResponseCache with the same URL can find it even though this method
                // never reads it.
                CacheEntry entry = new CacheEntry();
                entry.url = url;
                entry.data = resp.body.getBytes();
                entry.token = "";
                ResponseCache.getInstance().put(entry);
                parseTrackDetail(resp.body, callback);

            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }

    /**
     * Expects a single JSON object and converts it with RhapsodyParser.parseTrack into a Track for
     * the ItemCallback; parse errors are reported with the exception's localized message.
     */
    private static void parseTrackDetail(String json, RhapsodyCallbacks.ItemCallback callback) {
        Track track = null;
        try {
            JSONObject object = new JSONObject(json);
            track = RhapsodyParser.parseTrack(object);

        } catch (JSONException e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onFailure(new Throwable(e.getLocalizedMessage()));
                return;
            }
        }

        if (callback != null) {
            callback.onSuccess(track);
        }
    }
}
