package com.galsaza.model.xmly.search;

/**
 * A row of a Ximalaya result list: an album, an anchor or a track.
 */
public class SearchItem {
}
