package com.galsaza.model.alarm;

import com.galsaza.model.AlarmTrackList;

import java.io.Serializable;

/**
 * The music an alarm plays: the source it came from, a name to show and the track list.
 */
public class AlarmItem implements Serializable {
    public String source;
    public String name;
    public AlarmTrackList trackList;

    public AlarmItem(String source, AlarmTrackList trackList) {
        this.source = source;
        this.trackList = trackList;
    }

    public void setName(String name) {
        this.name = name;
    }
}
