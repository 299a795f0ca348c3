/*
 * A Rhapsody artist catalogue type adding nothing to the inherited id and name.
 */
package com.galsaza.model.rhapsody;

public class ArtistInfo extends CatalogItem {
}
