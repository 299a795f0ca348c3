package com.galsaza.model.qobuz.catalog;

/** A Qobuz album as its description page shows it; releaseDate in seconds since 1970. */
public class AlbumInfo {
    public String id;
    public String title;
    public String artist;
    public int bitDepth;
    public double sampleRate;
    public boolean hiRes;
    public String releaseDate;
    public String labelName;
    public String description;
}
