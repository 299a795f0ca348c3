/*
 * A Ximalaya result list whose rows may be albums, anchors or tracks.
 */
package com.galsaza.model.xmly.search;

import java.util.List;

public class XmlyTrackListResult {
    public List<SearchItem> tracks;
}
