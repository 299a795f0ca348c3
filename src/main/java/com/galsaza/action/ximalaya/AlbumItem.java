package com.galsaza.action.ximalaya;

import java.io.Serializable;

/**
 * An album of a Ximalaya list, or a track of an album (XimalayaApi parses both into it).
 */
public class AlbumItem implements Serializable {
	public long id = 0;
	public String title = "";
	public String coverUrl = "";
	public String playUrl;
	public String nickname = "";
	/** The date part of the last update (albums) or of the creation (tracks). */
	public String updateTime = "";
	public long playCount = 0;
	/** Seconds. */
	public long duration = 0;
}
