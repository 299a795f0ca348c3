package com.galsaza.model;

import org.teleal.cling.support.c.a.b.f.a_2;

import java.io.Serializable;
import java.util.List;

/**
 * A track list chosen for an alarm, with the header the speaker plays it by.
 */
public class AlarmTrackList implements Serializable {
    public a_2 header;
    public List<MusicItem> tracks;

    public AlarmTrackList(a_2 header, List<MusicItem> tracks) {
        this.header = header;
        this.tracks = tracks;
    }
}
