package com.galsaza.model.tidal;

import com.galsaza.model.MusicItem;

import java.io.Serializable;

/** A Tidal album, track or artist as its pages list it. */
public class TidalContentItem implements Serializable {
    public String title;
    public String artist;
    public String artistId;
    public String album;
    public String albumId;
    /** The list the item comes from: "playlists", "albums", "artists", "genres" or "tracks". */
    public String type;
    /** The playlist's, album's or track's id; a track's stream. */
    public String id;
    public String url;

    /** The album of a track. */
    public static TidalContentItem fromMusicItem(MusicItem item) {
        TidalContentItem content = new TidalContentItem();
        content.title = item.album;
        content.artist = item.artist;
        content.artistId = item.artistId;
        content.album = item.album;
        content.id = item.albumId;
        return content;
    }
}
