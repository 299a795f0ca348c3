/*
 * Formats the dates and durations of Ximalaya result rows as display text, and turns a search
 * track into an AnchorTrack that the player can queue.
 */
package com.galsaza.model.xmly.search;

import com.galsaza.model.MusicItem;
import com.galsaza.model.ximalaya.AnchorTrack;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dates and durations of the Ximalaya result rows, and their tracks as playable items.
 */
public class TimeUtil {

    /**
     * A four-digit year, then a month and a day of one or two digits each.
     */
    private static final Pattern DATE = Pattern.compile("[0-9]{4}-[0-9]{1,2}-[0-9]{1,2}");

    /** The date part of a "yyyy-MM-dd HH:mm:ss" time; "" for none. */
    public static String formatDate(String time) {
        if (time == null) {
            return "";
        }
        Matcher m = DATE.matcher(time);
        // The first date found is returned alone; text with no date in it comes back unchanged.
        return m.find() ? m.group() : time;
    }

    /** Seconds as m:ss. */
    public static String formatDuration(long seconds) {
        // For example, 125 seconds gives "2:05". Minutes are never folded into hours, so 3725
        // seconds gives "62:05".
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Returns null when the track has no play URL, so callers must skip such rows.
     */
    public static MusicItem toMusicItem(SearchTrack t) {
        if (t.playUrl == null || t.playUrl.length() == 0) {
            return null;
        }
        AnchorTrack track = new AnchorTrack();
        track.songId = t.id;
        track.title = t.title;
        track.artist = t.nickname;
        track.creator = t.nickname;
        track.album = t.albumTitle;
        track.albumArtUri = t.coverUrl;
        track.playUri = t.playUrl;
        // The MusicItem duration is in milliseconds, while trackDuration keeps the seconds.
        track.duration = t.duration * 1000;
        track.trackDuration = t.duration;
        track.playCount = t.playCount;
        track.createdAt = t.createdAt;
        track.sourceName = "Ximalaya";
        return track;
    }
}
