/*
 * A Rhapsody artist catalogue item that adds the artist's bio text.
 */
package com.galsaza.model.rhapsody;

public class ArtistDetail extends CatalogItem {
    public String bio;
}
