/*
 * An anchor row of the Ximalaya album adapters that adds its fan count and public song count.
 */
package com.galsaza.model.ximalaya;

public class AlbumInfo extends MediaItem {
    public long fansCount;
    public int publicSongsCount;
}
