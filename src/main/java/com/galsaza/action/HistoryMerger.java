/*
 * Gathers track ids from AlbumDao and from the last-played table into one sorted, duplicate-free
 * TreeSet and resolves them through TrackResolver, returning null instead of an empty result when
 * neither source yields an id.
 */
package com.galsaza.action;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import com.galsaza.model.MusicItem;

import org.media.library.TrackResolver;

public class HistoryMerger {
    public static Collection<MusicItem> getHistoryTracks(){
        Set<String> idList = new TreeSet<String>();
        List<String> ids = new AlbumDao().getAudioItemIds();
        if(ids != null && ids.size() > 0)
            idList.addAll(ids);
        List<String> lastPlayedIds = new LastPlayedAction().getAllAudioItemIds();
        if(lastPlayedIds != null && lastPlayedIds.size() > 0)
            idList.addAll(lastPlayedIds);
        return idList.size() == 0 ? null : TrackResolver.resolve(idList);
    }
}
