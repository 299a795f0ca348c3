package com.galsaza.model.xmly.search;

/**
 * An anchor row of the search results.
 */
public class AlbumItem extends SearchItem {
    public String title;
    public String intro;
    public String coverUrl;
    public String avatarUrl;
}
