/*
 * A Rhapsody playlist catalogue item holding its tracks, a list that starts empty.
 */
package com.galsaza.model.rhapsody;

import java.util.ArrayList;
import java.util.List;

public class Playlist extends CatalogItem {
    public List<Track> tracks = new ArrayList<>();
}
