package com.galsaza.model.ximalaya;

public class AlbumDetail extends MediaItem {
    public long playCount;
    /** Milliseconds since the epoch. */
    public long lastUpdateTime;
}
