package com.galsaza.model.rhapsody;

/**
 * What every Rhapsody catalogue object has: its id and the name the lists show.
 */
public class CatalogItem {
    public String id;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
