/*
 * Looks up each given id in the phone's MediaStore audio table and turns every row found into a
 * MusicItem of the local source type. Its play and album-art URLs point at the phone's local media
 * server. Ids that are not longs, queries that return null and ids with no row are skipped
 * silently. The result may therefore be shorter than the input, and it follows the set's iteration
 * order.
 */
package org.media.library;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galsaza.app.WAApplication;
import com.galsaza.model.MusicItem;
import com.galsaza.utils.AppUtils;

import org.a.a.LocalMediaServer;
import org.teleal.cling.support.c.a.f.SourceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/** Turns the ids of the phone's own tracks into the tracks still on the phone. */
public class TrackResolver {

    public static Collection<MusicItem> resolve(Set<String> ids) {
        List<MusicItem> items = new ArrayList<MusicItem>();
        String base = "http://" + AppUtils.getLocalIp(WAApplication.instance) + ":" + LocalMediaServer.port + "/";
        // The cursor reads by position, 0 to 4 in this array's order, so reordering the columns
        // changes which field each getter fills.
        String[] columns = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID};
        for (String id : ids) {
            long trackId;
            try {
                trackId = Long.parseLong(id);
            } catch (NumberFormatException ex) {
                continue;
            }
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, trackId);
            Cursor c = WAApplication.instance.getContentResolver().query(uri, columns, null, null, null);
            if (c == null) {
                continue;
            }
            if (c.moveToFirst()) {
                MusicItem item = new MusicItem();
                item.title = c.getString(0);
                item.artist = c.getString(1);
                item.creator = item.artist;
                item.album = c.getString(2);
                item.duration = c.getLong(3);
                item.sourceType = SourceType.LOCAL;
                // The play URL reuses the id string as given, so id "42" becomes the base followed
                // by audio-item-42.
                item.playUri = base + "audio-item-" + id;
                item.albumArtUri = base + "album-art-" + c.getLong(4);
                items.add(item);
            }
            c.close();
        }
        return items;
    }
}
