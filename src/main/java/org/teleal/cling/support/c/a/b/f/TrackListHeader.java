package org.teleal.cling.support.c.a.b.f;

import java.io.Serializable;

/**
 * The header of a track list handed to the speaker: its name ("CurrentQueue" for the playing
 * queue), its source ("Ximalaya"...), the URL the speaker pages the list from, the queue action
 * ("2" inserts), the 1-based start index, whether the list is searched.
 */
public class TrackListHeader implements Serializable {
    public String name;
    public String source;
    public String searchUrl;
    public String queueAction;
    public String startIndex;
    public boolean searched;
}
