package com.galsaza.model;

/** A saved search: its text, when it was made (ms) and the kind of search. */
public class SearchHistoryItem {
    public String key;
    public long date;
    public String type;
}
