/*
 * A Rhapsody album catalogue item: its artist's name and its tracks, a list that starts empty.
 */
package com.galsaza.model.rhapsody;

import java.util.ArrayList;
import java.util.List;

public class Album extends CatalogItem {
    public String artistName;
    public List<Track> tracks = new ArrayList<>();
}
