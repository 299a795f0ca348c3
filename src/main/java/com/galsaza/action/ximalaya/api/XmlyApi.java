/*
 * Adapts XimalayaApi's album callbacks to XmlyApi.Callback. Each request passes a Relay whose
 * toRow turns every AlbumItem into a SearchAlbum or SearchTrack row, and the rows reach the caller
 * as one XmlyTrackListResult. The string ids are parsed to long before any request is made.
 */
package com.galsaza.action.ximalaya.api;

import com.galsaza.action.ximalaya.AlbumItem;
import com.galsaza.action.ximalaya.XimalayaApi;
import com.galsaza.model.xmly.search.SearchAlbum;
import com.galsaza.model.xmly.search.SearchItem;
import com.galsaza.model.xmly.search.SearchTrack;
import com.galsaza.model.xmly.search.XmlyTrackListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * An anchor's albums and an album's tracks as result rows (SearchAlbum, SearchTrack), fetched
 * through XimalayaApi.
 */
public class XmlyApi {

    public interface Callback {
        void onError(Throwable error);

        void onSuccess(XmlyTrackListResult result);
    }

    public static void requestAnchorTracks(String anchorId, int page, int size, final Callback callback) {
        // Long.parseLong throws NumberFormatException to the caller for a non-numeric id, and then
        // no callback runs. The anchor's albums become SearchAlbum rows, with the play count as
        // text in count and the update date in both time and updatedAt.
        XimalayaApi.getAnchorAlbums(Long.parseLong(anchorId), page, size, new Relay(callback) {
            @Override
            SearchItem toRow(AlbumItem a) {
                SearchAlbum row = new SearchAlbum();
                row.id = "" + a.id;
                row.title = a.title;
                row.coverUrl = a.coverUrl;
                row.count = "" + a.playCount;
                row.time = a.updateTime;
                row.updatedAt = a.updateTime;
                return row;
            }
        });
    }

    /** Returns the album's track list URL (first page), which the speaker can page through. */
    public static String requestAlbumTracks(String albumId, int page, int size, final Callback callback) {
        XimalayaApi.getAlbumTracks(Long.parseLong(albumId), page, size, new Relay(callback) {
            @Override
            SearchItem toRow(AlbumItem a) {
                SearchTrack row = new SearchTrack();
                row.id = a.id;
                row.title = a.title;
                row.nickname = a.nickname;
                row.createdAt = a.updateTime;
                row.duration = a.duration;
                row.coverUrl = a.coverUrl;
                row.playUrl = a.playUrl;
                row.playCount = a.playCount;
                return row;
            }
        });
        // Built for page 1 with the given size, whatever page was asked for, and returned at once,
        // before the callback has run.
        return XimalayaApi.albumTracksUrl(albumId, 1, size);
    }

    /**
     * Holds the caller's callback; subclasses only choose the row type.
     */
    private abstract static class Relay implements XimalayaApi.XimalayaAlbumCallback {
        private final Callback callback;

        Relay(Callback callback) {
            this.callback = callback;
        }

        abstract SearchItem toRow(AlbumItem a);

        @Override
        public void onError(Throwable error) {
            callback.onError(error);
        }

        @Override
        public void onAlbums(List<AlbumItem> albums) {
            XmlyTrackListResult result = new XmlyTrackListResult();
            result.tracks = new ArrayList<>();
            // A null album list is treated as empty, so the caller still gets a result with no
            // rows; otherwise the order is kept.
            for (int i = 0; albums != null && i < albums.size(); i++) {
                result.tracks.add(toRow(albums.get(i)));
            }
            callback.onSuccess(result);
        }
    }
}
