package com.galsaza.utils;

import com.galsaza.action.LastPlayedAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.MusicItem;

import java.util.List;

import org.a.a.LocalMediaServer;
import org.teleal.cling.support.c.a.f.LocalSource;

public class TrackRepository {

    public static List<MusicItem> loadAll() {

        return new LastPlayedAction().getLastPlayed();
    }


    /**
     * Rewrites art and media URLs in place, only for items whose sourceType passes LocalSource.isLocal, and
     * returns the same list. A null or empty list comes back unchanged.
     */
    public static List<MusicItem> resolveUrls(List<MusicItem> list) {
        if (list != null && list.size() > 0) {
            String ip = AppUtils.getLocalIp(WAApplication.instance);
            for (MusicItem x : list) {
                if (LocalSource.isLocal(x.sourceType)) {
                    x.albumArtUri = replaceHost(ip, x.albumArtUri);
                    x.playUri = replaceHost(ip, x.playUri);
                }
            }
        }
        return list;
    }

    // Rewrites the host:port of an http URL (or the "##" placeholder) to the given IP
    public static String replaceHost(String newIp, String uri) {
        if (uri != null && uri.startsWith("http://"))
            return uri.replaceAll("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}:\\d+", newIp + ":" + LocalMediaServer.port).replaceAll("##:\\d+", newIp + ":" + LocalMediaServer.port);
        else
            return uri;
    }

    /**
     * Only save is synchronized, on the class; the other calls are not serialized against it.
     */
    public synchronized static void save(MusicItem musicItem) {
        new LastPlayedAction().savePlayed(musicItem);
    }

    public static int count() {
        return new LastPlayedAction().countPlayed();
    }

    public static void delete(MusicItem query) {
        new LastPlayedAction().removePlayed(query);
    }

    /** The track played last; an empty item when none was. */
    public static MusicItem getCurrent() {
        List<MusicItem> played = loadAll();
        return played.isEmpty() ? new MusicItem() : played.get(0);
    }

}
