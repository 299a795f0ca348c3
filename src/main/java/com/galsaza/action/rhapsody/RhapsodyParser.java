/*
 * Builds catalogue model objects from parsed JSON, with one parser per kind and a list parser that
 * applies it to each element of an array. Every parser starts with fill, which sets id and name,
 * then copies the fields of its own kind; albums and playlists reuse parseTracks for an embedded
 * "tracks" array. The methods are static and keep no state, and bad input surfaces as a thrown
 * JSONException, so a caller gets either the whole result or nothing.
 */
package com.galsaza.action.rhapsody;

import com.galsaza.model.rhapsody.Album;
import com.galsaza.model.rhapsody.Artist;
import com.galsaza.model.rhapsody.ArtistDetail;
import com.galsaza.model.rhapsody.ArtistInfo;
import com.galsaza.model.rhapsody.CatalogItem;
import com.galsaza.model.rhapsody.Genre;
import com.galsaza.model.rhapsody.Playlist;
import com.galsaza.model.rhapsody.Post;
import com.galsaza.model.rhapsody.Station;
import com.galsaza.model.rhapsody.Track;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the catalogue's JSON into the model objects. Every object carries "id" and "name";
 * tracks also name their artist and album, and albums and playlists may hold their "tracks".
 */
public class RhapsodyParser {

    /**
     * "id" is read with getString, so an object without it throws and aborts the parse; "name"
     * uses optString and becomes an empty string when absent. The item is returned so that a
     * parser can create, fill and keep it in one expression.
     */
    private static <T extends CatalogItem> T fill(T item, JSONObject o) throws JSONException {
        item.id = o.getString("id");
        item.name = o.optString("name");
        return item;
    }

    public static Track parseTrack(JSONObject o) throws JSONException {
        Track track = fill(new Track(), o);
        track.artistName = o.optString("artistName");
        track.albumName = o.optString("albumName");
        return track;
    }

    /**
     * Keeps the array's order. An empty array gives an empty list, and one element that is not an
     * object or lacks "id" throws, discarding the elements already parsed.
     */
    public static List<Track> parseTracks(JSONArray array) throws JSONException {
        List<Track> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(parseTrack(array.getJSONObject(i)));
        }
        return list;
    }

    public static Album parseAlbum(JSONObject o) throws JSONException {
        Album album = fill(new Album(), o);
        album.artistName = o.optString("artistName");
        // optJSONArray yields null when "tracks" is absent or not an array; album.tracks is then
        // left as the model sets it, so replies without tracks still parse.
        JSONArray tracks = o.optJSONArray("tracks");
        if (tracks != null) {
            album.tracks = parseTracks(tracks);
        }
        return album;
    }

    public static List<Album> parseAlbumList(JSONArray array) throws JSONException {
        List<Album> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(parseAlbum(array.getJSONObject(i)));
        }
        return list;
    }

    public static Playlist parsePlaylist(JSONObject o) throws JSONException {
        Playlist playlist = fill(new Playlist(), o);
        // The same rule as for albums: tracks are filled only when the reply embeds them.
        JSONArray tracks = o.optJSONArray("tracks");
        if (tracks != null) {
            playlist.tracks = parseTracks(tracks);
        }
        return playlist;
    }

    public static List<Playlist> parsePlaylistList(JSONArray array) throws JSONException {
        List<Playlist> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(parsePlaylist(array.getJSONObject(i)));
        }
        return list;
    }

    public static Artist parseArtist(JSONObject o) throws JSONException {
        return fill(new Artist(), o);
    }

    public static List<Artist> parseArtistList(JSONArray array) throws JSONException {
        List<Artist> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(parseArtist(array.getJSONObject(i)));
        }
        return list;
    }

    public static ArtistDetail parseArtistDetail(JSONObject o) throws JSONException {
        ArtistDetail detail = fill(new ArtistDetail(), o);
        // "bio" is an empty string when the reply has none.
        detail.bio = o.optString("bio");
        return detail;
    }

    public static ArtistInfo parseArtistInfo(JSONObject o) throws JSONException {
        return fill(new ArtistInfo(), o);
    }

    public static Post parsePost(JSONObject o) throws JSONException {
        return fill(new Post(), o);
    }

    public static List<Post> parsePostList(JSONArray array) throws JSONException {
        List<Post> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(parsePost(array.getJSONObject(i)));
        }
        return list;
    }

    /**
     * Genres and stations have no parser of their own; each element gets only its id and name
     * through fill.
     */
    public static List<Genre> parseGenreList(JSONArray array) throws JSONException {
        List<Genre> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(fill(new Genre(), array.getJSONObject(i)));
        }
        return list;
    }

    public static List<Station> parseStationList(JSONArray array) throws JSONException {
        List<Station> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(fill(new Station(), array.getJSONObject(i)));
        }
        return list;
    }
}
