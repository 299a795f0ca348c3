package com.galsaza.model.ximalaya;

/**
 * A row of the Ximalaya album adapters: an album (AlbumDetail) or an anchor (AlbumInfo).
 */
public class MediaItem {
    public String title;
    public String coverUrl;
}
