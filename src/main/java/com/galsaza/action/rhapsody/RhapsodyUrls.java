/*
 * Returns format strings, not finished URLs: each method joins a path to the base from
 * ServerSettings, and the caller fills the placeholders with String.format. Public catalogue paths
 * carry the key and paging, per-item paths take the item id first, and the "/me" paths of the
 * member's library and favourites carry no key. The base is read again on every call rather than
 * stored.
 */
package com.galsaza.action.rhapsody;

import com.galsaza.app.ServerSettings;

/**
 * The Rhapsody API's URL templates, all under the one base address of ServerSettings. The format
 * arguments are in RhapsodyApi's order: "apikey" is the fixed key, "offset, limit" its count and
 * total. Member reads get their access_token appended by RhapsodyApi.
 */
public class RhapsodyUrls {

    /**
     * Every catalogue path is versioned under "/v1"; signInUrl is the only method that skips this
     * helper, putting "/oauth/access_token" directly on the base.
     */
    private static String url(String path) {
        return ServerSettings.rhapsodyBase() + "/v1" + path;
    }

    /**
     * Appended to list paths. With key "k", offset 0 and limit 20, String.format(postsUrl(), "k",
     * 0, 20) ends in "/v1/posts?apikey=k&offset=0&limit=20". The %d slots need integer arguments;
     * a String there makes String.format throw IllegalFormatConversionException.
     */
    private static final String PAGE = "?apikey=%s&offset=%d&limit=%d";

    public static String signInUrl() { return ServerSettings.rhapsodyBase() + "/oauth/access_token"; }

    public static String postsUrl() { return url("/posts" + PAGE); }
    public static String artistsUrl() { return url("/artists" + PAGE); }
    public static String albumsUrl() { return url("/albums" + PAGE); }
    public static String playlistsUrl() { return url("/playlists" + PAGE); }
    public static String stationsUrl() { return url("/stations" + PAGE); }
    public static String showsUrl() { return url("/shows" + PAGE); }
    public static String genresUrl() { return url("/genres?apikey=%s"); }

    /**
     * These per-item lists take the item id, then the key, then the limit; they have no offset, so
     * each starts at the first entry.
     */
    public static String editorialPostsByGenreUrl() { return url("/genres/%s/posts?apikey=%s&limit=%d"); }
    public static String artistTracksUrl() { return url("/artists/%s/tracks?apikey=%s&limit=%d"); }
    public static String artistRelatedUrl() { return url("/artists/%s/related?apikey=%s&limit=%d"); }
    public static String artistStationsUrl() { return url("/artists/%s/stations?apikey=%s&limit=%d"); }
    public static String artistShowsUrl() { return url("/artists/%s/shows?apikey=%s&limit=%d"); }
    public static String artistPlaylistsUrl() { return url("/artists/%s/playlists?apikey=%s&limit=%d"); }

    /**
     * Detail templates take the item id and then the key, with no paging.
     */
    public static String albumDetailUrl() { return url("/albums/%s?apikey=%s"); }
    public static String biosBlurbsUrl() { return url("/artists/%s/bio?apikey=%s"); }
    public static String artistDetailUrl() { return url("/artists/%s?apikey=%s"); }
    public static String artistInfoUrl() { return url("/artists/%s/info?apikey=%s"); }
    public static String similarArtistsUrl() { return url("/artists/%s/similar?apikey=%s"); }
    public static String chartItemsUrl() { return url("/charts/%s?apikey=%s"); }
    public static String artistAlbumsCachedUrl() { return url("/artists/%s/albums?apikey=%s"); }
    public static String postDetailUrl() { return url("/posts/%s?apikey=%s"); }
    public static String trackDetailUrl() { return url("/tracks/%s?apikey=%s"); }

    /**
     * Paged per-artist lists take the artist id, then the key, offset and limit.
     */
    public static String artistAlbumsUrl() { return url("/artists/%s/albums" + PAGE); }
    public static String artistTopTracksUrl() { return url("/artists/%s/tracks/top" + PAGE); }

    /**
     * Arguments in order: key, limit, q, type. q and type are inserted exactly as given, so any
     * URL encoding has to happen before formatting.
     */
    public static String searchUrl() { return url("/search?apikey=%s&limit=%d&q=%s&type=%s"); }

    /**
     * Takes only offset and limit; the artist-albums template below takes the artist id before
     * them.
     */
    public static String memberFavoriteTracksUrl() { return url("/me/favorites?offset=%d&limit=%d"); }
    public static String allTracksInLibraryUrl() { return url("/me/library/tracks?offset=%d&limit=%d"); }
    public static String allArtistAlbumsInLibraryUrl() { return url("/me/library/artists/%s/albums?offset=%d&limit=%d"); }

    /**
     * These paths have no placeholders and are used as they stand. Several methods return the same
     * string, such as createPlaylistUrl, allPlaylistsInLibraryUrl and addPlaylistToLibraryUrl, or
     * libraryTracksUrl and addItemToLibraryUrl.
     */
    public static String libraryTracksUrl() { return url("/me/library/tracks"); }
    public static String allArtistsInLibraryUrl() { return url("/me/library/artists"); }
    public static String allAlbumsInLibraryUrl() { return url("/me/library/albums"); }
    public static String allProgrammedStationsInLibraryUrl() { return url("/me/library/stations"); }
    public static String allPlaylistsInLibraryUrl() { return url("/me/library/playlists"); }
    public static String albumsTracksInLibraryUrl() { return url("/me/library/albums/%s/tracks"); }

    public static String createPlaylistUrl() { return url("/me/library/playlists"); }
    public static String addItemToLibraryUrl() { return url("/me/library/tracks"); }
    public static String addTrackToFavoritesUrl() { return url("/me/favorites"); }
    public static String addArtistToLibraryUrl() { return url("/me/library/artists"); }
    public static String addPlaylistToLibraryUrl() { return url("/me/library/playlists"); }

    /**
     * Each template from here on takes a single %s, the id of the item.
     */
    public static String deletePlaylistUrl() { return url("/me/library/playlists/%s"); }
    public static String addPlaylistTrackUrl() { return url("/me/library/playlists/%s/tracks"); }
    public static String addTracksToPlaylistUrl() { return url("/me/library/playlists/%s/tracks"); }
    public static String removeItemFromLibraryUrl() { return url("/me/library/tracks/%s"); }
    public static String removeFromFavoritesUrl() { return url("/me/favorites/%s"); }
    public static String deleteStationUrl() { return url("/me/library/stations/%s"); }
    public static String deletePostUrl() { return url("/me/library/posts/%s"); }
    public static String deleteAlbumUrl() { return url("/me/library/albums/%s"); }
    public static String removeArtistFromLibraryUrl() { return url("/me/library/artists/%s"); }
}
