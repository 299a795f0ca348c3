package com.galsaza.model;

/** A saved search: its text, when it was made (ms) and the kind of search. */
public class SearchHistoryItem {
    public String key;
    public long date;
    public String type;

    public SearchHistoryItem() {
    }

    /** A search of that kind made now. */
    public SearchHistoryItem(String key, String type) {
        this.key = key;
        this.date = System.currentTimeMillis();
        this.type = type;
    }
}
