package com.galsaza.model.ximalaya;

import com.galsaza.model.MusicItem;

/**
 * A Ximalaya track as the album pages list and play it.
 */
public class AnchorTrack extends MusicItem {
    public long albumId;
    public long artistId;
    public String sourceName;
    /** Seconds. */
    public long trackDuration;
    public long playCount;
    public String updateTime = "";
    public String createdAt = "";
}
