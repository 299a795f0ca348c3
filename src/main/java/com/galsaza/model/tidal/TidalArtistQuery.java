package com.galsaza.model.tidal;

/** An artist whose Tidal page is asked for. */
public class TidalArtistQuery {
    public String artist;
    public String artistId;
}
