package org.teleal.cling.support.c.a.b.b;

import com.galsaza.model.MusicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A speaker's play queue as read back: its tracks in order.
 */
public class BrowsedQueue {

    public List<MusicItem> tracks = new ArrayList<>();
}
