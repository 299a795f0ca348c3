package org.teleal.cling.support.c.a.e;

/**
 * The list information written into a play queue's context: the list name (and parent), the
 * source name, the search URL, the station id, the login user name; the quality, the update time,
 * the last played index, the track number, the current page, the page count.
 */
public class ListInfo {

    public String listName;
    public String sourceName;
    public String searchUrl;
    public String stationId;
    public String loginUsername;
    public int quality;
    public long updateTime;
    public int lastPlayIndex;
    public int trackNumber;
    public int currentPage;
    public int totalPages;
}
