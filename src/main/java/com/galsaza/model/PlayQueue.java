package com.galsaza.model;

import java.util.ArrayList;
import java.util.List;

/** The current speaker's play queue, handed to the source menu's observers when it changes. */
public class PlayQueue {
    public String name;
    public List<MusicItem> tracks = new ArrayList<MusicItem>();
}
