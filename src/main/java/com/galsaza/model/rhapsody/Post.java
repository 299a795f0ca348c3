/*
 * A Rhapsody catalogue item of type Post, with only the inherited id and name.
 */
package com.galsaza.model.rhapsody;

public class Post extends CatalogItem {
}
