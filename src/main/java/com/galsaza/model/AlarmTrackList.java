package com.galsaza.model;

import org.teleal.cling.support.c.a.b.f.TrackListHeader;

import java.io.Serializable;
import java.util.List;

/**
 * A track list chosen for an alarm, with the header the speaker plays it by.
 */
public class AlarmTrackList implements Serializable {
    public TrackListHeader header;
    public List<MusicItem> tracks;

    public AlarmTrackList(TrackListHeader header, List<MusicItem> tracks) {
        this.header = header;
        this.tracks = tracks;
    }
}
