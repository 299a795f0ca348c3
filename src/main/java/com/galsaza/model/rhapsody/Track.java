/*
 * A Rhapsody track catalogue item that adds its artist's and album's names.
 */
package com.galsaza.model.rhapsody;

public class Track extends CatalogItem {
    public String artistName;
    public String albumName;
}
