package com.galsaza.model.xmly.search;

public class SearchAlbum extends SearchItem {
    public String id;
    public String title;
    public String coverUrl;
    /** Plays, as a decimal number. */
    public String count;
    /** The last update. */
    public String time;
    public String updatedAt;
    public String createdAt;
}
