package com.galsaza.model;

import java.io.Serializable;

/**
 * A track, or a station, as the pages list it and the speaker plays it.
 */
public class MusicItem implements Serializable {

    public String title;
    public String album;
    public String artist;
    public String creator;
    public String playUri;
    public String albumArtUri;
    /** Milliseconds. */
    public long duration;
    public String sourceType;
    public long songId;
    public long firstPlayedTime;

    // My music
    /** The artist's id at the source (Tidal). */
    public String artistId;

    // TuneIn and Rhapsody
    public String subtitle;
    public String genre;

    // Tidal and Qobuz
    /** The track's id at the source (Tidal). */
    public String trackId;
    /** The album's id at the source (Tidal). */
    public String albumId;
}
