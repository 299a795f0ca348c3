/*
 * A Ximalaya track search result; TimeUtil.toMusicItem turns it into a playable item only when
 * playUrl is non-empty.
 */
package com.galsaza.model.xmly.search;

public class SearchTrack extends SearchItem {
    public long id;
    public String title;
    public String nickname;
    public String createdAt;
    /** Seconds. */
    public long duration;
    public String coverUrl;
    public String albumTitle;
    public String playUrl;
    public long playCount;
}
